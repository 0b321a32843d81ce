/*
 * A TextView whose font is chosen by an integer style attribute: 0 regular, 1 bold, 2 light, 3
 * medium, each loaded from its own asset file. Unlike the OpenSans views, nothing is cached, so
 * every setType call creates a new Typeface from assets. Without attributes the regular font is
 * applied.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrovik.onetouchuat.R;

public class RobotoTextView extends TextView {

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(attrs);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(attrs);
	}

	public RobotoTextView(Context context) {
		super(context);
		setType(null);
	}

	protected void setType(AttributeSet attrs) {
		try {
			if (attrs != null) {
				TypedArray ta = getContext().obtainStyledAttributes(attrs,
						R.styleable.RobotoTextView);
				// A missing attribute yields the default 0 and so the regular font. A value
				// outside 0 to 3 matches no branch and keeps the typeface from the parent
				// constructor.
				int style = ta.getInt(0, 0);
				ta.recycle();
				if (style == 0) {
					setTypeRegular();
				} else if (style == 1) {
					setTypeBold();
				} else if (style == 2) {
					setTypeLight();
				} else if (style == 3) {
					setTypeMedium();
				}
			} else {
				setTypeRegular();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public, so callers can change the weight after inflation; each call reads the asset again.
	 */
	public void setTypeRegular() {
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/opensans_regular.ttf"));
	}

	public void setTypeBold() {
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/opensans_bold.ttf"));
	}

	public void setTypeLight() {
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/roboto_light.ttf"));
	}

	public void setTypeMedium() {
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/roboto_medium.ttf"));
	}
}
