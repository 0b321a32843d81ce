// Stand-in for android-wheel's WheelView (kankan.wheel, not served here): a column of items with
// the current one in the middle between two lines. Dragging it up or down moves the current item
// by one for each item height dragged; on letting go it settles and tells its scrolling
// listeners.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends LinearLayout {
    /** Items shown: the current one and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 150;

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mLinePaint = new Paint();
    private final int mTouchSlop;

    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    /** How far the items are dragged from their places, in pixels, less than one item. */
    private float mOffset;
    private float mLastY;
    private float mDownY;
    private boolean mScrolling;
    private ValueAnimator mAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        mLinePaint.setColor(0xFFB0B0B0);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        removeAllViews();
        fillItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter != null) {
            index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        }
        if (index != mCurrentItem) {
            mCurrentItem = index;
            fillItems();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    /**
     * Shows the items around the current one, reusing the item views already there; places
     * before the first item or after the last keep an invisible item so the column keeps its
     * height.
     */
    private void fillItems() {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            removeAllViews();
            return;
        }
        int count = mAdapter.getItemsCount();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            int index = mCurrentItem - VISIBLE_ITEMS / 2 + i;
            boolean inRange = index >= 0 && index < count;
            View old = i < getChildCount() ? getChildAt(i) : null;
            View item = mAdapter.getItem(inRange ? index : 0, old, this);
            item.setVisibility(inRange ? VISIBLE : INVISIBLE);
            item.setTranslationY(mOffset);
            if (item != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(item, i);
            }
        }
    }

    private int itemHeight() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = itemHeight();
        if (height > 0) {
            float top = (getHeight() - height) / 2f;
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, top + height, getWidth(), top + height, mLinePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the items drive the wheel.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mAdapter == null || itemHeight() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownY = ev.getY();
                mLastY = mDownY;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps an enclosing scroll view from taking the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling) {
                    if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                        return true;
                    }
                    mScrolling = true;
                    mLastY = ev.getY();
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollBy(ev.getY() - mLastY);
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the items by dy; each half item passed makes the next item current. At the first and
     * last item the wheel goes no further.
     */
    private void scrollBy(float dy) {
        int height = itemHeight();
        int count = mAdapter.getItemsCount();
        float offset = mOffset + dy;
        int current = mCurrentItem;
        while (offset > height / 2f && current > 0) {
            current--;
            offset -= height;
        }
        while (offset < -height / 2f && current < count - 1) {
            current++;
            offset += height;
        }
        mOffset = Math.max(-height / 2f, Math.min(height / 2f, offset));
        mCurrentItem = current;
        fillItems();
    }

    private void settle() {
        mAnimator = ValueAnimator.ofFloat(mOffset, 0);
        mAnimator.setDuration(SETTLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationY(mOffset);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mOffset = 0;
                mScrolling = false;
                for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        mAnimator.start();
    }
}
