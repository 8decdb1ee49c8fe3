/*
 * Binds the fragment's listView field to the required view with the given id during inject, and
 * sets that field back to null in reset.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class ThemesFragment$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.ThemesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689649, "field 'lv'");
    target.listView = finder.castView(view, 2131689649, "field 'lv'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
