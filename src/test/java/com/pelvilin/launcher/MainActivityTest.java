/*
 * Checks MainActivity end to end against the served close.json and version.json, the cached APK
 * name and whether the client package is installed. It covers the status text and button that each
 * combination gives, the closed-server message, the install-permission detour, the
 * DownloadActivity round trip to the installer, the launch fallbacks and the splash screen's
 * timing.
 */
package com.pelvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import device.HomeScreen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ApiTest {

    /**
     * Start of the content URI that MainActivity hands to the installer; the APK name follows it.
     */
    private static final String APK_URI = "content://com.pelvilin.launcher.fileprovider/apk/";

    /**
     * Joins the status text with the label of each visible action button, for example the
     * not-installed text, then " + ", then the download label.
     */
    private static String status(Activity main) {
        String shown = text(main, R.id.tv_status);
        for (int id : new int[] {R.id.btn_download, R.id.btn_launch, R.id.btn_update}) {
            if (visible(main, id)) shown += " + " + text(main, id);
        }
        return shown;
    }

    /** Moves the clock a frame at a time, as a screen does. */
    private static void play(long millis) {
        // Advances in steps of 16 ms: 2000 ms takes 125 steps, while 1000 ms takes 63 steps and so
        // 1008 ms, as t stops at 992.
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void splashPlaysThenOpensMainAndFinishes() throws Exception {
        // While paused, frame callbacks run only when play advances the main looper's clock.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy(); // left by Back
        // A second splash, started as from the home screen after the first was left; the checks
        // below are on this one.
        Activity splash = HomeScreen.launch("com.pelvilin.launcher");
        assertTrue(splash instanceof SplashActivity);
        play(2000);
        // Nothing has started after 2 s, but MainActivity has started by about 3 s, and only once.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        play(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void statusShowsEachStateWithItsButton() throws Exception {
        // Each serve and main() pair opens a fresh MainActivity against new settings: no cached
        // APK and no client gives the download button.
        serve("client-2.apk", null, false);
        assertEquals("Лаунчер не установлен + Скачать", status(main()));
        serve("client-2.apk", "client-1.apk", false);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "client-1.apk");
        Files.writeString(cached.toPath(), "APK 1");
        // A cached name counts only when its file is in the cache; deleting the file falls back to
        // the download state.
        assertEquals("APK готов к установке + Запустить", status(main()));
        cached.delete();
        assertEquals("Лаунчер не установлен + Скачать", status(main()));
        serve("client-2.apk", "client-1.apk", true);
        MainActivity main = main();
        // With the client installed and a cached name that differs from the server's APK, the
        // update button and badge appear; equal names give the up-to-date state with no badge.
        assertEquals("Доступно обновление! + Обновить", status(main));
        assertTrue(visible(main, R.id.tv_update_badge));
        serve("client-2.apk", "client-2.apk", true);
        main = main();
        assertEquals("Лаунчер актуален + Запустить", status(main));
        assertFalse(visible(main, R.id.tv_update_badge));
    }

    @Test
    public void closedServerShowsItsMessageAndNoButton() throws Exception {
        serve("client-2.apk", null, false);
        // A closed server shows its message and no button; an empty message is replaced by the
        // default closed text.
        put("launcher/close.json", "{\"closed\": true, \"message\": \"Техработы до 18:00\"}");
        assertEquals("Техработы до 18:00", status(main()));
        put("launcher/close.json", "{\"closed\": true, \"message\": \"\"}");
        assertEquals("Переходник закрыт администратором", status(main()));
    }

    @Test
    public void downloadWithoutServerSaysNoConnection() throws Exception {
        // With the server down, the download button only raises a toast and starts nothing.
        server.stop(0);
        MainActivity main = main();
        main.findViewById(R.id.btn_download).performClick();
        assertEquals("Нет соединения с сервером", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downloadAsksForInstallLeaveThenGoesOn() throws Exception {
        serve("client-2.apk", null, false);
        // Without install permission, the click first opens the unknown-sources settings for this
        // package; the download starts only after the result returns with permission granted.
        packages().setCanRequestPackageInstalls(false);
        MainActivity main = main();
        main.findViewById(R.id.btn_download).performClick();
        Intent leave = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, leave.getAction());
        assertEquals("package:com.pelvilin.launcher", leave.getDataString());

        packages().setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(leave, Activity.RESULT_OK, null);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // The URL is the server's base address followed by the APK name from version.json.
        assertEquals("https://api.launcher.example/client-2.apk", download.getStringExtra("apk_url"));
    }

    @Test
    public void downloadCachesApkAndOpensInstaller() throws Exception {
        serve("client-2.apk", null, false);
        put("client-2.apk", "APK 2");
        packages().setCanRequestPackageInstalls(true);
        MainActivity main = main();
        Activity download = click(main, R.id.btn_download);
        // Waits for the worker thread's posted finish, then checks the cached bytes and the result
        // extra.
        HomeScreen.runUntil(download::isFinishing);
        assertEquals("APK 2", Files.readString(new File(main.getCacheDir(), "client-2.apk").toPath()));
        Intent result = shadowOf(download).getResultIntent();
        assertEquals("client-2.apk", result.getStringExtra("apk_name"));

        // Delivered by hand; MainActivity then opens the installer for the cached file, and its
        // status turns to ready.
        shadowOf(main).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), result);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK_URI + "client-2.apk", install.getDataString());
        HomeScreen.runUntil(() -> status(main).equals("APK готов к установке + Запустить"));
    }

    @Test
    public void downloadOfMissingApkHandsNothingToInstaller() throws Exception {
        // client-3.apk is never put, so the server answers 404 and the download fails.
        serve("client-3.apk", null, false);
        packages().setCanRequestPackageInstalls(true);
        MainActivity main = main();
        Activity download = click(main, R.id.btn_download);
        HomeScreen.runUntil(download::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка загрузки"));
        assertNull(shadowOf(download).getResultIntent());
        // The partial file is gone, and a null result makes MainActivity start nothing.
        assertFalse(new File(main.getCacheDir(), "client-3.apk").exists());
        shadowOf(main).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsTheServersNewerApk() throws Exception {
        serve("client-2.apk", "client-1.apk", true);
        packages().setCanRequestPackageInstalls(true);
        Activity download = click(main(), R.id.btn_update);
        // Update uses the server's newer name, not the cached client-1.apk.
        assertEquals("client-2.apk", download.getIntent().getStringExtra("apk_name"));
        assertEquals("https://api.launcher.example/client-2.apk", download.getIntent().getStringExtra("apk_url"));
    }

    @Test
    public void launchOpensClientElseCachedApkElseSaysNotFound() throws Exception {
        serve("client-1.apk", "client-1.apk", true);
        ComponentName client = new ComponentName("com.pelvilin.client", "com.pelvilin.client.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the client so it can be started directly.
        packages().addActivityIfNotPresent(client);
        packages().addIntentFilterForActivity(client, launcher);
        MainActivity main = main();
        main.findViewById(R.id.btn_launch).performClick();
        assertEquals(client, shadowOf(main).getNextStartedActivity().getComponent());

        // Without the client, the cached APK goes to the installer; without either, a toast says
        // the APK is missing.
        packages().removePackage("com.pelvilin.client");
        File apk = new File(main.getCacheDir(), "client-1.apk");
        Files.writeString(apk.toPath(), "APK 1");
        main.findViewById(R.id.btn_launch).performClick();
        assertEquals(APK_URI + "client-1.apk", shadowOf(main).getNextStartedActivity().getDataString());

        apk.delete();
        main.findViewById(R.id.btn_launch).performClick();
        assertEquals("APK не найден в кэше", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
