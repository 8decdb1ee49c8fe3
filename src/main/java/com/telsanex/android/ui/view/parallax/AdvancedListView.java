package com.telsanex.android.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a parallax header: the header scrolls away at half the speed of the rows, which
 * slide over it.
 */
public class AdvancedListView extends ListView {

    private static final float PARALLAX_FACTOR = 0.5f;

    private View parallaxHeader;

    public AdvancedListView(Context context) {
        super(context);
        init();
    }

    public AdvancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateParallax();
            }
        });
    }

    /**
     * Adds the view as the list's first header; call it before setAdapter.
     */
    public void addParallaxHeader(View header) {
        parallaxHeader = header;
        addHeaderView(header);
    }

    private void updateParallax() {
        // While the header is on screen its top is 0 or negative: moving it down by half of that
        // makes it scroll at half speed. The rows, drawn after it, cover it.
        if (parallaxHeader != null && parallaxHeader.getParent() == this) {
            parallaxHeader.setTranslationY(-parallaxHeader.getTop() * PARALLAX_FACTOR);
        }
    }
}
