package com.brareno.core.internal;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.brareno.base.PPBase;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPAppUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The SDK's core: talks to the SDK's server over HTTP off the main thread and hands the answers to
 * the callbacks on the main thread. The server address and the app id are the app's manifest
 * meta-data "pp_server_url" and "pp_app_id". Every request names the device by its UUID.
 */
public class PPCore {
    private static final String TAG = "pplus";
    private static final String META_SERVER_URL = "pp_server_url";
    private static final String META_APP_ID = "pp_app_id";
    private static final int TIMEOUT_MS = 10000;

    private static PPCore sInstance;

    private final Context mCtx;
    private final Config mConfig;

    public static class Config {
        public final String appId;
        public final String serverUrl;

        Config(String appId, String serverUrl) {
            this.appId = appId;
            this.serverUrl = serverUrl;
        }
    }

    private PPCore(Context ctx) {
        mCtx = ctx;
        mConfig = new Config(PPAppUtil.getAppMetadata(ctx, META_APP_ID), PPAppUtil.getAppMetadata(ctx, META_SERVER_URL));
    }

    /**
     * The core of the context PPBase keeps, or null until the SDK is set up.
     */
    public static synchronized PPCore getInstance() {
        Context ctx = PPBase.getContext();
        if (ctx == null) {
            return null;
        }
        if (sInstance == null || sInstance.mCtx != ctx) {
            sInstance = new PPCore(ctx);
        }
        return sInstance;
    }

    public static boolean isLoggable(LogLevel level) {
        return Log.isLoggable(TAG, level.priority);
    }

    public Context getCtx() {
        return mCtx;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * No member logs in through this part of the SDK, so the member id is always 0.
     */
    public long getMemerId() {
        return 0L;
    }

    /**
     * Sends a custom log event to the server; a failure is only logged.
     */
    public void executeElk_CustomSend(String name, String json) {
        final JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("data", json);
        new PPTask<String, String>(new PPCallbackAdapter<String>() {
            @Override
            public void onError(Throwable throwable) {
                PPLog.e(TAG, "executeElk_CustomSend failed : " + throwable);
            }
        }) {
            @Override
            protected String doWork(String param) throws PPException {
                return post("/log/custom", param);
            }
        }.executeDefaultTaskPool(body.toString());
    }

    /**
     * Posts the ONE store orders ({"orders":[...]}) and reads back one IAPResult per order.
     */
    public void requestOnestoreVerifyAfterPaymentV5(String body, PPCallbackAdapter<List<IAPResult>> callback) {
        new PPTask<String, List<IAPResult>>(callback) {
            @Override
            protected List<IAPResult> doWork(String param) throws PPException {
                return Util.getGson().fromJson(post("/purchase/onestore/verify", param), new TypeToken<List<IAPResult>>() {}.getType());
            }
        }.executeDefaultTaskPool(body);
    }

    /**
     * Finishes a verified payment; the server refuses a payId it did not issue or already finished.
     */
    public void finishPurchase(String payId, PPCallbackAdapter<Boolean> callback) {
        final JsonObject body = new JsonObject();
        body.addProperty("payId", payId);
        new PPTask<String, Boolean>(callback) {
            @Override
            protected Boolean doWork(String param) throws PPException {
                post("/purchase/finish", param);
                return true;
            }
        }.executeDefaultTaskPool(body.toString());
    }

    @WorkerThread
    public void registerPushToken(String token) throws PPException {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        post("/push/token", body.toString());
    }

    private String post(String path, String body) throws PPException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(mConfig.serverUrl + path).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("X-PP-App-Id", mConfig.appId);
            con.setRequestProperty("X-PP-Device-Id", UuidManager.getUuid(mCtx));
            OutputStream os = con.getOutputStream();
            try {
                os.write(body.getBytes("UTF-8"));
            } finally {
                Util.closeQuietly(os);
            }
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new PPException(path + " answered HTTP " + status);
            }
            return PPStreamUtil.readStreamToString(con.getInputStream());
        } catch (IOException e) {
            throw new PPException(e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
