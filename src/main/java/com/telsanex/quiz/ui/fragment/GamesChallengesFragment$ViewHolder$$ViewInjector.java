/*
 * Fills the twelve widget fields of a GamesChallengesFragment.ViewHolder from one inflated card
 * row and nulls them again in reset. The ViewHolder constructor passes itself and the row to
 * ButterKnife.inject, which lands here. Each field is found by id with findRequiredView and then
 * narrowed to its declared type with castView.
 */
package com.telsanex.quiz.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class GamesChallengesFragment$ViewHolder$$ViewInjector<T extends com.telsanex.quiz.ui.fragment.GamesChallengesFragment.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Every lookup searches the same row, so the card layout must hold all twelve ids; a
        // missing view stops injection with an error that names the field.
        view = finder.findRequiredView(source, 2131689811, "field 'name'");
        target.name = finder.castView(view, 2131689811, "field 'name'");
        view = finder.findRequiredView(source, 2131689810, "field 'avatar'");
        target.avatar = finder.castView(view, 2131689810, "field 'avatar'");
        view = finder.findRequiredView(source, 2131689817, "field 'title'");
        target.title = finder.castView(view, 2131689817, "field 'title'");
        view = finder.findRequiredView(source, 2131689809, "field 'level'");
        target.level = finder.castView(view, 2131689809, "field 'level'");
        view = finder.findRequiredView(source, 2131689812, "field 'time'");
        target.time = finder.castView(view, 2131689812, "field 'time'");
        view = finder.findRequiredView(source, 2131689813, "field 'status'");
        target.status = finder.castView(view, 2131689813, "field 'status'");
        view = finder.findRequiredView(source, 2131689590, "field 'score'");
        target.score = finder.castView(view, 2131689590, "field 'score'");
        view = finder.findRequiredView(source, 2131689814, "field 'cover'");
        target.cover = finder.castView(view, 2131689814, "field 'cover'");
        view = finder.findRequiredView(source, 2131689815, "field 'replayButton'");
        target.replayButton = finder.castView(view, 2131689815, "field 'replayButton'");
        // castView returns the view typed as the target field, so the view at this id must
        // actually be a Button.
        view = finder.findRequiredView(source, 2131689696, "field 'playButton'");
        target.playButton = finder.castView(view, 2131689696, "field 'playButton'");
        view = finder.findRequiredView(source, 2131689816, "field 'ignoreButton'");
        target.ignoreButton = finder.castView(view, 2131689816, "field 'ignoreButton'");
        view = finder.findRequiredView(source, 2131689635, "field 'cardView'");
        target.cardView = finder.castView(view, 2131689635, "field 'cardView'");
    }

    @Override
    public void reset(T target) {
        // reset mirrors inject field for field, so the holder keeps no view references afterwards.
        target.name = null;
        target.avatar = null;
        target.title = null;
        target.level = null;
        target.time = null;
        target.status = null;
        target.score = null;
        target.cover = null;
        target.replayButton = null;
        target.playButton = null;
        target.ignoreButton = null;
        target.cardView = null;
    }
}
