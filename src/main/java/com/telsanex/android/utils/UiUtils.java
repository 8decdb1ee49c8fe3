/*
 * Provides device and screen helpers, and builds resize URLs for images. getScreenSizedImageUrl
 * measures the display with getScreenSize and passes the size to formatImageUrl. That method snaps
 * the width down to a fixed breakpoint, scales the height to keep the aspect ratio, and fills a
 * URL template from resources.
 */
package com.telsanex.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.telsanex.quiz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UiUtils {
    public static boolean hasNoMenuKey(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        boolean hasMenuKey = configuration.hasPermanentMenuKey(); // hardware menu key

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK); // hardware back key

        // True only when the device has neither a permanent menu key nor a hardware back key.
        return !hasMenuKey && !hasBackKey;
    }

    public static float dpToPx(int dp, Context c) {
        // On a screen with density 2.0, a value of 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    public static int getDrawableId(Context context, String drawableName) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Point getScreenSize(Context context)
    {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        return point;
    }

    public static String getScreenSizedImageUrl(Context context, String imageUrl) {
        Point screenSize = getScreenSize(context);
        return formatImageUrl(context, imageUrl, screenSize.x, screenSize.y);
    }

    public static String formatImageUrl(Context context, String imageUrl, int desiredWidth, int desiredHeight) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        try {
            // After URL-encoding, each '.' is replaced with ".2E", so "x.com/a.jpg" becomes
            // "x.2Ecom%2Fa.2Ejpg".
            String urlEncoded = URLEncoder.encode(imageUrl, "utf-8").replaceAll("\\.", ".2E");

            int imageWidth = snapToBreakpoint(desiredWidth);
            // The height keeps the requested aspect ratio, using integer division. For example, a
            // 1000x1600 request gives a width of 960 and a height of 1600*960/1000 = 1536. A
            // desired width of 0 makes this line throw ArithmeticException.
            int imageHeight = desiredHeight * imageWidth / desiredWidth;

            return context.getResources().getString(R.string.image_resize_url, urlEncoded, imageWidth, imageHeight);

        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails, the stack trace is printed and the original URL is
            // returned.
            e.printStackTrace();
        }

        // Falls back to the unformatted URL
        return imageUrl;
    }

    /**
     * Returns the largest breakpoint that is not above the width, so 1000 gives 960. Any width
     * below 480, including zero or negative values, gives 240.
     */
    private static int snapToBreakpoint(int width) {
        if (width >= 1920) {
            return 1920;
        } else if (width >= 1440) {
            return 1440;
        } else if (width >= 1080) {
            return 1080;
        } else if (width >= 960) {
            return 960;
        } else if (width >= 720) {
            return 720;
        } else if (width >= 540) {
            return 540;
        } else if (width >= 480) {
            return 480;
        } else {
            return 240;
        }
    }
}
