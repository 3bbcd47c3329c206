/*
 * Downloads the APK named by the apk_url and apk_name extras into the cache directory on a single
 * background thread, while the main thread shows progress. Every view update, the result and
 * finish() are posted through mainHandler to the main looper, so the worker thread never touches
 * views. Success returns RESULT_OK with apk_name, and any failure deletes the partial file and
 * returns RESULT_CANCELED.
 */
package com.pelvilin.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView tvPercent, tvProgress;
    private ExecutorService executor;
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        progressBar = findViewById(R.id.dl_progress_bar);
        tvPercent = findViewById(R.id.tv_dl_percent);
        tvProgress = findViewById(R.id.tv_dl_progress);
        String apkUrl = getIntent().getStringExtra("apk_url");
        String apkName = getIntent().getStringExtra("apk_name");
        ((TextView) findViewById(R.id.tv_dl_description)).setText("Загрузка " + apkName);
        ((TextView) findViewById(R.id.tv_dl_warning)).setText("Не закрывайте этот экран до конца загрузки");
        progressBar.setMax(100);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> download(apkUrl, apkName));
    }

    // Скачивает APK в кэш; MainActivity получает apk_name только после успешной загрузки
    private void download(String apkUrl, String apkName) {
        File out = new File(getCacheDir(), apkName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.connect();
            // Is -1 when the server sends no length; showProgress then shows only the bytes
            // received.
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    done += n;
                    // A fresh final copy is made for each chunk because the posted lambda can only
                    // capture effectively final values, and done keeps changing.
                    final long sofar = done;
                    mainHandler.post(() -> showProgress(sofar, total));
                }
            } finally {
                conn.disconnect();
            }
            // Posted only after both streams have closed, so the file is complete before
            // MainActivity reads apk_name.
            mainHandler.post(() -> {
                setResult(RESULT_OK, new Intent().putExtra("apk_name", apkName));
                finish();
            });
        } catch (Exception e) {
            // Reached on connect errors, on a 404 (where getInputStream throws) and on write
            // failures alike, so no partial APK stays in the cache.
            out.delete();
            mainHandler.post(() -> {
                Toast.makeText(this, "Ошибка загрузки: " + e.getMessage(), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            });
        }
    }

    private void showProgress(long done, long total) {
        // Uses integer math: 4096 of 8192 bytes gives 50, and the size line shows 4 and 8 KB,
        // rounded down. An unknown total gives 0%.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        progressBar.setProgress(percent);
        tvPercent.setText(percent + "%");
        tvProgress.setText(done / 1024 + " КБ" + (total > 0 ? " из " + total / 1024 + " КБ" : ""));
    }

    /**
     * shutdown only refuses new tasks; it does not interrupt a download that is already running.
     */
    @Override protected void onDestroy() { super.onDestroy(); if (executor != null) executor.shutdown(); }
}
