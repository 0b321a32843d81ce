/*
 * A GridView that measures to the full height of all its rows instead of scrolling, so it can sit
 * inside a scrolling parent.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableGridView extends GridView {

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK is the largest size a measure spec can hold, so AT_MOST with it lets
        // the grid measure every row at its natural height.
        int heightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params makes the parent lay the grid out at
        // that full height.
        params.height = getMeasuredHeight();
    }
}
