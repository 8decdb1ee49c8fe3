/*
 * Keeps the pager's current position and scroll offset, which SlidingTabLayout passes to
 * onViewPagerPageChanged as pages move, and repaints on each change. onDraw then reads those two
 * values together with the children's bounds, so the indicator follows the tabs' real positions
 * and widths. Indicator and divider colours cycle by index through their arrays.
 */
package com.telsanex.android.ui.view.slidingTabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.telsanex.android.utils.UiUtils;

/**
 * The row of tabs of a SlidingTabLayout. It draws a thin bottom border, the indicator under the
 * current tab (blended towards the next one while the pager scrolls) and the dividers.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int BOTTOM_BORDER_DP = 1;
    private static final int INDICATOR_DP = 3;
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final Paint dividerPaint;

    private int[] indicatorColors = {Color.WHITE};
    private int[] dividerColors = {Color.WHITE};

    /**
     * Page index and offset from the pager; while a swipe runs, the offset says how far the next
     * page has come in.
     */
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw by default; without this the border, indicator and dividers
        // would not be drawn.
        setWillNotDraw(false);

        bottomBorderThickness = (int) UiUtils.dpToPx(BOTTOM_BORDER_DP, context);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(0x26FFFFFF);

        indicatorThickness = (int) UiUtils.dpToPx(INDICATOR_DP, context);
        indicatorPaint = new Paint();

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(UiUtils.dpToPx(1, context));
    }

    void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        dividerColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Dividers span half the strip height: a 48 px strip gives 24 px dividers, starting 12 px
        // down.
        final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);

        if (childCount > 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // Colours repeat by index: with two colours, tab 3 takes colors[1].
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // The last tab has no next tab to slide towards, so its offset is not used.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    // At offset 0.25 the colour is a quarter of the next tab's and three quarters
                    // of the current one's.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Slides the indicator towards the next tab by the pager's offset.
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: current left 0, next left 200, offset 0.25 gives left = 0.25 * 200 +
                // 0.75 * 0 = 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Drawn after the indicator, so the border lies over its lowest pixels.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical dividers between the tabs, centred in the height.
        final int separatorTop = (height - dividerHeightPx) / 2;
        // One divider fewer than tabs, each at the right edge of a tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * color1 weighted by ratio, color2 by 1 - ratio.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Each channel is truncated toward zero, and alpha is dropped, so the blend is always
        // opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
