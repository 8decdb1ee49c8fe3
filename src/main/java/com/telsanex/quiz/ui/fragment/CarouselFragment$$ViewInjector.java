/*
 * Binds eight view fields of a CarouselFragment to the views found by resource id in the given
 * source. It also makes the two tab buttons call the fragment's showQuizz and showFriends when
 * clicked. inject must run before the fragment uses these fields, and reset undoes the binding by
 * clearing the same fields.
 */
package com.telsanex.quiz.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telsanex.android.ui.view.TypeFaceButton;
import com.telsanex.quiz.R;

public class CarouselFragment$$ViewInjector<T extends CarouselFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView looks the id up in source and fails with the quoted description if the
        // view is absent. castView then checks the view against the field type, so a layout
        // without one of these ids, or with another widget type, stops injection at that field.
        view = (View) finder.findRequiredView(source, R.id.recycler_view_thème, "field 'recyclerViewThemes'");
        target.recyclerViewThemes = (RecyclerView) finder.castView(view, R.id.recycler_view_thème, "field 'recyclerViewThemes'");
        view = (View) finder.findRequiredView(source, R.id.recycler_view_amis, "field 'recyclerViewFriends'");
        target.recyclerViewFriends = (RecyclerView) finder.castView(view, R.id.recycler_view_amis, "field 'recyclerViewFriends'");
        view = (View) finder.findRequiredView(source, R.id.button_categories, "field 'btnThemes' and method 'showQuizz'");
        target.btnThemes = (TypeFaceButton) finder.castView(view, R.id.button_categories, "field 'btnThemes'");
        // Clicks pass through a debouncing listener, so a rapid second tap is dropped before it
        // reaches the fragment; the tapped view is handed on as the argument.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.showQuizz(v);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.button_amis, "field 'btnFriends' and method 'showFriends'");
        target.btnFriends = (TypeFaceButton) finder.castView(view, R.id.button_amis, "field 'btnFriends'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.showFriends(v);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
        view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
        view = (View) finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = (RelativeLayout) finder.castView(view, R.id.container, "field 'container'");
        view = (View) finder.findRequiredView(source, R.id.pager_indicator, "field 'indicatorLayout'");
        target.indicatorLayout = (LinearLayout) finder.castView(view, R.id.pager_indicator, "field 'indicatorLayout'");
    }

    /**
     * Nulls the same eight fields that inject set, so the fragment holds no view references once
     * reset has been called.
     */
    @Override
    public void reset(T target) {
        target.recyclerViewThemes = null;
        target.recyclerViewFriends = null;
        target.btnThemes = null;
        target.btnFriends = null;
        target.progress = null;
        target.pager = null;
        target.container = null;
        target.indicatorLayout = null;
    }
}
