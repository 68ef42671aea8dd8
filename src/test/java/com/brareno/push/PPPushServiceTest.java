/*
 * Checks push handling end to end through AndroidHost.deliverPush. A push becomes one notification
 * per type, tagged with the package name and type, whose tap opens PPGCMGatewayActivity with the
 * push's fields. Unknown types and pushes without a title show nothing. While the app is in the
 * foreground, a user payload reaches the listener instead of a notification. The gateway opens the
 * push's URL, or else the app's launcher activity, and closes.
 */
package com.brareno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.brareno.SdkTestCase;
import com.brareno.example.AndroidHost;
import com.brareno.ui.activity.PPGCMGatewayActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PPPushServiceTest extends SdkTestCase {

    private static Map<String, String> message(String... keysAndValues) {
        Map<String, String> data = new HashMap<String, String>();
        // Arguments are read as key, value pairs, so they must come in an even count.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private void setAppForeground(boolean foreground) {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = app.getPackageName();
        // Only this app's process is listed, as foreground or cached; that state decides between
        // payload and notification in the test below.
        info.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void messageShowsANotificationPerTypeWhoseTapOpensTheGateway() {
        AndroidHost.deliverPush(message("type", "gift", "title", "A gift", "content", "Take it",
                "title_color", "FFFF0000", "priority", "high"));

        StatusBarNotification[] active = notifications();
        assertEquals(1, active.length);
        // The tag is package:type, the same string the tap carries as gcm_noti_id.
        assertEquals(app.getPackageName() + ":gift", active[0].getTag());
        Notification n = active[0].getNotification();
        assertEquals("A gift", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Take it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The priority string high maps to PRIORITY_HIGH.
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(R.drawable.gcm_notification_icon, n.getSmallIcon().getResId());
        // The expanded view uses the pp_gcm_notification layout that ResourceUtil looks up by
        // name.
        assertEquals(com.brareno.ui.R.layout.pp_gcm_notification, n.bigContentView.getLayoutId());

        // getSavedIntent gives the intent inside the PendingIntent, so its target and extras can
        // be checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PPGCMGatewayActivity.class.getName(), tap.getComponent().getClassName());
        // The type string gift arrives as the enum value MSGTYPE.GIFT.
        assertEquals(PPGCMGatewayActivity.MSGTYPE.GIFT, tap.getSerializableExtra("gcm_type"));
        assertEquals("A gift", tap.getStringExtra("gcm_title"));
        assertEquals("Take it", tap.getStringExtra("gcm_content"));
        assertEquals(app.getPackageName() + ":gift", tap.getStringExtra("gcm_noti_id"));

        // A second gift replaces the first under the same tag, so the count stays 1 with the new
        // title. An ad then adds a second notification.
        AndroidHost.deliverPush(message("type", "gift", "title", "Another gift", "content", "Take it too"));
        active = notifications();
        assertEquals(1, active.length);
        assertEquals("Another gift", active[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        AndroidHost.deliverPush(message("type", "ad", "title", "Sale", "content", "Half price"));
        assertEquals(2, notifications().length);
    }

    @Test
    public void unknownTypeOrMissingTitleShowsNothing() {
        // An unknown type and a gift without a title both show nothing.
        AndroidHost.deliverPush(message("type", "unknown", "title", "T", "content", "C"));
        AndroidHost.deliverPush(message("type", "gift", "content", "C"));
        assertEquals(0, notifications().length);
    }

    @Test
    public void userPayloadGoesToTheForegroundAppElseANotificationShows() {
        setAppForeground(true);
        AndroidHost.deliverPush(message("type", "game", "title", "T", "content", "C", "user_payload", "{\"stage\":3}"));
        // In the foreground the payload text reaches onPushPayload and no notification is shown.
        assertEquals(Collections.singletonList("{\"stage\":3}"), listener.get("onPushPayload"));
        assertEquals(0, notifications().length);

        setAppForeground(false);
        AndroidHost.deliverPush(message("type", "game", "title", "T", "content", "C", "user_payload", "{\"stage\":4}"));
        // In the background the listener is not called again, so there is still one payload, and a
        // notification appears instead.
        assertEquals(1, listener.get("onPushPayload").size());
        assertEquals(1, notifications().length);
    }

    @Test
    public void gatewayOpensTheUrlElseTheAppAndCloses() {
        Intent withUrl = new Intent(app, PPGCMGatewayActivity.class).putExtra("gcm_url", "https://example.com/event");
        // create() runs onCreate, which starts the next activity and finishes at once.
        PPGCMGatewayActivity activity = Robolectric.buildActivity(PPGCMGatewayActivity.class, withUrl).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/event"), started.getData());
        assertTrue(activity.isFinishing());

        // getLaunchIntentForPackage finds nothing until a launcher activity is registered for the
        // package. One named MainActivity is added here so the fallback has a target.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "com.example.game.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
        activity = Robolectric.buildActivity(PPGCMGatewayActivity.class, new Intent(app, PPGCMGatewayActivity.class)).create().get();
        assertEquals("com.example.game.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
