/*
 * Shows the detail of one leave application and offers void and return-from-leave actions on it.
 * onCreateView binds the views, wires the submit layout's void and return callbacks, then requests
 * the detail. The response handler appends key/value rows to ll_pair and fills the attachment,
 * return-from-leave and approval-history sections. It also enables the actions from the response
 * flags. Void goes through a remarks dialog, a confirmation dialog and the void request; success
 * closes this fragment and notifies the list's listener. A successful return clears the rows and
 * reloads the detail, and a non-null static application_id starts a return once, right after a
 * load.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveHistoryDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitETravelVoidAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.RobotoTextView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationProcessHistoryLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryUserInfoLayout;
import com.belrovik.onetouch.main.eapplication.generalclaim.history.GeneralClaimHistoryApplyInfoLayout;
import com.belrovik.onetouch.main.eapplication.leave.revamp.ApplicationHistoryVoidDialog;
import com.belrovik.onetouch.main.eapplication.leave.revamp.LeaveSubmitLayout;

import java.util.List;

public class LeaveHistoryDetailFragment extends _AbstractMainFragment {
    LinearLayout ll_attachment,ll_attachment_add;
    LinearLayout ll_attachment_title,ll_return;
    LinearLayout ll_pair;
    TextView tv_attachment_no,tv_return;
    protected OnItemUpdatedListener onItemUpdatedListener;
    List<NameValuePair> items;
    ViewGroup root;
    StickyScrollView sv_main;
    TravelClaimHistoryUserInfoLayout layout_user_info;
    GeneralClaimHistoryApplyInfoLayout layout_apply_info;
    ApplicationProcessHistoryLayout layout_approval_history;
    ApplicationAttachmentLayout layout_attachment;
    LeaveSubmitLayout layout_leave_submit;
    LeaveHistoryReturnLayout layout_return_history;
    GetLeaveHistoryDetailResponse leaveHistoryDetailResponse;
    LinearLayout ll_approval_history;
    /**
     * Static and shared with the list fragment: when it is non-null, the list opens this detail
     * for it, and the runnable posted after the load clears it and opens the return screen, so it
     * acts once.
     */
    public static String application_id=null;
    /**
     * Assigns the fields straight onto the new instance; wf_name, form_type and appID feed the
     * detail request, and appID also feeds the void and return calls.
     */
    public static Fragment newInstance(String wf_name,String form_type,String appID,OnItemUpdatedListener onItemUpdatedListener){
        LeaveHistoryDetailFragment search =new LeaveHistoryDetailFragment();
        search.form_type = form_type;
        search.onItemUpdatedListener = onItemUpdatedListener;
        search.appID = appID;
        search.wf_name = wf_name;
        return search;
    }
    @Override
    protected int getSectionForUpdateUI() {
        return  Constants.SECTION_LEAVE_APPLICATION;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The order matters: views must be bound before initView uses layout_leave_submit, and the
        // request goes last because its handler writes into those views.
        root = (ViewGroup)inflater.inflate(R.layout.leave_history_fragment,null);
        findViewById(root);
        initView();
        getDetailAfterConstantInit();
        return root;
    }

    protected void findViewById(ViewGroup root) {
        layout_user_info = (TravelClaimHistoryUserInfoLayout)root.findViewById(R.id.layout_user_info);
        ll_pair = (LinearLayout)root.findViewById(R.id.ll_pair);
        ll_attachment = (LinearLayout)root.findViewById(R.id.ll_attachment_part);
        ll_attachment_title = (LinearLayout)root.findViewById(R.id.ll_attachment_part2);
        layout_apply_info = (GeneralClaimHistoryApplyInfoLayout)root.findViewById(R.id.layout_apply_info);
        sv_main = (StickyScrollView)root.findViewById(R.id.sv_main);
        tv_attachment_no = (TextView)root.findViewById(R.id.tv_attachment_no);
        ll_approval_history = (LinearLayout) root.findViewById(R.id.ll_approval_history);
        layout_approval_history = (ApplicationProcessHistoryLayout)root.findViewById(R.id.layout_approval_history);
        layout_attachment = (ApplicationAttachmentLayout)root.findViewById(R.id.layout_attachment);
        layout_leave_submit = (LeaveSubmitLayout)root.findViewById(R.id.layout_leave_submit);
        layout_return_history = (LeaveHistoryReturnLayout)root.findViewById(R.id.layout_return_history);
        ll_attachment_add = (LinearLayout)root.findViewById(R.id.ll_attachment_add);
        ll_return = (LinearLayout)root.findViewById(R.id.ll_return);
        tv_return = (TextView)root.findViewById(R.id.tv_return);



    }

    protected void initView() {
        // Routes the submit layout's two actions: OnVoid to the void dialogs and OnReturn to the
        // return-from-leave screen.
        layout_leave_submit.init(false, new LeaveSubmitLayout.OnUpdatedListener() {
            @Override
            public void OnVoid() {
                doVoid();
            }

            @Override
            public void OnReturn() {
             returnFromLeave();
            }
        });


    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }


    /**
     * The count shown is the list size, so three attachments show "3" with both sections visible,
     * and an empty list blanks the count and hides both sections.
     */
    private void updateAttachmentLayout(){
        if(layout_attachment.getList().isEmpty()){
            tv_attachment_no.setText("");
            ll_attachment.setVisibility(View.GONE);
            ll_attachment_title.setVisibility(View.GONE);

        }
        else{
            tv_attachment_no.setText(layout_attachment.getList().size()+"");
            ll_attachment.setVisibility(View.VISIBLE);
            ll_attachment_title.setVisibility(View.VISIBLE);


        }
        layout_attachment.notifyDataSetChanged();


    }

    /**
     * Voiding takes two steps: the void dialog collects remarks, then a Yes/No alert. Only Yes
     * sends the request, with the remarks captured as a final variable; No just dismisses.
     */
    private void doVoid(){

        ApplicationHistoryVoidDialog.show(getContext(),new ApplicationHistoryVoidDialog.OnSubmitListener(){
            @Override
            public void OnSubmit(final String remarks) {

                AlertDialog.Builder checkIfSubmittedDialog_builder = new AlertDialog.Builder(getContext())
                        .setMessage("Void Application?")
                        .setPositiveButton( getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                voidApplication(remarks);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog1 = checkIfSubmittedDialog_builder.create();
                dialog1.show();




            }
        });



    }

    /**
     * Also used to reload after a successful return, where the caller first empties ll_pair
     * because the handler only appends rows.
     */
    protected void getDetailAfterConstantInit() {

            getApplicationHistoryDetail();





    }

    String duration,form_type;

    private void getApplicationHistoryDetail(){
        APIService.getLeaveAppHistoryDetail(this,new DefaultVolleyCallback((MainActivity) getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response,String type) {
                GetLeaveHistoryDetailResponse response1 =(GetLeaveHistoryDetailResponse) response;
                handleGetGeneralClaimDraftDetailResponse(response1);
            }
        }),getToken(),wf_name,form_type,appID);
    }

   String appID;
    String wf_name;
    /**
     * Fills the fixed key/value pair in the root layout, not a row in ll_pair; the parameter
     * receives the "Apply Date" value.
     */
    private void setAppliedOn(String accNo){
        TextView tv_key = (TextView)root.findViewById(R.id.tv_key);
        RobotoTextView tv_value = (RobotoTextView)root.findViewById(R.id.tv_value);
        tv_key.setText(getString(R.string.leaveapplication_applied_on));

        tv_value.setText(accNo);
    }

    String leaveType;
    String leaveDate;
    /**
     * Stores the response, starts a separate staff-info request for the profile's staffId, then
     * builds one row for each item, comparing names without regard to case.
     */
    protected void handleGetGeneralClaimDraftDetailResponse(GetLeaveHistoryDetailResponse response){
        leaveHistoryDetailResponse = response;
        getStaffBaseInfo(getProfileResponse().userDetail.staffId);
        items = response.item;
        for(NameValuePair nameValuePair : items){
            // The row view is inflated before the check, so "From" and "To" items are dropped
            // after inflation and never shown.
            View item_view = LayoutInflater.from(getContext()).inflate(R.layout.leave_history_detail_lv_key_value_item,null);
            if(nameValuePair.name.equalsIgnoreCase("From")||nameValuePair.name.equalsIgnoreCase("To"))continue;
            TextView tv_key = (TextView) item_view.findViewById(R.id.tv_key);
            RobotoTextView roboto_tv_value = (RobotoTextView) item_view.findViewById(R.id.tv_value);
            LinearLayout ll_divider = (LinearLayout)item_view.findViewById(R.id.ll_divider);
            LinearLayout ll_top_divider = (LinearLayout)item_view.findViewById(R.id.ll_top_divider);

            String name = nameValuePair.name;
            String value = nameValuePair.value;
            // A null or empty value is shown as "- -", and that placeholder is also what gets
            // stored for Duration, Date or Leave Type.
            if(TextUtils.isEmpty(nameValuePair.value)){value="- -";}

            roboto_tv_value.setText(value);
            // Duration, Date and Leave Type are kept in fields because returnFromLeave passes them
            // to the return screen; the Date row is also relabelled with a string resource.
            if(name.equalsIgnoreCase("Duration")){
                duration = value;

            }else if(name.equalsIgnoreCase("Date")){
               leaveDate = value;
                name = getString(R.string.leaveapplication_leave_summary_date);

            }else if(name.equalsIgnoreCase("Leave Type")){
                leaveType = value;
            }
            else if(nameValuePair.name.equalsIgnoreCase("Apply Date")){
              // Apply Date goes to the header pair; its row is not added to the list further down.
              setAppliedOn(value);

            }else if(nameValuePair.name.equalsIgnoreCase("Status")){

                // Overrides the raw text set above with the mapped status in bold.
                roboto_tv_value.setText(ApplicationUtil.getStatus(value));
                roboto_tv_value.setTypeBold();
            }else if(nameValuePair.name.equalsIgnoreCase("Remarks")){
                // Decodes the text and then maps emoji codes, the reverse of the encoding
                // voidApplication applies before sending.
                String remarks = OneTouchHelper.decodeUTF8String(value);
                remarks = EmojiMapUtil.replaceCheatSheetEmojis(remarks);
                roboto_tv_value.setText(remarks);
                // The additional fields are added inside the Remarks branch, before the Remarks
                // row itself is added, so they show above it. Without a Remarks item they are not
                // shown at all.
                for(NameValuePair nameValuePair_additional : response.additional_fields){
                    View new_item_view = LayoutInflater.from(getContext()).inflate(R.layout.leave_history_detail_lv_key_value_item,null);
                    TextView tv_key_a = (TextView) new_item_view.findViewById(R.id.tv_key);
                    RobotoTextView roboto_tv_value_a = (RobotoTextView) new_item_view.findViewById(R.id.tv_value);
                    String name_a = nameValuePair_additional.name;
                    String value_a = nameValuePair_additional.value;
                    if(TextUtils.isEmpty(nameValuePair_additional.value)){value_a="- -";}

                    roboto_tv_value_a.setText(value_a);
                    tv_key_a.setText(name_a);
                    ll_pair.addView(new_item_view);
                }


            }
            tv_key.setText(name);

            // Skips the Apply Date row, which is already shown in the header pair.
            if(!nameValuePair.name.equalsIgnoreCase("Apply Date"))
            ll_pair.addView(item_view);

        }

        // Attachments are shown read-only and unsorted; updateAttachmentLayout then sets the count
        // and visibility from this list.
        layout_attachment.setAllowSort(false);
        layout_attachment.setIsReadOnly(true);
        layout_attachment.setList(response.attachment_list);
        updateAttachmentLayout();

        // Hidden by default; the return section appears only when first_day_back_at_work is
        // non-empty, and the remarks are decoded the same way as the detail remarks.
        tv_return.setVisibility(View.GONE);
        ll_return.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(response.return_from_leave.first_day_back_at_work)){
                ll_return.setVisibility(View.VISIBLE);
                tv_return.setVisibility(View.VISIBLE);
                layout_return_history.setFirstDay(response.return_from_leave.first_day_back_at_work);
                layout_return_history.setActualDay(response.return_from_leave.actual_last_day_of_absence);
                String remarks = OneTouchHelper.decodeUTF8String(response.return_from_leave.remarks);
                remarks = EmojiMapUtil.replaceCheatSheetEmojis(remarks);
                layout_return_history.setRemark(remarks);

                layout_return_history.setAttachment(response.return_from_leave.attachment_list);

        }else{
            tv_return.setVisibility(View.GONE);
            ll_return.setVisibility(View.GONE);
        }

        // Each action_date is cut at its first space and reformatted as "yyyy/MMM/dd". Any
        // exception is swallowed, so a date that fails keeps its original text.
        if(response.approval_history!=null&&(!response.approval_history.isEmpty())){
            for(ApprovalHistory approvalHistory : response.approval_history){
                try{

                    approvalHistory.action_date = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MMM/dd",approvalHistory.action_date.split(" ")[0]);
                }catch(Exception e){

                }
            }
            layout_approval_history.updateList(response.approval_history);
        }
        else{
            // A null or empty approval history hides the whole section instead of updating the
            // list.
            ll_approval_history.setVisibility(View.GONE);
        }

        // Return is enabled only when allow_return equals "Y"; void is enabled when allow_void
        // ends with "Y".
        layout_leave_submit.update(response.allow_return.equals("Y"),response.allow_void.endsWith("Y"));

        // Posted so it runs after the current work on the main thread: it scrolls back to the top,
        // then consumes application_id once by clearing it before opening the return screen.
        Handler handler = new Handler();
        handler.post(new Runnable(){
            public void run() {
                sv_main.setScrollY(0);
                if(application_id!=null){
                    application_id = null;
                    returnFromLeave();
                }
            }
        });






    }




    /**
     * Passes the leaveType, leaveDate and duration captured from the rows, which stay null if the
     * response had none. On success the rows are cleared and the detail is requested again.
     */
    private void returnFromLeave(){
        Fragment fragment = LeaveApplicationReturnFragment.newInstance(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object response) {
                ll_pair.removeAllViews();
                getDetailAfterConstantInit();
            }
        },appID,leaveType,leaveDate,duration);
        FragmentHelper.startChildFragment(getActivity(), fragment);



    }
    private void voidApplication(String remarks){
        // The remarks are sent encoded, as the history decodes them for display.
        remarks = OneTouchHelper.encodeStringToUTF8(remarks);
      APIService.voidApplication(this,new DefaultVolleyCallback((MainActivity) getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
          @Override
          public void onResponse(Object response, String type) {
              SubmitETravelVoidAppDataResponse submitETravelVoidAppDataResponse = (SubmitETravelVoidAppDataResponse) response;
              // "01" is the success code here: the fragment closes and the list listener
              // refreshes; any other code shows error_msg and keeps the page open.
              if(submitETravelVoidAppDataResponse.error_code.equals("01")){
                 FragmentHelper.closeTopFragment(getActivity());
                  onItemUpdatedListener.OnUpdated();
              }else{
                  alert(submitETravelVoidAppDataResponse.error_msg);
              }
          }
      }),getToken(),wf_name,appID,remarks);
    }
    /**
     * Fills the user-info header from the staff record, then makes it visible and sets the company
     * name.
     */
    private void getStaffBaseInfo(String userID){
        APIService.getStaffBaseInfo(getContext(),new DefaultVolleyCallback((MainActivity)getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response,String type) {
                Favourite response1 =(Favourite) response;

                layout_user_info.update(response1,true);


                layout_user_info.setVisibility(View.VISIBLE);
                layout_user_info.updateCompanyName(response1.companyName);
            }
        }),getToken(),userID);
    }

    /**
     * Implemented by the list fragment to reload its history after a successful void.
     */
    public interface OnItemUpdatedListener{
        void OnUpdated();
    }
}
