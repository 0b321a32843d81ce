/*
 * Shows a single line of total-expense text. Every constructor inflates the layout into this view.
 * update replaces the shown text with whatever string the caller has already built.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class GeneralClaimClaimFragmentTotalExpenseLayout extends LinearLayout {
	TextView tv_total_expense;

	public GeneralClaimClaimFragmentTotalExpenseLayout(Context context) {
		super(context);
		init();
	}
	public GeneralClaimClaimFragmentTotalExpenseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GeneralClaimClaimFragmentTotalExpenseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		View view = android.view.LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_total_expense_layout, this);
		tv_total_expense = (TextView) view.findViewById(R.id.tv_total_expense);
	}
	
	/**
	 * No formatting happens here. The caller passes the final text, such as an amount already
	 * joined with its currency code.
	 */
	public void update(String text) {
		tv_total_expense.setText(text);
	}
}
