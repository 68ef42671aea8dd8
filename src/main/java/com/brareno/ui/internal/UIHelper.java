/*
 * Shows and removes the SDK's push notifications. Both methods use the same notification id, 0, so
 * the string tag alone tells notifications apart: posting under a tag already shown replaces it,
 * and cancelNotification removes one by tag. generateExpandNotification copies a PPGCMContainer's
 * options into a Notification.Builder, on Android 8 and later through the pp_push channel whose
 * sound is the SDK's raw resource. It can swap in a custom expanded view from createExpandView,
 * whose ids come from ResourceUtil. ResourceUtil.init must run before an expanded view is built,
 * or those ids are still 0.
 */
package com.brareno.ui.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Posts push notifications, one per tag.
 */
public class UIHelper {
    private static final String TAG = "pplus_gcm";
    private static final String CHANNEL_ID = "pp_push";
    private static final int NOTIFICATION_ID = 0;

    public static void cancelNotification(Context context, String tag) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, NOTIFICATION_ID);
    }

    /**
     * Builds the notification from every option of gcm and posts it under tag; its tap sends
     * intent on. Runs off the main thread, since it may download the push's images.
     */
    public static void generateExpandNotification(Context context, PPGCMContainer gcm, Intent intent, String tag) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.gcm_notification_sound);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel's sound is what plays; builder.setSound below
            // only takes effect on older versions.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // A missing or unreadable icon URL falls back to the bundled large icon.
        Bitmap largeIcon = loadBitmap(gcm.getNotificationLargeIcon());
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gcm_notification_large_icon);
        }
        // The tag's hash is the request code, so each tag gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a later push under the same tag replace the extras of the
        // earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.gcm_notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(gcm.getTitleForHtml())
                .setContentText(gcm.getContentForHtml())
                .setContentIntent(contentIntent)
                .setPriority(gcm.getNotificationPriority())
                .setOngoing(gcm.isOnGoing())
                .setAutoCancel(gcm.autoCancel())
                .setOnlyAlertOnce(gcm.onlyAlertOnce())
                .setWhen(System.currentTimeMillis());

        // The push's own sound, vibrate pattern and lights replace the platform's defaults.
        int defaults = gcm.getNotificationOptions();
        // Example: options DEFAULT_SOUND|DEFAULT_VIBRATE (3) with a vibrate pattern given. The SDK
        // sound is set, both bits are cleared and setDefaults gets 0, so neither platform default
        // overrides the push's own.
        if ((defaults & Notification.DEFAULT_SOUND) != 0) {
            builder.setSound(sound);
            defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (gcm.getVibrates() != null) {
            builder.setVibrate(gcm.getVibrates());
            defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        int[] lights = gcm.getLight();
        if (lights != null) {
            // setLights takes the ARGB color, the on milliseconds and the off milliseconds in that
            // order, so the array needs those three entries.
            builder.setLights(lights[0], lights[1], lights[2]);
            defaults &= ~Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        if (gcm.getExpandText()) {
            builder.setStyle(new Notification.BigTextStyle().bigText(gcm.getContentForHtml()));
        }

        Notification notification = builder.build();
        if (gcm.isExpandNoti()) {
            // Assigned after build, so it replaces the expanded layout that the big-text style
            // above would give.
            notification.bigContentView = createExpandView(context, gcm);
        }
        nm.notify(tag, NOTIFICATION_ID, notification);
    }

    private static RemoteViews createExpandView(Context context, PPGCMContainer gcm) {
        RemoteViews views = new RemoteViews(context.getPackageName(), ResourceUtil.layoutNotification);
        // RemoteViews has no direct background setter, so the View method is named and called with
        // the color int.
        views.setInt(ResourceUtil.idBackground, "setBackgroundColor", gcm.getNotiBGColor());
        views.setTextViewText(ResourceUtil.idTitle, gcm.getTitleForHtml());
        views.setTextColor(ResourceUtil.idTitle, gcm.getTitleColor());
        views.setTextViewText(ResourceUtil.idContent, gcm.getContentForHtml());
        views.setTextColor(ResourceUtil.idContent, gcm.getContentColor());
        // Without a downloaded image, the image view keeps what the layout gives it.
        Bitmap image = loadBitmap(gcm.getBigImageURL());
        if (image != null) {
            views.setImageViewBitmap(ResourceUtil.idImage, image);
        }
        return views;
    }

    /**
     * The image at url, or null when there is none or it cannot be read.
     */
    private static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            // decodeStream returns null for data that is not an image. Any exception, such as a
            // bad URL or a failed connection, is logged and also gives null.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            PPLog.w(TAG, e);
            return null;
        } finally {
            Util.closeQuietly(is);
        }
    }
}
