/*
 * Shows a splash screen with the app version, then after two seconds opens either the main screen,
 * when DataService reports a connection, or the login screen otherwise. Any extras from the
 * launching intent are passed on. Because the delayed runnable is posted on each resume and
 * removed on pause, navigation only happens while the splash stays in the foreground.
 */
package com.telsanex.quiz.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.telsanex.android.core.CustomApplication;
import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.LoginActivity;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;

public class SplashActivity extends BaseActivity {

	/**
	 * The Handler is made while the activity is constructed, so it posts to the main thread's
	 * looper.
	 */
	private final Handler handler = new Handler();

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// isConnected is read when the runnable runs, not at launch, and it is read again for
			// the transition choice below.
			Intent intent = new Intent(SplashActivity.this, DataService.getInstance().isConnected() ? MainActivity.class : LoginActivity.class);

			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				intent.putExtras(extras);
			}

			startActivity(intent);

			// The main screen slides in from the left and the login screen fades in.
			overridePendingTransition(DataService.getInstance().isConnected() ? R.anim.slide_left : R.anim.fade_in, R.anim.useless_fade_anim);

			finish();
		}
	};

	@Override
	protected String getScreenName() {
		return getString(R.string.gtm_screen_splash);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (UiUtils.hasNoMenuKey(this)) {
			// Adds 48dp of bottom padding to the logo text when UiUtils reports no menu key.
			findViewById(R.id.splash_logo).setPadding(0, 0, 0, (int)UiUtils.dpToPx(48, this));
		}

		TextView textView = (TextView) findViewById(R.id.splash_logo);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			// Shows "v", the package versionName and the beta suffix. If the package lookup fails,
			// only the stack trace is printed and the layout's own text stays.
			textView.setText("v" + packageInfo.versionName + getString(R.string.splash_beta));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		CustomApplication.inBackground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leave the splash screen after a delay, counted again from each return to the screen
		handler.postDelayed(hideRunnable, 2000);
	}

	@Override
	protected void onPause() {
		// Cancel the pending navigation
		handler.removeCallbacks(hideRunnable);

		// Removing the callback first means leaving the splash early cancels the pending
		// navigation; onResume posts it again.
		super.onPause();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_splash;
	}
}
