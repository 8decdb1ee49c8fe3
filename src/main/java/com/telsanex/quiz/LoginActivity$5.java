package com.telsanex.quiz;

import android.view.View;
import android.widget.Toast;

import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.data.DataService;

class LoginActivity$5 implements DataService.Callback<String> {

	final LoginActivity activity;

	LoginActivity$5(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String data) {
		this.onLoginSuccess(data);
	}

	@Override
	public void onError(String data) {
		this.onLoginFailure(data);
	}

	public void onLoginSuccess(String data) {
		StatUtils.trackEvent(R.string.event_user_connection, R.string.event_user_connection_user_account,
				R.string.event_user_connection_user_account_connection);
		// Navigates immediately, unlike guest sign-up, which waits 500 ms.
		this.activity.openMainActivity();
	}

	public void onLoginFailure(String data) {
		// Logs out before re-enabling the login button, so a retry starts from a logged-out state.
		DataService.getInstance().logout();
		// 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this.activity, this.activity.getString(R.string.toast_connect_exception), 0).show();
		this.activity.loginButton.setEnabled(true);
		this.activity.progressFacebook.setVisibility(View.GONE);
	}
}
