/*
 * Stand-in for Firebase's FirebaseInstanceId: issues a token per sender and scope, the same one
 * until it is deleted.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Map<String, String> mTokens = new HashMap<String, String>();

    /**
     * @throws IllegalStateException before the default FirebaseApp exists
     */
    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = authorizedEntity + ":" + UUID.randomUUID();
            mTokens.put(key, token);
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) {
        mTokens.remove(authorizedEntity + "/" + scope);
    }
}
