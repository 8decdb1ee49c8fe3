package com.telsanex.android.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * Width in pixels of the default display, as UiUtils.getScreenSize reads it.
     */
    public static float getScreenWidth(Context context) {
        return UiUtils.getScreenSize(context).x;
    }
}
