/*
 * Stand-in for Firebase's RemoteMessage: the sender and the data of one FCM message.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData = new HashMap<String, String>();

    /**
     * @param extras the delivery intent's extras: "from" and the message's data as strings
     */
    public RemoteMessage(Bundle extras) {
        mFrom = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!"from".equals(key) && value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
