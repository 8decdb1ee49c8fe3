package com.telsanex.android.ui.activity;

/**
 * Base of the screen that uses Google Play services (Analytics, Tag Manager, advertising id).
 * The availability check itself is left to the screen (MainActivity asks PlayServicesUtils), so
 * this adds nothing to BaseActivity.
 */
public abstract class PlayServicesActivity extends BaseActivity {
}
