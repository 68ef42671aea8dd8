package com.brareno.push.internal;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.Utility;

public class PPPushImpl {

    /**
     * Hands the push's user_payload to the app's listener.
     */
    public static void notifyPush_gcm(String payload) {
        PPDelegate delegate = Utility.getDelegate("onPushPayload");
        if (delegate != null) {
            delegate.onPushPayload(payload);
        }
    }
}
