/*
 * Parses one product's JSON text into its id, price and currency code, and keeps the text for
 * toString.
 */
package com.brareno.ui.internal.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the billing service gives them in JSON.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        // productId is required, and its absence throws JSONException. price and currency are
        // optional and become empty strings when missing.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
