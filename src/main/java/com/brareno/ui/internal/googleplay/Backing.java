/*
 * Talks to the Play Store's billing service through its AIDL interface in two steps. startSetup
 * binds the service and stores it in mService once connected. queryInventoryAsync then fetches
 * product details on a new thread and reports back on the main thread. Results travel as
 * IabResult, whose code is either the service's response or one of the negative codes here, and
 * details land in an Inventory keyed by product id. mService is set only in onServiceConnected and
 * cleared on disconnect, so a query that asks for details must wait for a successful setup.
 */
package com.brareno.ui.internal.googleplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.brareno.core.internal.util.PPLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Binds the Play Store's in-app billing service (API 3) and asks it for the details of products.
 */
public class Backing {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes mark failures on this side of the call, apart from the service's own response
     * codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String TAG = "pplus_iab";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    private final Context mContext;
    private boolean mDebugLog = false;
    private IInAppBillingService mService;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public Backing(Context context) {
        // Holding the application context keeps the service binding from tying up an activity.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app products. A device without the
     * service gets BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        // When nothing answers the bind action in the Play Store package, the listener is told at
        // once and nothing is bound.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }

        // The listener is called from onServiceConnected, after bindService returns. A later
        // disconnect only clears mService and does not call the listener.
        mContext.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // A nonzero answer, such as 3 for billing unavailable, is passed through as
                    // the result's code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks, off the main thread, for the details of skus when querySkuDetails is true, and hands
     * the result to the listener on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        // The list is copied before the thread starts, so later changes by the caller do not reach
        // the query.
        final List<String> skuList = new ArrayList<String>(skus);
        // The handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // With querySkuDetails false no call is made, and the empty Inventory is
                    // reported as a success.
                    int response = querySkuDetails ? querySkuDetails(inv, skuList) : BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory (querying prices of items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * No purchase flow is started here, so no activity result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // An empty list returns OK without touching mService.
        if (skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        // A failure code from the service is returned as it is and leaves inv empty.
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            logDebug("Got sku details: " + json);
            // A detail without productId makes SkuDetails throw JSONException, which the caller
            // turns into IABHELPER_BAD_RESPONSE. Details added before it stay in inv.
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            PPLog.d(TAG, msg);
        }
    }
}
