package com.telsanex.quiz.ui.listener;

import android.view.animation.Animation;

/**
 * View animation listener that does nothing: subclasses override only the callbacks they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
