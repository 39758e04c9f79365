/*
 * onCreate reads the two extras, builds the header with its back listener, configures the WebView
 * and its two clients, and loads the page last, once every setting is in place. The progress bar
 * only mirrors load progress.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.WebViewProgressBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

/**
 * Shows one web page (e.g. the service agreement): the extra "url" is loaded, the extra "title"
 * is the header text. Links open in the same view; the header's back button steps back through
 * the page history first and closes the screen when there is none.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private WebViewProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (WebViewProgressBar) findViewById(R.id.progressbar);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canGoBack is checked on each tap, so after the user follows two links the first
                // two taps each go back a page and the third closes the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        }).setTexts(getString(R.string.back), title == null ? "" : title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and then zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the link here keeps every link inside this view
                // instead of handing it to another app.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        // With no url or an empty one, nothing is loaded and the view stays blank under the
        // header.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }
}
