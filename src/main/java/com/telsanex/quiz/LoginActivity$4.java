package com.telsanex.quiz;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.data.DataService;

/**
 * Result of the guest sign-up. view is the submit button that guestConnect hid.
 */
class LoginActivity$4 implements DataService.Callback<String> {

	final LoginActivity activity;
	final View view;

	LoginActivity$4(LoginActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onSuccess(String data) {
		this.onGuestLoginSuccess(data);
	}

	@Override
	public void onError(String data) {
		this.onGuestLoginFailure(data);
	}

	public void onGuestLoginSuccess(String data) {
		StatUtils.trackEvent(R.string.event_user_connection, R.string.event_user_connection_user_account,
				R.string.event_user_connection_user_account_new);
		// small delay so the progress bar is visible
		Handler handler = new Handler(Looper.getMainLooper());
		// 500 ms delay. The progress bar stays visible until openMainActivity finishes the
		// activity.
		handler.postDelayed(new LoginActivity$4$1(this), 500L);
	}

	public void onGuestLoginFailure(String data) {
		// 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this.activity, this.activity.getString(R.string.toast_connect_exception), 0).show();
		this.activity.progressGuest.setVisibility(View.GONE);
		// Restores the submit button and hides the progress bar so the user can retry.
		this.view.setVisibility(View.VISIBLE);
	}
}
