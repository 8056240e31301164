package com.elnera.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Shows the page of the "url" extra under the "title" extra. */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override page() to supply title and address instead of the extras. Index 0 is
        // the title and index 1 the address.
        String[] page = page();
        setTitle(page[0]);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(page[1]);
    }

    /** Title and address of the page to show. */
    protected String[] page() {
        return new String[]{getIntent().getStringExtra("title"), getIntent().getStringExtra("url")};
    }
}
