package com.telsanex.android.ui.activity;

import com.android.volley.toolbox.ImageLoader;
import com.telsanex.quiz.data.DataService;

/**
 * Screen that shows network images through Volley: they share DataService's image loader, a
 * CustomImageLoader over a BitmapLruCache.
 */
public abstract class VolleyBaseActivity extends BaseActivity {

    protected ImageLoader getImageLoader() {
        return DataService.getInstance().getImageLoader();
    }
}
