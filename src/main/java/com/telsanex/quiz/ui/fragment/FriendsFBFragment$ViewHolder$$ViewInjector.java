/*
 * Fills the six view fields of a FriendsFBFragment.ViewHolder from one list row; the holder's
 * constructor passes its row view to ButterKnife.inject, which runs inject here with that row as
 * source. The adapter in FriendsFBFragment then reads these fields to bind each User.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telsanex.quiz.ui.view.ProfileView;

public class FriendsFBFragment$ViewHolder$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.FriendsFBFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a row layout lacking any of the ids fails here instead of leaving
   * a null field for getView to hit.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689806, "field 'rankNo'");
    target.rankNo = finder.castView(view, 2131689806, "field 'rankNo'");
    view = finder.findRequiredView(source, 2131689807, "field 'rank'");
    target.rank = finder.castView(view, 2131689807, "field 'rank'");
    view = finder.findRequiredView(source, 2131689809, "field 'level'");
    target.level = finder.castView(view, 2131689809, "field 'level'");
    view = finder.findRequiredView(source, 2131689808, "field 'name'");
    target.name = finder.castView(view, 2131689808, "field 'name'");
    view = finder.findRequiredView(source, 2131689694, "field 'avatar'");
    target.avatar = finder.castView(view, 2131689694, "field 'avatar'");
    view = finder.findRequiredView(source, 2131689805, "field 'btnDefy'");
    target.defyButton = finder.castView(view, 2131689805, "field 'btnDefy'");
  }

  /**
   * Nulls the same fields inject assigned.
   */
  @Override public void reset(T target) {
    target.rankNo = null;
    target.rank = null;
    target.level = null;
    target.name = null;
    target.avatar = null;
    target.defyButton = null;
  }
}
