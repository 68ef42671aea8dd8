/*
 * Static forwarders to android.util.Log at debug, warning and error levels, with no filtering of
 * their own. PPCore and Util log through them.
 */
package com.brareno.core.internal.util;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log. Calls without a tag log under "pplus".
 */
public class PPLog {
    private static final String TAG = "pplus";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs the throwable and its stack trace with no message.
     */
    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
