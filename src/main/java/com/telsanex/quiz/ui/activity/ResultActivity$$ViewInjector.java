/*
 * Binds the result screen's three buttons into a ResultActivity. inject finds each required view
 * by its numeric id in the given source and casts it into the matching button field. reset sets
 * all three fields back to null.
 */
package com.telsanex.quiz.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class ResultActivity$$ViewInjector<T extends ResultActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If any of these ids is missing from the source, findRequiredView fails and reports the
        // quoted field description, so the layout must contain all three buttons.
        view = finder.findRequiredView(source, 2131689648, "field 'btn_revenge'");
        target.revengeButton = finder.castView(view, 2131689648, "field 'btn_revenge'");
        view = finder.findRequiredView(source, 2131689634, "field 'btn_again'");
        target.againButton = finder.castView(view, 2131689634, "field 'btn_again'");
        view = finder.findRequiredView(source, 2131689633, "field 'btn_other'");
        target.otherButton = finder.castView(view, 2131689633, "field 'btn_other'");
    }

    @Override public void reset(T target) {
        target.revengeButton = null;
        target.againButton = null;
        target.otherButton = null;
    }
}
