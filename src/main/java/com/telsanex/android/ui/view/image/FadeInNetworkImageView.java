package com.telsanex.android.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView whose loaded bitmaps fade in over FADE_DURATION ms instead of popping
 * in. Default and error images set by resource show at once.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    private static final int FADE_DURATION = 300;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }

        // Fades from transparent to the bitmap.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new BitmapDrawable(getResources(), bm)
        });
        transition.setCrossFadeEnabled(true);

        setImageDrawable(transition);
        transition.startTransition(FADE_DURATION);
    }
}
