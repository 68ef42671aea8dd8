/*
 * Stand-in for Firebase's FirebaseMessaging: keeps the topics this device subscribed to.
 */
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new HashSet<String>();

    /**
     * @throws IllegalStateException before the default FirebaseApp exists
     */
    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }
}
