package com.telsanex.quiz.ui.view;

import android.view.animation.LinearInterpolator;

/**
 * Ease-out curve approximated by a cubic around x = 0.967; the end point is returned unchanged.
 */
public class SmoothInterpolator extends LinearInterpolator {

    @Override
    public float getInterpolation(float input) {
        // At exactly 1 the input is returned as is. The cubic gives about 1.0007 there and about
        // 0.005 at 0.
        return input != 1 ? (float) (3.457 * Math.pow(input - 0.967, 3) + 2.378 * Math.pow(input - 0.967, 2) + 0.091 * (input - 0.967) + 0.995f) : input;
    }
}
