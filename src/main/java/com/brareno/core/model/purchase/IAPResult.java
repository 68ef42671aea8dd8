/*
 * Holds one verified purchase. Gson fills the private fields by name from the server's JSON, so
 * renaming a field here stops it from matching the answer. A field missing from the JSON stays
 * false, 0 or null.
 */
package com.brareno.core.model.purchase;

/**
 * The server's verdict on one purchase, read with Gson from its verify answer.
 */
public class IAPResult {
    private boolean result;
    private long wrongMember;
    private String payId;
    private String productId;
    private String productType;
    private String developerPayload;
    private String userPayload;
    private String purchaseToken;
    private long time;
    private String orderId;
    private String purchaseId;

    public boolean getResult() {
        return result;
    }

    public long getWrongMember() {
        return wrongMember;
    }

    public String getPayId() {
        return payId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getTime() {
        return time;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Shows result, payId, productId, orderId and wrongMember only; the purchase token, the
     * payloads and the time are left out.
     */
    @Override
    public String toString() {
        return "IAPResult [result=" + result + ", payId=" + payId + ", productId=" + productId
                + ", orderId=" + orderId + ", wrongMember=" + wrongMember + "]";
    }
}
