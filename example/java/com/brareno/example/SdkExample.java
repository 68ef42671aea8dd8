/*
 * Drives the SDK end to end in one Robolectric test through four steps in order. First a push is
 * delivered to PPPushService and the notifications it posts are listed. Then Google Play local
 * prices are fetched through PPPurchaseGoogleLocalPrice, an FCM token is requested and a topic
 * subscribed, and an unfinished ONE store purchase is recovered. setUpSdk must come first, because
 * it writes the manifest meta-data and the PPBase context that PPCore reads when it is first used.
 * Results arrive later on the main looper, so the steps poll with AndroidHost.waitFor and read
 * them back from the AppListener.
 */
package com.brareno.example;

import static com.brareno.example.AndroidHost.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.android.vending.billing.InAppBillingService;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;
import com.brareno.server.SdkServer;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.billing.onestore.OnestoreUtil;
import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app using the SDK, run under Robolectric as the Android host. It prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer();
        AppListener listener = new AppListener(true);
        // The try/finally stops the server even when a step throws, for example when no
        // onRetryPurchase arrived and get(0) fails.
        try {
            System.out.println("SDK server stand-in at " + server.getUrl());
            AndroidHost.setUpSdk(server, listener);
            AndroidHost.installPlayServices();

            System.out.println("1. A push arrives");
            Map<String, String> push = new HashMap<String, String>();
            push.put("type", "gift");
            push.put("title", "A gift for you");
            push.put("content", "Open the game to take it");
            push.put("url", "https://example.com/gift");
            AndroidHost.deliverPush(push);
            // Prints every notification the push service posted, with its tag and the title and
            // text kept in its extras.
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                Notification n = sbn.getNotification();
                System.out.println("  notification " + sbn.getTag() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }

            System.out.println("2. Google Play local prices");
            InAppBillingService billing = new InAppBillingService();
            // Two products priced in KRW, whose ids are handed to the activity through INAPP_ID.
            billing.addProduct("gem_100", "\u20a91,200", "KRW");
            billing.addProduct("gem_500", "\u20a95,900", "KRW");
            AndroidHost.installBillingService(billing);
            Intent intent = new Intent(app(), PPPurchaseGoogleLocalPrice.class);
            intent.putExtra("INAPP_ID", new ArrayList<String>(Arrays.asList("gem_100", "gem_500")));
            intent.putExtra("measure", 5000L);
            // create only runs the activity's onCreate; the prices reach the listener later, so
            // the next line waits until either onLocalPrice or onLocalPriceFail has been recorded.
            Robolectric.buildActivity(PPPurchaseGoogleLocalPrice.class, intent).create();
            AndroidHost.waitFor(() -> !listener.get("onLocalPrice").isEmpty() || !listener.get("onLocalPriceFail").isEmpty());

            System.out.println("3. FCM token and a topic");
            PPPushRemoteImpl remote = new PPPushRemoteImpl();
            // The anonymous callback cannot assign a local variable, so it writes the token into
            // this final holder, which the waitFor lambda then reads.
            final AtomicReference<String> token = new AtomicReference<String>();
            remote.requestFcmToken(app(), new PPCallbackAdapter<String>() {
                @Override
                public void onSuccess(String result) {
                    token.set(result);
                }
            });
            AndroidHost.waitFor(() -> token.get() != null);
            System.out.println("  token: " + token.get());
            remote.subscribeToTopic("news");
            remote.getSubscribedToTopicPush(new PPCallbackAdapter<List<PushTopic>>() {
                @Override
                public void onSuccess(List<PushTopic> topics) {
                    System.out.println("  subscribed topics: " + topics);
                }
            });

            System.out.println("4. ONE store recovery");
            // Leaves a pending purchase for this package in ONE store, so that
            // retryUnfinishedTransaction has one order to verify and report through
            // onRetryPurchase.
            PurchaseClient.addPendingPurchase(app().getPackageName(), "gem_100", "order-payload");
            OnestoreUtil.retryUnfinishedTransaction();
            AndroidHost.waitFor(() -> !listener.get("onRetryUnfinishedPurchaseEnd").isEmpty());
            // The first onRetryPurchase JSON carries the payId and orderId that finishing the
            // purchase needs.
            JSONObject item = new JSONObject(listener.get("onRetryPurchase").get(0));
            final String payId = item.getString("payId");
            final String orderId = item.getString("orderId");
            // After finishing, the printout checks that the server marked payId as finished and
            // whether ONE store still lists orderId as pending.
            OnestoreUtil.finishPuchase(orderId, payId);
            AndroidHost.waitFor(() -> server.isFinished(payId));
            System.out.println("  finished " + payId + " on the server: " + server.isFinished(payId)
                    + ", still pending in ONE store: " + (PurchaseClient.findPendingPurchase(orderId) != null));
        } finally {
            server.stop();
        }
    }
}
