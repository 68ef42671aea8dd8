/*
 * Receives push data messages and turns each one into a PPGCMContainer. While the app is in the
 * foreground, its user_payload goes to PPPushImpl; otherwise an Intent for PPGCMGatewayActivity is
 * built and UIHelper posts a notification. Notification work runs in an AsyncTask whose result the
 * calling thread waits for, so notifyPush returns only after the notification step finishes.
 * Errors in parsing and posting are logged rather than thrown.
 */
package com.brareno.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PPPushService extends FirebaseMessagingService {

    private static PowerManager powerManager;

    private static PPLogger logger = PPLoggerManager.getLogger(PPPushService.class);
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.d("From: %s", remoteMessage.getFrom());

        // The SDK is initialized before any parsing, on every message.
        PPBase.initialize(this);
        Map<String, String> map = remoteMessage.getData();
        JSONObject json;

        try {
            // The data map becomes a flat JSONObject of string values, so every option reaches
            // PPGCMContainer as text.
            json = new JSONObject(map);
            PPLog.e(json.toString());
            notifyPush(this, json, "PPG_FCM");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * The return value of setGCMMessage is not used; doGCMIntent relies on available() instead.
     * With a user_payload, a foreground app gets the payload through PPPushImpl and no
     * notification. A background app, or any message without user_payload, goes the notification
     * route.
     */
    public void notifyPush(Context context, JSONObject data, String sender) {
            try {
                PPGCMContainer gcmMessage = new PPGCMContainer(context);
                gcmMessage.setGCMMessage(data);
                if (!data.has("user_payload")) {
                    doGCMIntent(context, gcmMessage);
                    PPLog.d("pplus_gcm", "GCM : There is no user_payload");
                }else{
                    String uPayload = data.getString("user_payload");
                    if (isAppForeground(context)) {
                        PPPushImpl.notifyPush_gcm(uPayload);
        
                        PPLog.d("pplus_gcm", "GCM : ForegroundApp, " + uPayload);
                    } else {
                        doGCMIntent(context, gcmMessage);
                        PPLog.d("pplus_gcm", "GCM : BackgroundApp, " + uPayload);
                    }
                }
            } catch (Throwable e) {
                logger.e("Message Received Error : ", e);
            }
    }
    
    private static void doGCMIntent(Context context, PPGCMContainer gcm) {
        // Messages lacking type, title or content produce no notification.
        if(gcm.available()){
            ResourceUtil.init(context);
            final Intent intent = new Intent(context, PPGCMGatewayActivity.class);
            PPPushService.startGCMCommonAction(context, intent, gcm);
        }
    }

    private static void startGCMCommonAction(Context context, Intent intent, PPGCMContainer gcm) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        doGCMCommonActionAsync(context, intent, gcm);
    }

    private static void doGCMCommonActionAsync(final Context context, final Intent intent, final PPGCMContainer gcm) {
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                String type = gcm.getType();
                // One id per package and type, e.g. "<package>:gift"; it is cancelled through
                // UIHelper before the new notification is posted under the same id.
                String noti_id = context.getPackageName() + ":" + type;

                PPGCMGatewayActivity.MSGTYPE msgType;
                // Only these five types lead to a notification; any other type is logged and
                // dropped.
                if (type.equals("ad")) {
                    msgType = PPGCMGatewayActivity.MSGTYPE.AD;
                } else if (type.equals("game")) {
                    msgType = PPGCMGatewayActivity.MSGTYPE.GAME;
                } else if (type.equals("gift")) {
                    msgType = PPGCMGatewayActivity.MSGTYPE.GIFT;
                } else if (type.equals("fight")) {
                    msgType = PPGCMGatewayActivity.MSGTYPE.FIGHT;
                } else if (type.equals("alarm")) {
                    msgType = PPGCMGatewayActivity.MSGTYPE.ALARM;
                } else {
                    PPLog.w("pplus_gcm", "PP_SDK doesn't support for this type : " + type);
                    return null;
                }

                intent.putExtra("gcm_type", msgType);
                intent.putExtra("gcm_title", gcm.getTitle());
                intent.putExtra("gcm_content", gcm.getContent());
                intent.putExtra("gcm_noti_id", noti_id);

                if (!TextUtils.isEmpty(gcm.getURL())) {
                    intent.putExtra("gcm_url", gcm.getURL());
                }
                // The context here is the service, not an Activity, and starting an activity from
                // it needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP closes activities above an existing
                // gateway instance in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // comment following line when user want showing multiple notifications
                UIHelper.cancelNotification(context, noti_id);

                // Below API 11, only a log line is written and nothing is posted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // API 11
                    PPLog.d("pplus_gcm", "old notification...");
                } else {
                    PPLog.d("pplus_gcm", "new notification...");
                    UIHelper.generateExpandNotification(context, gcm, intent, noti_id);
                }
                
                return null;
            }
        };

        try {
            // get() blocks the calling thread until doInBackground ends; interruption or an error
            // inside the task is printed and otherwise ignored.
            async.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static boolean isAppForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        String tkPkgName = ctx.getPackageName();

        // From API 21, the app counts as foreground when a running process named exactly like the
        // package has foreground importance; a null process list counts as background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && tkPkgName.equals(info.processName)) {
                    return true;
                }
            }
        } else {
            // Before API 21, the package of the top activity of the most recent task decides.
            String curPkgName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            return tkPkgName.equals(curPkgName);
        }

        return false;
    }

}
