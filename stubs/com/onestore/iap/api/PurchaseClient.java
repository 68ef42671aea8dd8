/*
 * Stand-in for ONE store's in-app purchase client (com.onestore.iap.api.PurchaseClient). It answers
 * unpaid: there is no pending purchase until a test's own call to addPendingPurchase adds one.
 * Queries give the app's pending purchases, and consuming removes one. Listeners are called at once.
 */
package com.onestore.iap.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final List<PurchaseData> PENDING = new ArrayList<PurchaseData>();
    private static int sNextOrder = 1;

    private final Context mContext;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    /**
     * base64PublicKey is ignored here; ONE store's client uses it to check the signatures of
     * purchase data.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
        mContext = context;
    }

    /**
     * Adds a pending (paid, not consumed) in-app purchase of packageName's product.
     */
    public static synchronized PurchaseData addPendingPurchase(String packageName, String productId, String developerPayload) {
        PurchaseData purchase = new PurchaseData("ONESTORE" + sNextOrder++, packageName, productId,
                System.currentTimeMillis(), UUID.randomUUID().toString(), developerPayload);
        PENDING.add(purchase);
        return purchase;
    }

    /**
     * The pending purchase of that order, or null.
     */
    public static synchronized PurchaseData findPendingPurchase(String orderId) {
        for (PurchaseData purchase : PENDING) {
            if (purchase.getOrderId().equals(orderId)) {
                return purchase;
            }
        }
        return null;
    }

    public static synchronized void clearPendingPurchases() {
        PENDING.clear();
    }

    /**
     * Reports onConnected at once without binding any service, unlike ONE store's client, which
     * first connects to the ONE store app.
     */
    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    /**
     * Always succeeds, whatever the API version; ONE store's client asks the store whether billing
     * is supported.
     */
    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> purchases = new ArrayList<PurchaseData>();
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : PENDING) {
                if (purchase.getPackageName().equals(mContext.getPackageName())) {
                    purchases.add(purchase);
                }
            }
        }
        listener.onSuccess(purchases, productType);
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        boolean removed;
        synchronized (PurchaseClient.class) {
            removed = PENDING.remove(purchaseData);
        }
        if (removed) {
            listener.onSuccess(purchaseData);
        } else {
            listener.onError(new IapResult(RESULT_ITEM_NOT_OWNED, "The purchase is not pending."));
        }
    }
}
