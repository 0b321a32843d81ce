// Stand-in for SmartRefreshLayout 1.x's ProgressDrawable (not served here): a spinner of twelve
// spokes that turns while started.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Twelve spokes, each fainter than the one before, turn one spoke per step, one full turn each
 * second while started, and setAlpha scales every spoke. The color is fixed gray here, with no
 * setColor as the library offers.
 */
public class ProgressDrawable extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private static final int SPOKES = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0, SPOKES);
    private int mStep;
    private int mAlpha = 255;

    public ProgressDrawable() {
        mPaint.setColor(0xFF666666);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mStep = (Integer) animation.getAnimatedValue() % SPOKES;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        mPaint.setStrokeWidth(size / 12);
        canvas.save();
        canvas.rotate(mStep * 360f / SPOKES, cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // The spokes fade out behind the leading one.
            mPaint.setAlpha((255 - i * 200 / SPOKES) * mAlpha / 255);
            canvas.drawLine(cx, cy - size / 4, cx, cy - size / 2 + size / 12, mPaint);
            canvas.rotate(-360f / SPOKES, cx, cy);
        }
        canvas.restore();
    }

    @Override
    public void start() {
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
