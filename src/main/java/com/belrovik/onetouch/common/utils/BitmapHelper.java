package com.belrovik.onetouch.common.utils;

import android.graphics.Bitmap;

public class BitmapHelper {

    /**
     * Scales the bitmap down, keeping its aspect ratio, so it fits within maxWidth by maxHeight.
     * A bitmap that already fits is returned as it is, never scaled up.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
