// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served here): a row whose
// last child (the surface) can be dragged sideways to pull out the view beside it. The views to
// pull out are given with addDrag, or else are the other children: at the left edge if their
// layout_gravity says left or start, else at the right edge. Letting go past half a view's width
// (or flinging) opens it fully, else the row closes. A tap that starts no drag clicks the row:
// the nearest view, from this one up, with a click listener, or else the list item holding it.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    /**
     * Only horizontal edges exist here; the library's DragEdge also has Top and Bottom for
     * vertical swipes.
     */
    public enum DragEdge {
        Left, Right
    }

    /**
     * PullOut: the pulled-out view moves in beside the surface.
     */
    public enum ShowMode {
        /**
         * Only PullOut exists in this stub; the library also offers LayDown, where the revealed
         * view stays put under the surface.
         */
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * leftOffset is the surface's distance from its closed place, negative to the left.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Close, Middle, Open
    }

    private static final int SETTLE_DURATION = 200;

    private final Map<DragEdge, View> mDragViews = new EnumMap<DragEdge, View>(DragEdge.class);
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final GestureDetector mGestureDetector;

    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mDragEdge = DragEdge.Right;
    private Status mStatus = Status.Close;
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private boolean mVertical;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mStatus != Status.Close) {
                    close();
                } else {
                    clickRow();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mStatus == Status.Close) {
                    longClickRow();
                }
            }
        });
    }

    /**
     * The mode is stored but never read, so layout and dragging always pull the view out beside
     * the surface, whatever is set.
     */
    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        mDragViews.put(edge, child);
        requestLayout();
    }

    /**
     * The edge whose view is open or being pulled out, or else the one last pulled out.
     */
    public DragEdge getDragEdge() {
        return mDragEdge;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void toggle() {
        if (mStatus == Status.Open) {
            close();
        } else {
            View view = dragViews().get(mDragEdge);
            if (view == null) {
                mDragEdge = mDragEdge == DragEdge.Left ? DragEdge.Right : DragEdge.Left;
                view = dragViews().get(mDragEdge);
            }
            if (view != null) {
                settleTo(mDragEdge == DragEdge.Left ? view.getMeasuredWidth() : -view.getMeasuredWidth());
            }
        }
    }

    /**
     * Slides the surface back; used by BaseSwipeAdapter.closeAllItems.
     */
    public void close() {
        settleTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = surface();
        if (surface == null) {
            return;
        }
        int l = getPaddingLeft() + mOffset;
        int t = getPaddingTop();
        surface.layout(l, t, l + surface.getMeasuredWidth(), t + surface.getMeasuredHeight());
        Map<DragEdge, View> dragViews = dragViews();
        View leftView = dragViews.get(DragEdge.Left);
        if (leftView != null) {
            leftView.layout(l - leftView.getMeasuredWidth(), t, l, t + leftView.getMeasuredHeight());
        }
        View rightView = dragViews.get(DragEdge.Right);
        if (rightView != null) {
            int r = l + surface.getMeasuredWidth();
            rightView.layout(r, t, r + rightView.getMeasuredWidth(), t + rightView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return checkDragStart(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        } else {
            trackVelocity(ev);
        }
        if (!mDragging) {
            mGestureDetector.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(ev);
                }
                if (mDragging) {
                    float x = ev.getX();
                    setOffset(clamp(mOffset + (int) (x - mLastX)));
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        mVertical = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        trackVelocity(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * A move wider than the touch slop, and wider than it is tall, starts a drag when there is
     * something to pull out or the row is open; a taller one leaves the gesture to the list.
     */
    private boolean checkDragStart(MotionEvent ev) {
        if (mDragging || mVertical) {
            return mDragging;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mVertical = true;
        } else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (mOffset != 0 || !dragViews().isEmpty())) {
            mDragging = true;
            mLastX = ev.getX();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Stops a pending long press.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mGestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void release() {
        float xvel = 0;
        float yvel = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xvel = mVelocityTracker.getXVelocity();
            yvel = mVelocityTracker.getYVelocity();
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        if (mOffset == 0) {
            updateStatus();
            return;
        }
        View view = dragViews().get(mOffset > 0 ? DragEdge.Left : DragEdge.Right);
        int full = view == null ? 0 : view.getMeasuredWidth();
        boolean open;
        if (Math.abs(xvel) > mMinFlingVelocity) {
            // A fling toward the open side opens, the other way closes.
            open = (xvel > 0) == (mOffset > 0);
        } else {
            open = Math.abs(mOffset) > full / 2;
        }
        settleTo(open ? (mOffset > 0 ? full : -full) : 0);
    }

    private void settleTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (target == mOffset) {
            updateStatus();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(SETTLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private int clamp(int offset) {
        Map<DragEdge, View> dragViews = dragViews();
        View leftView = dragViews.get(DragEdge.Left);
        View rightView = dragViews.get(DragEdge.Right);
        int max = leftView == null ? 0 : leftView.getMeasuredWidth();
        int min = rightView == null ? 0 : -rightView.getMeasuredWidth();
        return Math.max(min, Math.min(max, offset));
    }

    /**
     * Moves the surface and the views beside it, and tells the listeners how the row's state
     * changed.
     */
    private void setOffset(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        View surface = surface();
        if (surface != null) {
            surface.offsetLeftAndRight(delta);
        }
        for (View view : dragViews().values()) {
            view.offsetLeftAndRight(delta);
        }
        invalidate();
        if (offset != 0) {
            mDragEdge = offset > 0 ? DragEdge.Left : DragEdge.Right;
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            listener.onUpdate(this, offset, 0);
        }
        updateStatus();
    }

    /**
     * The row counts as open only once the finger has let go; while it is held the row is in the
     * middle unless it is back at its closed place.
     */
    private void updateStatus() {
        View open = dragViews().get(mDragEdge);
        Status status;
        if (mOffset == 0) {
            status = Status.Close;
        } else if (!mDragging && open != null && Math.abs(mOffset) >= open.getMeasuredWidth()) {
            status = Status.Open;
        } else {
            status = Status.Middle;
        }
        Status old = mStatus;
        mStatus = status;
        if (old == status) {
            return;
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            if (old == Status.Close) {
                listener.onStartOpen(this);
            } else if (old == Status.Open) {
                listener.onStartClose(this);
            }
            if (status == Status.Open) {
                listener.onOpen(this);
            } else if (status == Status.Close) {
                listener.onClose(this);
            }
        }
    }

    private View surface() {
        Map<DragEdge, View> dragViews = dragViews();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!dragViews.containsValue(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The views given with addDrag, or else every child but the last, placed by its gravity.
     */
    private Map<DragEdge, View> dragViews() {
        if (!mDragViews.isEmpty()) {
            return mDragViews;
        }
        Map<DragEdge, View> inferred = new EnumMap<DragEdge, View>(DragEdge.class);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            inferred.put(gravity != LayoutParams.UNSPECIFIED_GRAVITY && horizontal == Gravity.LEFT
                    ? DragEdge.Left : DragEdge.Right, child);
        }
        return inferred;
    }

    private void clickRow() {
        View view = this;
        while (view != null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            view = parent instanceof View ? (View) parent : null;
        }
    }

    private void longClickRow() {
        View view = this;
        while (view != null) {
            if (view.isLongClickable()) {
                view.performLongClick();
                return;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                int position = list.getPositionForView(view);
                if (listener != null && position != AdapterView.INVALID_POSITION
                        && listener.onItemLongClick(list, view, position, list.getItemIdAtPosition(position))) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                return;
            }
            view = parent instanceof View ? (View) parent : null;
        }
    }
}
