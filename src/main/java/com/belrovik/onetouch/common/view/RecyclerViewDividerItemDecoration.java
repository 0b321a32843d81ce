/*
 * Draws a divider drawable after each visible child of a RecyclerView: below it for vertical
 * lists, to its right for horizontal ones. The drawable comes either from the theme's listDivider
 * attribute or from a given drawable resource. getItemOffsets is not overridden, so no space is
 * reserved for the divider; it is painted in onDraw into the area just past each child's margin.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDividerItemDecoration extends
        RecyclerView.ItemDecoration {

    /**
     * A one-attribute array, so index 0 of the resulting TypedArray is listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private boolean isVertical;

    public RecyclerViewDividerItemDecoration(Context context, boolean isVertical) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        this.isVertical = isVertical;
        // Recycled once the drawable has been read; the drawable itself stays usable after this.
        styledAttributes.recycle();
    }

    public RecyclerViewDividerItemDecoration(Context context, int resId, boolean
            isVertical) {
        mDivider = ContextCompat.getDrawable(context, resId);
        this.isVertical = isVertical;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Vertical dividers span the parent's width inside its horizontal padding; horizontal ones
        // span its height inside its vertical padding.
        if (isVertical) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // Example: a child with bottom 200, bottom margin 8 and a divider of intrinsic
                // height 2 gets bounds from 208 to 210. The loop covers every attached child, so
                // the last one gets a divider too.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // Example: right edge 300, right margin 4 and intrinsic width 1 give a divider
                // from x 304 to 305.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
