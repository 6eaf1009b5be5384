/*
 * Shows a single page. On creation it inflates the web_view layout and loads the starting intent's
 * "url" extra into its WebView, once per creation.
 */
package com.ay.sdk.ui;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ay.sdk.R;

/**
 * Shows the page named by the "url" extra, as AYSDK.openPolicy starts it.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
