/*
 * Shows one submitted travel-claim application in detail. It reuses the claim-entry screen it
 * extends and, for each section, shows either the editable inherited layout or a read-only copy,
 * depending on whether the server allows revision. The overridden getClaimFormId fetches a form
 * id, then requests the history detail. That response handler fills every section and sets
 * allow_void and allow_revise. Voiding goes through a remarks dialog and a yes/no confirmation
 * before the API call, then closes this screen and notifies the listener given to newInstance.
 * Revising resubmits through the inherited submitEtravelClaim with "RV".
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalHistoryLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryVoidDialog;
import com.belrovik.onetouch.main.eapplication.common.ApplicationImportantDeclarationHistoryLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimFragment;

public class TravelClaimHistoryFragment extends TravelClaimClaimFragment{

    /**
     * Day/month/year pattern used to format the claim, schedule and trip dates from the detail
     * response.
     */
    public static final String date_format = "dd/MM/yyyy";

    /**
     * Sets the fields directly on the new instance. form_type and appID are later sent with the
     * detail request, appID also with the void and revise requests. The listener is called only
     * after a void succeeds.
     */
    public static Fragment newInstance(String form_type,String appID, OnItemUpdatedListener onItemUpdatedListener) {
        TravelClaimHistoryFragment fragment = new TravelClaimHistoryFragment();
        fragment.form_type = form_type;
        fragment.appID = appID;
        fragment.onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }
    String appID;
    String form_type;

    Button btnCopy;
    PopupWindow mPopupWindow;

    TravelClaimHistoryUserInfoLayout layout_user_info;
    TravelClaimHistoryCompanyReadLayout layout_company_read;
    TravelClaimHistoryApplyInfoLayout layout_apply_info;
    TravelClaimHistoryTotalExpenseReadLayout layout_total_expense_read;
    TravelClaimHistoryDateReadLayout layout_date_read;
    TravelClaimHistoryPurposeReadLayout layout_purpose_read;
    TravelClaimHistoryExRateReadLayout layout_ex_rate_read;

    LinearLayout ll_approval_history;
    ApplicationApprovalHistoryLayout layout_approval_history;

    LinearLayout ll_declaration;
    ApplicationImportantDeclarationHistoryLayout layout_important_declaration;

    TravelClaimHistorySubmitLayout layout_history_submit;

    /**
     * Views must be bound before initView wires them, and initView must run before initData starts
     * the requests whose handlers write into those views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.travel_claim_history_fragment, null);
        findViewById(rootView);
        initView();
        initData();

        return rootView;
    }

    LinearLayout ll_attachment_add;
    /**
     * Calls the superclass first so the inherited layouts, such as layout_division and
     * layout_cash_in_adv, are bound before setLongClickCallback attaches listeners to them.
     */
    protected void findViewById(ViewGroup root) {
        super.findViewById(root);
        layout_user_info = (TravelClaimHistoryUserInfoLayout) root.findViewById(R.id.layout_user_info);
        layout_company_read = (TravelClaimHistoryCompanyReadLayout) root.findViewById(R.id.layout_company_read);
        layout_apply_info = (TravelClaimHistoryApplyInfoLayout) root.findViewById(R.id.layout_apply_info);
        layout_total_expense_read = (TravelClaimHistoryTotalExpenseReadLayout) root.findViewById(R.id.layout_total_expense_read);
        layout_date_read = (TravelClaimHistoryDateReadLayout) root.findViewById(R.id.layout_date_read);
        layout_purpose_read = (TravelClaimHistoryPurposeReadLayout) root.findViewById(R.id.layout_purpose_read);
        layout_ex_rate_read = (TravelClaimHistoryExRateReadLayout) root.findViewById(R.id.layout_ex_rate_read);

        ll_approval_history = (LinearLayout) root.findViewById(R.id.ll_approval_history);
        layout_approval_history = (ApplicationApprovalHistoryLayout) root.findViewById(R.id.layout_approval_history);

        ll_declaration = (LinearLayout) root.findViewById(R.id.ll_declaration);
        layout_important_declaration = (ApplicationImportantDeclarationHistoryLayout) root.findViewById(R.id.layout_important_declaration);

        layout_history_submit = (TravelClaimHistorySubmitLayout) root.findViewById(R.id.layout_history_submit);

        ll_attachment_add = (LinearLayout) root.findViewById(R.id.ll_attachment_add);

        setLongClickCallback();
    }

    /**
     * One shared listener goes to the read-only sections and two inherited layouts. A long press
     * opens a copy window anchored on the left of the pressed view. Returning true consumes the
     * press so no normal click follows.
     */
    public void setLongClickCallback() {
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(), view, LongClickCopyWindowHelper.Type.LEFT);
                return true;
            }
        };
            layout_user_info.setLongClickCallback(longClickListener);
            layout_company_read.setLongClickCallback(longClickListener);
            layout_apply_info.setLongClickCallback(longClickListener);
            layout_total_expense_read.setLongClickCallback(longClickListener);
            layout_date_read.setLongClickCallback(longClickListener);
            layout_purpose_read.setLongClickCallback(longClickListener);
            layout_ex_rate_read.setLongClickCallback(longClickListener);
            layout_important_declaration.setLongClickCallback(longClickListener);
            layout_division.setLongClickCallback(longClickListener);
            layout_cash_in_adv.setLongClickCallback(longClickListener);
    }

    /**
     * Both flags start false and are set true only when the detail response holds "Y" in any
     * letter case. Nothing here sets them back to false.
     */
    boolean allow_void;
    boolean allow_revise;
    @Override
    protected void initView() {
        super.initView();
        // The void button opens the two-step void dialogs. The submit button resubmits this
        // application id with the "RV" action.
        layout_history_submit.init(new TravelClaimHistorySubmitLayout.OnUpdatedListener() {
            @Override
            public void OnVoid() {
                doVoid();
            }

            @Override
            public void OnSubmit() {
                String claim_id = travelClaim.claim_id;
                submitEtravelClaim("RV", appID, "0", false);
            }
        });

    }

    /**
     * An empty approval list gets no top margin; otherwise a 1dp gap separates it from the view
     * above.
     */
    private void updateApprovalLayout() {
        if (layout_approval.getList().size() == 0) {
            ((LinearLayout.LayoutParams) layout_approval.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else {
            ((LinearLayout.LayoutParams) layout_approval.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
        }
    }

    /**
     * getTotalString sums list_destinations, and an empty result is shown as "0.00". In revise
     * mode the editable total is shown and the read-only copy hidden. Otherwise the editable total
     * is shrunk to zero width and height instead of being hidden.
     */
    @Override
    protected void updateTotalExpense() {
        String total = TravelClaimDestination.getTotalString(list_destinations, -1);
        if (total.isEmpty()) {
            total = "0.00";
        }
        if (allow_revise) {
            layout_total_expense_read.setVisibility(View.GONE);
            layout_total_expense.update(total);
        } else {
            layout_total_expense.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            layout_total_expense_read.update(total);
        }
    }

    /**
     * Two dialogs in turn: the first collects void remarks, the second asks for confirmation. Only
     * the yes button sends voidApplication with those remarks; no just closes the dialog.
     */
    private void doVoid() {
        ApplicationHistoryVoidDialog.show(getContext(), new ApplicationHistoryVoidDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(final String remarks) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.application_history_void_confirm))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                voidApplication(remarks);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * FORM_ID is stored before the detail request starts, so the detail is requested only after
     * the form id arrives, under the "eTravelClaim" workflow name.
     */
    @Override
    protected void getClaimFormId() {
        APIService.getClaimFormId(
                this,
                new DefaultVolleyCallback<String>(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener<String>() {
                    @Override
                    public void onResponse(String response, String message) {
                        FORM_ID = response;
                        getApplicationHistoryDetail();
                    }
                }),
                getToken(),
                "eTravelClaim"
        );
    }

    /**
     * Loads the application named by form_type and appID. It builds a new TravelClaim holding only
     * the id, reference and claim numbers, and converts the draft destinations before handing the
     * whole response to the handler.
     */
    private void getApplicationHistoryDetail() {
        APIService.getTravelClaimHistoryDetail(
                this,
                new DefaultVolleyCallback<GetTravelClaimDraftDetailResponse>(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener<GetTravelClaimDraftDetailResponse>() {
                    @Override
                    public void onResponse(GetTravelClaimDraftDetailResponse response, String message) {
                        travelClaim = new TravelClaim();
                        travelClaim.tvlApp_ID = response.tvlApp_ID;
                        travelClaim.ref_no = response.ref_no;
                        travelClaim.claim_no = response.claim_no;
                        TravelClaimClaimFragment.convertDraftDestination(response.destination_list, (MainActivity)getActivity(), response.tvlApp_ID);
                        handleGetTravelClaimDraftDetailResponse(response);
                    }
                }),
                getToken(),
                form_type,
                appID
        );
    }

    protected void updateListview() {

    }

    /**
     * With no attachments the count text is blank, and the add prompt shows only in revise mode.
     * With attachments the count is shown, and in revise mode the prompt hides once there are ten
     * or more: 9 attachments keep it, 10 hide it. Outside revise mode the prompt is left as the
     * handler set it.
     */
    protected void updateAttachmentLayout() {
        if (layout_attachment.getList().isEmpty()) {
            tv_attachment_no.setText("");
            if (allow_revise) {
                tv_attachment.setVisibility(View.VISIBLE);
            } else {
                tv_attachment.setVisibility(View.GONE);
            }
        } else {
            tv_attachment_no.setText(""+ layout_attachment.getList().size());
            if (allow_revise) {
                if (layout_attachment.getList().size() >= 10) {
                    tv_attachment.setVisibility(View.GONE);
                } else {
                    tv_attachment.setVisibility(View.VISIBLE);
                }
            }
        }
        layout_attachment.notifyDataSetChanged();
    }

    @Override
    protected void handleGetTravelClaimDraftDetailResponse(GetTravelClaimDraftDetailResponse response) {
        // The inherited handler runs first. Values read below, such as company, list_destinations,
        // list_division and list_important_declaration, belong to the inherited class.
        super.handleGetTravelClaimDraftDetailResponse(response);

        if (response.allow_void.equalsIgnoreCase("Y")) {
            allow_void = true;
        }

        if (response.allow_revise.equalsIgnoreCase("Y")) {
            allow_revise = true;
        }

        // The reference number is shown at once. Staff details arrive later from a separate
        // request, which also makes this layout visible.
        layout_user_info.update(response.ref_no);
        getStaffBaseInfo(response.applicant_staff_code);
        layout_user_info.updateCompanyName(response.applicant_div);

        // Same pattern as the other dual sections: revise mode keeps the editable company view and
        // hides the read-only one; otherwise the reverse.
        if (allow_revise) {
            layout_company_read.setVisibility(View.GONE);
            layout_company.updateCompany(company);
        } else {
            layout_company.setVisibility(View.GONE);
            layout_company_read.update(company.name);
        }

        String date = ApplicationHistoryDetailResponseFilter.formatDate(date_format, response.claim_date);
        layout_apply_info.update(date, response.claim_no);

        String schedule_start_date = ApplicationHistoryDetailResponseFilter.formatDate(date_format, response.schedule_start_date);
        String schedule_end_date = ApplicationHistoryDetailResponseFilter.formatDate(date_format, response.schedule_end_date);
        // Built as the duration, the days string resource, then both formatted dates in brackets,
        // for example "3 " plus that text plus " (start - end)". The trip line below uses the same
        // shape.
        String schedule_date_str = response.schedule_duration + " " + getString(R.string.days) + " (" + schedule_start_date + " - " + schedule_end_date + ")";

        String trip_start_date = ApplicationHistoryDetailResponseFilter.formatDate(date_format, response.trip_start_date);
        String trip_end_date = ApplicationHistoryDetailResponseFilter.formatDate(date_format, response.trip_end_date);
        String trip_date_str = response.trip_duration + " " + getString(R.string.days) + " (" + trip_start_date + " - " + trip_end_date + ")";
        layout_date_read.update(schedule_date_str, trip_date_str);

        if (allow_revise) {
            layout_purpose_read.setVisibility(View.GONE);
            layout_purpose.update(response.trip_purpose, response.purpose_detail);
        } else {
            layout_purpose.setVisibility(View.GONE);
            layout_purpose_read.update(response.trip_purpose, response.purpose_detail);
        }

        // Must run after allow_revise is set, because it picks the editable or read-only total
        // from that flag.
        updateTotalExpense();

        layout_destination.updateList(list_destinations);
        // Revise mode uses the PART destination mode and adds a 10dp bottom margin; otherwise the
        // mode is READ. In both cases the destination list itself is made read-only.
        if (allow_revise) {
            mode = TravelClaimClaimDestinationFragment.MODE.PART;
            ((LinearLayout.LayoutParams)layout_destination.getLayoutParams()).setMargins(0,0,0, DP.dpToPixel(10, getContext()));
        } else {
            mode = TravelClaimClaimDestinationFragment.MODE.READ;
        }
        layout_destination.setIsReadOnly(true);

        layout_division.update(list_division);
        layout_division.setIsReadOnly(true);

        if (allow_revise) {
            layout_ex_rate_read.setVisibility(View.GONE);
        } else {
            // Without revision, the attachment switch is hidden and the exchange-rate proof is
            // shown as read-only text.
            switch_attachment.setVisibility(View.GONE);
            layout_ex_rate_read.update(response.has_exrate_proof);
        }

        if (!allow_revise) {
            layout_remarks.setVisibility(View.GONE);
        }

        // Sorting is always off. Attachments are editable only in revise mode, and the add
        // controls are hidden otherwise. updateAttachmentLayout then sets the count and prompt
        // from this state.
        layout_attachment.setAllowSort(false);
        layout_attachment.setIsReadOnly(!allow_revise);
        if (!allow_revise) {
            tv_attachment.setVisibility(View.GONE);
            ll_attachment_add.setVisibility(View.GONE);
        }
        updateAttachmentLayout();

        // The approval path is converted by the inherited ApiApprovalConvert and is editable only
        // in revise mode.
        layout_approval.setIsReadOnly(!allow_revise);
        layout_approval.updateList(super.ApiApprovalConvert(response.approval_path, true));
        if (response.approval_history != null && !response.approval_history.isEmpty()) {
            for (ApprovalHistory item : response.approval_history){
                try {
                    // Keeps the part before the first space, presumably dropping a time, and
                    // reformats it as year/month-name/day. Any exception leaves that item's date
                    // unchanged.
                    item.action_date = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MMM/dd", item.action_date.split(" ")[0]);
                } catch (Exception e) {
                }
            }
            layout_approval_history.updateList(response.approval_history);
        } else {
            // A null or empty history hides the whole approval-history section.
            ll_approval_history.setVisibility(View.GONE);
        }

        // Shows the first declaration whose id matches the response and makes the section visible.
        // If none matches, the section keeps whatever visibility the layout gives it.
        for (ImportantDeclaration item : list_important_declaration) {
            if (item.id.equals(response.declaration_id)) {
                layout_important_declaration.update(item.content);
                ll_declaration.setVisibility(View.VISIBLE);
                break;
            }
        }

        layout_history_submit.update(allow_revise, allow_void);

        // Posted instead of run directly so the scroll reset happens after the current message,
        // once the view updates above have been applied.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sv_main.setScrollY(0);
            }
        });
    }

    /**
     * On success the top fragment is closed first, then the listener is told, which in the list
     * screen reloads the history list.
     */
    private void voidApplication(String remarks) {
        APIService.voidApplication(
                this,
                new DefaultVolleyCallback<Object>(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener<Object>() {
                    @Override
                    public void onResponse(Object response, String message) {
                        FragmentHelper.closeTopFragment(getActivity());
                        onItemUpdatedListener.OnUpdated();
                    }
                }),
                getToken(),
                "eTravelClaim",
                appID,
                remarks
        );
    }

    /**
     * The user-info layout becomes visible only after this staff lookup succeeds.
     */
    private void getStaffBaseInfo(String staff_code) {
        APIService.getStaffBaseInfo(
                getContext(),
                new DefaultVolleyCallback<Favourite>(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener<Favourite>() {
                    @Override
                    public void onResponse(Favourite response, String message) {
                        layout_user_info.update(response, false);

                        layout_user_info.setVisibility(View.VISIBLE);
                    }
                }),
                getToken(),
                staff_code
        );
    }
}
