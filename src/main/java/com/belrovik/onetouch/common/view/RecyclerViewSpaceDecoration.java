/*
 * Adds a fixed gap before every item except adapter position 0, as a top offset for vertical lists
 * or a left offset for horizontal ones, so the space appears only between items.
 */
package com.belrovik.onetouch.common.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewSpaceDecoration extends RecyclerView.ItemDecoration {
    boolean isVertical;

    private final int spaceHeight;

    public RecyclerViewSpaceDecoration(int spaceHeight, boolean isVertical) {
        this.spaceHeight = spaceHeight;
        this.isVertical = isVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Position 0 gets no offset, and so does NO_POSITION (-1). Example: spaceHeight 16 gives
        // items 1, 2 and so on a 16-pixel top inset.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (isVertical) {
                outRect.top = spaceHeight;
            } else {
                outRect.left = spaceHeight;
            }
        }
    }
}
