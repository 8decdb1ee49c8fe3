/*
 * Fills the pager and indicator-row fields of a TutoActivity from the views under source, and sets
 * both back to null when reset is called.
 */
package com.telsanex.quiz.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class TutoActivity$$ViewInjector<T extends TutoActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when no view has this id; the quoted field name only labels that
        // failure.
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.indicator_layout, "field 'indicatorLayout'");
        target.indicatorLayout = (LinearLayout) finder.castView(view, R.id.indicator_layout, "field 'indicatorLayout'");
    }

    @Override public void reset(T target) {
        target.pager = null;
        target.indicatorLayout = null;
    }
}
