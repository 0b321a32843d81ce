/*
 * Shows the applications the user has acted on as approver, filtered by a workflow type chosen in
 * a spinner. findViewById inserts the spinner row into the base layout. initView wires the spinner
 * so each selection reloads the list. initData asks the server for the filter choices that fill
 * the spinner. The selected choice's value is the workflow name. It goes to the base class through
 * getWfName and to the detail screen when a row is tapped.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common._ApplicationHistoryFragment;

import java.util.List;

public class ApprovalHistoryFragment extends _ApplicationHistoryFragment {

	@Override protected int    getSectionForUpdateUI() { return Constants.SECTION_MYAPPROVALS; }
	/**
	 * The same form type string is passed on to ApprovalHistoryDetailFragment in onItemClick.
	 */
	@Override protected String getFormType() { return "MyApprovalHist"; }
	@Override protected String getTitle()    { return getString(R.string.approval_history_title); }
	
	ChoiceSpinner spin_type;
	
	
	public static Fragment newInstance(){
		return new ApprovalHistoryFragment();
	}
	
	
	@Override
	protected String getWfName() {
		// getChoiceObject gives null while nothing is chosen, for example before the filter
		// request has answered. That null is then handed on as the workflow name.
		NameValuePair selectedType = (NameValuePair) spin_type.getChoiceObject();
		if (selectedType == null) {
			return null;
		}
		else {
			return selectedType.value;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GALogger.logScreenName(getActivity(), "ApprovalHistory");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void findViewById(ViewGroup rootView) {
		super.findViewById(rootView);
		
		// Index 1 puts the spinner row right after rootView's first child. Inflating with a null
		// parent means the row's own root layout attributes are ignored, so addView gives it
		// default params.
		View son = LayoutInflater.from(getContext()).inflate(R.layout.approval_history_spinner_layout, null);
		rootView.addView(son, 1);
		
		spin_type = (ChoiceSpinner) son.findViewById(R.id.spin_type);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		// Each NameValuePair is listed by its name, and the chosen text is the approval_type
		// string followed by that name.
		spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choice) {
				NameValuePair thiz = (NameValuePair) choice;
				return thiz.name;
			}

			@Override
			public String getChosenString(Object choice) {
				return getString(R.string.approval_type) + " " + ((NameValuePair) choice).name;
			}

			@Override
			public void onChoiceSelected(int index, Object choice) {
				// Every new selection refetches the history list for the newly chosen workflow.
				getApplicationHistoryList(true);
			}
			
		});
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		// The spinner stays empty until this request answers.
		getApplicationHistoryFilter();
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// position is used directly as a list_history index, which relies on the list view showing
		// list_history in order.
		ApplicationHistoryListItem data = list_history.get(position);
		
		NameValuePair filter = (NameValuePair) spin_type.getChoiceObject();
		
		// The workflow name comes from the current spinner choice, not from the tapped item, so
		// the detail screen builds its tabs for the filter in effect.
		Fragment frag = ApprovalHistoryDetailFragment.newInstance(filter.value, "MyApprovalHist", data.appID);
		FragmentHelper.startChildFragment(getActivity(), frag);
	}

	

	
/*************************************************************************************************************************************
 * 	internet requests
 ************************************************************************************************************************************/	
	protected void getApplicationHistoryFilter() {
		// The callback gets the parsed filters as an Object and casts them to List<NameValuePair>
		// for setContentList. getToken supplies the token for the call.
		APIService.GetApplicationHistoryFilter(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() 
		{
			@Override
			public void onResponse(Object response, String url) {
				@SuppressWarnings("unchecked")
				List<NameValuePair> list = (List<NameValuePair>) response;
				
				spin_type.setContentList(list);
			}
		}), getToken());
	}
	
}
