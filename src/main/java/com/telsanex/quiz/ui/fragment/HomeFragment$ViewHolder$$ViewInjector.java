/*
 * Fills a ranking row holder's six views (rank, name, points, avatar, challenge button, star) by
 * looking each id up with findRequiredView and casting it to the field's type; reset sets all six
 * fields back to null.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class HomeFragment$ViewHolder$$ViewInjector<T extends HomeFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a row layout missing any of these ids fails while binding instead
   * of leaving a null field for getView to reach later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scoring_row_rank, "field 'rank'");
    target.rank = finder.castView(view, R.id.scoring_row_rank, "field 'rank'");
    view = finder.findRequiredView(source, R.id.scoring_row_name, "field 'name'");
    target.name = finder.castView(view, R.id.scoring_row_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.scoring_row_points, "field 'points'");
    target.points = finder.castView(view, R.id.scoring_row_points, "field 'points'");
    view = finder.findRequiredView(source, R.id.scoring_row_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.scoring_row_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.cell_ranking_btn_defy, "field 'btnDefy'");
    target.btnDefy = finder.castView(view, R.id.cell_ranking_btn_defy, "field 'btnDefy'");
    view = finder.findRequiredView(source, R.id.ranking_star, "field 'ivStar'");
    target.ivStar = finder.castView(view, R.id.ranking_star, "field 'ivStar'");
  }

  @Override public void reset(T target) {
    target.rank = null;
    target.name = null;
    target.points = null;
    target.avatar = null;
    target.btnDefy = null;
    target.ivStar = null;
  }
}
