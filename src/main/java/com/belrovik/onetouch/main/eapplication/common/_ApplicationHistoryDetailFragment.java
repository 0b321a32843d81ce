/*
 * Shows the details of one submitted application as an expandable list of sections, one group per
 * TAB entry in list_tab. onCreateView binds the list, makes header taps do nothing, and sends the
 * detail request with the workflow name, form type and application id. When a response reaches
 * doAfterTabAdded, each section's backing list is refilled from it and most empty sections are
 * dropped from list_tab. A new HistoryDetailAdapter is then installed with every group expanded.
 * Nothing in this class adds to list_tab, so it must already hold the wanted sections in display
 * order when doAfterTabAdded runs.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.model.internal.AcquisitionItem;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDestination;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryDetailApprovalHistory;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback.OnCallBackListener;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper.Type;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryExpenseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because getSectionForUpdateUI has no body here. Implementing OnCallBackListener lets
 * this fragment itself be the listener handed to DefaultVolleyCallback in
 * getApplicationHistoryDetail.
 */
public abstract class _ApplicationHistoryDetailFragment extends _AbstractMainFragment implements OnCallBackListener {
		
	
	/**
	 * Set by findViewById and used by initView and updateListview, so an override of findViewById
	 * must still assign it before initView runs.
	 */
	protected FloatingGroupExpandableListView lv_detail;
	/**
	 * Null until doAfterTabAdded stores the latest response. The adapter reads it for the control
	 * summary header and the acquisition total row.
	 */
	private GetApplicationHistoryDetailResponse applicationHistoryDetailResponse;
	
	/**
	 * Section kinds. Display order comes only from the order of entries in list_tab; the
	 * declaration order here is not used by the code in this class.
	 */
	public enum TAB {
		TYPE,
		GENERAL_INFO,
		ATTACHMENT,
		APPROVAL_PATH,
		APPROVAL_HISTORY,
		LEAVE_DETAIL,
		GENERAL_CLAIM_DETAIL,
		TRAVEL_DETAIL,
		TRAVEL_DESTINATION,
		TRAVEL_CASH_IN_ADVANCE,
		TRAVEL_CLAIM_DETAIL,
		TRAVEL_CLAIM_CLAIM_DETAIL,
		CAPEXIT_DETAIL,
		CONTROL_SUMMARY,
		BUDGET_PREPARED_FOR,
		ACQUISITION_DETAILS,
		COST_BOOK_TO,
		CHARGE_TO,
		
	}
	/**
	 * Identifiers sent with the detail request. They must be set before onCreateView, since
	 * initData fires the request from there. _wf_name is also the value shown in the TYPE row.
	 */
	public String _wf_name, _form_type, _appID;
	/**
	 * Each list below backs the rows of one section. doAfterTabAdded clears and refills them, so a
	 * second response replaces rows rather than appending. list_travel_destination and
	 * list_travel_claim_destination both copy response.destination_list, but they are drawn with
	 * different fields.
	 */
	List<NameValuePair> list_info = new ArrayList<NameValuePair>();
	List<ApplicationAttachment> list_attachment = new ArrayList<ApplicationAttachment>();
	List<ApplicationHistoryApprover> list_approver = new ArrayList<ApplicationHistoryApprover>();
	List<ApplicationHistoryDetailApprovalHistory > list_approval_history = new ArrayList<ApplicationHistoryDetailApprovalHistory>();
	List<NameValuePair> list_leave_detail = new ArrayList<NameValuePair>();
	List<NameValuePair> list_travel_detail = new ArrayList<NameValuePair>();
	List<ApplicationHistoryDestination> list_travel_destination = new ArrayList<ApplicationHistoryDestination>();
	List<NameValuePair> list_travel_cash_in_advance = new ArrayList<NameValuePair>();
	List<NameValuePair> list_general_claim_detail = new ArrayList<NameValuePair>();
	List<NameValuePair> list_travel_claim_detail = new ArrayList<NameValuePair>();
	List<ApplicationHistoryDestination> list_travel_claim_destination = new ArrayList<ApplicationHistoryDestination>();
	List<NameValuePair> list_capexit_detail = new ArrayList<NameValuePair>();
	List<NameValuePair> list_capexit_control_summary = new ArrayList<NameValuePair>();
	List<NameValuePair> list_capexit_budget_prepared_for = new ArrayList<NameValuePair>();
	List<AcquisitionItem> list_capexit_acquisition_details = new ArrayList<AcquisitionItem>();
	List<NameValuePair> list_capexit_cost_book_to = new ArrayList<NameValuePair>();
	List<NameValuePair> list_capexit_charge_to = new ArrayList<NameValuePair>();
	/**
	 * Sections in display order: group position N in the list view is list_tab.get(N).
	 * doAfterTabAdded removes entries, so positions shift once it has run.
	 */
	protected List<TAB> list_tab = new ArrayList<TAB>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		ViewGroup main = (ViewGroup) inflater.inflate(R.layout.application_history_detail_fragment, null);
		// Order matters. initView uses lv_detail, which findViewById assigns, and initData starts
		// the request only after the list has its group-click handling in place.
		findViewById(main);
		initView();
		initData();
		return main;
	}
	
	/**
	 * Only looks up lv_detail in the inflated root. It is protected so a subclass can bind more
	 * views from the same root.
	 */
	protected void findViewById(ViewGroup main) {
		lv_detail = (FloatingGroupExpandableListView) main.findViewById(R.id.lv_detail);
	}
	
	protected void initView() {
		// Consuming every group click stops sections from collapsing when their headers are
		// tapped. Groups are opened in code by updateListview instead.
		lv_detail.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				//return default false to expand automatically
				//return true and expand manually for other condition
		        return true;
			}
		});
	}
	
	/**
	 * A new adapter is built on each call, so the view reflects the current list_tab and section
	 * lists.
	 */
	protected void updateListview() {
		lv_detail.setAdapter(new WrapperExpandableListAdapter(new HistoryDetailAdapter(getContext())));
		// Expansion is posted to the current thread's looper, so it runs after this method and its
		// caller return and the new adapter is in place. The loop bound is read when the message
		// runs, so it covers list_tab as it is at that moment.
		new Handler().post(new Runnable() {
			public void run() {
				for(int i=0;i< list_tab.size();i++){
					lv_detail.expandGroup(i);
				}
			}
		});
	}
	
	/**
	 * An override that does not call super replaces the detail request.
	 */
	protected void initData() {
		getApplicationHistoryDetail();
	}
	
	protected void getApplicationHistoryDetail(){
		// The cast requires the host activity to be a MainActivity; otherwise a ClassCastException
		// is thrown. The token comes from the base fragment.
		APIService.getApplicationHistoryDetail(
				this, new DefaultVolleyCallback((MainActivity) getActivity(), this), 
				getToken(), 
				_wf_name,
				_form_type,
				_appID);
	}
	
	protected abstract int getSectionForUpdateUI();
	
	/** create parent and child from applicationHistoryDetailResponse;
	 * tabs without data are removed from list_tab
	 * should be overrided but don`t forget to call super.doAfterTabAdded(response) 
	 * */
	public void doAfterTabAdded(GetApplicationHistoryDetailResponse response) {
		// Stored first so that the adapter created at the end can read it.
		applicationHistoryDetailResponse = response;
		// Walks list_tab from the end, so removing index i never shifts an entry not yet visited.
		// Example: for [TYPE, GENERAL_INFO, ATTACHMENT] with no attachments, index 2 is removed
		// and indexes 1 and 0 are still checked at their original places.
		for(int i= list_tab.size()-1;i>=0;i--){
			TAB tab = list_tab.get(i);
			// The TYPE row comes from _wf_name, not from the response, so this section is always
			// kept.
			if(tab == TAB.TYPE) {
				//if got tab type, won`t check if data empty
			}else if(tab == TAB.GENERAL_INFO) {
				{
					list_info.clear();
					// General info rows come from the filter helper rather than straight from the
					// response. An empty result drops the section.
					list_info.addAll(ApplicationHistoryDetailResponseFilter.filterGeneralInfo(getContext(), response));
					if(list_info.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.ATTACHMENT) {
				{
					list_attachment.clear();
					// ArrayList.addAll throws NullPointerException on a null argument, so
					// response.attachment_list and the other raw response lists copied below must
					// be non-null.
					list_attachment.addAll(response.attachment_list);
					if(list_attachment.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.APPROVAL_PATH) {
				{
					list_approver.clear();
					// Kept if any approver is present. The adapter draws the whole path as a
					// single row.
					list_approver.addAll(response.approval_path);
					if(list_approver.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.APPROVAL_HISTORY) {
				{
					list_approval_history.clear();
					list_approval_history.addAll(ApplicationHistoryDetailResponseFilter.filterApprovalHistory(getContext(), response));
					if(list_approval_history.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.LEAVE_DETAIL) {
				{
					list_leave_detail.clear();
					// Leave rows are taken as they come in response.item, with no filter step.
					list_leave_detail.addAll(response.item);
					if(list_leave_detail.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.GENERAL_CLAIM_DETAIL) {
				{
					list_general_claim_detail.clear();
					list_general_claim_detail.addAll(ApplicationHistoryDetailResponseFilter.filterGeneralClaimDetail(getContext(), response));
					if(list_general_claim_detail.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.TRAVEL_DETAIL) {
				{
					list_travel_detail.clear();
					list_travel_detail.addAll(ApplicationHistoryDetailResponseFilter.filterTravelDetail(getContext(), response));
					if(list_travel_detail.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.TRAVEL_DESTINATION) {
				{
					list_travel_destination.clear();
					// Copies the raw destination list; an empty list drops the section.
					list_travel_destination.addAll(response.destination_list);
					if(list_travel_destination.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.TRAVEL_CASH_IN_ADVANCE) {
				{
					list_travel_cash_in_advance.clear();
					list_travel_cash_in_advance.addAll(ApplicationHistoryDetailResponseFilter.filterTravelCashInAdvance(getContext(), response));
					if(list_travel_cash_in_advance.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.TRAVEL_CLAIM_DETAIL) {
				{
					list_travel_claim_detail.clear();
					list_travel_claim_detail.addAll(ApplicationHistoryDetailResponseFilter.filterTravelClaimDetail(getContext(), response));
					if(list_travel_claim_detail.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.TRAVEL_CLAIM_CLAIM_DETAIL) {
				{
					list_travel_claim_destination.clear();
					// Reuses the same destination_list as TRAVEL_DESTINATION, but the adapter
					// draws it with the claim fields and a tap target.
					list_travel_claim_destination.addAll(response.destination_list);
					if(list_travel_claim_destination.isEmpty()) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.CAPEXIT_DETAIL) {
				{
					list_capexit_detail.clear();
					// The capex detail, control summary, cost-book-to and charge-to sections are
					// never removed here. With an empty result they show only their header.
					list_capexit_detail.addAll(response.getCapexitDetail(getActivity()));
				}
			}else if(tab == TAB.CONTROL_SUMMARY) {
				{
					list_capexit_control_summary.clear();
					list_capexit_control_summary.addAll(response.getControlSummary(getActivity()));
				}
			}else if(tab == TAB.BUDGET_PREPARED_FOR) {
				{
					list_capexit_budget_prepared_for.clear();
					list_capexit_budget_prepared_for.addAll(response.getBudgetPreparedFor(getActivity()));
					// Whether to keep this section is decided from the raw list in the response,
					// not from the rows built by getBudgetPreparedFor. A null or empty list drops
					// it.
					if(response.budget_prepared_for_list == null 
							|| response.budget_prepared_for_list.size()<=0) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.ACQUISITION_DETAILS) {
				{
					list_capexit_acquisition_details.clear();
					list_capexit_acquisition_details.addAll(response.getAcquisitionDetails());
					// This section always reports one child row showing the total, so this check
					// on the raw item_list is what hides it when there are no items.
					if(response.item_list == null || response.item_list.size()<=0) {
						list_tab.remove(i);
					}
				}
			}else if(tab == TAB.COST_BOOK_TO) {
				{
					list_capexit_cost_book_to.clear();
					list_capexit_cost_book_to.addAll(response.getCostBookTo(getActivity()));
				}
			}else if(tab == TAB.CHARGE_TO) {
				{
					list_capexit_charge_to.clear();
					list_capexit_charge_to.addAll(response.getChargeTo(getActivity()));
				}
			}
		}
		// Runs once, after all removals, so the adapter sees the final list_tab.
		updateListview();
	}
	
	@Override
	protected boolean isDetailPage() {
		// Tells the base fragment that this screen is a detail page.
		return true;
	}
	
	/**
	 * Rows are built from the outer fragment's lists on every call. The adapter holds no data of
	 * its own beyond the inflater.
	 */
	class HistoryDetailAdapter extends BaseExpandableListAdapter {
		LayoutInflater layoutInflater;
		public HistoryDetailAdapter(Context context){
			layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getGroupCount() {
			return list_tab.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Attachments, approval path and acquisition details each render their whole list
			// inside one child row, so they report 1, as does the fixed TYPE row. The other
			// sections report one row per list entry.
			TAB tab = list_tab.get(groupPosition);
			if(tab==TAB.TYPE){
				return 1;
			}else if(tab == TAB.GENERAL_INFO) {
				return list_info.size();
			}else if(tab == TAB.ATTACHMENT) {
				return 1;
			}else if(tab == TAB.APPROVAL_PATH) {
				return 1;
			}else if(tab == TAB.APPROVAL_HISTORY) {
				return list_approval_history.size();
			}else if(tab == TAB.LEAVE_DETAIL) {
				return list_leave_detail.size();
			}else if(tab == TAB.GENERAL_CLAIM_DETAIL) {
				return list_general_claim_detail.size();
			}else if(tab == TAB.TRAVEL_DETAIL) {
				return list_travel_detail.size();
			}else if(tab == TAB.TRAVEL_DESTINATION) {
				return list_travel_destination.size();
			}else if(tab == TAB.TRAVEL_CASH_IN_ADVANCE) {
				return list_travel_cash_in_advance.size();
			}else if(tab == TAB.TRAVEL_CLAIM_DETAIL) {
				return list_travel_claim_detail.size();
			}else if(tab == TAB.TRAVEL_CLAIM_CLAIM_DETAIL) {
				return list_travel_claim_destination.size();
			}else if(tab == TAB.CAPEXIT_DETAIL) {
				return list_capexit_detail.size();
			}else if(tab == TAB.CONTROL_SUMMARY) {
				return list_capexit_control_summary.size();
			}else if(tab == TAB.BUDGET_PREPARED_FOR) {
				return list_capexit_budget_prepared_for.size();
			}else if(tab == TAB.ACQUISITION_DETAILS) {
				return 1;
			}else if(tab == TAB.COST_BOOK_TO) {
				return list_capexit_cost_book_to.size();
			}else if(tab == TAB.CHARGE_TO) {
				return list_capexit_charge_to.size();
			}
			// Reached only if list_tab holds null, since every TAB value is matched above.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// No item objects are exposed; views are built from list_tab and the section lists by
			// position. For the same reason all ids are 0 and hasStableIds is false.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A header is inflated on every call; convertView is not reused.
			convertView = layoutInflater.inflate(R.layout.general_header, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.header_text);
			TAB tab = list_tab.get(groupPosition);
			if(tab==TAB.TYPE){
				// TYPE gets an empty plain View, so that section has no visible header and only
				// its one row shows.
				return new View(getContext());
			}else if(tab == TAB.GENERAL_INFO) {
				tv.setText(getString(R.string.application_history_detail_tab_general_info));
			}else if(tab == TAB.ATTACHMENT) {
				tv.setText(getString(R.string.approvaldetails_attachment_label));
			}else if(tab == TAB.APPROVAL_PATH) {
				tv.setText(getString(R.string.application_history_detail_tab_approval_path));
			}else if(tab == TAB.APPROVAL_HISTORY) {
				tv.setText(getString(R.string.application_history_detail_tab_approval_history));
			}else if(tab == TAB.LEAVE_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_leave_claim_detail));
			}else if(tab == TAB.GENERAL_CLAIM_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_general_claim_detail));
			}else if(tab == TAB.TRAVEL_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_travel_claim_detail));
			}else if(tab == TAB.TRAVEL_DESTINATION) {
				tv.setText(getString(R.string.application_history_detail_tab_travel_destination));
			}else if(tab == TAB.TRAVEL_CASH_IN_ADVANCE) {
				tv.setText(getString(R.string.application_history_detail_tab_travel_cash_in_advance));
			}else if(tab == TAB.TRAVEL_CLAIM_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_travel_claim_detail));
			}else if(tab == TAB.TRAVEL_CLAIM_CLAIM_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_general_claim_detail));
			}else if(tab == TAB.CAPEXIT_DETAIL) {
				tv.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_detail));
			}else if(tab == TAB.CONTROL_SUMMARY) {
				// Header text is filled only once a response has been stored; before that the text
				// view is left as inflated. Both format arguments are fixed strings, not values
				// read from the response.
				if(applicationHistoryDetailResponse!=null){
					GetApplicationHistoryDetailResponse r = applicationHistoryDetailResponse;
					String s = String.format(getString(R.string.application_history_detail_tab_capexit_subtitle_workflow_lfgroup), "CAPEX", "LFL");
					tv.setText(s);
				}
			}else if(tab == TAB.BUDGET_PREPARED_FOR) {
				tv.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_budget_prepared_for));
			}else if(tab == TAB.ACQUISITION_DETAILS) {
				tv.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_acquisition_details));
			}else if(tab == TAB.COST_BOOK_TO) {
				tv.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_cost_book_to));
			}else if(tab == TAB.CHARGE_TO) {
				tv.setText(getString(R.string.application_history_detail_tab_capexit_subtitle_charge_to));
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final TAB tab = list_tab.get(groupPosition);
			// Each branch inflates a fresh row and assigns convertView, which the background step
			// at the end dereferences. Only ATTACHMENT returns early, so it gets no alternating
			// background.
			if(tab==TAB.TYPE){
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(getString(R.string.approval_history_detail_field_type));
				// The TYPE row pairs a fixed label with the workflow name set on the fragment.
				tv_value.setText(_wf_name);
				
				// A long press on the value opens the copy window. Keys are not given one.
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.GENERAL_INFO) {
				NameValuePair nvp = list_info.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.ATTACHMENT) {
				// The attachment section's single child is a whole attachment list view, built
				// anew on each call.
				AttachmentListview alv = new AttachmentListview(getContext());
				alv.setList(list_attachment);
				return alv;
			}else if(tab == TAB.APPROVAL_PATH) {
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				// Joins approver names in path order. For example, names A, B, C become "A X B X
				// C", where X is the right_arrow string with a space on each side. Only the key
				// view is filled; the value view stays as inflated.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < list_approver.size(); i++) {
					list.add(list_approver.get(i).approver_name);
				}
				tv_key.setText(TextUtils.join(" " + getString(R.string.right_arrow) + " ", list));
			}else if(tab == TAB.APPROVAL_HISTORY) {
				ApplicationHistoryDetailApprovalHistory histItem = list_approval_history.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_approval_history_item, null);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				TextView tv_role_action = (TextView) convertView.findViewById(R.id.tv_role_action);
				TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				TextView tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				tv_name.setText(histItem.staff_name);
				// The role is shown plain and the action in bold, by building HTML markup and
				// parsing it with Html.fromHtml.
				tv_role_action.setText(Html.fromHtml(histItem.approval_role + " - <b>" + histItem.action + "</b>"));
				tv_date.setText(histItem.action_date);
				// The remark goes through decodeUTF8String before emoji replacement, so
				// replacement works on the decoded text.
				tv_remark.setText(EmojiMapUtil.replaceCheatSheetEmojis(OneTouchHelper.decodeUTF8String(histItem.remark)));
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_role_action, Type.RIGHT);
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_date, Type.RIGHT);
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_remark, Type.RIGHT);
				
			}else if(tab == TAB.LEAVE_DETAIL) {
				NameValuePair nvp = list_leave_detail.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
				
			}else if(tab == TAB.GENERAL_CLAIM_DETAIL) {
				NameValuePair nvp = list_general_claim_detail.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
				
			}else if(tab == TAB.TRAVEL_DETAIL) {
				NameValuePair nvp = list_travel_detail.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
				
			}else if(tab == TAB.TRAVEL_DESTINATION) {
				ApplicationHistoryDestination destination = list_travel_destination.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_travel_destination_item, null);
				TextView tv_country_city = (TextView) convertView.findViewById(R.id.tv_country_city);
				TextView tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				TextView tv_expense = (TextView) convertView.findViewById(R.id.tv_expense);
				
				// When city_code equals "-1" (case ignored), the free-text city_name_other is
				// shown instead of city_name. city_code must be non-null, or the equalsIgnoreCase
				// call on it throws.
				if (destination.city_code.equalsIgnoreCase("-1"))
					tv_country_city.setText(destination.country_name + " - " + destination.city_name_other);
				else
					tv_country_city.setText(destination.country_name + " - " + destination.city_name);
				// Both ends are formatted by the filter helper with the same dd/MM/yyyy pattern
				// and joined with a dash.
				tv_duration.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", destination.start_date)
						+ " - "
						+ ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", destination.end_date) );
				tv_expense.setText(destination.estimated_expense);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_duration, Type.RIGHT);
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_expense, Type.RIGHT);
				
				
			}else if(tab == TAB.TRAVEL_CASH_IN_ADVANCE) {
				NameValuePair nvp = list_travel_cash_in_advance.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.TRAVEL_CLAIM_DETAIL) {
				NameValuePair nvp = list_travel_claim_detail.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.TRAVEL_CLAIM_CLAIM_DETAIL) {
				// Final because the row's click listener captures it to open the expense screen
				// for this destination.
				final ApplicationHistoryDestination destination= list_travel_claim_destination.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_travel_claim_destination_item, null);
				TextView tv_country_city = (TextView) convertView.findViewById(R.id.tv_country_city);
				TextView tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				TextView tv_expense = (TextView) convertView.findViewById(R.id.tv_expense);
				// Same rule as the travel destination row, but this data uses city_id and
				// city_other_name, and it shows total_amount_by_currency as the amount.
				if (destination.city_id.equalsIgnoreCase("-1"))
					tv_country_city.setText(destination.country_name + " - " + destination.city_other_name);
				else
					tv_country_city.setText(destination.country_name + " - " + destination.city_name);
				tv_duration.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", destination.start_date)
						+ " - "
						+ ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", destination.end_date) );
				tv_expense.setText(destination.total_amount_by_currency);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_duration, Type.RIGHT);
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_expense, Type.RIGHT);
				
				// The whole row opens TravelClaimHistoryExpenseFragment as a child fragment. The
				// listener sits on the row view itself, not on the list's child-click callback.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentHelper.startChildFragment(getActivity(), TravelClaimHistoryExpenseFragment.newInstance(destination));
					}
				});
				
			}else if(tab == TAB.CAPEXIT_DETAIL) {
				NameValuePair nvp = list_capexit_detail.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.CONTROL_SUMMARY) {
				NameValuePair nvp = list_capexit_control_summary.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.BUDGET_PREPARED_FOR) {
				NameValuePair nvp = list_capexit_budget_prepared_for.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.ACQUISITION_DETAILS) {
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_acquisition_details, null);
				TextView tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				// Relies on applicationHistoryDetailResponse being set. The adapter is only
				// created in updateListview, which doAfterTabAdded calls after storing that field.
				tv_total_amount.setText(applicationHistoryDetailResponse.getTotalAmount());
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_total_amount, Type.RIGHT);
				// Tapping the total opens the same expense fragment class, given the full
				// acquisition item list instead of one destination.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentHelper.startChildFragment(getActivity(), TravelClaimHistoryExpenseFragment.newInstance(list_capexit_acquisition_details));						
					}
				});
			}else if(tab == TAB.COST_BOOK_TO) {
				NameValuePair nvp = list_capexit_cost_book_to.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}else if(tab == TAB.CHARGE_TO) {
				NameValuePair nvp = list_capexit_charge_to.get(childPosition);
				convertView = layoutInflater.inflate(R.layout.application_history_detail_lv_key_value_item, null);
				TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				
				tv_key.setText(nvp.name);
				tv_value.setText(nvp.value);
				
				LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_value, Type.RIGHT);
				
			}
			// Alternate shading: children at an even overall position get light grey and odd ones
			// white; hasBG works out the position.
			convertView.setBackgroundColor(hasBG(groupPosition, childPosition)?getResources().getColor(R.color.light_grey):getResources().getColor(R.color.white));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// No child is selectable through the list. Rows that react to taps carry their own
			// click listeners instead.
			return false;
		}
		
		// alternate row colour by the child's overall position across all groups
		private boolean hasBG(int groupPosition, int childPosition){
			// n becomes the 1-based position of this child, counting all children of earlier
			// groups; headers are not counted. Example: TYPE has 1 row and GENERAL_INFO has 3.
			// Child 0 of group 1 gives n = 1 + 1 = 2, so it is grey; child 1 gives 3, so it is
			// white. Counts come from getChildrenCount, so the result does not depend on which
			// groups are expanded.
			int n = 0;
			boolean hasBgColor = false;
			for(int i=0;i<groupPosition;i++){
				n+=getChildrenCount(i);
			}
			n = n + (childPosition+1);
			if(n % 2 == 0){
				hasBgColor = true;
			}
			return hasBgColor;
		}
	}
	
}
