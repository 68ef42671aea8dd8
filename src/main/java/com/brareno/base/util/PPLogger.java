package com.brareno.base.util;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag. Messages are formatted with String.format, and a
 * Throwable given as the last argument is logged with its stack trace.
 */
public class PPLogger {
    private final String mTag;

    public PPLogger(String tag) {
        mTag = tag;
    }

    public void d(String format, Object... args) {
        Log.d(mTag, format(format, args), throwable(args));
    }

    public void i(String format, Object... args) {
        Log.i(mTag, format(format, args), throwable(args));
    }

    public void w(String format, Object... args) {
        Log.w(mTag, format(format, args), throwable(args));
    }

    public void e(String format, Object... args) {
        Log.e(mTag, format(format, args), throwable(args));
    }

    public void e(Throwable t) {
        Log.e(mTag, String.valueOf(t), t);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    private static Throwable throwable(Object... args) {
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
