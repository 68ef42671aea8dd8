package com.brareno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.brareno.base.PPBase;
import com.brareno.push.PPPushService;
import com.brareno.server.SdkServer;
import com.brareno.ui.PPImpl;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app and the device do around the SDK, under Robolectric as the Android host: the app's
 * settings and start, the other apps on the device, FCM's delivery of a message.
 */
public class AndroidHost {
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets one of the app's manifest meta-data.
     */
    public static void setMetaData(String key, String value) {
        ApplicationInfo ai = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (ai.metaData == null) {
            ai.metaData = new Bundle();
        }
        ai.metaData.putString(key, value);
    }

    /**
     * Points the app's settings at the server and sets the SDK up with the app's purchase settings
     * and listener.
     */
    public static void setUpSdk(SdkServer server, AppListener listener) {
        setMetaData("pp_server_url", server.getUrl());
        setMetaData("pp_app_id", "1000");
        PPBase.initialize(app());
        Map<String, Object> purchaseInitMap = new HashMap<String, Object>();
        purchaseInitMap.put("android_onestore_license_key", "ONESTORE-LICENSE-KEY");
        purchaseInitMap.put("android_onestore_application_id", "OA00000001");
        new PPImpl(purchaseInitMap, listener);
    }

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Puts the Play Store's billing service on the device.
     */
    public static void installBillingService(InAppBillingService service) {
        Intent intent = new Intent(BILLING_BIND_ACTION).setPackage(VENDING_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = VENDING_PACKAGE;
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(VENDING_PACKAGE, info.serviceInfo.name), service);
    }

    /**
     * Delivers an FCM data message to PPPushService, as FCM does.
     */
    public static void deliverPush(Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(app(), PPPushService.class);
        intent.putExtra("from", "000000000000");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(PPPushService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Runs the main thread's messages until done holds; false after 10 seconds.
     */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
