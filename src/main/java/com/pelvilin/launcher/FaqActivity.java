/*
 * Shows a list of FAQ cards loaded from a JSON array on the server. onCreate wires the views and
 * calls loadFaq, which fetches and parses the array on a single worker thread and posts the
 * outcome back to the main thread. That outcome is one expandable card per object, a placeholder
 * message for an empty array, or an error message with the exception text.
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqActivity extends AppCompatActivity {

    /**
     * Fetched as a JSON array of objects with question and answer fields.
     */
    private static final String FAQ_URL = "https://api.launcher.example/launcher/faq.json";
    private LinearLayout faqContainer;
    private ProgressBar progressBar;
    private TextView tvError;
    private ExecutorService executor;
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        faqContainer = findViewById(R.id.faq_container);
        progressBar = findViewById(R.id.faq_progress);
        tvError = findViewById(R.id.tv_faq_error);
        findViewById(R.id.btn_faq_back).setOnClickListener(v -> finish());
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        loadFaq();
    }

    private void loadFaq() {
        progressBar.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        faqContainer.removeAllViews();
        executor.execute(() -> {
            try {
                // Any failure, whether in the fetch or in parsing the text as an array, lands in
                // the catch below.
                JSONArray arr = new JSONArray(NewsActivity.fetchJson(FAQ_URL));
                mainHandler.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    // An empty array shows the message, and the loop below then adds nothing.
                    if (arr.length() == 0) {
                        tvError.setText("Вопросов пока нет");
                        tvError.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < arr.length(); i++) {
                        // An element that is not an object is skipped, and the remaining cards are
                        // still added.
                        try { addFaqCard(arr.getJSONObject(i)); } catch (Exception ignored) {}
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    tvError.setText("Ошибка загрузки FAQ\n" + e.getMessage());
                    tvError.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void addFaqCard(JSONObject obj) {
        View card = LayoutInflater.from(this).inflate(R.layout.item_faq_card, faqContainer, false);
        TextView answer = card.findViewById(R.id.tv_faq_answer);
        TextView arrow = card.findViewById(R.id.tv_faq_arrow);
        ((TextView) card.findViewById(R.id.tv_faq_question)).setText(obj.optString("question", ""));
        // optString gives an empty text when the field is missing.
        answer.setText(obj.optString("answer", ""));
        // Ответ скрыт, пока карточку не откроют; стрелка показывает, открыта ли она
        card.setOnClickListener(v -> {
            // Toggles from the current state: a hidden answer becomes visible with an up arrow,
            // and a visible one is hidden again with a down arrow.
            boolean open = answer.getVisibility() != View.VISIBLE;
            answer.setVisibility(open ? View.VISIBLE : View.GONE);
            arrow.setText(open ? "▲" : "▼");
        });
        faqContainer.addView(card);
    }

    @Override protected void onDestroy() { super.onDestroy(); if (executor != null) executor.shutdown(); }
}
