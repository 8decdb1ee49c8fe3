/*
 * Fills a theme row holder's title and cover fields from the row view passed as source. Each one
 * is looked up as a required view and cast to the field's type, and reset sets both back to null.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class ThemesFragment$ViewHolder$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.ThemesFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689817, "field 'title'");
    target.title = finder.castView(view, 2131689817, "field 'title'");
    view = finder.findRequiredView(source, 2131689822, "field 'cover'");
    target.cover = finder.castView(view, 2131689822, "field 'cover'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.cover = null;
  }
}
