package com.brareno.ui;

/**
 * The app's listener: the SDK hands it each result as JSON text.
 */
public interface PPDelegate {

    /**
     * {"currency":"KRW","products":[{"productId":"...","price":"..."}, ...]}
     */
    void onLocalPrice(String json);

    /**
     * {"message":"...","resultCode":"API_ERR_..."}
     */
    void onLocalPriceFail(String json);

    /**
     * One unfinished ONE store purchase after the server's verification.
     */
    void onRetryPurchase(String json);

    /**
     * The retry of unfinished purchases has ended.
     */
    void onRetryUnfinishedPurchaseEnd();

    /**
     * The user_payload of a push that arrived while the app was in the foreground.
     */
    void onPushPayload(String payload);
}
