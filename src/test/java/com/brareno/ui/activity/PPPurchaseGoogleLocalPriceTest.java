/*
 * Drives the PPPurchaseGoogleLocalPrice activity against a recording billing binder to check how
 * local prices are fetched and reported. Each test installs products named gem_N and launches the
 * activity with an INAPP_ID list and a measure extra. It then reads the listener's onLocalPrice
 * and onLocalPriceFail entries. The cases cover splitting a long id list into several queries,
 * errors from billing setup and from queries, a timeout driven by measure, and launches that only
 * finish. settle sleeps and then drains the main looper, so any late or duplicate result would
 * show up as an extra listener entry.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.brareno.SdkTestCase;
import com.brareno.core.model.ErrorCode;
import com.brareno.example.AndroidHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PPPurchaseGoogleLocalPriceTest extends SdkTestCase {

    // Records the size of each query it answers, and answers after delayMs
    private static class RecordingBilling extends InAppBillingService {
        /**
         * Filled from whichever thread queries the binder; getSkuDetails is synchronized, so
         * concurrent queries are recorded one at a time.
         */
        final List<Integer> querySizes = new ArrayList<Integer>();
        long delayMs;
        /**
         * Replaces the base class check entirely, so the default 0 reports support for any API
         * version and type.
         */
        int setupResponse;
        int queryResponse;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return setupResponse;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // Records the size before the delay, so a query whose answer comes too late is still
            // counted.
            querySizes.add(skus.getStringArrayList("ITEM_ID_LIST").size());
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers without the rest of the delay.
                Thread.currentThread().interrupt();
            }
            Bundle answer = super.getSkuDetails(apiVersion, packageName, type, skus);
            // A non-zero queryResponse overwrites the OK code but keeps the DETAILS_LIST.
            if (queryResponse != 0) {
                answer.putInt("RESPONSE_CODE", queryResponse);
            }
            return answer;
        }
    }

    private RecordingBilling installBilling(int products) {
        RecordingBilling billing = new RecordingBilling();
        for (int i = 0; i < products; i++) {
            // Product i is gem_i priced at (i + 1),000 in KRW, so gem_39 costs 40,000.
            billing.addProduct("gem_" + i, "\u20a9" + (i + 1) + ",000", "KRW");
        }
        AndroidHost.installBillingService(billing);
        return billing;
    }

    private PPPurchaseGoogleLocalPrice launch(long measure, String... ids) {
        Intent intent = new Intent(app, PPPurchaseGoogleLocalPrice.class);
        // INAPP_ID must be an ArrayList<String> extra; the activity is only created, never started
        // or resumed.
        intent.putExtra("INAPP_ID", new ArrayList<String>(Arrays.asList(ids)));
        intent.putExtra("measure", measure);
        return Robolectric.buildActivity(PPPurchaseGoogleLocalPrice.class, intent).create().get();
    }

    /**
     * For example, ids(3, "x") gives gem_0, gem_1, gem_2, x.
     */
    private static String[] ids(int count, String... more) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            ids.add("gem_" + i);
        }
        ids.addAll(Arrays.asList(more));
        return ids.toArray(new String[0]);
    }

    // Waits for the count-th failure and gives its code
    private String awaitFailureCode(int count) throws Exception {
        assertTrue(AndroidHost.waitFor(() -> listener.get("onLocalPriceFail").size() >= count));
        // count runs across the whole test, because the listener keeps the failures reported
        // earlier.
        return new JSONObject(listener.get("onLocalPriceFail").get(count - 1)).getString("resultCode");
    }

    // Lets late work finish and runs what it posted to the main thread
    private static void settle(long ms) throws Exception {
        Thread.sleep(ms);
        // Robolectric holds main-thread posts until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pricesOfFortyProductsComeInBatchesOfNineteen() throws Exception {
        RecordingBilling billing = installBilling(40);
        // 41 ids, of which gem_unknown is not held by the service.
        PPPurchaseGoogleLocalPrice activity = launch(5000, ids(40, "gem_unknown"));

        assertTrue(AndroidHost.waitFor(() -> !listener.get("onLocalPrice").isEmpty()));
        JSONObject prices = new JSONObject(listener.get("onLocalPrice").get(0));
        assertEquals("KRW", prices.getString("currency"));
        JSONArray products = prices.getJSONArray("products");
        // The unknown id is left out, so 40 products remain.
        assertEquals(40, products.length());
        assertEquals("gem_39", products.getJSONObject(39).getString("productId"));
        assertEquals("\u20a940,000", products.getJSONObject(39).getString("price"));
        // 41 ids sent in batches of 19 give queries of 19, 19 and 3; the service refuses any query
        // of more than 20.
        assertEquals(Arrays.asList(19, 19, 3), billing.querySizes);
        assertTrue(activity.isFinishing());

        // After the activity has finished, no second price result and no failure arrives.
        settle(100);
        assertEquals(1, listener.get("onLocalPrice").size());
        assertTrue(listener.get("onLocalPriceFail").isEmpty());
    }

    @Test
    public void deviceWithoutBillingGetsNotSupported() throws Exception {
        // No billing service is installed in this test, so setup fails with the not-supported
        // code.
        PPPurchaseGoogleLocalPrice activity = launch(0, "gem_0");
        assertEquals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code, awaitFailureCode(1));
        assertEquals(1, listener.get("onLocalPriceFail").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void billingErrorsMapToErrorCodes() throws Exception {
        RecordingBilling billing = installBilling(1);
        // isBillingSupported answering 5 maps to the developer error code.
        billing.setupResponse = 5;
        launch(0, "gem_0");
        assertEquals(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code, awaitFailureCode(1));

        billing.setupResponse = 0;
        // The second launch reuses the same binder; setup now passes, but the query answers 6,
        // which maps to the general Google error code.
        billing.queryResponse = 6;
        launch(0, "gem_0");
        assertEquals(ErrorCode.API_ERR_PAY_GOOGLE_ERROR.code, awaitFailureCode(2));
        settle(100);
        // Two failures and no prices, so neither launch reported twice.
        assertEquals(2, listener.get("onLocalPriceFail").size());
        assertTrue(listener.get("onLocalPrice").isEmpty());
    }

    @Test
    public void timeoutFailsOnceAndDropsTheLatePrices() throws Exception {
        RecordingBilling billing = installBilling(1);
        billing.delayMs = 500;
        // A measure of 50 against an answer delayed by 500 ms makes the activity time out first.
        PPPurchaseGoogleLocalPrice activity = launch(50, "gem_0");

        assertEquals(ErrorCode.API_ERR_TIMEOUT.code, awaitFailureCode(1));
        assertTrue(activity.isFinishing());
        // Waits past the delayed answer to show that its prices never reach the listener after the
        // timeout.
        settle(600);
        assertEquals(Arrays.asList(1), billing.querySizes);
        assertTrue(listener.get("onLocalPrice").isEmpty());
        assertEquals(1, listener.get("onLocalPriceFail").size());
    }

    @Test
    public void withoutIdsOrBeforeTheAppSetUpItJustFinishes() throws Exception {
        installBilling(1);
        // Launched with no extras at all, the activity finishes without querying.
        PPPurchaseGoogleLocalPrice noExtras = Robolectric.buildActivity(PPPurchaseGoogleLocalPrice.class,
                new Intent(app, PPPurchaseGoogleLocalPrice.class)).create().get();
        assertTrue(noExtras.isFinishing());

        // With the SDK cleared, even a normal launch finishes, and settle confirms that neither
        // launch posted a result.
        clearSdk();
        assertTrue(launch(0, "gem_0").isFinishing());
        settle(100);
        assertTrue(listener.get("onLocalPrice").isEmpty());
        assertTrue(listener.get("onLocalPriceFail").isEmpty());
    }
}
