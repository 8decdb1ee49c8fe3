/*
 * Fills the area below a shallow upward curve with translucent black, across the view's full width
 * and down to its bottom edge; a boolean resource picks which of two curve shapes is drawn.
 */
package com.telsanex.quiz.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telsanex.quiz.R;

public class ArcView extends View {
    Paint paint;
    Path path;
    boolean flipped;

    public ArcView(Context context) {
        super(context);
        init(context);
    }


    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128); // 50%
        path = new Path();
        flipped = context.getResources().getBoolean(R.bool.is_translucententer_flipped);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        // The outline goes from bottom-left up the left edge, along the curve, down the right edge
        // and back to the start; the last draw's outline is cleared first.
        path.reset();
        path.moveTo(0, height);


        if (flipped) {
            // This uses integer maths: for height 300 the ends sit at y 200 and the control point
            // at y 75, so the middle of the curve reaches y 137.5. Height 100 gives ends at 66,
            // not 66.7.
            path.lineTo(0, height / 3 * 2);
            path.quadTo(width / 2, (height / 4), width, height / 3 * 2);
        } else {
            // For height 300 the ends sit at y 150 and the control point at y 100, which puts the
            // top of the curve at y 125.
            path.lineTo(0, height / 2);
            path.quadTo(width / 2, (height / 3), width, height / 2);
        }

        path.lineTo(width, height);
        path.lineTo(0, height);
        canvas.drawPath(path, paint);
    }
}
