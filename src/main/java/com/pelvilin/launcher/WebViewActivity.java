/*
 * Shows a web page in an in-app WebView, taking the title and address from the extra_title and
 * extra_url extras, with a back button that finishes the screen.
 */
package com.pelvilin.launcher;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.tv_webview_title)).setText(getIntent().getStringExtra("extra_title"));
        findViewById(R.id.btn_webview_back).setOnClickListener(v -> finish());
        ProgressBar progressBar = findViewById(R.id.webview_progress);
        WebView webView = findViewById(R.id.webview);
        // Enables JavaScript and DOM storage so pages that rely on scripts or local storage can
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Ссылки открываются здесь же, а не во внешнем браузере
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays shown while loading is under 100 percent and is hidden once the
                // page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
