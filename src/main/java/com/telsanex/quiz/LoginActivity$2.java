package com.telsanex.quiz;

import android.content.Context;

import com.facebook.login.LoginResult;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.LoginUtils;

class LoginActivity$2 extends LoginUtils.SimpleFacebookCallback {

    final LoginActivity activity;

    LoginActivity$2(LoginActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        this.handleLoginResult(result);
    }

    public void handleLoginResult(LoginResult result) {
        // Disabled to block a second login while the server call runs. LoginActivity$5 re-enables
        // it on failure.
        this.activity.loginButton.setEnabled(false);
        // Stored first so the token is in place before loginWithFacebook starts.
        DataService.getInstance().setFacebookToken(result.getAccessToken().getToken());
        this.activity.loginWithFacebook();
    }
}
