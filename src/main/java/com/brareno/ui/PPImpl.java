package com.brareno.ui;

import java.util.Map;

/**
 * The app's part of the SDK: its purchase settings (android_onestore_license_key,
 * android_onestore_application_id) and its listener. Creating it makes it the current one.
 */
public class PPImpl {
    private static PPImpl sInstance;

    private final Map<String, Object> mPurchaseInitMap;
    private final PPDelegate mDelegate;

    public PPImpl(Map<String, Object> purchaseInitMap, PPDelegate delegate) {
        mPurchaseInitMap = purchaseInitMap;
        mDelegate = delegate;
        sInstance = this;
    }

    /**
     * The current instance, or null before the app created one.
     */
    public static PPImpl getInstanceIfValid() {
        return sInstance;
    }

    public Map<String, Object> getPurchaseInitMap() {
        return mPurchaseInitMap;
    }

    public PPDelegate getDelegate() {
        return mDelegate;
    }
}
