package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up, by name in the app's package, the layout and views of the expanded push notification
 * that UIHelper builds.
 */
public class ResourceUtil {
    static int layoutNotification;
    static int idBackground;
    static int idImage;
    static int idTitle;
    static int idContent;

    public static void init(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        layoutNotification = res.getIdentifier("pp_gcm_notification", "layout", pkg);
        idBackground = res.getIdentifier("pp_gcm_bg", "id", pkg);
        idImage = res.getIdentifier("pp_gcm_image", "id", pkg);
        idTitle = res.getIdentifier("pp_gcm_title", "id", pkg);
        idContent = res.getIdentifier("pp_gcm_content", "id", pkg);
    }
}
