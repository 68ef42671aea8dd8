/*
 * Stand-in for ONE store's in-app purchase client: the result of a failed call.
 */
package com.onestore.iap.api;

public class IapResult {
    private final int mCode;
    private final String mDescription;

    public IapResult(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public String toString() {
        return "IapResult [code=" + mCode + ", description=" + mDescription + "]";
    }
}
