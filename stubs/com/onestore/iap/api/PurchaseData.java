/*
 * Stand-in for ONE store's in-app purchase client: one purchase.
 */
package com.onestore.iap.api;

/**
 * Holds the order, package, product and purchase ids, the purchase time and the developer payload
 * of one purchase, set once by the package-private constructor; toString shows only three of them.
 */
public class PurchaseData {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseId;
    private final String developerPayload;

    PurchaseData(String orderId, String packageName, String productId, long purchaseTime, String purchaseId,
            String developerPayload) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseData [orderId=" + orderId + ", productId=" + productId + ", purchaseId=" + purchaseId + "]";
    }
}
