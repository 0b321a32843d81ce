// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served here): a layout
// around one scrolling view. Pulling that view down while it is scrolled to its top slides the
// header (set with setRefreshHeader) into sight; letting go once the header is fully shown starts
// a refresh and calls the OnRefreshListener, and finishRefresh() slides the header away again.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, this stub drives only a pull-down header. It has no footer or loading more,
 * no nested scrolling with the content and no autoRefresh. A pull goes from None through
 * PullDownToRefresh or ReleaseToRefresh to Refreshing, and back to None once the header has slid
 * to 0.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** The header can be pulled to this many times its height. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int SLIDE_DURATION = 250;

    private final int mTouchSlop;
    /**
     * The kernel handed to the header in onInitialized has no methods in this stub, whereas the
     * library's RefreshKernel lets a header move the layout or change its state.
     */
    private final RefreshKernel mKernel = new RefreshKernel() {
    };

    private RefreshHeader mHeader;
    private OnRefreshListener mListener;
    private RefreshState mState = RefreshState.None;
    private boolean mNoMoreData;
    private int mHeaderHeight;
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        mHeaderHeight = 0;
        addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public void finishRefresh() {
        if (mState != RefreshState.Refreshing) {
            return;
        }
        int delay = mHeader == null ? 0 : mHeader.onFinish(this, true);
        slideTo(0, Math.max(delay, 0));
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        // Only a footer that loads more would show this; the stand-in has none.
        mNoMoreData = noMoreData;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeader != null) {
            int height = mHeader.getView().getMeasuredHeight();
            if (height != mHeaderHeight) {
                mHeaderHeight = height;
                mHeader.onInitialized(mKernel, height, maxDrag());
            }
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && !contentCanScrollUp()) {
                    // Counting from here keeps the header from jumping by the slop.
                    mDownY = ev.getY();
                    startDrag();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging) {
                    if (dy <= mTouchSlop || contentCanScrollUp()) {
                        return true;
                    }
                    mDownY = ev.getY();
                    startDrag();
                    dy = 0;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                int offset = (int) Math.min(Math.max(dy * DRAG_RATE, 0), maxDrag());
                setOffset(offset);
                setState(offset >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                mHeader.onPulling(percent(offset), offset, mHeaderHeight, maxDrag());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        return isEnabled() && mHeader != null && mHeaderHeight > 0 && content() != null
                && (mState == RefreshState.None || mState == RefreshState.PullDownToRefresh
                || mState == RefreshState.ReleaseToRefresh);
    }

    private void startDrag() {
        mDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            mHeader.onReleased(this, mHeaderHeight, maxDrag());
            setState(RefreshState.Refreshing);
            mHeader.onStartAnimator(this, mHeaderHeight, maxDrag());
            slideTo(mHeaderHeight, 0);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else {
            slideTo(0, 0);
        }
    }

    /**
     * Slides the header to offset after delay milliseconds; at 0 the pull is over and the state
     * goes back to None.
     */
    private void slideTo(final int offset, int delay) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setStartDelay(delay);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setOffset(value);
                if (mHeader != null && mState != RefreshState.Refreshing) {
                    mHeader.onReleasing(percent(value), value, mHeaderHeight, maxDrag());
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && offset == 0) {
                    setState(RefreshState.None);
                }
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        if (state == mState) {
            return;
        }
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        applyOffset();
    }

    /**
     * The header sits just above the top edge, where it is clipped, and moves down with the
     * content.
     */
    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader != null && child == mHeader.getView()) {
                child.setTranslationY(mOffset - child.getMeasuredHeight());
            } else {
                child.setTranslationY(mOffset);
            }
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null || child != mHeader.getView()) {
                return child;
            }
        }
        return null;
    }

    private boolean contentCanScrollUp() {
        View content = content();
        return content != null && content.canScrollVertically(-1);
    }

    private int maxDrag() {
        return (int) (mHeaderHeight * MAX_DRAG_RATE);
    }

    private float percent(int offset) {
        return mHeaderHeight == 0 ? 0 : (float) offset / mHeaderHeight;
    }
}
