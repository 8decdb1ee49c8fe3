/*
 * Binds the twelve view fields of FriendsQWIZFragment to views found by id in source, and clears
 * them again. inject looks up each id with findRequiredView, which throws with the quoted
 * description when the layout lacks that id, and castView converts the view to the type of the
 * field it is assigned to. reset nulls the same twelve fields, so the fragment keeps no view
 * references once they are unbound.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telsanex.quiz.R;

public class FriendsQWIZFragment$$ViewInjector<T extends FriendsQWIZFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view is reused for every lookup. The description strings name the layout ids,
    // not the Java fields, so an error mentions 'lv' rather than listView.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.listView = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.tvError, "field 'tvError'");
    target.errorText = finder.castView(view, R.id.tvError, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.progressTag, "field 'progressTag'");
    target.tagProgressBar = finder.castView(view, R.id.progressTag, "field 'progressTag'");
    view = finder.findRequiredView(source, R.id.tvAro, "field 'tvAro'");
    target.aroText = finder.castView(view, R.id.tvAro, "field 'tvAro'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefresh = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.etQwizTag, "field 'etQwizTag'");
    target.qwizTagInput = finder.castView(view, R.id.etQwizTag, "field 'etQwizTag'");
    view = finder.findRequiredView(source, R.id.layQwizTagForm, "field 'layQwizTagForm'");
    target.qwizTagForm = finder.castView(view, R.id.layQwizTagForm, "field 'layQwizTagForm'");
    view = finder.findRequiredView(source, R.id.layQwizTagSuccess, "field 'layQwizTagSuccess'");
    target.qwizTagSuccessLayout = finder.castView(view, R.id.layQwizTagSuccess, "field 'layQwizTagSuccess'");
    view = finder.findRequiredView(source, R.id.layQwizTagFail, "field 'layQwizTagFail'");
    target.qwizTagFailLayout = finder.castView(view, R.id.layQwizTagFail, "field 'layQwizTagFail'");
    view = finder.findRequiredView(source, R.id.tvTagResultFail, "field 'tvTagResultFail'");
    target.tagResultFailText = finder.castView(view, R.id.tvTagResultFail, "field 'tvTagResultFail'");
    view = finder.findRequiredView(source, R.id.tvTagResultSuccess, "field 'tvTagResultSuccess'");
    target.tagResultSuccessText = finder.castView(view, R.id.tvTagResultSuccess, "field 'tvTagResultSuccess'");
  }

  /**
   * reset must mirror inject. A field added there needs a null here too, or the fragment keeps
   * holding that view after its layout is gone.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.errorText = null;
    target.progressBar = null;
    target.tagProgressBar = null;
    target.aroText = null;
    target.swipeRefresh = null;
    target.qwizTagInput = null;
    target.qwizTagForm = null;
    target.qwizTagSuccessLayout = null;
    target.qwizTagFailLayout = null;
    target.tagResultFailText = null;
    target.tagResultSuccessText = null;
  }
}
