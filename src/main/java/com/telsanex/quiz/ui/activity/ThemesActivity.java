/*
 * Shows the theme screen from its layout. It applies the slide_down and hold transitions on open
 * and hold and slide_up on finish, and takes its screen name from a string resource.
 */
package com.telsanex.quiz.ui.activity;

import android.os.Bundle;

import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.quiz.R;

public class ThemesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_down, R.anim.hold);
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.hold, R.anim.slide_up);
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.gtm_screen_themes);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_themes;
	}
}
