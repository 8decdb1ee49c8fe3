/*
 * Draws coloured rounded bars over a button: one along the left edge for slot 0 and one along the
 * right edge for slot 1, each coloured by whether that slot was set right or wrong. setState
 * stores a slot and requests a redraw. Slots never set stay null and draw nothing.
 */
package com.telsanex.quiz.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telsanex.android.ui.view.TypeFaceButton;
import com.telsanex.quiz.R;

public class AnswerButton extends TypeFaceButton {
    /**
     * Null means unset; a pos passed to setState outside 0 to 3 makes the store throw
     * ArrayIndexOutOfBoundsException.
     */
    private Boolean states[] = new Boolean[4];
    private Paint paint;
    private Path leftPath;
    private Path rightPath;
    private float viewHeight;
    private float radius;
    private int inset;
    private RectF rect;
    private int barWidth;

    public AnswerButton(Context context) {
        super(context);
        init(context);
    }

    public AnswerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnswerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128); // 50%
        leftPath = new Path();
        rightPath = new Path();
        inset = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_move_inset);
        barWidth = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_bar);
        // The radius is half the bar width, so each bar's ends are full semicircles: an 8-pixel
        // bar gets radius 4.
        radius = barWidth / 2.0F;
        rect = new RectF();
    }

    public void setState(int pos, boolean isRight) {
        states[pos] = isRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            // A zero height is retried on the next draw. Once it is non-zero it is kept, so later
            // size changes do not move the bars.
            if (viewHeight == 0) {
                viewHeight = getHeight();
            }
            for (int i = 0; i < states.length; i++) {
                if (states[i] != null) {
                    paint.setColor(getResources().getColor(states[i] ? R.color.quiz_answer_true : R.color.quiz_answer_false));
                    switch (i) {
                        case 0:
                            // With inset 4, barWidth 8 and height 100, the left bar spans x 4 to
                            // 12 and y 4 to 96.
                            rect.set(inset, inset, inset + barWidth, viewHeight - inset);
                            leftPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
                            canvas.drawPath(leftPath, paint);
                            break;
                        case 1:
                            rect.set(getWidth() - inset - barWidth, inset, getWidth() - inset, viewHeight - inset);
                            rightPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
                            canvas.drawPath(rightPath, paint);
                            break;
                    }
                }
            }
        }
    }
}
