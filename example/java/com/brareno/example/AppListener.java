/*
 * Records each PPDelegate callback as a method name and value pair in one list, so a caller can
 * later read the values of one callback in arrival order. The add and get methods are synchronized
 * on the listener, so a reader never sees the list while it is changing. Printing is optional and
 * happens as each result comes in.
 */
package com.brareno.example;

import com.brareno.ui.PPDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's listener: keeps every result it gets, and prints it when asked to.
 */
public class AppListener implements PPDelegate {
    /**
     * Each entry is {method, value}; get matches entry 0 against the name and collects entry 1.
     */
    private final List<String[]> mEvents = new ArrayList<String[]>();
    private final boolean mPrint;

    public AppListener(boolean print) {
        mPrint = print;
    }

    /**
     * What the listener got under that method's name, in order.
     */
    public synchronized List<String> get(String method) {
        List<String> values = new ArrayList<String>();
        for (String[] event : mEvents) {
            if (event[0].equals(method)) {
                values.add(event[1]);
            }
        }
        return values;
    }

    private synchronized void add(String method, String value) {
        mEvents.add(new String[] {method, value});
        if (mPrint) {
            System.out.println("  listener." + method + ": " + value);
        }
    }

    @Override
    public void onLocalPrice(String json) {
        add("onLocalPrice", json);
    }

    @Override
    public void onLocalPriceFail(String json) {
        add("onLocalPriceFail", json);
    }

    @Override
    public void onRetryPurchase(String json) {
        add("onRetryPurchase", json);
    }

    @Override
    public void onRetryUnfinishedPurchaseEnd() {
        // With no argument to keep, the empty string is recorded, so get still returns one entry
        // per call.
        add("onRetryUnfinishedPurchaseEnd", "");
    }

    @Override
    public void onPushPayload(String payload) {
        add("onPushPayload", payload);
    }
}
