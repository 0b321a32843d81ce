/*
 * Adapts the travel-claim division list for general claims. newInstance seeds the parent with a
 * copy of the divisions, the company, the charge mode and the total. goToDetail opens the
 * general-claim division editor for a row, and the editor's result comes back through
 * onItemUpdated with the same position.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionEditFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionFragment;

import java.util.List;

public class GeneralClaimClaimFragmentExpenseDivisionFragment extends TravelClaimClaimDivisionFragment {
	public static GeneralClaimClaimFragmentExpenseDivisionFragment newInstance(List<TravelClaimDivision> list, Company company, String charge_by, double total_amount, OnUpdatedListener onUpdatedListener) {
		GeneralClaimClaimFragmentExpenseDivisionFragment f = 
				new GeneralClaimClaimFragmentExpenseDivisionFragment();
		
		f.list.addAll(list);
		f.company = company;
		// A null charge mode falls back to percentage.
		f.string_charge_by = charge_by == null ? Constants.DIVISION_CHARGE_BY_PERCENT : charge_by;
		f.total_amount = total_amount;
		f.onUpdatedListener = onUpdatedListener;
		
		return f;		
	}
	
	@Override
	protected void goToDetail(final int position) {
		// A negative position means a new division, so the editor gets null. Otherwise it gets the
		// division at that position. "GeneralClaim" is passed as the workflow name.
		Fragment f = GeneralClaimClaimDivisionEditFragment.newInstance(position < 0 ? null : list.get(position), "GeneralClaim", company, isAmount, new TravelClaimClaimDivisionEditFragment.OnUpdatedListener() {
			@Override
			public void OnUpdated(TravelClaimDivision division) {
				onItemUpdated(division, position);
			}			
		});
		
		FragmentHelper.startChildFragment(this.getActivity(), f);
	}
	
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_GENERAL_CLAIM;
	}
}
