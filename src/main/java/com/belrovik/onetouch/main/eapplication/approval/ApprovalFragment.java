/*
 * Shows the user's pending approvals, lets them tick items by type and approve or reject them in
 * bulk, and opens single approvals in a detail page. getApprovalList fetches the items, groups
 * them by typeName into originalApprovalList and rebuilds the type spinner. showApprovalType
 * copies the chosen groups into approvalListToShow, the list given to the adapter, and
 * refreshSelected redraws it. The approve and reject buttons first check whether SSO login is
 * needed, then go through check_approval, submitApproval and ApprovalGroup_to_json. The static
 * runFirstApproval lets a pending request open its detail page when the list loads.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSubmitApprovalResponse;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnAdapterStatusChangedListener;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.ClassicsHeader;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 职员审批
 * */
public class ApprovalFragment extends _AbstractMainFragment {
    /**
     * Static, so it is shared by every instance and outlives any one fragment; initData consumes
     * it on each load or reload.
     */
    public static Approval runFirstApproval;

	ImageView selectAll;
	public TextView tv_history;
	ChoiceSpinner typeSpinner;
	FloatingGroupExpandableListView listView;
	LinearLayout approveLayout;
	public TextView approveTV;
	public TextView rejectTV;
	TextView seletedItemTV;
	LinearLayout typeLayout;

	String sso_url;
	String sso_redirect_url;

	/**
	 * The same list object is passed to the adapter in initView, so showApprovalType clears and
	 * refills it in place rather than replacing it. Its groups are the same objects as in
	 * originalApprovalList, so isSelected flags set here also show in the full list.
	 */
	List<ApprovalGroup> approvalListToShow = new ArrayList<>();
	List<ApprovalGroup> originalApprovalList = new ArrayList<>();
	WrapperExpandableListAdapter wrapperAdapter ;
	ApprovalAdapter approvalAdapter;
	RefreshLayout refreshLayout;

	/**
	 * The last spinner choice, kept across reloads so setTypeSpinner can reselect it when the same
	 * type still sits at that index.
	 */
	int selected_type_index = 0;
	String selected_type_name = "";

	protected boolean isFromEmail = false;
	/**
	 * Set by check_approval when any selected approval needs SSO, sent with the submit request,
	 * and reset to false in both submit callbacks.
	 */
	boolean require_sso = false;

	public static FragmentFactory getFragmentFactory(){
		return new FragmentFactory() {
			@Override
			public Fragment getFragment() {
				return newInstance();
			}
		};
	}

	public static Fragment newInstance() {
		ApprovalFragment fragment = new ApprovalFragment();
		Bundle bundle = new Bundle();

		fragment.setArguments(bundle);

		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: findViewById must bind the views before initView uses them. initView
		// must create the adapters before initData's load calls refreshSelected.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.approval_fragment, null);
		GALogger.logScreenName(getActivity(), "Approval");
		checkOfficeUpdate();
        findViewById(rootView);
		initView();
        initData();

		return rootView;
	}

    protected void findViewById(View rootView) {

		((TextView)rootView.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("approval"));
		refreshLayout = rootView.findViewById(R.id.refreshLayout);
		tv_history= rootView.findViewById(R.id.tv_history);
		typeSpinner = rootView.findViewById(R.id.approval_type_spinner);
		listView = rootView.findViewById(R.id.approval_listview);
		approveLayout = rootView.findViewById(R.id.approval_approve_layout);
		approveTV = rootView.findViewById(R.id.approval_approve);
		rejectTV = rootView.findViewById(R.id.approval_reject);
		seletedItemTV = rootView.findViewById(R.id.approval_selecteditem);
		selectAll = rootView.findViewById(R.id.approval_selectall);
        typeLayout = rootView.findViewById(R.id.approval_type_layout);
	}

	public void reload(){
		initData();
	}

	protected void initView() {


		refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getApprovalList();
			}
		});
		tv_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment approvalHistoryFragment= ApprovalHistoryFragment.newInstance();
				FragmentHelper.startChildFragment(getActivity(), approvalHistoryFragment);
			}
		});
		// Ticking an item toggles its selection. Clicking it opens the detail page with the
		// adapter's isDetail flag and no pending action.
		approvalAdapter = new ApprovalAdapter(getActivity(),approvalListToShow,this);
		approvalAdapter.onItemTickListener=new OnStatusChangedListener() {
			@Override
			public void OnSuccess(Object result) {
                toggleSelectedApproval((Approval) result);
			}
		};
		approvalAdapter.onItemClickListener = new OnAdapterStatusChangedListener() {
			@Override
			public void OnSuccess(Object result, boolean isDetail) {
                Approval approval  = ((Approval)result);
				goToDetail(approval.typeName, approval.approvalId,approval.auth_require,null,isDetail);
			}
		};
		wrapperAdapter = new WrapperExpandableListAdapter(approvalAdapter);
		listView.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.approval_list_footer, null));
		listView.setAdapter(wrapperAdapter);
		// Consuming every group click keeps groups from collapsing; refreshSelected re-expands all
		// groups after each data change.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) {
					return true;
                }
            });

		// When the first selected type needs SSO and no approval token is stored, the web login
		// page opens with true (approve) instead of submitting. Otherwise the selection is
		// submitted at once with "Y".
		approveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterApprovalGroup(approvalListToShow)){
					if(SPManager.getApprovalAccessToken(getActivity()).isEmpty()){
						FragmentHelper.startChildFragment(getActivity(), ApprovalWebFragment.newInstance(sso_url,sso_redirect_url,"ApprovalFragment",true));
					}else{
						check_approval("Y");
					}
				}else{
					check_approval("Y");
				}
			}
		});
		// Same as approve, but passes false to the login page and "N" to check_approval.
		rejectTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterApprovalGroup(approvalListToShow)){
					if(SPManager.getApprovalAccessToken(getActivity()).isEmpty()){
						FragmentHelper.startChildFragment(getActivity(), ApprovalWebFragment.newInstance(sso_url,sso_redirect_url,"ApprovalFragment",false));
					}else{
						check_approval("N");
					}
				}else{
					check_approval("N");
				}
			}
		});
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectAll.isSelected()) {
					clearAllApproval();
				} else {
					selectAllApproval();
				}
			}
		});
		refreshSelected();
	}
	/**
	 * Regroups the selected approvals by typeName in first-seen order, then checks only the first
	 * group. For example, selecting A (Leave, SSO N), B (Claim, SSO Y) and C (Leave, SSO Y) gives
	 * [Leave:[A,C], Claim:[B]]; C makes the result true, and sso_url comes from C. When several
	 * items need SSO, the URLs come from the last one. At least one approval must be selected; the
	 * approve bar is visible only when the selected count is nonzero.
	 */
	private Boolean filterApprovalGroup(List<ApprovalGroup> aprovals){
		Boolean need_sso=false;
		List<ApprovalGroup> groups= new ArrayList<>();
		for (ApprovalGroup group : aprovals) {
			for(Approval approval:group.approvalList){
				if(approval.isSelected){
					boolean existGroup=false;
					for(ApprovalGroup g:groups){
						if(g.typeName.equals(approval.typeName)){ //group exist already
							g.approvalList.add(approval);
							existGroup=true;
						}
					}
					if(!existGroup){
						ApprovalGroup g= new ApprovalGroup();
						g.typeName=approval.typeName;
						g.approvalList= new ArrayList<>();
						g.approvalList.add(approval);
						groups.add(g);
					}
				}
			}
		}
		// Only the first group's approvals can set the SSO URLs and need_sso.
		for (Approval approval:groups.get(0).approvalList) {
			if("Y".equalsIgnoreCase(approval.require_sso)){
				sso_url=approval.sso_url;
				sso_redirect_url=approval.sso_redirect_url;
				need_sso = true;
			}
		}
		return need_sso;
	}
	protected void initData() {

        // A pending request opens its detail page directly unless its action is "approval_list";
        // the detail page clears it once loaded, the list clears it here. The list loads in both
        // cases, so Back from the detail page finds it.
        if (runFirstApproval!=null && !"approval_list".equalsIgnoreCase(runFirstApproval.action)){
            goToDetail(runFirstApproval.typeName, runFirstApproval.approvalId,runFirstApproval.auth_require,runFirstApproval.action,false);
        } else {
            runFirstApproval=null;
        }
        getApprovalList();

	}

	private void selectAllApproval(){
		for (ApprovalGroup group : approvalListToShow) {
			for (Approval approval : group.approvalList) {
				// Approvals that do not allow list actions are skipped; later approvals in that group
				// are still selected if they allow it.
				if(approval.allow_action_in_list.equalsIgnoreCase("Y")){
				    approval.isSelected = true;
				}else{
				    continue;
				}
			}
		}
		refreshSelected();
	}
	/**
	 * Clears every visible item, whether or not it allows list actions.
	 */
	private void clearAllApproval(){
		for (ApprovalGroup group : approvalListToShow) {
			for (Approval approval : group.approvalList) {
				approval.isSelected = false;
			}
		}
		refreshSelected();
	}
	/**
	 * Recomputes the selection UI from the isSelected flags. The action bar shows only when at
	 * least one item is selected, and the label gets the selected and total counts, for example 2
	 * and 5.
	 */
	private void refreshSelected(){
		if(selectedSize(approvalListToShow,true)!=0){
			approveLayout.setVisibility(View.VISIBLE);
		}else{
			approveLayout.setVisibility(View.GONE);
		}
		seletedItemTV.setText(String.format(getString(R.string.approvaldetails_selecteditem),selectedSize(approvalListToShow,true),selectedSize(approvalListToShow,false)));
		wrapperAdapter.notifyDataSetChanged();
		approvalAdapter.notifyDataSetChanged();
		// Re-expands every group after the data change so no group is left collapsed.
		for (int i = 0; i < approvalAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		// The select-all icon is marked only when every item is selected, for example 3 of 3; 0 of
		// 0 also counts. If any item disallows list actions, the counts never match, so tapping
		// select-all again selects again instead of clearing.
		selectAll.setSelected(selectedSize(approvalListToShow,false)==selectedSize(approvalListToShow,true));
	}
	/**
	 * Items whose allow_action_in_list is not "Y" ignore ticks.
	 */
	private void toggleSelectedApproval(Approval approval) {
		if(approval.allow_action_in_list.equalsIgnoreCase("Y")){
			approval.isSelected = !approval.isSelected;
			refreshSelected();
		}
	}
	/**
	 * With s true, counts the selected approvals; with s false, counts all approvals in the
	 * groups.
	 */
	private int selectedSize(List<ApprovalGroup> list,boolean s){
		int size = 0;
		if(s){
			for (ApprovalGroup group : list) {
				for(Approval approval : group.approvalList){
					if(approval.isSelected){
						size++;
					}
				}
			}
		}else{
			for (ApprovalGroup group : list) {
				size+=group.approvalList.size();
			}
		}

		return size;
	}
	/**
	 * Position 0 is the "ALL" entry that setTypeSpinner puts first, so position n maps to group
	 * n-1. For example, with [ALL, Leave, Claim], position 2 shows only the Claim group.
	 */
	private void showApprovalType(int position){
		approvalListToShow.clear();
		if (position==0) {
			approvalListToShow.addAll(originalApprovalList);
		} else{
			approvalListToShow.add(originalApprovalList.get(position-1));
		}
		refreshSelected();
	}
	/**
	 * The entries are "ALL" followed by each group's typeName, in the order of
	 * originalApprovalList.
	 */
	private void setTypeSpinner(){
		List<String> contentList = new ArrayList<>();
		contentList.add("ALL");
		for (ApprovalGroup group : originalApprovalList) {
			contentList.add(group.typeName);
		}
		typeSpinner.setContentList(contentList);
		typeSpinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public void onChoiceSelected(int position, Object obj) {
				// Changing type clears the old selection before filtering, so hidden items are
				// never left selected and submitted.
				selected_type_index = position;
				selected_type_name = typeSpinner.getmContentList(position);
				clearAllApproval();
				showApprovalType(position);
			}

			@Override
			public String getNothingChosenString() {
				return getString(R.string.approval_type);
			}

			@Override
			public String getChosenString(Object obj) {
				return getString(R.string.approval_type)+" "+obj;
			}
		});
		// The stored choice is compared with getChoiceIndex(); if it is larger, the spinner falls
		// back to 0. Otherwise the stored index is kept only if it still names the same type. For
		// example, stored 2/"Claim" with [ALL, Leave, Claim] stays 2, but with [ALL, Claim, Leave]
		// it falls back to 0.
		if (selected_type_index > typeSpinner.getChoiceIndex()) typeSpinner.setChoice(0);
		else if(selected_type_name.equalsIgnoreCase(typeSpinner.getmContentList(selected_type_index)))
			typeSpinner.setChoice(selected_type_index);
		else typeSpinner.setChoice(0);
		// Tapping anywhere on the type row opens the spinner.
		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSpinner.performClick();
			}
		});
	}
	
	/**
	 * The detail page gets an empty third argument. Its success callback reloads this list, so
	 * approvals handled there drop out.
	 */
	private void goToDetail(String typeName,String approvalId,String authRequire,String action, boolean isDetail){
        Fragment fragment = ApprovalDetailsFragment.newInstance(typeName, approvalId,"", authRequire,new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                getApprovalList();
            }
        } , action,isDetail);

        FragmentHelper.startChildFragment(getActivity(), fragment);
	}
	//申请流程总览
	private void getApprovalList() {
		// Groups the response items by typeName, keeping the order in which each type first
		// appears. For example, [Leave#1, Claim#2, Leave#3] becomes [Leave:[1,3], Claim:[2]].
		APIService.getApprovalList(this, new APIService.VolleyCallback() {
			@Override
			public void onResponse(Object result, String message) {
				GetApprovalListResponse response = (GetApprovalListResponse) result ;

				// Cleared before regrouping so groups from an earlier load do not build up.
				originalApprovalList.clear();
				for (Approval approval : response.list) {
					boolean isExist = false;
					for (ApprovalGroup group : originalApprovalList) {
						if (group.typeName.equals(approval.typeName)) {
							isExist = true;
							group.approvalList.add(approval);
						}
					}
					if (!isExist) {
						ApprovalGroup group = new ApprovalGroup();
						group.typeName = approval.typeName;
						group.approvalList = new ArrayList<Approval>();
						group.approvalList.add(approval);
						originalApprovalList.add(group);
					}
				}
				// Assumes the host activity is MainActivity; the response count is passed to it.
				MainActivity activity = (MainActivity) getActivity();
				activity.setApprovalNum(response.count);
                setTypeSpinner();
				closeLoadingDialog();

				refreshLayout.finishRefresh();
				refreshLayout.setNoMoreData(false);
				// The empty-list alert comes after the spinner is rebuilt and refreshing has
				// stopped.
				if(response.list.isEmpty()){
					alert(getString(R.string.approval_listempty));
				}

			}

			@Override
			public void onError(String message, int errorCode) {
				closeLoadingDialog();
				refreshLayout.finishRefresh();
				refreshLayout.setNoMoreData(false);
				// Error code 103 goes to showLoginExpired; any other error shows its message in a
				// dialog.
				if(errorCode==103){
					showLoginExpired();
				}else {
					AlertDialog alertDialog = new AlertDialog.Builder(getContext())
							.setMessage(message)
							.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();

                    // originalApprovalList is not cleared on error, so the spinner is rebuilt from
                    // the last loaded groups.
                    setTypeSpinner();
				}
			}

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
		}, getToken());
	}
	/**
	 * Approves one group through the same SSO check as the approve button. When login is needed,
	 * the group is stored on MainActivity before the web page opens; on every other path that
	 * field is cleared. Only approvals in the group that are marked isSelected are sent.
	 */
	public void check_Yapproval(ApprovalGroup g) {
		List<ApprovalGroup> select_gs = new ArrayList<>();
		select_gs.add(g);
		if(filterApprovalGroup(select_gs)){
			if(SPManager.getApprovalAccessToken(getActivity()).isEmpty()){
				((MainActivity)getActivity()).approvalGroup=g;
				FragmentHelper.startChildFragment(getActivity(), ApprovalWebFragment.newInstance(sso_url,sso_redirect_url,"ApprovalFragment_Yapproval",true));
			}else{
				((MainActivity)getActivity()).approvalGroup=null;
				check_approval(select_gs,"Y",false);
			}
		}else{
			((MainActivity)getActivity()).approvalGroup=null;
			check_approval(select_gs,"Y",false);
		}
	}
    public void check_approval(String action) {
        check_approval(approvalListToShow,action,false);
    }
	/**
	 * Rebuilds the selected approvals as groups by typeName, the same way filterApprovalGroup
	 * does. Unlike that method, it sets require_sso if any selected item in any group needs SSO.
	 * The action string is passed as submitApproval's authCode, with no remark.
	 */
	public void check_approval(List<ApprovalGroup> approvalGroups,String action,boolean isDetail) {
        List<ApprovalGroup> select_gs = new ArrayList<>();
        for (ApprovalGroup group : approvalGroups) {
            for(Approval approval:group.approvalList){
                if(approval.isSelected){
                    boolean existGroup=false;
                    for(ApprovalGroup g:select_gs){
                        if(g.typeName.equals(approval.typeName)){ //group exist already
                            g.approvalList.add(approval);
                            existGroup=true;
                        }
                    }
                    if(!existGroup){
                        ApprovalGroup g= new ApprovalGroup();
                        g.typeName=approval.typeName;
                        g.approvalList= new ArrayList<>();
                        g.approvalList.add(approval);
                        select_gs.add(g);
                    }
                }
            }
        }
		//获取选中的列表，检查是否有需要SSO认证的
        for (ApprovalGroup group : select_gs) {
            for(Approval approval:group.approvalList){
                if("Y".equalsIgnoreCase(approval.require_sso))	require_sso = true;
            }
        }
        submitApproval(select_gs,action,null,isDetail);
	}

    /**
     * In detail mode, a non-empty message shows detailMessage, and the list reloads after OK only
     * if is_success. Otherwise message is shown and the list always reloads after OK. An empty
     * message reloads the list at once.
     */
    public void submitApproval(List<ApprovalGroup> approvalList, String authCode, String remark,final boolean isDetail) {
        APIService.submitWFApprovals(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String message) {
				// Reset here and in onError so a later submission recomputes it from its own
				// selection.
				require_sso = false;
                closeLoadingDialog();
				GetSubmitApprovalResponse response = (GetSubmitApprovalResponse) result;
                if(response.message.length()>0){
					if(isDetail)
                    	submitApprovalsAlert(response.detailMessage,response.is_success);
					else submitApprovalsAlert(response.message,true);
                }else {
                    getApprovalList();
                }
            }

            @Override
            public void onError(final String message, int errorCode) {
				require_sso = false;
                closeLoadingDialog();
                if(errorCode==103){
                    showLoginExpired();
                }else {
                    alert(message);
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        },getToken(),ApprovalGroup_to_json(approvalList),authCode,remark,isFromEmail,require_sso);
    }
    public void submitApprovalsAlert(String message,final boolean needRefresh) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(needRefresh) getApprovalList();
					}
				}).create();
		alertDialog.show();
	}
	/**
	 * Builds the JSON array by string concatenation, with each element prefixed by a comma. For
	 * example, approval 7 in group Leave gives
	 * {"application_id":"7","wf_name":"Leave","ws_call_name":…,"auth_code":…}. reject_reason_code
	 * and remark are added only when non-null; a null auth_code is written as the text null inside
	 * quotes.
	 */
	public String ApprovalGroup_to_json(List<ApprovalGroup> approvalGroups) {
        String json ="";
        for (ApprovalGroup group : approvalGroups) {
            for(Approval approval:group.approvalList){
                //add element
                String reject_code = "";
                if(approval.reject_reason_code!=null)	reject_code = ",\"reject_reason_code\":\""+approval.reject_reason_code+"\"";
                json = json + ","+"{\"application_id\":\""+approval.approvalId+"\",\"wf_name\":\""+group.typeName+"\",\"ws_call_name\":\""+approval.ws_call_name+"\""+reject_code+",\"auth_code\":\""+approval.auth_code+"\"";
                //add remark if exist, escaped as a JSON string
                if(approval.remark!=null)	json = json+",\"remark\":"+JSONObject.quote(approval.remark);
                //close element
                json = json + "}";
            }
        }

        // Strips the leading comma of the first element. With no approvals the result is "[]".
        if(json.isEmpty()==false) json = json.substring(1);
        json = "["+json+"]";

        return json;
    }

	/**
	 * Returns the section constant that the base fragment receives for UI updates.
	 */
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYAPPROVALS;
	}

	/**
	 * Reports this as the list page, not a detail page.
	 */
	@Override
	protected boolean isDetailPage() {
		return false;
	}
}
