/*
 * Binds a FriendsFBFragment to its layout: inject looks up each required view in the source
 * through the ButterKnife finder and casts it onto the matching field, and reset nulls the same
 * six fields. The quoted labels are only passed to the finder with each id, so they need not match
 * the field names, as 'lv' for listView shows.
 */
package com.telsanex.quiz.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FriendsFBFragment$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.FriendsFBFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so every field is
    // set once inject returns; castView then casts to the field's declared type.
    view = finder.findRequiredView(source, 2131689649, "field 'lv'");
    target.listView = finder.castView(view, 2131689649, "field 'lv'");
    view = finder.findRequiredView(source, 2131689724, "field 'tvError'");
    target.errorView = finder.castView(view, 2131689724, "field 'tvError'");
    view = finder.findRequiredView(source, 2131689654, "field 'progress'");
    target.progressBar = finder.castView(view, 2131689654, "field 'progress'");
    view = finder.findRequiredView(source, 2131689723, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, 2131689723, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, 2131689722, "field 'etQwizTag'");
    target.qwizTagField = finder.castView(view, 2131689722, "field 'etQwizTag'");
    view = finder.findRequiredView(source, 2131689713, "field 'layQwizTag'");
    target.qwizTagLayout = finder.castView(view, 2131689713, "field 'layQwizTag'");
  }

  /**
   * Clears exactly the fields inject set, leaving the fragment holding none of these views.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.errorView = null;
    target.progressBar = null;
    target.swipeRefreshLayout = null;
    target.qwizTagField = null;
    target.qwizTagLayout = null;
  }
}
