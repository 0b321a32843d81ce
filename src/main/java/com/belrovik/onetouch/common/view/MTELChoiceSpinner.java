/*
 * A text view that acts as a single-choice picker: tapping it opens an AlertDialog listing
 * contentList. Picking an entry puts that entry's text in the view, records its index and notifies
 * the selected listener. When the list is null or empty, a tap goes to the no-content listener
 * instead. Layout attributes in a custom namespace can set the placeholder text, which may be a
 * string resource reference, and a padding number. setContentList always resets the selection to
 * -1 and shows the placeholder, so it must run before setSelected is called with a nonnegative
 * index.
 */
package com.belrovik.onetouch.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class MTELChoiceSpinner extends OpenSansTextView implements View.OnClickListener
{
	public static final String MTEL_NAMESPACE = "http://www.mtelnet.com/";
	public static final String KEY_DEFAULT_TEXT_FORMAT = "defaultText";
	public static final String KEY_MTEL_PADDING_DP = "mtelPadding";
	
	/**
	 * Holds this view so the selection callback can pass it as the parent; set in init.
	 */
	MTELChoiceSpinner _self;
	/**
	 * Parsed from the padding attribute in init; stays 0 when the attribute is missing or is not a
	 * plain integer.
	 */
	public int defaultPaddingTopBottomDP = 0;
	private String defaultText = "";
	
	MTELSpinnerNoContentListener mMTELSpinnerNoContentListener = null;
	MTELSpinnerSelcetedListener mMTELSpinnerSelcetedListener = null;
	ArrayList<String> contentList = null;
	/**
	 * -1 means nothing is chosen and the placeholder is shown. The value is also passed to the
	 * dialog as the checked row, and -1 checks no row.
	 */
	int currentSelectedIndex = -1;
	AttributeSet mAttrs;

	public MTELChoiceSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Stored before init() because init reads the attributes from this field; the one-argument
		// constructor leaves it null, so init skips attribute parsing there.
		mAttrs = attrs;
		init();
	}

	public MTELChoiceSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = attrs;
		init();
	}

	public MTELChoiceSpinner(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		_self = this;
		
		Resources resource = getContext().getResources();

		if(mAttrs != null)
		{
			String text = mAttrs.getAttributeValue(MTEL_NAMESPACE, KEY_DEFAULT_TEXT_FORMAT);

			if(text != null)
			{
				// Resolve an "@string/..." reference to its string resource
				if(text.length() > 1 && text.charAt(0) == '@' && text.contains("@string/") == true)
				{
					// Example: "@string/title" becomes "<package name>:string/title", the fully
					// qualified form that getIdentifier accepts when type and package are passed
					// as null.
					text = getContext().getPackageName() + ":" + text.substring(1);
					int id = resource.getIdentifier(text, null, null);
					text = resource.getString(id);
				}
				
				defaultText = text;
			}
			
			String paddingStr = mAttrs.getAttributeValue(MTEL_NAMESPACE, KEY_MTEL_PADDING_DP);
			if(paddingStr != null)
			{
				try {
					// A value such as "8dp" throws NumberFormatException, which is printed and
					// leaves the field at 0.
					defaultPaddingTopBottomDP = Integer.valueOf(paddingStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		setGravity(Gravity.LEFT);
		// The view listens to its own clicks, so a caller that sets another click listener
		// replaces the dialog behaviour.
		setOnClickListener(this);
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine(true);
	}
	
	public void setMTELSpinnerNoContentListener(MTELSpinnerNoContentListener l)
	{
		mMTELSpinnerNoContentListener = l;
	}
	
	public void setMTELSpinnerSelectedListener(MTELSpinnerSelcetedListener l)
	{
		mMTELSpinnerSelcetedListener = l;
	}
	
	public void setDefaultText(String defaultText)
	{
		this.defaultText = defaultText;
	}
	
	public int getSelectedIndex()
	{
		return currentSelectedIndex;
	}
	
	/**
	 * A negative index clears the selection without notifying anyone. A nonnegative index notifies
	 * the selected listener even when it equals the current selection. Example: index 5 on a
	 * three-item list makes get throw; the exception is caught and printed, and text, index and
	 * listener stay untouched. The same happens when contentList is null.
	 */
	public void setSelected(int index)
	{
		if(index < 0)
		{
			setText(defaultText);
			currentSelectedIndex = -1;
		}
		else
		{
			try
			{
				setText(contentList.get(index));
				currentSelectedIndex = index;
				
				if(mMTELSpinnerSelcetedListener != null)
				{
					mMTELSpinnerSelcetedListener.selceted(_self, index);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<String> getContentList()
	{
		return contentList;
	}
	
	public void setContentList(ArrayList<String> contentList)
	{
		this.contentList = contentList;
		// Resetting keeps currentSelectedIndex from pointing into the previous list.
		setSelected(-1);
	}
	
	/**
	 * Copies the array into a new list; a null or empty array yields an empty list, so a later tap
	 * reaches the no-content listener.
	 */
	public void setContentList(String[] contentList)
	{
		ArrayList<String> arr = new ArrayList<String>();
		
		if(contentList != null && contentList.length > 0)
		{
			arr = new ArrayList<String>();
			for(String obj : contentList)
			{
				arr.add(obj);
			}
		}
		
		setContentList(arr);
	}
	
	public interface MTELSpinnerNoContentListener
	{
		public void handleNoContentEvent(MTELChoiceSpinner tParent);
	}
	
	public interface MTELSpinnerSelcetedListener
	{
		public void selceted(MTELChoiceSpinner tParent, int selectedIndex);
	}

	@Override
	public void onClick(View v)
	{
		if(contentList != null && contentList.size() > 0)
		{
			showDialogButtonClick();
		}
		else
		{
			if(mMTELSpinnerNoContentListener != null)
			{
				mMTELSpinnerNoContentListener.handleNoContentEvent(this);
			}
		}
	}
	
	public AlertDialog alert;
	/**
	 * Builds a new dialog on every tap and keeps it in alert so the item listener can dismiss it.
	 * Dismissal happens after setSelected(which) has run, so the text and the listener callback
	 * are already updated.
	 */
	private void showDialogButtonClick()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		 builder.setSingleChoiceItems(
			contentList.toArray(new String[0]),
			currentSelectedIndex,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setSelected(which);
					alert.dismiss();
				}
			}
		);
		alert = builder.create();
		alert.show();
	}
}
