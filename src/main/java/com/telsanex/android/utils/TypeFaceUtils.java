package com.telsanex.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceUtils {

    /**
     * Fonts already read, by file name: each asset is read once per process.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Reads the font file of that name at the root of the assets, e.g. "Cantarell-Bold.ttf".
     * Returns null when the asset is missing or is not a font.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontName);

            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                    typefaces.put(fontName, typeface);
                } catch (RuntimeException e) {
                    Log.e("TypeFaceUtils", "Font not found in assets : " + fontName);
                }
            }

            return typeface;
        }
    }
}
