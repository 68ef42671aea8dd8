/*
 * Maps SDK log levels onto android.util.Log priorities, which PPCore.isLoggable checks.
 */
package com.brareno.core;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
