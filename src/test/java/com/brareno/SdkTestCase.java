/*
 * Base for tests that need a set-up SDK. Before each test it resets the SDK's static state, starts
 * an SdkServer, and sets the SDK up against it with a fresh AppListener. After each test it stops
 * that server. installOtherApp lets tests put files where another app keeps its data.
 */
package com.brareno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brareno.base.PPBase;
import com.brareno.example.AndroidHost;
import com.brareno.example.AppListener;
import com.brareno.server.SdkServer;
import com.brareno.ui.PPImpl;
import com.google.firebase.FirebaseApp;
import com.onestore.iap.api.PurchaseClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts on a fresh device with the SDK's server stand-in running and the SDK set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected Application app;
    protected SdkServer server;
    protected AppListener listener;

    @Before
    public void startSdk() throws Exception {
        // Static fields are not reset between tests, so the previous test's context and PPImpl are
        // cleared before the SDK is set up again.
        clearSdk();
        FirebaseApp.clearInstancesForTest();
        PurchaseClient.clearPendingPurchases();
        app = AndroidHost.app();
        server = new SdkServer();
        listener = new AppListener(false);
        AndroidHost.setUpSdk(server, listener);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Forgets the SDK's setup and the app's PPImpl, as before the app started.
     */
    protected static void clearSdk() throws Exception {
        setStatic(PPBase.class, "sContext");
        setStatic(PPImpl.class, "sInstance");
    }

    private static void setStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static, and the value null puts it back as it
        // was before setup.
        field.set(null, null);
    }

    /**
     * Installs another app and gives the folder where it keeps its files.
     */
    protected File installOtherApp(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = Files.createTempDirectory(packageName).toString();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The files folder's path below dataDir is appended to the other app's dataDir so both
        // apps use the same layout. For example, dataDir /data/x and files dir /data/x/files give
        // /files.
        String filesPath = app.getFilesDir().getAbsolutePath().substring(app.getApplicationInfo().dataDir.length());
        File files = new File(app.getPackageManager().getApplicationInfo(packageName, 0).dataDir + filesPath);
        files.mkdirs();
        return files;
    }
}
