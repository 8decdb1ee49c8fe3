/*
 * Fills the seven view fields of a friend-row FriendsQWIZFragment.ViewHolder from the row view
 * passed as source, and nulls them in reset. Each id is looked up with findRequiredView, which
 * throws with the quoted description if the row layout lacks it. castView gives each field its
 * declared type, so avatar must be a ProfileView and btnDefy a Button.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class FriendsQWIZFragment$ViewHolder$$ViewInjector<T extends FriendsQWIZFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rankNo, "field 'rankNo'");
    target.rankNoText = finder.castView(view, R.id.rankNo, "field 'rankNo'");
    view = finder.findRequiredView(source, R.id.rank, "field 'rank'");
    target.rankText = finder.castView(view, R.id.rank, "field 'rank'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.levelText = finder.castView(view, R.id.level, "field 'level'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameText = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.btnDefy, "field 'btnDefy'");
    target.defyButton = finder.castView(view, R.id.btnDefy, "field 'btnDefy'");
    view = finder.findRequiredView(source, R.id.layContainer, "field 'layContainer'");
    target.container = finder.castView(view, R.id.layContainer, "field 'layContainer'");
  }

  /**
   * Clears exactly the seven fields that inject sets.
   */
  @Override public void reset(T target) {
    target.rankNoText = null;
    target.rankText = null;
    target.levelText = null;
    target.nameText = null;
    target.avatarView = null;
    target.defyButton = null;
    target.container = null;
  }
}
