package com.lanmebex.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmebex.android.R;
import com.lanmebex.android.utils.BuildUtil;

/**
 * Shows a page of the server in a WebView. "extra_url" is its path relative to the server, e.g.
 * "continue?sid=...&no_logout=1"; links stay in this screen.
 */
public class GenericWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_web_view);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(BuildUtil.getServer() + "/" + getIntent().getStringExtra("extra_url"));
    }
}
