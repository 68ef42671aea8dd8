/*
 * Exercises PPPushRemoteImpl against the test host and its test server. It covers the stored
 * push-allow flag, reuse and deletion of the FCM token, and registering the token in both the
 * cache and the server. It also covers which topic subscriptions are kept, and the failure paths
 * when Firebase or the Play services package is missing. Async results reach the test through a
 * PPCallbackAdapter that fills an AtomicReference, and await polls until that reference holds a
 * value. Play services are installed before every test, so a test that needs them gone removes the
 * package itself.
 */
package com.brareno.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;

import com.brareno.SdkTestCase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.example.AndroidHost;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.util.PPFcmUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

public class PPPushRemoteImplTest extends SdkTestCase {
    /**
     * JUnit builds a new test object for each test method, so each test works on its own
     * PPPushRemoteImpl.
     */
    private final PPPushRemoteImpl remote = new PPPushRemoteImpl();

    @Before
    public void installPlayServices() {
        AndroidHost.installPlayServices();
    }

    // Waits for the callback's result; an error fails the test.
    private <T> T await(final AtomicReference<T> result) {
        // Null means the result has not arrived yet, so a callback that succeeds with null would
        // look like no answer, and the wait would fail.
        assertTrue(AndroidHost.waitFor(() -> result.get() != null));
        return result.get();
    }

    private <T> PPCallbackAdapter<T> into(final AtomicReference<T> result) {
        return new PPCallbackAdapter<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }

    private String requestToken() {
        AtomicReference<String> token = new AtomicReference<String>();
        // Every call goes through requestFcmToken, so calling it twice shows whether the token is
        // reused.
        remote.requestFcmToken(app, into(token));
        return await(token);
    }

    @Test
    public void pushAllowIsStored() {
        PPPushRemote push = remote;
        push.updatePushAllow(false);
        assertFalse(push.isPushAllow());
        push.updatePushAllow(true);
        assertTrue(push.isPushAllow());
        push.updatePushAllow(false);
        // Once the stored value is removed, isPushAllow answers true even though false was stored
        // just before, so allowed is what is read when nothing is stored.
        remote.removePushAllow();
        assertTrue(push.isPushAllow());
    }

    @Test
    public void tokenStaysUntilDeleted() {
        String token = requestToken();
        // A second request gives back the same token; only after deleteFcmToken does the next
        // request produce a different one.
        assertEquals(token, requestToken());
        PPFcmUtil.deleteFcmToken(app);
        assertNotEquals(token, requestToken());
    }

    @Test
    public void registerPushTokenKeepsItAndTellsTheServer() {
        AtomicReference<Boolean> registered = new AtomicReference<Boolean>();
        remote.registerPushToken(app, into(registered));
        assertTrue(await(registered));

        // registerPushToken caches the token under pp_push_token and sets pp_push_token_upt_dt as
        // well; the test only checks that the second key is set.
        String token = PPDataCacheManager.getString("pp_push_token", null);
        assertEquals(requestToken(), token);
        assertNotNull(PPDataCacheManager.getString("pp_push_token_upt_dt", null));
        // Exactly one token reaches the server, and it is the cached one.
        assertEquals(1, server.getPushTokens().size());
        assertEquals(token, server.getPushTokens().get(0));

        // deletePushToken clears both cache keys; the server's list is not checked afterwards.
        remote.deletePushToken();
        assertNull(PPDataCacheManager.getString("pp_push_token", null));
        assertNull(PPDataCacheManager.getString("pp_push_token_upt_dt", null));
    }

    @Test
    public void subscribedTopicsAreKept() {
        // Unlike failedSubscribeIsReportedToTheServer, this test fetches a token before
        // subscribing.
        requestToken();
        remote.subscribeToTopic("news");
        remote.subscribeToTopic("sale");
        remote.unsubscribeFromTopic("sale");

        AtomicReference<List<PushTopic>> topics = new AtomicReference<List<PushTopic>>();
        remote.getSubscribedToTopicPush(into(topics));
        // Subscribing to news and sale and then dropping sale leaves one topic, found by its
        // external key news.
        assertEquals(1, await(topics).size());
        assertEquals("news", topics.get().get(0).getExternalKey());
    }

    @Test
    public void failedSubscribeIsReportedToTheServer() {
        remote.subscribeToTopic("news");

        // The failure arrives as a server event, not through a callback, so the test polls the
        // server's event list.
        assertTrue(AndroidHost.waitFor(() -> !server.getEvents().isEmpty()));
        JsonObject event = server.getEvents().get(0);
        assertEquals("subscribeFromTopic", event.get("name").getAsString());
        // The event's data field is itself a JSON string, which is why it is parsed a second time.
        JsonObject data = JsonParser.parseString(event.get("data").getAsString()).getAsJsonObject();
        assertTrue(data.get("error_message").getAsString().contains("FirebaseApp is not initialized"));
        assertEquals(0, data.get("member_id").getAsLong());
        assertTrue(data.has("device_info"));

        AtomicReference<List<PushTopic>> topics = new AtomicReference<List<PushTopic>>();
        remote.getSubscribedToTopicPush(into(topics));
        // A subscription that failed is not added to the kept topics.
        assertTrue(await(topics).isEmpty());
    }

    @Test
    public void noTokenWithoutPlayServicesOrTheFirebaseStrings() {
        // Reports a package name other than the test app's, and getFcmToken gives null for it.
        ContextWrapper otherPackage = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.nofirebase";
            }
        };
        assertNull(PPFcmUtil.getFcmToken(otherPackage));

        // Only disabling the Play services package still yields a token; the token goes away only
        // when the package is removed in the next step.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.google.android.gms").applicationInfo.enabled = false;
        assertNotNull(PPFcmUtil.getFcmToken(app));

        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        assertNull(PPFcmUtil.getFcmToken(app));
        AtomicReference<Boolean> registered = new AtomicReference<Boolean>();
        // With the package removed, registerPushToken reports false through onSuccess, not
        // onError, and no token reaches the server.
        remote.registerPushToken(app, into(registered));
        assertFalse(await(registered));
        assertTrue(server.getPushTokens().isEmpty());
    }
}
