/*
 * Stand-in for the Play Store app's in-app billing service, the binder that
 * com.android.vending.billing.InAppBillingService.BIND gives. It holds no product until a test's
 * own call to addProduct adds one, and answers with the details of the products it holds.
 */
package com.android.vending.billing;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int MAX_SKUS_PER_QUERY = 20;

    private final Map<String, String> mDetails = new LinkedHashMap<String, String>();

    public synchronized void addProduct(String productId, String price, String currencyCode) {
        // Details here carry only productId, type, price and price_currency_code, unlike the Play
        // service, whose entries also hold fields such as title, description and
        // price_amount_micros.
        JsonObject details = new JsonObject();
        details.addProperty("productId", productId);
        details.addProperty("type", "inapp");
        details.addProperty("price", price);
        details.addProperty("price_currency_code", currencyCode);
        mDetails.put(productId, details.toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.size() > MAX_SKUS_PER_QUERY) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (mDetails.containsKey(sku)) {
                details.add(mDetails.get(sku));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
