package com.brareno.base;

import android.content.Context;

/**
 * Sets the SDK up from a context alone, so that a service started before the app can use it.
 * Keeps the application context that PPDataCacheManager and PPCore use.
 */
public class PPBase {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The application context given to initialize, or null before the SDK is set up.
     */
    public static Context getContext() {
        return sContext;
    }
}
