package com.telsanex.android.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.telsanex.android.utils.StatUtils;

/**
 * Base of the app's screens: sets the layout given by getLayoutId() as content view, uses
 * getActionBarTitle() as title and tracks getScreenName() as a page each time the screen shows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses look their views up right after super.onCreate, so the layout is set here.
        setContentView(getLayoutId());

        setTitle(getActionBarTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null name (e.g. a screen tracked by its fragments) is only logged by StatUtils.
        StatUtils.trackPage(getScreenName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow that subclasses turn on goes back to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The application label of the manifest, unless a screen gives its own name.
     */
    protected String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    protected CharSequence getActionBarTitle() {
        return getAppName();
    }

    /**
     * Page name sent to the statistics, null when the screen is not tracked as a page.
     */
    protected String getScreenName() {
        return null;
    }

    public abstract int getLayoutId();
}
