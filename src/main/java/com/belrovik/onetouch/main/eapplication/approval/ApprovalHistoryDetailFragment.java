/*
 * Opens the approval-history detail screen for one application. newInstance writes the workflow
 * name, form type and application id straight into fields inherited from
 * _ApplicationHistoryDetailFragment. When the detail response arrives, onResponse rebuilds the tab
 * list for that workflow and only then hands the response to doAfterTabAdded.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryDetailFragment;

public class ApprovalHistoryDetailFragment extends _ApplicationHistoryDetailFragment {
	
	/**
	 * _wf_name must be non-null, because onResponse calls equalsIgnoreCase on it.
	 */
	public static Fragment newInstance(String wf_name, String formType, String appID) {
		ApprovalHistoryDetailFragment instance = new ApprovalHistoryDetailFragment();
		
		instance._wf_name   = wf_name;
		instance._form_type = formType;
		instance._appID     = appID;
		
		return instance;
	}
	
	@Override protected int    getSectionForUpdateUI() { return Constants.SECTION_MYAPPROVALS; }
	
	@Override
	public void onResponse(Object volleyResonse, String url) {
		GetApplicationHistoryDetailResponse response = (GetApplicationHistoryDetailResponse) volleyResonse;
		
		// Clearing first stops tabs from an earlier response from piling up when a response
		// arrives again.
		list_tab.clear();
		
		// Names match ignoring case, so "ELEAVE" picks the eLeave tabs. Every matched workflow
		// ends with ATTACHMENT then APPROVAL_HISTORY. An unmatched name leaves list_tab empty, and
		// doAfterTabAdded still runs.
		if (_wf_name.equalsIgnoreCase("eLeave")) {
			list_tab.add(TAB.LEAVE_DETAIL);
			list_tab.add(TAB.ATTACHMENT);
			list_tab.add(TAB.APPROVAL_HISTORY);
		
		} else if (_wf_name.equalsIgnoreCase("eTravelApp")){
			list_tab.add(TAB.GENERAL_INFO);
			list_tab.add(TAB.TRAVEL_DETAIL);
			list_tab.add(TAB.TRAVEL_DESTINATION);
			list_tab.add(TAB.TRAVEL_CASH_IN_ADVANCE);
			list_tab.add(TAB.ATTACHMENT);
			list_tab.add(TAB.APPROVAL_HISTORY);
		
		} else if (_wf_name.equalsIgnoreCase("GeneralClaim")){
			
			list_tab.add(TAB.GENERAL_INFO);
			list_tab.add(TAB.GENERAL_CLAIM_DETAIL);
			list_tab.add(TAB.ATTACHMENT);
			list_tab.add(TAB.APPROVAL_HISTORY);
			
		} else if (_wf_name.equalsIgnoreCase("eTravelClaim")){
			
			list_tab.add(TAB.GENERAL_INFO);
			list_tab.add(TAB.TRAVEL_CLAIM_DETAIL);
			list_tab.add(TAB.TRAVEL_CLAIM_CLAIM_DETAIL);
			list_tab.add(TAB.ATTACHMENT);
			list_tab.add(TAB.APPROVAL_HISTORY);
			
		} else if (_wf_name.equalsIgnoreCase("CAPEXIT")){
			
			list_tab.add(TAB.GENERAL_INFO);
			list_tab.add(TAB.CAPEXIT_DETAIL);
			list_tab.add(TAB.CONTROL_SUMMARY);
			list_tab.add(TAB.BUDGET_PREPARED_FOR);
			list_tab.add(TAB.ACQUISITION_DETAILS);
			list_tab.add(TAB.COST_BOOK_TO);
			list_tab.add(TAB.CHARGE_TO);
			list_tab.add(TAB.ATTACHMENT);
			list_tab.add(TAB.APPROVAL_HISTORY);
			
		}
		
		// Runs only once list_tab holds this workflow's final tabs in display order.
		doAfterTabAdded(response);
	}
}
