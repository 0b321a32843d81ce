/*
 * Blurs a view's contents or a given bitmap for use as a backdrop. The View overloads first draw
 * the view into a new ARGB_8888 bitmap through getScreenshot, then pass it to the Context
 * overload. That overload halves the bitmap, runs a RenderScript blur intrinsic on it and returns
 * the smaller blurred copy. For example, a 1080x1920 screenshot comes back as a 540x960 blurred
 * bitmap, which callers must stretch if they need full size.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.5f;
    private static final float BLUR_RADIUS = 7.5f;


    public static Bitmap blur(View v) {
        return blur(v.getContext(), getScreenshot(v));
    }

    public static Bitmap blur(View v, int width, int height) {
        return blur(v.getContext(), getScreenshot(v, width, height));
    }

    public static Bitmap blur(Context ctx, Bitmap image) {
        // Math.round keeps odd sizes whole: a 1081-pixel width becomes 540.5, which rounds to 541.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(ctx);
        // U8_4 is four unsigned bytes per pixel, which is the layout of the ARGB_8888 bitmaps this
        // class creates.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Each allocation, the script and the context are created anew on every call and destroyed
        // here once the result is in outputBitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    private synchronized static Bitmap getScreenshot(View v) {
        return getScreenshot(v,v.getWidth(),v.getHeight());
    }

    private synchronized static Bitmap getScreenshot(View v,int width, int height) {
        // The view's current width and height are used as is, so a view that has not been laid out
        // (0x0) makes createBitmap throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
}
