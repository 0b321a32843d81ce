/*
 * A tappable row that shows the chosen company and lets the user pick another. Tapping anywhere on
 * the inflated view opens the company search fragment over the list given to init(List). Choosing
 * an entry notifies the listener, then stores and shows the company, then closes the search
 * fragment. init(List) must run before the first tap or the search opens on an empty list, and
 * getCompany returns null until setCompany has run.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimCompanySearchFragment;

import java.util.ArrayList;
import java.util.List;

public class GeneralClaimClaimFragmentCompanyLayout extends LinearLayout {
	Context context;
	TextView tv_company;
	
	/**
	 * The layout's own list of the companies offered in the search. init(List) clears it and
	 * copies entries in, so the caller's list is never held.
	 */
	List<Company> LIST_COMPANY = new ArrayList<Company>();

	private Company company; 
	
	OnUpdatedListener onUpdatedListener;
	
	public GeneralClaimClaimFragmentCompanyLayout(Context context) {
		super(context);
		init();
	}
	public GeneralClaimClaimFragmentCompanyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GeneralClaimClaimFragmentCompanyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	private void init() {
		context = this.getContext();
		View view = android.view.LayoutInflater.from(context).inflate(R.layout.travel_claim_claim_company_layout, this);
	
		tv_company = (TextView) view.findViewById(R.id.tv_company);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment f = TravelClaimClaimCompanySearchFragment.newInstance(LIST_COMPANY, new TravelClaimClaimCompanySearchFragment.OnItemSelectedListener() {

					@Override
					public void OnSelected(Company company) {
						// The listener fires before setCompany, so a listener that reads
						// getCompany at this point still gets the previous company.
						if (onUpdatedListener != null)
							onUpdatedListener.onUpdated();
						setCompany(company);
						
						// The context is cast to FragmentActivity here and in startChildFragment,
						// so this layout works only when hosted by one.
						FragmentHelper.closeTopFragment((FragmentActivity) context);						
					}
				});
				
				FragmentHelper.startChildFragment((FragmentActivity) context, f);
			}
		});
	}
	
	
	public void init(List<Company> LIST_COMPANY) {
		this.LIST_COMPANY.clear();
		this.LIST_COMPANY.addAll(LIST_COMPANY);
	}
	
	public void setCompany(Company company) {
		this.company = company;
		// The name is passed through decodeUTF8String before it is shown. A null company throws
		// here.
		tv_company.setText(OneTouchHelper.decodeUTF8String(company.name));
	}	
	
	public Company getCompany() {
		return company;
	}
	
	public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
		this.onUpdatedListener = onUpdatedListener;
	}
	
	public interface OnUpdatedListener {
		void onUpdated();
	}
}
