/*
 * Loads a JSON array of news items on a background thread, then on the main thread inflates one
 * card per element into a vertical container. Cards fade and slide in with a delay that grows with
 * each card. An empty array or any fetch or parse failure hides the spinner and shows a message in
 * the error view instead. The back button finishes the activity.
 */
package com.pelvilin.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    private static final String NEWS_URL = "https://api.launcher.example/launcher/news.json";
    private LinearLayout newsContainer;
    private ProgressBar progressBar;
    private TextView tvError;
    private ExecutorService executor;
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        newsContainer = findViewById(R.id.news_container);
        progressBar = findViewById(R.id.news_progress);
        tvError = findViewById(R.id.tv_news_error);
        findViewById(R.id.btn_news_back).setOnClickListener(v -> finish());
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        loadNews();
    }

    /**
     * The container is cleared first, so calling this again does not duplicate cards.
     */
    private void loadNews() {
        progressBar.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        newsContainer.removeAllViews();
        executor.execute(() -> {
            try {
                String json = fetchJson(NEWS_URL);
                // Parsing runs on the worker thread, and a response that is not a JSON array
                // throws into the error branch below.
                JSONArray arr = new JSONArray(json);
                mainHandler.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    if (arr.length() == 0) {
                        tvError.setText("Новостей пока нет");
                        tvError.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < arr.length(); i++) {
                            // A malformed element is skipped on its own, and the remaining cards
                            // are still shown.
                            try { addNewsCard(arr.getJSONObject(i)); } catch (Exception ignored) {}
                        }
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    tvError.setText("Ошибка загрузки новостей\n" + e.getMessage());
                    tvError.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Missing fields become empty text rather than failing the card.
     */
    private void addNewsCard(JSONObject obj) throws Exception {
        String title = obj.optString("title", "");
        String body = obj.optString("body", "");
        String date = obj.optString("date", "");

        View card = LayoutInflater.from(this).inflate(R.layout.item_news_card, newsContainer, false);
        ((TextView) card.findViewById(R.id.tv_news_title)).setText(title);
        ((TextView) card.findViewById(R.id.tv_news_body)).setText(body);
        ((TextView) card.findViewById(R.id.tv_news_date)).setText(date);

        // Анимация появления с задержкой
        final int delay = newsContainer.getChildCount() * 80;
        // The delay is the child count before this card is added times 80 ms, so the third card
        // waits 160 ms.
        card.setAlpha(0f);
        card.setTranslationY(30f);
        card.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(350).start();
        newsContainer.addView(card);
    }

    /**
     * Uses 8-second timeouts. An error status makes getInputStream throw, and lines are
     * concatenated without newlines.
     */
    static String fetchJson(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestMethod("GET");
        conn.connect();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            StringBuilder sb = new StringBuilder();
            String line; while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        } finally { conn.disconnect(); }
    }

    /**
     * Stops the executor from taking new work when the screen closes.
     */
    @Override protected void onDestroy() { super.onDestroy(); if (executor != null) executor.shutdown(); }
}
