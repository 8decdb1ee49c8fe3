/*
 * Binds one sub-theme row's title text and play button into a SubThemesActivity.ViewHolder. inject
 * looks each one up by numeric id inside the row view given as source, and reset sets both fields
 * to null.
 */
package com.telsanex.quiz.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class SubThemesActivity$ViewHolder$$ViewInjector<T extends SubThemesActivity.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131689817, "field 'title'");
        target.title = finder.castView(view, 2131689817, "field 'title'");
        view = finder.findRequiredView(source, 2131689696, "field 'playButton'");
        target.playButton = finder.castView(view, 2131689696, "field 'playButton'");
    }

    @Override public void reset(T target) {
        target.title = null;
        target.playButton = null;
    }
}
