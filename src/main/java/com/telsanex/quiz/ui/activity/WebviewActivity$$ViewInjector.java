/*
 * Fills the webView and progress fields of a WebviewActivity from the views under source, and sets
 * both back to null on reset.
 */
package com.telsanex.quiz.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class WebviewActivity$$ViewInjector<T extends WebviewActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both lookups fail if the id is absent, naming the field in the failure message.
        view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
        target.webView = (WebView) finder.castView(view, R.id.webview, "field 'webView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
    }

    @Override public void reset(T target) {
        target.webView = null;
        target.progress = null;
    }
}
