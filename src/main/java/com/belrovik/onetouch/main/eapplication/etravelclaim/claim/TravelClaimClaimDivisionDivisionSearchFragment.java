/*
 * A division search for travel claims: it fills the inherited fields of the shared workflow
 * division search fragment through newInstance and reports the travel-claim section.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common._ApplicationWorkflowDivisionSearchFragment;

public class TravelClaimClaimDivisionDivisionSearchFragment extends _ApplicationWorkflowDivisionSearchFragment {
    /**
     * Stores the workflow name, token, company and selection listener in the inherited fields of
     * the new fragment.
     */
    public static Fragment newInstance(String wf_name, String token, Company company, _ApplicationWorkflowDivisionSearchFragment.OnItemSelectedListener onItemSelectedListener) {
        TravelClaimClaimDivisionDivisionSearchFragment fragment = new TravelClaimClaimDivisionDivisionSearchFragment();
        fragment.wf_name = wf_name;
        fragment.token = token;
        fragment.company = company;
        fragment.onItemSelectedListener = onItemSelectedListener;
        return fragment;
    }

    /**
     * Returns the travel-claim section.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }
}
