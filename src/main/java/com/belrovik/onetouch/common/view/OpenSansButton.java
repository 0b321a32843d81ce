/*
 * A Button that swaps its typeface for a regular, bold or italic font from app assets, picked by
 * the style of the typeface it was inflated with. The three fonts live in static fields of this
 * class, shared by every instance of it. All three are reloaded whenever any one of them is null.
 */
package com.belrovik.onetouch.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class OpenSansButton extends Button {
	public static Typeface tf;
	public static Typeface tf_bold;
	public static Typeface tf_iltalic;

	public OpenSansButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	public OpenSansButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface();
	}

	public OpenSansButton(Context context) {
		super(context);
		setTypeface();
	}

	protected void setTypeface() {
		try {
			if (OpenSansButton.tf == null || OpenSansButton.tf_bold == null
					|| OpenSansButton.tf_iltalic == null) {
				tf_bold = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_bold.ttf");
				tf = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_regular.ttf");
				tf_iltalic = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/opensans_italic.ttf");
			}
			// Only an exact BOLD or ITALIC style matches. Example: BOLD_ITALIC (style 3) equals
			// neither, so it gets the regular font.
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
