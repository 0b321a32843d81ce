/*
 * Travel-application variant of the shared workflow division search screen: the factory fills in
 * the base class's workflow name, token, company and selection listener, and getSectionForUpdateUI
 * reports the travel application section.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common._ApplicationWorkflowDivisionSearchFragment;

public class TravelApplicationDivisionSearchFragment extends _ApplicationWorkflowDivisionSearchFragment{
    /**
     * The chosen division is reported through onCodeSelectedListener, stored as the base class's
     * onItemSelectedListener.
     */
    public static Fragment newInstance(String wf_name, String token, Company company, OnItemSelectedListener onCodeSelectedListener){
        TravelApplicationDivisionSearchFragment travelApplicationDivisionSearchFragment = new TravelApplicationDivisionSearchFragment();
        travelApplicationDivisionSearchFragment.wf_name = wf_name;
        travelApplicationDivisionSearchFragment.token = token;
        travelApplicationDivisionSearchFragment.company = company;
        travelApplicationDivisionSearchFragment.onItemSelectedListener = onCodeSelectedListener;
        return travelApplicationDivisionSearchFragment;
    }

    @Override
    protected int getSectionForUpdateUI(){
        return Constants.SECTION_TRAVEL_APPLICATION;
    }
}
