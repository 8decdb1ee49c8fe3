/*
 * Shows an About screen that labels the installed app version and records a page view each time
 * the fragment resumes.
 */
package com.telsanex.quiz.ui.fragment;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;

public class AboutFragment extends BaseFragment {

	@Override
	protected void setupViews() {
		TextView tvAppVersion = (TextView) findView(R.id.about_app_version);

		try {
			// Reads the version name of the app's own package; if the lookup throws, the label
			// keeps the text the layout gave it.
			final String appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// For version name "1.2", this gives "v1.2" followed by the beta_sm string.
			tvAppVersion.setText("v" + appVersion + getString(R.string.beta_sm));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen counts as another view.
		StatUtils.trackPage(getPageName());
	}

	public String getPageName() {
		return getString(R.string.ga_about);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_about;
	}
}
