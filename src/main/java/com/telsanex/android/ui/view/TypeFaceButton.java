package com.telsanex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app's font (as TypeFaceTextView) that can be marked as a selected tab. The mark is
 * the checked drawable state, so a background selector tells it with android:state_checked.
 */
public class TypeFaceButton extends Button {

    private static final int[] SELECTED_TAB_STATE = {android.R.attr.state_checked};

    private boolean selectedTab;

    public TypeFaceButton(Context context) {
        super(context);
        TypeFaceTextView.applyFont(this);
    }

    public TypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypeFaceTextView.applyFont(this);
    }

    public TypeFaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypeFaceTextView.applyFont(this);
    }

    /**
     * Callers follow with refreshDrawableState() to redraw the background in the new state.
     */
    public void setSelectedTab(boolean selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] state = super.onCreateDrawableState(extraSpace + 1);

        if (selectedTab) {
            mergeDrawableStates(state, SELECTED_TAB_STATE);
        }

        return state;
    }
}
