package com.telsanex.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsanex.android.utils.TypeFaceUtils;

/**
 * TextView in the app's font: Cantarell, its bold cut when the text style is bold. Another font
 * is set in code with setTypeface(TypeFaceUtils.getTypeface(context, name)).
 */
public class TypeFaceTextView extends TextView {

    public TypeFaceTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(this);
    }

    /**
     * Replaces the font chosen by android:textStyle with the matching asset font; a missing asset
     * leaves the system font.
     */
    static void applyFont(TextView view) {
        if (view.isInEditMode()) {
            return;
        }

        Typeface current = view.getTypeface();
        boolean bold = current != null && current.isBold();

        Typeface typeface = TypeFaceUtils.getTypeface(view.getContext(), bold ? "Cantarell-Bold.ttf" : "Cantarell-Regular.ttf");
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
