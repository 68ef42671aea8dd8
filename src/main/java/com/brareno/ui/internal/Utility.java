/*
 * Finds the app's listener through the current PPImpl and calls it, logging and doing nothing when
 * there is none.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

public class Utility {

    public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
        PPDelegate delegate = getDelegate("onRetryUnfinishedPurchaseEnd");
        if (delegate != null) {
            delegate.onRetryUnfinishedPurchaseEnd();
        }
    }

    /**
     * The app's listener, or null (logged) when the app has none.
     */
    public static PPDelegate getDelegate(String event) {
        PPImpl impl = PPImpl.getInstanceIfValid();
        // A missing PPImpl and a PPImpl made with a null listener both count as no listener; event
        // only names the call in the log.
        if (impl == null || impl.getDelegate() == null) {
            PPLog.e("pplus", "No delegate for " + event);
            return null;
        }
        return impl.getDelegate();
    }
}
