/*
 * Shows a loading indicator: an animated logo with six white dots lit by sector around the centre.
 * Setup is posted to run after construction. It adds the logo, starts its animation, splits the
 * animation's duration into sixteen steps and adds the dots hidden. The tick runnable then runs
 * every step, works out the current sector from the elapsed time, and shows or hides the dots by
 * their sectors.
 */
package com.telsanex.quiz.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsanex.quiz.R;

import java.util.ArrayList;
import java.util.List;

public class LoaderView extends FrameLayout {

    int duration;
    int step;
    long startTime;
    int pointCount = 16;
    List<PointView> points = new ArrayList<>();
    Point[] positions = {
            new Point(350, 100),
            new Point(400, 200),
            new Point(400, 350),
            new Point(250, 250),
            new Point(200, 400),
            new Point(200, 300)
    };
    final Handler handler = new Handler();
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: a duration of 1600 gives a step of 100; 2350 ms after start, (2350 % 1600)
            // / 100 = 7, so sector 7 is current.
            int pos = (int) (((System.currentTimeMillis() - startTime) % duration) / step);
            for (PointView viewPoint : points) {
                int sector = viewPoint.getSector();
                if (pos == sector) {
                    viewPoint.setVisibility(VISIBLE);

                } else if (pos == sector - 2 || (sector == 1 && pos == (pointCount - 1)) || (sector == 0 && pos == (pointCount - 2))) {
                    viewPoint.setVisibility(GONE);
                }
            }
            // The loop stops once the view is not VISIBLE or is detached. After that, only init
            // posts tick again.
            if (getVisibility() == VISIBLE) {
                handler.postDelayed(this, step);
            }
        }
    };

    public LoaderView(Context context) {
        super(context);
        init(context);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);


    }

    private void init(final Context context) {
        if (!isInEditMode()) {
            // The posted code runs after the current message, once the view has its layout params,
            // which the dots read below for the parent size.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    ImageView logoView = new ImageView(context);
                    logoView.setImageDrawable(getResources().getDrawable(R.drawable.loader_icon_half));
                    addView(logoView);

                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.loader_anim);
                    logoView.startAnimation(anim);

                    duration = (int) anim.getDuration();
                    step = duration / pointCount;
                    startTime = System.currentTimeMillis();

                    for (Point pos : positions) {
                        PointView pointView = new PointView(context, pos, getLayoutParams().width, getLayoutParams().height, pointCount);
                        pointView.setVisibility(GONE);
                        addView(pointView);
                        points.add(pointView);
                    }
                    handler.postDelayed(tick, 0);

                }
            });
        }

    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so the handler holds no runnable for a detached view.
        handler.removeCallbacks(tick);
    }


    /**
     * Each dot draws a white circle of radius 8 at its fixed (x, y), in raw pixels not scaled to
     * the loader's size.
     */
    static class PointView extends View {
        private Paint paint;
        private int parentWidth;
        private int count;
        private int parentHeight;
        private int x;
        private int y;
        private int sector = -1;

        public PointView(Context context, Point pos, int width, int height, int count) {
            super(context);
            paint = new Paint();
            parentWidth = width;
            parentHeight = height;
            this.x = pos.x;
            this.y = pos.y;
            this.count = count;

        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
            canvas.drawCircle(x, y, 8, paint);
        }

        public int getSector() {
            // The sector is worked out once and cached, with -1 meaning not yet computed. The
            // angle is measured clockwise from straight up, around the parent's centre.
            if (sector == -1) {
                float distX = x - (parentWidth / 2f);
                float distY = -(y - (parentHeight / 2f));
                double atn = 0;
                int centerAngle = 0;
                if (distX > 0 && distY > 0) {
                    atn = Math.toDegrees(Math.atan((distX / distY)));
                } else if (distX >= 0 && distY <= 0) {
                    atn = Math.toDegrees(Math.atan(distY / distX));
                    centerAngle = 90;
                } else if (distX <= 0 && distY < 0) {
                    atn = Math.toDegrees(Math.atan(distX / distY));
                    centerAngle = 180;
                } else if (distX <= 0 && distY >= 0) {
                    atn = Math.toDegrees(Math.atan(distY / distX));
                    centerAngle = 270;
                }
                // 360 / count is integer division, giving 22 for 16 sectors. In a 600 by 600
                // parent, (350, 100) gives distX 50, distY 200, angle 14.0 and sector 0; (400,
                // 350) gives distX 100, distY -50, angle 90 + 26.6 = 116.6 and sector 5.
                sector = (int) (((centerAngle + Math.abs(atn)) / (360 / count)) % count);
            }
            return sector;
        }
    }
}
