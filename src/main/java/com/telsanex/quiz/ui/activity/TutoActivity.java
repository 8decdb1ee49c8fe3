/*
 * Runs a paged tutorial whose content is a JSON string resource parsed into a Tutorial. onCreate
 * adds one dot per page to indicatorLayout, then gives the pager a home page, one page per
 * tutorial item and a closing page. The page listener enlarges the selected page's dot and shrinks
 * the one recorded in currentPage. Leaving through exitTutorial marks the tutorial read, reports
 * the time spent since the activity was created, and closes with a slide-out transition.
 */
package com.telsanex.quiz.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.telsanex.android.ui.activity.BaseActivity;
import com.telsanex.android.utils.StatUtils;
import com.telsanex.quiz.R;
import com.telsanex.quiz.data.DataService;
import com.telsanex.quiz.data.beans.Tutorial;
import com.telsanex.quiz.ui.fragment.TutoFragment;
import com.telsanex.quiz.ui.fragment.TutoHomeFragment;

public class TutoActivity extends BaseActivity {

    ViewPager pager;

    LinearLayout indicatorLayout;

    /**
     * Index of the page whose dot is enlarged; it starts at 0, so the first dot is the one scaled
     * up at the end of onCreate.
     */
    int currentPage;

    private long startTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.open_next, R.anim.main_stay);

        // Fills pager and indicatorLayout; everything below in onCreate uses them, so this call
        // must come before the first access.
        ButterKnife.inject(this);

        /*--- tuto ---*/

        final Tutorial tutorial = new Gson().fromJson(getString(R.string.tutorial_content), Tutorial.class);

        final int indicatorSize = getResources().getDimensionPixelSize(R.dimen.indicator_size);

        // one indicator per page : home, tutorial items, end
        for ( int i = 0; i < tutorial.items.size() + 2; ++i ) {
            // generate indicator
            final View v = new View(this);
            v.setBackgroundResource(R.drawable.tuto_indicator);

            final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            p.leftMargin = 8;
            p.rightMargin = 8;

            indicatorLayout.addView(v, p);
        }

        pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int i) {

                Fragment f;

                // With 3 tutorial items getCount is 5: page 0 is the home fragment, pages 1 to 3
                // show items 0 to 2, and page 4 is the home fragment again with end set to true.
                if ( i == 0 || i == getCount() - 1 ) {
                    f = Fragment.instantiate(TutoActivity.this, TutoHomeFragment.class.getName());

                    if ( i > 0 ) {
                        final Bundle args = new Bundle();
                        args.putBoolean("end", true);

                        f.setArguments(args);
                    }
                }
                else {
                    f = Fragment.instantiate(TutoActivity.this, TutoFragment.class.getName());

                    final Bundle args = new Bundle();
                    args.putString("bean", new Gson().toJson(tutorial.items.get(i - 1)));
                    args.putInt("position", i);
                    // Only the page just before the closing page is flagged last; with 3 items
                    // that is page 3.
                    args.putBoolean("last", i == getCount() - 2);

                    f.setArguments(args);
                }

                return f;
            }

            @Override
            public int getCount() {
                return tutorial.items.size() + 2;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // animate indicator
                final AnimatorSet animatorSet = new AnimatorSet();
                // Only the previous dot and the new dot are animated, back to scale 1 and up to 2,
                // so a single dot stays enlarged.
                animatorSet.play(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(currentPage), "scaleX", 1))
                           .with(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(currentPage), "scaleY", 1))
                           .with(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(position), "scaleX", 2))
                           .with(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(position), "scaleY", 2));
                animatorSet.start();

                currentPage = position;

                // Each page view is tracked as the tutorial label plus the page index, which
                // matches the /0 that getScreenName reports for the first page.
                StatUtils.trackPage(getString(R.string.tutorial) + "/" + position);
            }
        });

        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Shifting each page back by its own offset cancels the pager's sliding, so pages
                // stay in place and only cross-fade.
                page.setTranslationX(page.getWidth() * -position);

                if ( position <= -1.0f || position >= 1.0f ) {
                    page.setAlpha(0);
                }
                else if ( position == 0 ) {
                    page.setAlpha(1);
                }
                else { // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                    // Halfway through a swipe the two pages sit at -0.5 and 0.5, and both get
                    // alpha 0.5.
                    page.setAlpha(1.0f - Math.abs(position));
                }
            }
        });

        // Enlarges the dot for currentPage, still 0 here, so the starting page is marked before
        // any swipe.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(currentPage), "scaleX", 2))
                   .with(ObjectAnimator.ofFloat(indicatorLayout.getChildAt(currentPage), "scaleY", 2));
        animatorSet.start();
    }

    /**
     * Takes a View so it fits a click-handler signature; the view is never read, which lets
     * onBackPressed pass null.
     */
    public void exitTutorial(View view) {
        if ( !DataService.getInstance().isTutorialRead() ) {
            DataService.getInstance().setTutorialRead(true);
        }

        // The last argument is the time in milliseconds since startTime, which is set when the
        // instance is created.
        StatUtils.trackEvent(R.string.cat_app, R.string.action_tuto, -1, System.currentTimeMillis() - startTime);

        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        exitTutorial(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one reached through exitTutorial, so the screen
        // always closes with close_next while the one below stays put.
        overridePendingTransition(R.anim.main_stay, R.anim.close_next);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.tutorial) + "/0";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tuto;
    }
}
