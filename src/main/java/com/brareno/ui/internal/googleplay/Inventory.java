package com.brareno.ui.internal.googleplay;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details that a query brought back.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /**
     * @throws IllegalArgumentException for a product the query brought no details of
     */
    public SkuDetails getSkuDetails(String sku) {
        SkuDetails details = mSkuMap.get(sku);
        if (details == null) {
            throw new IllegalArgumentException("No details of " + sku);
        }
        return details;
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
