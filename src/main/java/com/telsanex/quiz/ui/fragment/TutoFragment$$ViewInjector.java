/*
 * Looks up the four views of a tutorial page (image, title, text and quit button) in the source
 * view. Each is stored in the matching TutoFragment field as a required view cast to the field's
 * type. reset nulls all four fields so the fragment holds no views once it is called.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class TutoFragment$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.TutoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689770, "field 'tuto_img'");
    target.tutoImage = finder.castView(view, 2131689770, "field 'tuto_img'");
    view = finder.findRequiredView(source, 2131689772, "field 'tuto_title'");
    target.titleView = finder.castView(view, 2131689772, "field 'tuto_title'");
    view = finder.findRequiredView(source, 2131689773, "field 'tuto_text'");
    target.textView = finder.castView(view, 2131689773, "field 'tuto_text'");
    view = finder.findRequiredView(source, 2131689774, "field 'tuto_quit_btn'");
    target.quitButton = finder.castView(view, 2131689774, "field 'tuto_quit_btn'");
  }

  @Override public void reset(T target) {
    target.tutoImage = null;
    target.titleView = null;
    target.textView = null;
    target.quitButton = null;
  }
}
