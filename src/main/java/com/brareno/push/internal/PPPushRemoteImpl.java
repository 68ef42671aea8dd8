/*
 * Keeps the app's push state in PPDataCacheManager's string cache: the user's push-allow flag, the
 * set of subscribed topic names, and the last registered FCM token with the time it was stored.
 * Topic calls go to FirebaseMessaging first and then update the local topic set, which is also
 * what getSubscribedToTopicPush reports. If a Firebase call throws, a JSON report is sent through
 * PPCore.executeElk_CustomSend instead. Token work runs in PPTask jobs on the default task pool
 * and gets its token from PPFcmUtil.getFcmToken.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.Util;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.util.PPFcmUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PPPushRemoteImpl implements PPPushRemote {
    private static final String KEY_PUSH_TOKEN = "pp_push_token";
    private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";
    private static final String KEY_PUSH_ALLOW = "isPushAllow";
    private static final String KEY_PUSH_TOPICS = "pp_push_topics";

    private static PPLogger logger = PPLoggerManager.getLogger(PPPushRemote.class);

    public PPPushRemoteImpl() {
    }

    @Override
    public void updatePushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        setPushAllow(allow);
    }

    @Override
    public boolean isPushAllow() {
        // The stored value defaults to "true", so push counts as allowed until something else is
        // stored; any stored text other than exactly "true" reads as false.
        return "true".equals(PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true"));
    }

    @Override
    public void getSubscribedToTopicPush(final PPCallbackAdapter<List<PushTopic>> callback) {
        List<PushTopic> topics = new ArrayList<PushTopic>();
        for (String topic : getTopics()) {
            topics.add(new PushTopic(topic));
        }
        // The callback runs at once on the caller's thread, with topics in the order they were
        // first kept.
        callback.onSuccess(topics);
    }

    @Override
    public void subscribeToTopic(final String externalKey) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(externalKey);
            // Runs only when the Firebase call did not throw; the Task it returns is not awaited,
            // so the local set changes before Firebase finishes.
            keepTopic(externalKey, true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The report carries member id, exception message and device description; a
                // failure while building or sending it is caught on its own, so nothing escapes
                // this method.
                String device_info = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
                JSONObject jsons = new JSONObject();
                jsons.put("member_id", PPCore.getInstance().getMemerId());
                jsons.put("error_message", e.getMessage().toString());
                jsons.put("device_info", device_info);
                PPCore.getInstance().executeElk_CustomSend("subscribeFromTopic", String.valueOf(jsons));
            } catch (Exception w) {
                w.printStackTrace();
            }
        }
    }

    @Override
    public void unsubscribeFromTopic(final String externalKey) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(externalKey);
            keepTopic(externalKey, false);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String device_info = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
                JSONObject jsons = new JSONObject();
                jsons.put("member_id", PPCore.getInstance().getMemerId());
                jsons.put("error_message", e.getMessage().toString());
                jsons.put("device_info", device_info);
                PPCore.getInstance().executeElk_CustomSend("unsubscribeFromTopic", String.valueOf(jsons));
            } catch (Exception w) {
                w.printStackTrace();
            }
        }
    }

    @Override
    public void requestFcmToken(final Context context, final PPCallbackAdapter<String> callback) {
        // PPTask is given the callback and runs doWork with the context passed to
        // executeDefaultTaskPool; the token may be null when PPFcmUtil gives up.
        new PPTask<Context, String>(callback) {
            @Override
            protected String doWork(Context param) throws PPException {
                return PPFcmUtil.getFcmToken(param);
            }
        }.executeDefaultTaskPool(context);
    }

    private void setPushAllow(boolean allow) {
        PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(allow));
    }

    /**
     * With the key gone, isPushAllow falls back to "true".
     */
    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_PUSH_ALLOW);
    }

    /**
     * Only the cached copy and its timestamp are dropped; the token at Firebase is untouched.
     */
    public void deletePushToken() {
        PPDataCacheManager.remove(KEY_PUSH_TOKEN);
        PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);
    }

    public void registerPushToken(Context context, PPCallbackAdapter<Boolean> callback) {
        // The token is registered with the server, then kept with its date. Without a token the
        // callback gets false.
        new PPTask<Context, Boolean>(callback) {
            @Override
            protected Boolean doWork(Context param) throws PPException {
                String token = PPFcmUtil.getFcmToken(param);
                if (TextUtils.isEmpty(token)) {
                    return false;
                }
                PPCore.getInstance().registerPushToken(token);
                // The cache is written only after PPCore.registerPushToken returns without
                // throwing.
                PPDataCacheManager.putString(KEY_PUSH_TOKEN, token);
                // Stored as epoch milliseconds in decimal text.
                PPDataCacheManager.putString(KEY_PUSH_TOKEN_UPT_DT, String.valueOf(System.currentTimeMillis()));
                return true;
            }
        }.executeDefaultTaskPool(context);
    }

    // The subscribed topics are kept as a JSON array of their names.
    private static Set<String> getTopics() {
        String json = PPDataCacheManager.getString(KEY_PUSH_TOPICS, "[]");
        // A missing key parses "[]" into an empty set; duplicates in the stored array collapse
        // while first-seen order is kept.
        return new LinkedHashSet<String>(Arrays.asList(Util.getGson().fromJson(json, String[].class)));
    }

    /**
     * Rewrites the whole array each time, e.g. stored ["news","sale"] with ("sale", false) becomes
     * ["news"]; adding a present topic or removing an absent one writes the same content back.
     */
    private static void keepTopic(String topic, boolean subscribed) {
        Set<String> topics = getTopics();
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        PPDataCacheManager.putString(KEY_PUSH_TOPICS, Util.getGson().toJson(topics));
    }
}
