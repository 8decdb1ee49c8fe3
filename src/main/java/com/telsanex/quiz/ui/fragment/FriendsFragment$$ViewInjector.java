/*
 * Binds a FriendsFragment to its layout: inject finds each of the five required views in the
 * source through the ButterKnife finder and casts it onto the matching field, and reset nulls them
 * again. A missing id makes the lookup fail at once, so each field is set once inject returns.
 */
package com.telsanex.quiz.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telsanex.android.ui.view.slidingTabs.SlidingTabLayout;

public class FriendsFragment$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.FriendsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The finder label and the field name may differ, as 'btnShare' for shareButton shows; only
    // the id decides which view is found.
    view = finder.findRequiredView(source, 2131689766, "field 'containerLayout'");
    target.containerLayout = finder.castView(view, 2131689766, "field 'containerLayout'");
    view = finder.findRequiredView(source, 2131689765, "field 'viewPager'");
    target.viewPager = finder.castView(view, 2131689765, "field 'viewPager'");
    view = finder.findRequiredView(source, 2131689764, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, 2131689764, "field 'slidingTabLayout'");
    view = finder.findRequiredView(source, 2131689769, "field 'btnShare'");
    target.shareButton = finder.castView(view, 2131689769, "field 'btnShare'");
    view = finder.findRequiredView(source, 2131689768, "field 'btnInvite'");
    target.inviteButton = finder.castView(view, 2131689768, "field 'btnInvite'");
  }

  /**
   * Clears the five fields inject assigned.
   */
  @Override public void reset(T target) {
    target.containerLayout = null;
    target.viewPager = null;
    target.slidingTabLayout = null;
    target.shareButton = null;
    target.inviteButton = null;
  }
}
