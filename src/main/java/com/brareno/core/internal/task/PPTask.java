/*
 * Subclasses supply doWork, and executeDefaultTaskPool queues it on a cached thread pool shared by
 * all tasks. The outcome is posted through a main-looper Handler, so the callback runs on the main
 * thread whether doWork returns or throws.
 */
package com.brareno.core.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doWork on a shared background pool and hands its result, or the error it threw, to the
 * callback on the main thread.
 */
public abstract class PPTask<P, R> {
    /**
     * The cached pool reuses idle threads and adds one whenever every thread is busy.
     */
    private static final ExecutorService DEFAULT_TASK_POOL = Executors.newCachedThreadPool();

    private final PPCallbackAdapter<R> mCallback;

    public PPTask(PPCallbackAdapter<R> callback) {
        mCallback = callback;
    }

    protected abstract R doWork(P param) throws PPException;

    public void executeDefaultTaskPool(final P param) {
        // The Handler is bound to the main looper rather than to the caller's thread, so execution
        // can start from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        DEFAULT_TASK_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final R result = doWork(param);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
