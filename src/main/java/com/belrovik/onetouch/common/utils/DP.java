/*
 * Converts between dp, px and sp for layout code. dp and px multiply or divide by the display
 * density, and sp goes through TypedValue so that the user's font scale counts.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversions with the screen's DisplayMetrics. Integer results are rounded to the nearest
 * pixel or dp.
 */
public class DP {

    public static int dpToPixel(int dp, Context context) {
        // At density 1.5, 10 dp gives 15 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    public static int dpToPx(int dp, Context context) {
        return dpToPixel(dp, context);
    }

    public static int pixelToDp(int px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At density 2.0, 15 px gives 7.5, which rounds to 8 dp.
        return Math.round(px / metrics.density);
    }

    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
