/*
 * Shows the detail of one travel application from history, using the shared application-history
 * detail screen with a travel-specific set of tabs.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryDetailFragment;

public class TravelHistoryDetailFragment extends _ApplicationHistoryDetailFragment {

    /**
     * The three values are stored in inherited fields; no arguments Bundle is set.
     */
    public static Fragment newInstance(String wf_name, String form_type, String appID) {
        TravelHistoryDetailFragment _fragment = new TravelHistoryDetailFragment();
        _fragment._wf_name = wf_name;
        _fragment._form_type = form_type;
        _fragment._appID = appID;
        return _fragment;
    }

    @Override
    public void onResponse(Object response, String transaction_id) {
        GetApplicationHistoryDetailResponse detail = (GetApplicationHistoryDetailResponse) response;
        // The tab list is cleared first so that a repeated response does not add the tabs twice.
        // The six tabs are added in this order before doAfterTabAdded receives the response.
        list_tab.clear();
        list_tab.add(TAB.GENERAL_INFO);
        list_tab.add(TAB.TRAVEL_DETAIL);
        list_tab.add(TAB.TRAVEL_DESTINATION);
        list_tab.add(TAB.TRAVEL_CASH_IN_ADVANCE);
        list_tab.add(TAB.ATTACHMENT);
        list_tab.add(TAB.APPROVAL_HISTORY);
        doAfterTabAdded(detail);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

}
