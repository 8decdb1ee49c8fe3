/*
 * Hosts the friends screen as swipeable tabs: a ViewPager whose page at position 0 is a
 * FriendsFBFragment and whose every later page is a FriendsQWIZFragment, with a sliding tab strip
 * above it. The tab count and titles come from a string array, and the last selected page is kept
 * in selectedTab so that page tracking, on tab change and on resume, reports the matching list.
 */
package com.telsanex.quiz.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsanex.android.ui.fragment.BaseFragment;
import com.telsanex.android.ui.view.slidingTabs.SlidingTabLayout;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.ui.activity.FriendsActivity;

public class FriendsFragment extends BaseFragment {
    /**
     * Starts at 0, so resumes track the Facebook list until a page change updates it.
     */
    int selectedTab;
    LinearLayout containerLayout;
    ViewPager viewPager;
    SlidingTabLayout slidingTabLayout;
    Button shareButton;
    Button inviteButton;

    @Override
    protected void setupViews() {
        if (getActivity() instanceof FriendsActivity && containerLayout != null) {
            containerLayout.setPadding(0, 0, 0, 0);
        }

        // Keeps up to two pages on each side of the current one alive, so with two tabs neither is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(createPagerAdapter());

        slidingTabLayout.setTabFont("FjallaOne-Regular.ttf", 16);
        slidingTabLayout.setSelectedIndicatorColors( Color.WHITE);
        slidingTabLayout.setDividerColors( Color.WHITE);
        slidingTabLayout.setCenterTabs(true);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectedTab = position;
                trackScreen();
            }
        });

        // Invite is only offered with a Facebook connection; share stays visible either way.
        if (DataService.getInstance().isFacebookConnected() == false) {
            inviteButton.setVisibility(View.GONE);
        }

        // Opens on the second tab when the caller asks for the friendsQwiz list.
        if (getArguments() != null && getArguments().getBoolean("friendsQwiz") == true ) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    final void trackScreen() {
        StatUtils.getInstance();
        // Any tab other than 0 is tracked as the custom friends list.
        StatUtils.trackPage( getResources().getString( selectedTab == 0 ? R.string.facebook_friends_list : R.string.custom_friends_list) );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends;
    }

    protected FragmentStatePagerAdapter createPagerAdapter() {
        // The tab pages are nested in this fragment, so they live and are restored with it.
        return new TabsPagerAdapter(getChildFragmentManager(), R.array.friends_tabs_names);
    }


    protected class TabsPagerAdapter extends FragmentStatePagerAdapter {
        private int tabTitlesResId;
        public TabsPagerAdapter(FragmentManager fm, int tabTitlesResId) {
            super(fm);
            this.tabTitlesResId = tabTitlesResId;
        }

        @Override
        public int getCount() {
            // Reads the array on each call; two titles, for instance, give two tabs, and
            // getPageTitle indexes the same array.
            return getResources().getStringArray(tabTitlesResId).length;
        }

        @Override
        public CharSequence getPageTitle (int position) {
            return getResources().getStringArray(tabTitlesResId)[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment =  new FriendsFBFragment();
            } else {
                fragment =  new FriendsQWIZFragment();
            }
            Bundle bundle = new Bundle();
            // Each page learns its tab index through the type argument, 0 for the Facebook list
            // and 1 for the next tab.
            bundle.putInt("type", position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
