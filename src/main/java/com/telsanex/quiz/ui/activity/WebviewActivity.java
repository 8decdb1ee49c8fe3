/*
 * Shows the page named by the url extra of the launching intent in a WebView, with a progress bar
 * that appears while a followed link loads and hides when a page finishes.
 */
package com.telsanex.quiz.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.quiz.R;

public class WebviewActivity extends BaseActivity {

    WebView webView;

    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.open_next, R.anim.main_stay);

        ButterKnife.inject(this);

        /*--- web view ! ---*/

        webView.loadUrl(getIntent().getStringExtra("url"));

        // Set after the first loadUrl; progress is made visible only for links followed inside the
        // view, and any finished page hides it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                progress.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the open_next transition in onCreate: the screen below stays while this one
        // closes.
        overridePendingTransition(R.anim.main_stay, R.anim.close_next);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
}
