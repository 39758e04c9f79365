/*
 * Shows the FAQ page in a WebView, picking the English page when the language setting is "en" and
 * the Chinese one otherwise. The header's back action steps back through the web history before
 * closing the activity. The WebViewClient keeps links inside the view and swaps to a not-found
 * layout when loading fails. The WebChromeClient feeds page titles into the header and load
 * progress into the progress bar.
 */
package com.dallatro.smarthomecellphone.set;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.WebViewProgressBar;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

/**
 * 功能：FAQ界面
 */
public class FAQActivity extends BaseActivity {

    /**
     * Defaults to the Chinese page; onCreate replaces it when the language setting is English.
     */
    private String faqUrl = "http://203.0.113.10/faqhome/Context/index?l=zh-cn";
    private RelativeLayout notFoundLayout;
    private WebViewProgressBar progressBar;

    private HeaderBar headerBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(FAQActivity.this,R.layout.activity_faq);
        final WebView webView = (WebView) findViewById(R.id.faq_webview);

        notFoundLayout = (RelativeLayout) findViewById(R.id.rl_pagenotfound);
        progressBar = (WebViewProgressBar) findViewById(R.id.progressbar);


        headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks through pages already visited in the WebView, and only closes
                // the screen when there is no history left.
                if(webView.canGoBack()){
                    webView.goBack();
                }
                else{
                    finish();
                }
            }
        });
        // 设置HeaderBar的Text
        headerBar.setTexts(getString(R.string.back),
                getString(R.string.set_faq));

        //判断当前语言状态
        if(LanguageSwitcher.getLanguageSetting(this).equals("en")){
            faqUrl = "http://203.0.113.10/faqhome/Context/index?l=en-us";
        }


        WebSettings webSettings = webView.getSettings();
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(AppPreferences.resolveHost(faqUrl));
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation hides the not-found layout and shows the WebView again, so a
                // later link can recover from an earlier error.
                notFoundLayout.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is hidden and the not-found layout takes its place.
                view.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(title!=null){
                    // A title beginning with "t.faqhost" leaves the header title empty; any other
                    // title is shown as it is.
                    if(title.startsWith("t.faqhost")){
                        headerBar.setTexts(getString(R.string.back),
                                "");
                    }
                    else{
                        headerBar.setTexts(getString(R.string.back),
                                title);
                    }

                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                        // Forwards the WebView load progress, 0 to 100, to the progress bar.
                        progressBar.setProgress(newProgress);
            }
        });
    }
}
