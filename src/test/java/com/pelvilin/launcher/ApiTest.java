/*
 * Base for the app's Robolectric tests: before each test it starts a local HTTPS server over a
 * fresh temporary folder. Its helpers write the files that server returns and set the launcher's
 * cached APK name and installed client. They then open MainActivity and follow the activities it
 * starts.
 */
package com.pelvilin.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import api.LauncherApiServer;
import com.sun.net.httpserver.HttpsServer;
import device.HomeScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Each test writes what the stub API server serves, then drives the app from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

    Path www;
    HttpsServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps its roots in a static map, and each test has a cache folder of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed; clearing it makes FileProvider rebuild its
        // roots from the current test's cache folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        www = Files.createTempDirectory("www");
        server = LauncherApiServer.start(www);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once; each test starts its own in startServer.
        server.stop(0);
    }

    void put(String path, String body) throws Exception {
        // put accepts nested paths such as launcher/faq.json and replaces any earlier content.
        Files.createDirectories(www.resolve(path).getParent());
        Files.writeString(www.resolve(path), body);
    }

    void serve(String apk, String cachedApk, boolean clientInstalled) throws Exception {
        put("launcher/close.json", "{\"closed\": false}");
        put("launcher/version.json", "{\"apk\": \"" + apk + "\"}");
        // commit writes synchronously, so MainActivity sees the name when it starts; a null name
        // clears the key.
        RuntimeEnvironment.getApplication().getSharedPreferences("wizzi_prefs", 0).edit()
                .putString("cached_apk_name", cachedApk).commit();
        PackageInfo client = new PackageInfo();
        client.packageName = "com.pelvilin.client";
        // Passing false does not remove a package installed earlier in the same test.
        if (clientInstalled) packages().installPackage(client);
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** MainActivity once its status check has answered. */
    static MainActivity main() throws Exception {
        Activity main = HomeScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits on the main loop until the status text leaves its checking placeholder, which
        // happens once the server check has answered.
        HomeScreen.runUntil(() -> !"Проверка...".equals(text(main, R.id.tv_status)));
        return (MainActivity) main;
    }

    /** Clicks the view and opens the activity that the click starts. */
    static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so the click must start
        // something, and later checks won't see that intent again.
        return HomeScreen.open(shadowOf(activity).getNextStartedActivity());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
