/*
 * Shows a network-loaded image cut to the shape of an avatar SVG and can stroke that shape's
 * outline on top. Construction reads the XML attributes, renders the SVG once into a mask bitmap,
 * and prepares an SvgHelper with a white stroke paint for the same resource. Each incoming bitmap
 * is scaled to the mask size and masked before it reaches the superclass, which also sets
 * hasImage. The first draw with a real size asks the helper for outline paths sized to the view.
 * Each draw then strokes those paths in strokeColor, depending on the two outline flags.
 */
package com.telsanex.quiz.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.telsanex.android.ui.view.image.FadeInNetworkImageView;
import com.telsanex.quiz.R;
import com.telsanex.quiz.util.SvgHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileView extends FadeInNetworkImageView {

    /**
     * Outline paths from svgHelper; the list stays empty until the first draw in which viewWidth
     * and viewHeight are both still non-positive.
     */
    private List<SvgHelper.SvgPath> svgPaths = new ArrayList<>();
    private SvgHelper svgHelper;
    /**
     * Cached drawable size with a 2.5 px inset on each side; zero until onDraw first computes it.
     */
    private int viewWidth, viewHeight;
    /**
     * SVG document size rounded up; every masked bitmap is produced at exactly this size.
     */
    private int svgWidth, svgHeight;
    private Bitmap svgMask;
    /**
     * hasImage turns true on the first non-null bitmap and is never reset here; imageFallbackOnly
     * uses it to show the outline only while no image has arrived.
     */
    private boolean outlineDisabled, hasImage, imageFallbackOnly;
    /**
     * Only set when attributes are given; otherwise it keeps the int default 0.
     */
    private int strokeColor;

    public ProfileView(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        int image = R.drawable.img_profil;

        // Attributes are skipped in the layout editor, so there the defaults stand: the img_profil
        // placeholder and both flags false.
        if (attrs != null && !isInEditMode()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileView);

            int stroke = a.getResourceId(R.styleable.ProfileView_profileBorderColor, R.color.orange_tone3);
            image = a.getResourceId(R.styleable.ProfileView_profileImage, R.drawable.img_profil);
            outlineDisabled = a.getBoolean(R.styleable.ProfileView_profileNoOutline, false);
            imageFallbackOnly = a.getBoolean(R.styleable.ProfileView_profileOutlineOnly, false);
            // The attribute holds a color resource id, which is resolved here to the actual color
            // value.
            strokeColor = getResources().getColor(stroke);

            // obtainStyledAttributes hands out a pooled TypedArray, so it is recycled once all
            // values are read.
            a.recycle();

        }

        setDefaultImageResId(image);
        setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (!isInEditMode()) {
            try {

                /* MASK */
                SVG svg = SVG.getFromResource(context, R.raw.friend_avatar);
                // UNSCALED keeps the document at its intrinsic size, so the mask pixels line up
                // with svgWidth and svgHeight.
                svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
                svgWidth = (int) Math.ceil(svg.getDocumentWidth());
                svgHeight = (int) Math.ceil(svg.getDocumentHeight());
                svgMask = Bitmap.createBitmap(svgWidth, svgHeight, Bitmap.Config.ARGB_8888);
                // Rendering into a fresh ARGB bitmap leaves transparent pixels outside the shape,
                // which the DST_IN mask in setImageBitmap relies on.
                svg.renderToCanvas(new Canvas(svgMask));

                /* OUTLINE */
                Paint mPaint = new Paint() {{
                    setStyle(Style.STROKE);
                    setStrokeCap(Cap.ROUND);
                    setStrokeWidth(7);
                    setAntiAlias(true);
                    setColor(Color.WHITE);
                }};

                // Stroke style, width and round caps come from this paint; color and alpha are
                // overwritten in onDraw on every draw.
                svgHelper = new SvgHelper(mPaint);
                svgHelper.load(context, R.raw.friend_avatar);

            } catch (SVGParseException e) {
                // On a parse failure svgMask and svgHelper stay null, and the stack trace is only
                // printed.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored: the superclass is not called and hasImage is left as it was.
        if (bm != null) {

            /* SCALE UP YOUR BITMAP TO FIT THE SVG SIZE */
            Bitmap scaledBm = Bitmap.createScaledBitmap(bm, svgWidth, svgHeight, true);

            /* PREPARE */
            Bitmap result = Bitmap.createBitmap(svgWidth, svgHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the already drawn photo only where the mask is opaque, scaled by the
            // mask's alpha, so everything outside the avatar shape turns transparent.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            /* DRAW THE BITMAP ONTO THE MASK LAYER */
            mCanvas.drawBitmap(scaledBm, 0, 0, null);

            /* APPLY THE MASK TO THE BITMAP */
            mCanvas.drawBitmap(svgMask, 0, 0, mMaskPaint);
            mMaskPaint.setXfermode(null);
            super.setImageBitmap(result);
            hasImage = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!this.isInEditMode()) {
            // Saved here, restored below after the translate.
            canvas.save();
            // Runs until a positive size is seen; if getWidth is 0 at the first draw, viewWidth
            // becomes (int)(0 - 5) = -5 and the check repeats on the next draw. For a 200 by 200
            // view both sizes become 195, and with padding 10 on each side the paths are rendered
            // for 175 by 175. Later size changes do not recompute them.
            if (viewHeight <= 0 && viewWidth <= 0) {
                viewWidth = (int) (getWidth() - 2 * 2.5f);
                viewHeight = (int) (getHeight() - 2 * 2.5f);
                svgPaths = svgHelper.renderPaths(viewWidth - getPaddingLeft() - getPaddingRight(), viewHeight - getPaddingTop() - getPaddingBottom());
            }

            // No outline when outlineDisabled is set; with imageFallbackOnly the outline shows
            // only while hasImage is false; otherwise it is drawn on every draw.
            if (!outlineDisabled) {
                if (imageFallbackOnly) {
                    if (!hasImage) {
                        // Shifts by the same 2.5 px inset that was removed from the size above, so
                        // the stroke sits inside the view.
                        canvas.translate(2.5f, 2.5f);

                        final int svgPathsSize = svgPaths.size();
                        for (int i = 0; i < svgPathsSize; i++) {
                            SvgHelper.SvgPath svgPath = svgPaths.get(i);
                            // setColor sets the alpha as well, so the stroke ends up with the
                            // alpha of strokeColor itself.
                            svgPath.paint.setAlpha(255);
                            svgPath.paint.setColor(strokeColor);
                            canvas.drawPath(svgPath.path, svgPath.paint);
                        }
                    }
                } else {
                    canvas.translate(2.5f, 2.5f);

                    final int svgPathsSize = svgPaths.size();
                    for (int i = 0; i < svgPathsSize; i++) {
                        SvgHelper.SvgPath svgPath = svgPaths.get(i);
                        svgPath.paint.setAlpha(255);
                        svgPath.paint.setColor(strokeColor);
                        canvas.drawPath(svgPath.path, svgPath.paint);
                    }
                }
            }
            // Pairs with canvas.save so the translate does not carry over into later drawing on
            // this canvas.
            canvas.restore();
        }
    }
}
