/*
 * Animates a view's LinearLayout weight in a straight line from one value to another, setting new
 * layout params on each frame so the parent lays the view out again.
 */
package com.telsanex.quiz.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
    private final float weightDelta;
    private final float fromWeight;
    private View view;

    public ExpandAnimation(View view, float fromWeight, float toWeight) {
        this.view = view;
        this.fromWeight = fromWeight;
        weightDelta = toWeight - fromWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        // The view must sit in a LinearLayout, or this cast fails. Going from 1 to 3, halfway
        // through gives weight 2.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        lp.weight = (fromWeight + weightDelta * interpolatedTime);
        view.setLayoutParams(lp);

    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
