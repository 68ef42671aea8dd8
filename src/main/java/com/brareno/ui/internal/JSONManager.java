/*
 * Builds JSON strings for billing results and passes them on. Each invokeOn method fills a
 * LinkedHashMap, so keys keep the order they were put in. It wraps the map in org.json's
 * JSONObject or JSONArray and hands the text to the listener that Utility.getDelegate finds
 * through the current PPImpl. When there is no PPImpl or listener, Utility logs the event name and
 * the result is dropped. makePurchaseItem_onestore builds the single-purchase map that
 * invokeOnRetryPurchase_onestore sends. invokeOnRetryPurchase instead sends a whole list to a
 * callback the caller gives.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;
import com.brareno.core.exception.MarketFailException;
import com.brareno.ui.PPDelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns results into JSON with named fields and hands them to the app's listener or callback.
 */
public class JSONManager {

    /**
     * @param productList product ids and their prices, alternating
     */
    public static void invokeOnLocalPrice(ArrayList productList, String currencyCode) {
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        // Entries are read two at a time, and an odd trailing entry has no price and is skipped.
        // For example, [a, 100, b, 200, c] gives two products, a and b.
        for (int i = 0; i + 1 < productList.size(); i += 2) {
            Map<String, Object> product = new LinkedHashMap<String, Object>();
            product.put("productId", productList.get(i));
            product.put("price", productList.get(i + 1));
            products.add(product);
        }
        // The result has the form {"currency":"USD","products":[{"productId":"a","price":100}]},
        // with currency first because of the map's insertion order.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("currency", currencyCode);
        result.put("products", products);

        // The JSON is built whether or not a listener exists; without one it is discarded after
        // Utility logs onLocalPrice.
        PPDelegate delegate = Utility.getDelegate("onLocalPrice");
        if (delegate != null) {
            delegate.onLocalPrice(new JSONObject(result).toString());
        }
    }

    public static void invokeOnLocalPriceFail(String message, MarketFailException exception) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("message", message);
        // resultCode is read from the exception's own field, so exception has to be non-null.
        result.put("resultCode", exception.resultCode);

        PPDelegate delegate = Utility.getDelegate("onLocalPriceFail");
        if (delegate != null) {
            delegate.onLocalPriceFail(new JSONObject(result).toString());
        }
    }

    public static void invokeOnRetryPurchase_onestore(String productId, String signature, String productType, String payId,
            String developerPayload, String userPayload, String purchaseToken, long time, boolean autoRenewing,
            String orderId, String purchaseId, String errorCode, String errorDetail) {
        Map<String, Object> item = makePurchaseItem_onestore(productId, signature, productType, payId, developerPayload,
                userPayload, purchaseToken, time, autoRenewing, orderId, purchaseId, errorCode, errorDetail);

        PPDelegate delegate = Utility.getDelegate("onRetryPurchase");
        if (delegate != null) {
            delegate.onRetryPurchase(new JSONObject(item).toString());
        }
    }

    public static Map<String, Object> makePurchaseItem_onestore(String productId, String signature, String productType,
            String payId, String developerPayload, String userPayload, String purchaseToken, long time,
            boolean autoRenewing, String orderId, String purchaseId, String errorCode, String errorDetail) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("productId", productId);
        item.put("signature", signature);
        item.put("productType", productType);
        item.put("payId", payId);
        item.put("developerPayload", developerPayload);
        item.put("userPayload", userPayload);
        item.put("purchaseToken", purchaseToken);
        // time stays a JSON number and autoRenewing a JSON boolean, while the other fields are
        // passed in as strings.
        item.put("time", time);
        item.put("autoRenewing", autoRenewing);
        item.put("orderId", orderId);
        item.put("purchaseId", purchaseId);
        item.put("errorCode", errorCode);
        item.put("errorDetail", errorDetail);
        return item;
    }

    /**
     * Hands the callback the items as a JSON array, or null when list is null.
     */
    public static void invokeOnRetryPurchase(List<Map<String, Object>> list, PPCallback callback) {
        // Each map in the list becomes a JSON object whose keys follow that map's own iteration
        // order.
        callback.onResult(list == null ? null : new JSONArray(list).toString());
    }
}
