/*
 * Wires the fragment's list view, empty-state text, progress bar and pull-to-refresh layout to its
 * fields through ButterKnife's Finder, and reset clears the same four fields.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class GamesChallengesFragment$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.GamesChallengesFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView raises an error naming the field when the id is absent from source, so
        // the fragment layout must contain all four views.
        view = finder.findRequiredView(source, 2131689649, "field 'lv'");
        target.listView = finder.castView(view, 2131689649, "field 'lv'");
        view = finder.findRequiredView(source, 2131689725, "field 'errorStatus'");
        target.errorStatus = finder.castView(view, 2131689725, "field 'errorStatus'");
        view = finder.findRequiredView(source, 2131689654, "field 'progress'");
        target.progress = finder.castView(view, 2131689654, "field 'progress'");
        view = finder.findRequiredView(source, 2131689723, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, 2131689723, "field 'swipeRefreshLayout'");
    }

    @Override
    public void reset(T target) {
        // Clearing the fields drops the view references, so inject has to run again before the
        // fragment touches them.
        target.listView = null;
        target.errorStatus = null;
        target.progress = null;
        target.swipeRefreshLayout = null;
    }
}
