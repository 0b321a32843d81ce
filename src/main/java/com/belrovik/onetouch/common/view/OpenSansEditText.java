/*
 * An EditText that applies a regular or bold font from app assets, cached in static fields of this
 * class, and that keeps touch gestures for itself. setTypeface runs from each constructor;
 * onTouchEvent runs on every touch.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class OpenSansEditText extends EditText {

	public static Typeface tf;
	public static Typeface tf_bold;

	public OpenSansEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	public OpenSansEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface();
	}

	public OpenSansEditText(Context context) {
		super(context);
		setTypeface();
	}

	/**
	 * Bold is chosen only when the current style is exactly BOLD; italic and bold-italic fall back
	 * to the regular font. Exceptions are printed and the typeface is kept.
	 */
	protected void setTypeface() {
		try {
			if (OpenSansEditText.tf == null || OpenSansEditText.tf_bold == null) {
				tf_bold = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_bold.ttf");
				tf = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_regular.ttf");
			}
			if (this.getTypeface() != null
					&& this.getTypeface().getStyle() == Typeface.BOLD) {
				this.setTypeface(tf_bold);
			} else {
				this.setTypeface(tf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keep the parent from intercepting touches on this field
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent is asked on every event, after normal handling, so a scrolling container
		// cannot take over the gesture midway. The method returns true for each event, whatever
		// super returned.
		super.onTouchEvent(event);
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}
}
