/*
 * Shows the history detail of one leave application using the shared history-detail base.
 * newInstance sets the base's workflow name, form type and application ID directly. Each response
 * resets the tab list to leave detail, attachments and approval history, in that order, before the
 * base builds the tabs from the response.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryDetailFragment;

public class LeaveHistoryDetailFragment extends _ApplicationHistoryDetailFragment{

    public static Fragment newInstance(String wf_name,String form_name, String appID)
    {
        LeaveHistoryDetailFragment f = new LeaveHistoryDetailFragment();
        f._wf_name = wf_name;
        f._form_type = form_name;
        f._appID = appID;
        return f;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }

    @Override
    public void onResponse(Object r, String log) {
        GetApplicationHistoryDetailResponse response = (GetApplicationHistoryDetailResponse)r;
        // The tabs are cleared first, so a repeat response does not add the same tabs again.
        list_tab.clear();

        list_tab.add(TAB.LEAVE_DETAIL);
        list_tab.add(TAB.ATTACHMENT);
        list_tab.add(TAB.APPROVAL_HISTORY);

        doAfterTabAdded(response);
    }


}
