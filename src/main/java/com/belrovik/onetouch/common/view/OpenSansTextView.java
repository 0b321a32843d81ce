/*
 * A TextView, also the base of MTELChoiceSpinner, that replaces its typeface with a regular, bold
 * or italic font loaded from app assets, according to the style it was inflated with. The fonts
 * are cached in static fields of this class and reloaded only while one of them is null.
 * Subclasses share this cache through the inherited setTypeface.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansTextView extends TextView {

	public static Typeface tf;
	public static Typeface tf_bold;
	public static Typeface tf_iltalic;

	public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	public OpenSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface();
	}

	public OpenSansTextView(Context context) {
		super(context);
		setTypeface();
	}

	/**
	 * Reached from each constructor after super, including through MTELChoiceSpinner's
	 * constructors before their init. Example: a BOLD_ITALIC style matches neither branch and gets
	 * the regular font. Exceptions are printed and the typeface is kept.
	 */
	protected void setTypeface() {
		try {
			if (OpenSansTextView.tf == null || OpenSansTextView.tf_bold == null
					|| OpenSansTextView.tf_iltalic == null) {
				tf_bold = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_bold.ttf");
				tf = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_regular.ttf");
				tf_iltalic = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_italic.ttf");
			}
			if (this.getTypeface() != null
					&& this.getTypeface().getStyle() == Typeface.BOLD) {
				this.setTypeface(tf_bold);
			} else if (this.getTypeface() != null
					&& this.getTypeface().getStyle() == Typeface.ITALIC) {
				this.setTypeface(tf_iltalic);
			} else {
				this.setTypeface(tf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
