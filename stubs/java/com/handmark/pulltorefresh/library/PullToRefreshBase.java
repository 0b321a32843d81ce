// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh, not served
// here): a vertical layout holding a header and a scrolling view. Pulling the view down while it
// is scrolled to its top opens the header, which holds a spinner; letting go once the header is
// fully open keeps it open and calls the OnRefreshListener, and onRefreshComplete() closes it.
package com.handmark.pulltorefresh.library;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The header in this stub holds only a spinner, and the library's own layout attributes are not
 * read, while the library's header also shows pull and release labels with an arrow; the library's
 * Mode can also let the list be pulled up from its bottom, where this stub only pulls down from
 * the top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The view moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final int HEADER_HEIGHT_DP = 56;
    private static final int SLIDE_DURATION = 250;

    private final T mRefreshableView;
    private final FrameLayout mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private ValueAnimator mAnimator;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        mHeader = new FrameLayout(context);
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminate(true);
        mHeader.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /**
     * Closes the header once the refresh the listener started is done.
     */
    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            slideTo(0);
        }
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
                checkDragStart(ev);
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
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(ev);
                }
                if (mDragging) {
                    setHeaderHeight((int) Math.max((ev.getY() - mDownY) * DRAG_RATE, 0));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mHeader.getLayoutParams().height >= mHeaderHeight) {
                        mRefreshing = true;
                        slideTo(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        slideTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        return isEnabled() && !mRefreshing;
    }

    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && !mRefreshableView.canScrollVertically(-1)) {
            // Counting from here keeps the header from jumping by the slop.
            mDownY = ev.getY();
            mDragging = true;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void slideTo(int height) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeader.getLayoutParams().height, height);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
            // A closed header is gone, so its spinner does not keep turning out of sight.
            mHeader.setVisibility(height == 0 ? GONE : VISIBLE);
        }
    }
}
