/*
 * Checks OnestoreUtil's retry of unfinished ONE store purchases and its finish call. Pending
 * purchases are added through PurchaseClient and verified against the test server. A retry runs in
 * one of two forms. Without a callback, each item goes to the listener's onRetryPurchase, followed
 * by one onRetryUnfinishedPurchaseEnd. With a PPCallback, the whole list comes back as one JSON
 * array string. Each verified item carries a payId from the server, which finishPuchase later uses
 * to finish the pay on the server and consume the order in the store.
 */
package com.brareno.ui.billing.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.SdkTestCase;
import com.brareno.core.PPCallback;
import com.brareno.core.model.PayErrorCode;
import com.brareno.example.AndroidHost;
import com.brareno.ui.PPImpl;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class OnestoreUtilTest extends SdkTestCase {

    private static class Result implements PPCallback {
        /**
         * Keeps every onResult string, so the test can check there was exactly one call.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onResult(String json) {
            calls.add(json);
        }
    }

    private PurchaseData buy(String productId) {
        // The payload is "payload-" plus the product id, and retry output must echo it back.
        return PurchaseClient.addPendingPurchase(app.getPackageName(), productId, "payload-" + productId);
    }

    // Runs the delegate variant and gives the items the listener got before the end signal
    private List<JSONObject> retry() throws Exception {
        // Counts are taken before the call, because the listener keeps entries from earlier
        // retries in the same test.
        int ends = listener.get("onRetryUnfinishedPurchaseEnd").size();
        int before = listener.get("onRetryPurchase").size();
        OnestoreUtil.retryUnfinishedTransaction();
        assertTrue(AndroidHost.waitFor(() -> listener.get("onRetryUnfinishedPurchaseEnd").size() > ends));
        // Exactly one end signal per retry.
        assertEquals(ends + 1, listener.get("onRetryUnfinishedPurchaseEnd").size());
        List<JSONObject> items = new ArrayList<JSONObject>();
        // Only the items added by this retry.
        for (String json : listener.get("onRetryPurchase").subList(before, listener.get("onRetryPurchase").size())) {
            items.add(new JSONObject(json));
        }
        return items;
    }

    private String retryWithCallback() {
        Result result = new Result();
        OnestoreUtil.retryUnfinishedTransaction(result);
        // The wait stops at the first call, and the size check then catches any second call made
        // by that time.
        assertTrue(AndroidHost.waitFor(() -> !result.calls.isEmpty()));
        assertEquals(1, result.calls.size());
        return result.calls.get(0);
    }

    @Test
    public void pendingPurchasesAreVerifiedAndHandedOver() throws Exception {
        PurchaseData gem = buy("gem_100");
        buy("gem_500");

        List<JSONObject> items = retry();
        assertEquals(2, items.size());
        assertEquals("gem_100", items.get(0).getString("productId"));
        assertEquals(gem.getOrderId(), items.get(0).getString("orderId"));
        assertEquals("payload-gem_100", items.get(0).getString("developerPayload"));
        for (JSONObject item : items) {
            // A verified item carries an empty errorCode.
            assertEquals("", item.getString("errorCode"));
            assertTrue(item.getString("payId").startsWith("PAY"));
        }

        JSONArray list = new JSONArray(retryWithCallback());
        assertEquals(2, list.length());
        // The callback retry gives the same payId for the same pending order as the listener retry
        // did.
        assertEquals(items.get(0).getString("payId"), list.getJSONObject(0).getString("payId"));
        assertEquals("gem_500", list.getJSONObject(1).getString("productId"));
    }

    @Test
    public void purchaseWhosePayIdWasFinishedFailsVerification() throws Exception {
        buy("gem_100");
        String payId = retry().get(0).getString("payId");

        // The server finishes it, but no pending purchase has that order, so the store keeps it.
        OnestoreUtil.finishPuchase("ONESTORE-other", payId);
        assertTrue(AndroidHost.waitFor(() -> server.isFinished(payId)));

        JSONObject item = retry().get(0);
        // Once the server has finished that payId, verifying the still-pending order again fails
        // with the verify code and an empty detail.
        assertEquals(PayErrorCode.API_ERR_PAY_VERIFY.code, item.getString("errorCode"));
        assertEquals("", item.getString("errorDetail"));
        assertEquals(PayErrorCode.API_ERR_PAY_VERIFY.code,
                new JSONArray(retryWithCallback()).getJSONObject(0).getString("errorCode"));
    }

    @Test
    public void nothingPendingEndsAtOnceAndGivesAnEmptyList() throws Exception {
        assertTrue(retry().isEmpty());
        assertEquals("[]", retryWithCallback());
        // With nothing pending, no server event is sent.
        assertTrue(server.getEvents().isEmpty());
    }

    @Test
    public void finishPurchaseFinishesOnTheServerAndConsumesInTheStore() throws Exception {
        PurchaseData gem = buy("gem_100");
        String payId = retry().get(0).getString("payId");

        // Finishing with the order's own id consumes it, so the store no longer finds it as
        // pending.
        OnestoreUtil.finishPuchase(gem.getOrderId(), payId);
        assertTrue(AndroidHost.waitFor(() -> server.isFinished(payId)));
        assertNull(PurchaseClient.findPendingPurchase(gem.getOrderId()));

        // An unknown payId is only logged under the pplus tag, and the server does not mark it
        // finished.
        OnestoreUtil.finishPuchase("ONESTORE-none", "PAY-never-issued");
        assertTrue(AndroidHost.waitFor(() -> ShadowLog.getLogsForTag("pplus").stream()
                .anyMatch(log -> log.msg.contains("finishPurchase error! pay_id:PAY-never-issued"))));
        assertFalse(server.isFinished("PAY-never-issued"));
    }

    @Test
    public void failuresReachTheListenerAndTheCallback() throws Exception {
        buy("gem_100");
        // With the server stopped, the listener gets no items but still gets the end signal, and
        // the callback receives null.
        server.stop();
        assertTrue(retry().isEmpty());
        assertNull(retryWithCallback());

        // The app's PPImpl without the SDK set up: no PPCore
        clearSdk();
        // Built with an empty map and the test listener after clearSdk, this leaves the same
        // outcome: an end signal, no items, and null for the callback.
        new PPImpl(new HashMap<String, Object>(), listener);
        assertTrue(retry().isEmpty());
        assertNull(retryWithCallback());
    }
}
