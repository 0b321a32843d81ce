/*
 * Reuses the travel-claim division editor for petty-cash claims and changes only where its two
 * lookup lists come from: each override sends the same kind of request to a petty-cash endpoint of
 * APIService and hands the reply to the inherited callback listener, so parsing and display stay
 * in the parent.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionEditFragment;

public class PettyCashClaimDivisionEditFragment extends TravelClaimClaimDivisionEditFragment {
    /**
     * Sets the inherited fields directly on the new instance; a null division is passed through as
     * is.
     */
    public static Fragment newInstance(TravelClaimDivision division, String wf_name, Company company, boolean isAmount, OnUpdatedListener onUpdatedListener) {
        Fragment fragment = new PettyCashClaimDivisionEditFragment();
        ((PettyCashClaimDivisionEditFragment)fragment).division = division;
        ((PettyCashClaimDivisionEditFragment)fragment).wf_name = wf_name;
        ((PettyCashClaimDivisionEditFragment)fragment).company = company;
        ((PettyCashClaimDivisionEditFragment)fragment).isAmount = isAmount;
        ((PettyCashClaimDivisionEditFragment)fragment).onUpdatedListener = onUpdatedListener;
        return fragment;
    }

    @Override
    protected void getETravelClaimChargeToLocation(){
        APIService.getPettyCashClaimChargeToLocation(this, new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimChargeToLocation), getToken());
    }

    @Override
    protected void getETravelClaimE1Customer(){
        // company must be non-null since its fields are read without a check; when division is
        // null, empty strings go in place of the division id and homebase code.
        APIService.getPettyCashClaimE1Customer(this, new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimE1Customer), getToken(), company.mapping_stream, stream, company.code, division != null ? division.getOu_code().division_id : "", division != null ? division.getHb_code().homebase_code : "");
    }

}
