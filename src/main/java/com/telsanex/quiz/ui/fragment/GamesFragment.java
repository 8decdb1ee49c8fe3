/*
 * Hosts a pager of GamesChallengesFragment lists and reports which tab is on screen. Each page
 * gets its pager position as the "type" argument, so position 0 becomes the challenge list and 1
 * the finished-games list; tab titles and page count come from the games_tabs_names string array.
 * selectedTab follows page changes and feeds trackScreen, which runs on each page change and on
 * resume.
 */
package com.telsanex.quiz.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.ui.view.slidingTabs.SlidingTabLayout;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;

public class GamesFragment extends BaseFragment {
	ViewPager viewPager;
	SlidingTabLayout tabLayout;
	int selectedTab;

	@Override
	protected void setupViews() {
		viewPager = (ViewPager)findView(R.id.pager);
		// A limit of 2 keeps pages on both sides alive, so switching between the two tabs does not
		// recreate either list.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(createAdapter());

		tabLayout = (SlidingTabLayout)findView(R.id.tabs);
		tabLayout.setTabFont("FjallaOne-Regular.ttf", 16);
		tabLayout.setSelectedIndicatorColors(Color.WHITE);
		tabLayout.setDividerColors(Color.WHITE);
		tabLayout.setCenterTabs(true);
		tabLayout.setViewPager(viewPager);

		// The listener is registered through the tab layout; it stores the position before
		// tracking so the name of the page now shown is sent.
		tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				selectedTab = position;
				trackScreen();
			}
		});
		// A gameEnded argument opens the second tab, the finished-games list.
		if(getArguments() != null && getArguments().getBoolean("gameEnded"))
			viewPager.setCurrentItem(1);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_games;
	}

    @Override
    public void onResume() {
        super.onResume();
		trackScreen();
    }

	final void trackScreen(){
		// Any tab other than 0 is tracked as the history page.
		StatUtils.getInstance().trackPage(getResources().getString(selectedTab == 0 ? R.string.page_games_challenges : R.string.page_games_history));
	}

	protected FragmentStatePagerAdapter createAdapter(){
		return new TabsPagerAdapter(getFragmentManager(), R.array.games_tabs_names);
	}

	protected class TabsPagerAdapter extends FragmentStatePagerAdapter {
		private int arrayResId;

		public TabsPagerAdapter(FragmentManager fm, int arrayResId) {
			super(fm);
			this.arrayResId = arrayResId;

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new GamesChallengesFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position indexes the string array directly, so it must stay below getCount.
			return getResources().getStringArray(arrayResId)[position];
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(arrayResId).length;
		}
	}
}
