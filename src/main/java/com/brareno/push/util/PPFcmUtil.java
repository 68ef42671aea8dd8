/*
 * Fetches or deletes the FCM token for the sender id taken from the app's "gcm_defaultSenderId"
 * string resource, through FirebaseInstanceId. Both public methods run the same guard sequence in
 * order: Play services check, non-empty "google_app_id" and sender id, then FirebaseApp
 * initialisation if no app exists. Any failed guard or thrown exception is logged and ends the
 * call, giving null from getFcmToken and nothing from deleteFcmToken. They are marked for worker
 * threads because the token calls block.
 */
package com.brareno.push.util;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.ui.PPAppUtil;

public class PPFcmUtil {
    private static PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

    @WorkerThread
    public static String getFcmToken(Context context) {
        try {
            boolean available = checkPlayServices(context);
            if (!available) {
                logger.e("Firebase error, Google Play service is not available.");
                return null;
            }

            // Only checked for presence; the value itself is not passed on, since
            // FirebaseApp.initializeApp reads its configuration from the app's resources.
            String app = PPAppUtil.getString(context, "google_app_id");
            if (TextUtils.isEmpty(app)) {
                logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
                return null;
            }

            String to = PPAppUtil.getString(context, "gcm_defaultSenderId");
            if (TextUtils.isEmpty(to)) {
                logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
                return null;
            }

            // An existing app is reused, so initialisation happens at most once here.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }

            // Blocks until Firebase answers with the token for this sender id and the "FCM" scope.
            return FirebaseInstanceId.getInstance().getToken(to, "FCM");

        } catch (Exception e) {
            logger.e("Failed to complete fcm token", e);
        }
        return null;
    }

    @WorkerThread
    public static void deleteFcmToken(Context context) {
        try {
            boolean available = checkPlayServices(context);
            if (!available) {
                logger.e("Firebase error, Google Play service is not available.");
                return;
            }

            String app = PPAppUtil.getString(context, "google_app_id");
            if (TextUtils.isEmpty(app)) {
                logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
                return;
            }

            String to = PPAppUtil.getString(context, "gcm_defaultSenderId");
            if (TextUtils.isEmpty(to)) {
                logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
                return;
            }

            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }

            // The token was issued for the sender id, so it is deleted with the same one
            FirebaseInstanceId.getInstance().deleteToken(to, "FCM");

        } catch (Exception e) {
            logger.e("Failed to delete gcm token", e);
        }
    }

    /**
     * Returns true both on success and on errors the user can resolve, which are only logged as
     * warnings; only errors the user cannot resolve give false.
     */
    private static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                logger.w("checkPlayService, resultCode : %d", result);
                return true;
            } else {
                logger.e("checkPlayService, This device is not supported.");
                return false;
            }
        }
        return true;
    }
}
