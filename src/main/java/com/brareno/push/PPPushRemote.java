/*
 * A contract for this device's push state: an allow flag that is read back synchronously, topic
 * subscriptions by external key, and the FCM token and topic list delivered through
 * PPCallbackAdapter.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.api.model.PushTopic;

import java.util.List;

/**
 * Push settings of this device.
 */
public interface PPPushRemote {

    void updatePushAllow(boolean allow);

    boolean isPushAllow();

    void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> callback);

    void subscribeToTopic(String externalKey);

    void unsubscribeFromTopic(String externalKey);

    void requestFcmToken(Context context, PPCallbackAdapter<String> callback);
}
