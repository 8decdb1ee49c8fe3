package com.telsanex.quiz;

import android.view.MotionEvent;
import android.view.View;

class LoginActivity$1 implements View.OnTouchListener {

    final LoginActivity activity;

    LoginActivity$1(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning false leaves the touch unconsumed, so collapsing the form never blocks other
     * handling of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.activity.collapseForm();
        return false;
    }
}
