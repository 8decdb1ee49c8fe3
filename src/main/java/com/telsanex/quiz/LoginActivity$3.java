package com.telsanex.quiz;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginActivity$3 implements TextView.OnEditorActionListener {

    final LoginActivity activity;

    LoginActivity$3(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled;
        // Only IME_ACTION_DONE is handled. Other actions return false so their default behaviour
        // applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.activity.collapseForm();
            // Passes goLoginGuestButton so it is hidden during loading, just as when the user taps
            // it directly.
            this.activity.guestConnect(this.activity.goLoginGuestButton);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }
}
