/*
 * Builds a row of three tappable actions (void, no claim, resubmit) inside this LinearLayout and
 * sends each tap to one listener. The constructors only set up the base view. init must be called
 * afterwards: it inflates the child layout into this view, sets each action's visibility from its
 * flag, stores the listener and then wires the clicks. The no-claim flag works the other way round
 * from the other two: true hides that action.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelApplicationSubmitLayout extends LinearLayout {

	TextView tv_void;
	TextView tv_no_claim;
	TextView tv_resubmit;
	OnUpdatedListener onUpdatedListener;

	public TravelApplicationSubmitLayout(Context context) {
		super(context);
	}

	public TravelApplicationSubmitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TravelApplicationSubmitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The flags are boxed Booleans that get unboxed in the if tests, so each must be non-null or
	 * init throws a NullPointerException.
	 */
	public void init(String btnSubmitLabel, Boolean isVoidVisible, Boolean isNoClaimInVisible, Boolean isReSubmitVisible, OnUpdatedListener onupdatedlistener) {
		// Passing this as the root attaches the inflated children directly to this layout. Each
		// call to init therefore adds another copy, so it should run once per view.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.revamp_travel_application_submit_layout, this);

		tv_void = (TextView) v.findViewById(R.id.tv_void);
		tv_no_claim = (TextView) v.findViewById(R.id.tv_no_claim);
		tv_resubmit = (TextView) v.findViewById(R.id.tv_resubmit);

		if (isVoidVisible) {
			tv_void.setVisibility(VISIBLE);
		} else {
			tv_void.setVisibility(GONE);
		}

		// A true isNoClaimInVisible hides the action. For example, init(label, true, true, false,
		// l) shows only the void action.
		if (!isNoClaimInVisible) {
			tv_no_claim.setVisibility(VISIBLE);
		} else {
			tv_no_claim.setVisibility(GONE);
		}

		if (isReSubmitVisible) {
			tv_resubmit.setVisibility(VISIBLE);
		} else {
			tv_resubmit.setVisibility(GONE);
		}
		onUpdatedListener = onupdatedlistener;

		// Runs after the listener is stored because the click handlers read onUpdatedListener when
		// tapped. They do no null check, so a null listener throws on the first tap.
		initView();

	}

	protected void initView() {
		tv_void.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpdatedListener.OnVoid();
			}
		});

		tv_no_claim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpdatedListener.OnNoClaim();

			}
		});

		tv_resubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpdatedListener.OnReSubmit();

			}
		});

	}

	/**
	 * Has one callback per action, and each is called with no arguments on that action's tap.
	 */
	public interface OnUpdatedListener {
		public void OnVoid();

		public void OnNoClaim();

		public void OnReSubmit();
	}

}
