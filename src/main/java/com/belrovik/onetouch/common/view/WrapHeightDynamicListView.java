/*
 * Measures the list to the full height of its rows, not the height its parent offers, and fixes
 * that height in its layout params.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class WrapHeightDynamicListView extends DynamicListView{

	public WrapHeightDynamicListView(Context context) {
		super(context);
	}
	
	public WrapHeightDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WrapHeightDynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// measure with the largest possible height so every row is laid out
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// MEASURED_SIZE_MASK is the largest size a measure spec holds, so AT_MOST puts no
		// practical limit on the height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
	    ViewGroup.LayoutParams params = getLayoutParams();
	    // Later layout passes then use this height.
	    params.height = getMeasuredHeight();
	}

}
