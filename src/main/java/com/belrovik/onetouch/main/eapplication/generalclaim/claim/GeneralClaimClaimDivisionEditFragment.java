/*
 * Reuses the travel-claim division editor for general claims and changes only the two network
 * lookups it makes. Charge-to locations and E1 customers are requested from the general-claim
 * endpoints. Their responses still go to the parent's callback listeners through
 * DefaultVolleyCallback. newInstance sets its values straight on the new fragment, so they exist
 * only on that instance.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionEditFragment;

public class GeneralClaimClaimDivisionEditFragment extends TravelClaimClaimDivisionEditFragment {
	/**
	 * The values are assigned to fields rather than placed in an arguments bundle, so the
	 * framework does not restore them when it recreates the fragment from its empty constructor.
	 */
	public static Fragment newInstance(TravelClaimDivision division, String wf_name, Company company, boolean isAmount, OnUpdatedListener onUpdatedListener) {
		Fragment f = new GeneralClaimClaimDivisionEditFragment();
		
		((GeneralClaimClaimDivisionEditFragment)f).wf_name = wf_name;
		((GeneralClaimClaimDivisionEditFragment)f).division = division;
		((GeneralClaimClaimDivisionEditFragment)f).company = company;
		((GeneralClaimClaimDivisionEditFragment)f).isAmount = isAmount;
		((GeneralClaimClaimDivisionEditFragment)f).onUpdatedListener = onUpdatedListener;
		
		return f;
	}

	@Override
	protected void getETravelClaimChargeToLocation() {
		APIService.getGeneralClaimChargeToLocation(this, 
				new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimChargeToLocation), 
				getToken());		
	}

	@Override
	protected void getETravelClaimE1Customer() {
		// With no division being edited (division is null), empty strings are sent for the
		// division id and the home base code, so the request can still be built.
		APIService.getGeneralClaimE1Customer(this, 
				new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimE1Customer), 
				getToken(),
				company.mapping_stream, 
				stream, 
				company.code, 
				division != null ? division.getOu_code().division_id : "", 
				division != null ? division.getHb_code().homebase_code : "");
	}


}
