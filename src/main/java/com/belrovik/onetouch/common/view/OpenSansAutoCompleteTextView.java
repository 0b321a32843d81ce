/*
 * An AutoCompleteTextView that replaces its typeface with a regular or bold font loaded from app
 * assets, choosing bold when the typeface set by attributes or style reports BOLD. Both fonts are
 * cached in static fields of this class, shared by all its instances and separate from the other
 * views' caches. The assets are loaded again only while either field is null.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class OpenSansAutoCompleteTextView extends AutoCompleteTextView {

	public static Typeface tf;
	public static Typeface tf_bold;

	public OpenSansAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	public OpenSansAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface();
	}

	public OpenSansAutoCompleteTextView(Context context) {
		super(context);
		setTypeface();
	}

	/**
	 * Runs after super in every constructor, so getTypeface already reflects XML attributes. Any
	 * exception, such as a missing asset, is printed and the typeface is left as it was.
	 */
	protected void setTypeface() {
		try {
			if (OpenSansAutoCompleteTextView.tf == null
					|| OpenSansAutoCompleteTextView.tf_bold == null) {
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

}
