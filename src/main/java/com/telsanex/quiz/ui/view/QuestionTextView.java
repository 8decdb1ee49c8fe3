/*
 * Draws text and, once a corner has been marked, fades in a colored triangle in that corner of the
 * view with an optional right or wrong icon. setState stores a Boolean per corner and invalidates.
 * onDraw then walks the four states: for each marked corner it raises the paint alpha by one step,
 * draws the path and icon with that paint, and schedules another frame until the alpha reaches
 * 255. Paints start fully transparent, so a newly marked corner fades in over 19 frames. Each
 * corner has its own paint and path, while cornerSize and the two arc rectangles are filled in at
 * the first draw that needs them.
 */
package com.telsanex.quiz.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telsanex.android.ui.view.TypeFaceTextView;
import com.telsanex.android.utils.UiUtils;
import com.telsanex.quiz.R;

public class QuestionTextView extends TypeFaceTextView {
    private Paint topLeftPaint;
    private Paint topRightPaint;
    private Paint bottomRightPaint;
    private Paint bottomLeftPaint;
    private Path topLeftPath;
    private Path topRightPath;
    private Path bottomRightPath;
    private Path bottomLeftPath;
    private Bitmap correctIcon, wrongIcon;
    private RectF topLeftArc, topRightArc;
    /**
     * Frame timing: fps 60 gives frameDelay 1000 / 60 = 16 ms. durationMs / frameDelay is long
     * division, 300 / 16 = 18, so frameCount is 18. 255 / 18 is integer division, so alphaStep is
     * 14.0.
     */
    int fps = 60;
    long durationMs = 300;
    int frameDelay = 1000 / fps;
    int frameCount = Math.round(durationMs / frameDelay);
    float alphaStep = 255 / frameCount;
    /**
     * Length of the triangle legs in pixels; 0 means not yet computed.
     */
    private float cornerSize;
    /**
     * Pixel offset of each icon from the two view edges it sits against.
     */
    private int iconMargin = 10;
    private Context context;
    /**
     * Index 0 is top left, 1 top right, 2 bottom right and 3 bottom left; null means the corner is
     * not drawn, true shows correctIcon and false shows wrongIcon.
     */
    private Boolean[] states = new Boolean[4];
    private boolean showIcons = true;
    private boolean rounded = true;

    public QuestionTextView(Context context) {
        super(context);
        init(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        topLeftPaint = createPaint(R.color.accent_purple);
        topRightPaint = createPaint(R.color.accent_orange);
        bottomRightPaint = createPaint(R.color.accent_green);
        bottomLeftPaint = createPaint(R.color.accent_yellow);
        topLeftPath = new Path();
        topRightPath = new Path();
        bottomRightPath = new Path();
        bottomLeftPath = new Path();
        correctIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_checkmark);
        wrongIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wrong);
    }

    /** Shows the corner pos (as states) as a right or a wrong answer, as AnswerButton.setState. */
    public void setState(int pos, boolean isRight) {
        // pos must be 0 to 3, otherwise the array write throws ArrayIndexOutOfBoundsException. The
        // stored value only picks the icon; the fade continues from the corner paint's current
        // alpha.
        states[pos] = isRight;
        invalidate();
    }

    private Paint createPaint(int colorResId) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeCap(Paint.Cap.ROUND);
        // Color is set before alpha because setColor replaces the alpha too; the final alpha of 0
        // makes each corner start invisible.
        p.setColor(getResources().getColor(colorResId));
        p.setAlpha(0);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            // Computed once the view has a size: for a 900 by 200 px view this is min(200 * 0.48,
            // 900 / 9) = min(96, 100) = 96. While the view still measures 0, it stays 0 and is
            // tried again on the next frame.
            if (cornerSize == 0) {
                cornerSize = (float) Math.min(getHeight() * 0.48, getWidth() / 9d);
            }

            for (int i = 0; i < states.length; i++) {
                Boolean state = states[i];
                if (state != null) {
                    int alpha;
                    // Corner rounding of 4 dp converted to pixels, used as the side of the arc
                    // bounds at the two top corners.
                    float roundness = UiUtils.dpToPx(4, context);
                    switch (i) {
                        case 0:
                            // Top Left
                            if (topLeftPaint.getAlpha() > 255) {
                                break;
                            }

                            if (topLeftArc == null) {
                                // Arc bounds in the top-left square of side roundness.
                                topLeftArc = new RectF(0, 0, roundness, roundness);
                            }

                            // One fade step: from 0 the alpha goes 14, 28, ... 252, and is then
                            // clamped to 255 on the 19th frame.
                            alpha = stepAlpha(topLeftPaint.getAlpha());
                            topLeftPaint.setAlpha(alpha);
                            // With rounded set, the triangle starts just right of the corner and
                            // closes with a quarter arc from the left edge back to the top edge,
                            // instead of the sharp point at (0, 0).
                            if (rounded) {
                                topLeftPath.moveTo(roundness, 0);
                            }
                            topLeftPath.lineTo(cornerSize, 0);
                            topLeftPath.lineTo(0, cornerSize);
                            if (rounded) {
                                topLeftPath.lineTo(0, roundness);
                                topLeftPath.arcTo(topLeftArc, -180, 90);
                            } else {
                                topLeftPath.lineTo(0, 0);
                            }
                            canvas.drawPath(topLeftPath, topLeftPaint);

                            // The icon shares the corner paint, so it fades in together with the
                            // triangle.
                            if (showIcons)
                                canvas.drawBitmap(state ? correctIcon : wrongIcon, iconMargin, iconMargin, topLeftPaint);

                            if (alpha < 255) {
                                // Requests the next frame after frameDelay ms; once the alpha is
                                // 255, this corner schedules no more frames.
                                postInvalidateDelayed(frameDelay);
                            }
                            break;
                        case 1:
                            // Top Right
                            if (topRightPaint.getAlpha() > 255) {
                                break;
                            }

                            if (topRightArc == null) {
                                // Arc bounds in the top-right square, from getWidth() - roundness
                                // to getWidth(); they are fixed to the width at the first draw in
                                // which this corner is marked.
                                topRightArc = new RectF(getWidth() - roundness, 0, getWidth(), roundness);
                            }

                            alpha = stepAlpha(topRightPaint.getAlpha());
                            topRightPaint.setAlpha(alpha);
                            topRightPath.moveTo(getWidth() - cornerSize, 0);
                            if (rounded) {
                                topRightPath.lineTo(getWidth() - roundness, 0);
                                // Sweeps 90 degrees from the top of the arc bounds round to its
                                // right side, rounding the top-right corner.
                                topRightPath.arcTo(topRightArc, -90, 90);
                            } else {
                                topRightPath.lineTo(getWidth(), 0);
                            }
                            topRightPath.lineTo(getWidth(), cornerSize);
                            topRightPath.lineTo(getWidth() - cornerSize, 0);
                            canvas.drawPath(topRightPath, topRightPaint);

                            // Icons on the right-hand side are placed using correctIcon's size,
                            // for wrongIcon as well.
                            if (showIcons)
                                canvas.drawBitmap(state ? correctIcon : wrongIcon, getWidth() - correctIcon.getWidth() - iconMargin, iconMargin, topRightPaint);

                            if (alpha < 255) {
                                postInvalidateDelayed(frameDelay);
                            }
                            break;
                        case 2:

                            // Bottom Right
                            if (bottomRightPaint.getAlpha() > 255) {
                                break;
                            }

                            alpha = stepAlpha(bottomRightPaint.getAlpha());
                            bottomRightPaint.setAlpha(alpha);
                            // Bottom corners are always sharp triangles; rounded only affects the
                            // top two.
                            bottomRightPath.moveTo(getWidth(), getHeight() - cornerSize);
                            bottomRightPath.lineTo(getWidth(), getHeight());
                            bottomRightPath.lineTo(getWidth() - cornerSize, getHeight());
                            bottomRightPath.lineTo(getWidth(), getHeight() - cornerSize);
                            canvas.drawPath(bottomRightPath, bottomRightPaint);

                            if (showIcons)
                                canvas.drawBitmap(state ? correctIcon : wrongIcon, getWidth() - correctIcon.getWidth() - iconMargin, getHeight() - correctIcon.getHeight() - iconMargin, bottomRightPaint);

                            if (alpha < 255) {
                                postInvalidateDelayed(frameDelay);
                            }
                            break;
                        case 3:
                            // Bottom Left
                            if (bottomLeftPaint.getAlpha() > 255) {
                                break;
                            }

                            alpha = stepAlpha(bottomLeftPaint.getAlpha());
                            bottomLeftPaint.setAlpha(alpha);
                            bottomLeftPath.moveTo(0, getHeight() - cornerSize);
                            bottomLeftPath.lineTo(cornerSize, getHeight());
                            bottomLeftPath.lineTo(0, getHeight());
                            bottomLeftPath.lineTo(0, getHeight() - cornerSize);
                            canvas.drawPath(bottomLeftPath, bottomLeftPaint);

                            if (showIcons)
                                canvas.drawBitmap(state ? correctIcon : wrongIcon, iconMargin, getHeight() - correctIcon.getHeight() - iconMargin, bottomLeftPaint);

                            if (alpha < 255) {
                                postInvalidateDelayed(frameDelay);
                            }
                            break;
                    }
                }
            }
        }
    }

    private int stepAlpha(int alpha) {
        // Clamps at 255, the largest alpha a Paint takes.
        return Math.min(Math.round(alpha + alphaStep), 255);
    }
}
