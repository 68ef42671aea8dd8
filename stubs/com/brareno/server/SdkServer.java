/*
 * Stand-in for the SDK's server: a small HTTP server on loopback, started by tests and the example
 * and given to PPCore through the app's "pp_server_url" meta-data. It verifies each ONE store order
 * against the ONE store stand-in's pending purchases, finishes the payIds it issued, and keeps the
 * log events and push tokens it receives. A request without the device id, or one it refuses,
 * gets HTTP 400.
 */
package com.brareno.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkServer {
    private final HttpServer mServer;
    private final Map<String, String> mPayIds = new HashMap<String, String>();
    private final Set<String> mFinished = new HashSet<String>();
    private final List<JsonObject> mEvents = new ArrayList<JsonObject>();
    private final List<String> mPushTokens = new ArrayList<String>();
    private int mNextPayId = 1;

    public SdkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer = null;
                if (exchange.getRequestHeaders().getFirst("X-PP-Device-Id") != null) {
                    JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    answer = answer(exchange.getRequestURI().getPath(), body);
                }
                byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<JsonObject>(mEvents);
    }

    public synchronized List<String> getPushTokens() {
        return new ArrayList<String>(mPushTokens);
    }

    public synchronized boolean isFinished(String payId) {
        return mFinished.contains(payId);
    }

    private synchronized String answer(String path, JsonObject body) {
        if ("/purchase/onestore/verify".equals(path)) {
            return verify(body.getAsJsonArray("orders")).toString();
        } else if ("/purchase/finish".equals(path)) {
            String payId = body.get("payId").getAsString();
            // Only a payId this server issued, and only once.
            return mPayIds.containsValue(payId) && mFinished.add(payId) ? "{\"result\":true}" : null;
        } else if ("/log/custom".equals(path)) {
            mEvents.add(body);
            return "{}";
        } else if ("/push/token".equals(path)) {
            mPushTokens.add(body.get("token").getAsString());
            return "{}";
        }
        return null;
    }

    private JsonArray verify(JsonArray orders) {
        JsonArray results = new JsonArray();
        for (JsonElement element : orders) {
            String orderId = element.getAsJsonObject().get("orderId").getAsString();
            PurchaseData purchase = PurchaseClient.findPendingPurchase(orderId);
            JsonObject result = new JsonObject();
            result.addProperty("orderId", orderId);
            if (purchase == null) {
                result.addProperty("result", false);
            } else {
                String payId = mPayIds.get(orderId);
                if (payId == null) {
                    payId = "PAY" + mNextPayId++;
                    mPayIds.put(orderId, payId);
                }
                result.addProperty("result", !mFinished.contains(payId));
                result.addProperty("payId", payId);
                result.addProperty("productId", purchase.getProductId());
                result.addProperty("productType", "inapp");
                result.addProperty("developerPayload", purchase.getDeveloperPayload());
                result.addProperty("time", purchase.getPurchaseTime());
                result.addProperty("purchaseId", purchase.getPurchaseId());
            }
            results.add(result);
        }
        return results;
    }
}
