/*
 * Stand-in for Firebase's FirebaseApp: the default app of this process, made from the app's
 * google_app_id string resource.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private FirebaseApp() {
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<FirebaseApp>();
        if (sDefault != null) {
            apps.add(sDefault);
        }
        return apps;
    }

    /**
     * Makes the default app; null when the app has no google_app_id.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (context.getResources().getIdentifier("google_app_id", "string", context.getPackageName()) == 0) {
            return null;
        }
        if (sDefault == null) {
            sDefault = new FirebaseApp();
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return sDefault;
    }

    public static synchronized void clearInstancesForTest() {
        sDefault = null;
    }
}
