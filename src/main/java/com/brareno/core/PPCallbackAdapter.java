package com.brareno.core;

/**
 * Receives the result of an asynchronous call. Both methods do nothing unless overridden.
 */
public class PPCallbackAdapter<T> {

    public void onSuccess(T result) {
    }

    public void onError(Throwable throwable) {
    }
}
