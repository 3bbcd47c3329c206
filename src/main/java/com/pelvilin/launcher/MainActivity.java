/*
 * Decides what the launcher screen offers by checking a remote close flag, then the latest APK
 * name from a version JSON, then whether the client package is installed and which APK was last
 * downloaded. These checks run on a single background thread, and applyState gets the result on
 * the main thread, where it shows exactly one of the download, launch or update buttons.
 * Downloading first passes through the unknown-sources settings screen when needed and then
 * DownloadActivity. Its result saves the APK name in preferences and starts installation from the
 * cache directory. The state is checked again after that and on every resume.
 */
package com.pelvilin.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Installation of this package decides the screen state, and launchApp starts this package.
     */
    private static final String TARGET_PACKAGE = "com.pelvilin.client";
    /**
     * The APK download URL is this prefix with the server's APK name appended directly, so
     * "client.apk" becomes BASE_URL + "client.apk".
     */
    private static final String BASE_URL = "https://api.launcher.example/";
    private static final String VERSION_JSON_URL = BASE_URL + "launcher/version.json";
    private static final String CLOSE_JSON_URL = BASE_URL + "launcher/close.json";
    /**
     * Matches the return from the unknown-sources settings screen in onActivityResult; the
     * DownloadActivity request uses the separate literal 3001.
     */
    private static final int INSTALL_PERM_REQ = 1001;

    private static final String PREFS_NAME = "wizzi_prefs";
    /**
     * Holds the file name of the last APK reported by DownloadActivity. cachedApkFile resolves it
     * against the cache directory, and checkState compares it with the server's name to detect
     * updates.
     */
    private static final String PREF_CACHED_APK = "cached_apk_name";

    private TextView tvStatus, tvUpdateBadge, tvProgress, tvDownloadWarning;
    private ProgressBar progressBar;
    private View btnDownload, btnLaunch, btnUpdate;

    private ExecutorService executor;
    private Handler mainHandler;
    private SharedPreferences prefs;
    /**
     * Gates both click handlers and the re-check done in onResume.
     */
    private boolean isDownloading = false;
    /**
     * Null when the version fetch failed or returned no apk field, and the download and update
     * handlers refuse to start while it is null.
     */
    private String latestApkName = null;
    private boolean serverClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Network checks run one at a time off the main thread, and mainHandler posts their
        // results back because views may only be touched on the main thread.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        initViews();
        startEntranceAnimation();
        // onResume follows onCreate, so a first start queues two checks, which the single-thread
        // executor runs one after the other.
        checkState();
    }

    private void initViews() {
        tvStatus = findViewById(R.id.tv_status);
        tvUpdateBadge = findViewById(R.id.tv_update_badge);
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);
        tvDownloadWarning = findViewById(R.id.tv_download_warning);
        btnDownload = findViewById(R.id.btn_download);
        btnLaunch = findViewById(R.id.btn_launch);
        btnUpdate = findViewById(R.id.btn_update);

        ImageView logoView = findViewById(R.id.iv_logo);
        logoView.setImageResource(R.drawable.ic_logo);

        btnDownload.setOnClickListener(v -> { animatePress(v); onDownloadClick(); });
        btnLaunch.setOnClickListener(v -> { animatePress(v); launchApp(); });
        btnUpdate.setOnClickListener(v -> { animatePress(v); onUpdateClick(); });

        findViewById(R.id.btn_telegram).setOnClickListener(v ->
                openExternalOrWebView("tg://resolve?domain=example_channel",
                        "https://t.me/example_channel", "Telegram"));
        findViewById(R.id.btn_vk).setOnClickListener(v ->
                openWebView("https://vk.com/example_community", "VK"));
        findViewById(R.id.btn_donate).setOnClickListener(v ->
                openWebView("https://launcher.example/donate.html", "Пополнить счёт"));
        findViewById(R.id.btn_news).setOnClickListener(v ->
                startActivity(new Intent(this, NewsActivity.class)));
        findViewById(R.id.btn_faq).setOnClickListener(v ->
                startActivity(new Intent(this, FaqActivity.class)));
    }

    /**
     * Resets the screen to a neutral checking state before the background work, so stale buttons
     * are not clickable while results are pending.
     */
    private void checkState() {
        setStatus("Проверка...");
        hideAllButtons();
        tvUpdateBadge.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        tvDownloadWarning.setVisibility(View.GONE);

        executor.execute(() -> {
            // ── Проверка server close ─────────────────────────────────────
            CloseInfo closeInfo = fetchCloseJson();
            // A closed server returns before the version fetch, so every button stays hidden and
            // latestApkName keeps its previous value. An empty server message falls back to the
            // default text.
            if (closeInfo.closed) {
                serverClosed = true;
                mainHandler.post(() -> setStatus(closeInfo.message.isEmpty()
                        ? "Переходник закрыт администратором"
                        : closeInfo.message));
                return;
            }
            serverClosed = false;

            // fetchVersionJson never throws: on any failure apk is "", which makes latestApkName
            // null and rules out an update.
            VersionInfo ver = fetchVersionJson();
            latestApkName = ver.apk.isEmpty() ? null : ver.apk;

            boolean installed = isPackageInstalled(TARGET_PACKAGE);
            String cachedApk = prefs.getString(PREF_CACHED_APK, null);
            // "serverApk" — какой APK сервер хочет видеть установленным
            String serverApk = ver.apk;
            // Есть обновление: клиент установлен, и серверный APK отличается
            // от того что мы скачивали последним
            boolean updateAvailable = installed
                    && !serverApk.isEmpty()
                    && !serverApk.equals(cachedApk);

            mainHandler.post(() -> applyState(installed, cachedApk, serverApk, updateAvailable));
        });
    }

    /**
     * Cases are tested in order, and the first match picks the single visible button.
     */
    private void applyState(boolean installed, String cachedApk,
                            String serverApk, boolean updateAvailable) {
        hideAllButtons();
        tvUpdateBadge.setVisibility(View.GONE);

        File cachedFile = cachedApk == null ? null : cachedApkFile(cachedApk);
        // Not installed and no cached file leads to download. Not installed but with a cached file
        // leads to the launch button, whose handler installs from the cache. Installed with an
        // update leads to update, and anything else to launch.
        if (!installed && (cachedFile == null || !cachedFile.exists())) {
            setStatus("Лаунчер не установлен");
            show(btnDownload);
        } else if (!installed) {
            // Скачан но ещё не установлен
            setStatus("APK готов к установке");
            show(btnLaunch);
        } else if (updateAvailable) {
            setStatus("Доступно обновление!");
            tvUpdateBadge.setVisibility(View.VISIBLE);
            tvUpdateBadge.setText("ОБНОВЛЕНИЕ ДОСТУПНО");
            show(btnUpdate);
        } else {
            setStatus("Лаунчер актуален");
            show(btnLaunch);
        }
    }

    private void onDownloadClick() {
        if (isDownloading) return;
        if (latestApkName == null) {
            Toast.makeText(this, "Нет соединения с сервером", Toast.LENGTH_SHORT).show();
            return;
        }
        requestPermissionsAndDownload(latestApkName);
    }

    private void onUpdateClick() {
        if (isDownloading) return;
        if (latestApkName == null) return;
        requestPermissionsAndDownload(latestApkName);
    }

    /**
     * On Android O and later without install permission, the user is sent to settings and the
     * method returns. onActivityResult calls it again only if permission was granted.
     */
    private void requestPermissionsAndDownload(String apkName) {
        // Проверяем разрешение устанавливать APK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, INSTALL_PERM_REQ);
                return;
            }
        }
        // ── Скачивание через отдельный Activity ───────────────────────────
        Intent intent = new Intent(this, DownloadActivity.class);
        // onActivityResult reads "apk_name" back from this activity's result.
        intent.putExtra("apk_url", BASE_URL + apkName);
        intent.putExtra("apk_name", apkName);
        startActivityForResult(intent, 3001);
    }

    // ── Запуск лаунчера ───────────────────────────────────────────────────
    private void launchApp() {
        // When the client is missing, this falls back to installing the cached APK, which is how
        // the "ready to install" state's launch button works.
        if (!isPackageInstalled(TARGET_PACKAGE)) {
            // Попробовать установить из кэша
            String cached = prefs.getString(PREF_CACHED_APK, null);
            if (cached != null) {
                File apk = cachedApkFile(cached);
                if (apk != null && apk.exists()) { installApk(apk); return; }
            }
            Toast.makeText(this, "APK не найден в кэше", Toast.LENGTH_SHORT).show();
            return;
        }
        // Null when the package declares no launcher activity, which is reported with a toast.
        Intent li = getPackageManager().getLaunchIntentForPackage(TARGET_PACKAGE);
        if (li != null) startActivity(li);
        else Toast.makeText(this, "Не удалось запустить", Toast.LENGTH_SHORT).show();
    }

    // ── Networking ────────────────────────────────────────────────────────
    static class VersionInfo { String apk = ""; }
    static class CloseInfo { boolean closed = false; String message = ""; }

    /**
     * Both fetch helpers swallow every exception and return defaults, so a network or parse
     * failure reads as "not closed" and "no APK".
     */
    private VersionInfo fetchVersionJson() {
        try {
            String raw = httpGet(VERSION_JSON_URL);
            JSONObject j = new JSONObject(raw);
            VersionInfo v = new VersionInfo();
            // Только поле apk
            v.apk = j.optString("apk", "");
            return v;
        } catch (Exception e) { return new VersionInfo(); }
    }

    private CloseInfo fetchCloseJson() {
        try {
            String raw = httpGet(CLOSE_JSON_URL);
            JSONObject j = new JSONObject(raw);
            CloseInfo c = new CloseInfo();
            c.closed = j.optBoolean("closed", false);
            c.message = j.optString("message", "");
            return c;
        } catch (Exception e) { return new CloseInfo(); }
    }

    /**
     * Uses 6-second connect and read timeouts. An error response makes getInputStream throw, which
     * the callers catch. Lines are joined without separators, which JSON parsing tolerates.
     */
    private String httpGet(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        conn.connect();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            StringBuilder sb = new StringBuilder();
            String line; while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        } finally { conn.disconnect(); }
    }

    // ── Установка APK ─────────────────────────────────────────────────────
    void installApk(File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка установки: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ── Вспомогательные ───────────────────────────────────────────────────
    private File cachedApkFile(String name) {
        try {
            File base = getCacheDir().getCanonicalFile();
            File f = new File(base, name).getCanonicalFile();
            return f.getPath().startsWith(base.getPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    private boolean isPackageInstalled(String pkg) {
        try { getPackageManager().getPackageInfo(pkg, 0); return true; }
        catch (PackageManager.NameNotFoundException e) { return false; }
    }

    private void openWebView(String url, String title) {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("extra_url", url);
        i.putExtra("extra_title", title);
        startActivity(i);
    }

    /**
     * When no app handles the app URI, startActivity throws and the in-app web view opens the web
     * URL instead.
     */
    private void openExternalOrWebView(String appUri, String webUrl, String title) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) { openWebView(webUrl, title); }
    }

    private void setStatus(String t) { tvStatus.setText(t); }
    private void hideAllButtons() { btnDownload.setVisibility(View.GONE); btnLaunch.setVisibility(View.GONE); btnUpdate.setVisibility(View.GONE); }
    private void show(View v) { v.setVisibility(View.VISIBLE); }

    /**
     * The view shrinks to 93% in 70 ms, then its end action scales it back in another 70 ms.
     */
    private void animatePress(View v) {
        v.animate().scaleX(0.93f).scaleY(0.93f).setDuration(70)
                .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(70).start())
                .start();
    }

    /**
     * Animations are staggered: the logo fades and grows over 700 ms, the title starts at 250 ms,
     * the description at 450 ms and the community block at 600 ms.
     */
    private void startEntranceAnimation() {
        ImageView logo = findViewById(R.id.iv_logo);
        logo.setAlpha(0f); logo.setScaleX(0.6f); logo.setScaleY(0.6f);
        AnimatorSet a = new AnimatorSet();
        a.playTogether(
                ObjectAnimator.ofFloat(logo, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(logo, "scaleX", 0.6f, 1f),
                ObjectAnimator.ofFloat(logo, "scaleY", 0.6f, 1f)
        );
        a.setDuration(700).setInterpolator(new DecelerateInterpolator(1.5f));
        a.start();

        View title = findViewById(R.id.tv_title);
        title.setAlpha(0f); title.setTranslationY(-40f);
        title.animate().alpha(1f).translationY(0f).setDuration(550).setStartDelay(250).start();

        View desc = findViewById(R.id.tv_description);
        desc.setAlpha(0f);
        desc.animate().alpha(1f).setDuration(550).setStartDelay(450).start();

        View community = findViewById(R.id.layout_community);
        community.setAlpha(0f); community.setTranslationY(60f);
        community.animate().alpha(1f).translationY(0f).setDuration(550).setStartDelay(600).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking here picks up changes made outside the activity, such as the system
        // installer finishing.
        if (!isDownloading) checkState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is checked again because the user can return from settings without granting
        // it. Only a granted permission restarts the download.
        if (requestCode == INSTALL_PERM_REQ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    getPackageManager().canRequestPackageInstalls() && latestApkName != null)
                requestPermissionsAndDownload(latestApkName);
        } else if (requestCode == 3001 && data != null) {
            // Результат из DownloadActivity
            String apkName = data.getStringExtra("apk_name");
            // A result with no data skips this whole branch, including the re-check. The name is
            // stored before installing, so the next check compares it with the server's name.
            if (apkName != null) {
                // Сохраняем что скачали
                prefs.edit().putString(PREF_CACHED_APK, apkName).apply();
                // Открываем файл сразу
                File apk = cachedApkFile(apkName);
                if (apk != null && apk.exists()) { installApk(apk); }
            }
            checkState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a running check finish but accepts no new tasks.
        if (executor != null) executor.shutdown();
    }
}
