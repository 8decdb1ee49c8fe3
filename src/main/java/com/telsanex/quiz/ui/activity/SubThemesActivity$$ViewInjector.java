/*
 * Binds the sub-theme list view, found by its numeric id, into SubThemesActivity.listView on
 * inject, and sets that field to null on reset.
 */
package com.telsanex.quiz.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class SubThemesActivity$$ViewInjector<T extends SubThemesActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131689649, "field 'lv'");
        target.listView = finder.castView(view, 2131689649, "field 'lv'");
    }

    @Override public void reset(T target) {
        target.listView = null;
    }
}
