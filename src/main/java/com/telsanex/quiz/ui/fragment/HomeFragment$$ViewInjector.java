/*
 * Binds HomeFragment's progress bar, list view and empty view from a source by resource id through
 * ButterKnife's Finder, and reset clears all three fields.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class HomeFragment$$ViewInjector<T extends HomeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.listView = finder.castView(view, R.id.list, "field 'list'");
    // The empty view uses the platform id android.R.id.empty and is stored as a plain View, so it
    // needs no cast.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void reset(T target) {
    target.progressBar = null;
    target.listView = null;
    target.emptyView = null;
  }
}
