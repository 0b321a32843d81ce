/*
 * Detail page for a submitted petty cash claim. It extends the claim form fragment and reuses its
 * inherited expense, attachment, approval and remarks layouts. newInstance stores the form type,
 * application id and update listener. Through the getDetailAfterConstantInit hook it requests the
 * history detail, and the response is kept in the shared draftDetailResponse field. The handler
 * fills the user, company, date, expense, attachment, approval, declaration and action sections
 * from that response. The response's allow flags choose between a partly editable mode and a
 * read-only mode, and decide whether revise, void and transfer are offered. Void and transfer each
 * go through dialogs before any request is sent.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.E1_customer;
import com.belrovik.onetouch.common.model.internal.Expense;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.GeneralClaimExpenseAdditionFieldFromAPI;
import com.belrovik.onetouch.common.model.internal.GeneralClaimExpenseFromAPI;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.model.internal.TravelClaimDraftDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalHistoryLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationImportantDeclarationHistoryLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryCompanyReadLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryTotalExpenseReadLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryUserInfoLayout;
import com.belrovik.onetouch.main.eapplication.pettycash.ApplicationHistoryPettyCashVoidDialog;
import com.belrovik.onetouch.main.eapplication.pettycash.ApplicationHistoryTransferDialog;
import com.belrovik.onetouch.main.eapplication.pettycash.claim.PettyCashClaimFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PettyCashClaimHistoryFragment extends PettyCashClaimFragment {

    public static final String date_format = "dd/MM/yyyy";

    String form_type;
    String appID;

    LinearLayout ll_attachment_add;

    TravelClaimHistoryUserInfoLayout layout_user_info;
    TravelClaimHistoryCompanyReadLayout layout_company_read;
    PettyCashClaimHistoryApplyInfoLayout layout_apply_info;
    TravelClaimHistoryTotalExpenseReadLayout layout_total_expense_read;
    LinearLayout ll_approval_history;
    ApplicationApprovalHistoryLayout layout_approval_history;
    LinearLayout ll_declaration;
    ApplicationImportantDeclarationHistoryLayout layout_important_declaration;
    PettyCashClaimHistorySubmitLayout layout_history_submit;


    /**
     * These flags start false and only the response handler sets them, always to true. Reloading
     * on the same instance never clears them.
     */
    boolean allow_void = false;
    boolean allow_revise = false;

    public PettyCashClaimHistoryFragment() {
    }
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * The values are stored straight on the instance. onItemUpdatedListener is called after a
     * successful void.
     */
    public static Fragment newInstance(String form_type, String appID, OnItemUpdatedListener onItemUpdatedListener) {
        PettyCashClaimHistoryFragment fragment = new PettyCashClaimHistoryFragment();
        fragment.form_type = form_type;
        fragment.appID = appID;
        fragment.onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.petty_cash_claim_history_fragment, null);
        GALogger.logScreenName(getActivity(), "ExpenseDetail");
        findViewById(layout);
        initView();
        initData();
        return layout;
    }
    @Override
    protected void findViewById(ViewGroup layout){
        // The superclass binds the inherited views, such as layout_approval, layout_attachment and
        // tv_attachment, before the history-only views are found.
        super.findViewById(layout);
        layout_user_info = layout.findViewById(R.id.layout_user_info);
        layout_company_read = layout.findViewById(R.id.layout_company_read);
        layout_apply_info = layout.findViewById(R.id.layout_apply_info);
        layout_total_expense_read = layout.findViewById(R.id.layout_total_expense_read);
        ll_approval_history = layout.findViewById(R.id.ll_approval_history);
        layout_approval_history = layout.findViewById(R.id.layout_approval_history);
        ll_declaration = layout.findViewById(R.id.ll_declaration);
        layout_important_declaration = layout.findViewById(R.id.layout_important_declaration);
        layout_history_submit = layout.findViewById(R.id.layout_history_submit);
        ll_attachment_add = layout.findViewById(R.id.ll_attachment_add);

        // This must come after the lookups above, because it calls into five of the layouts just
        // found.
        setLongClickListener();
    }

    private void setLongClickListener() {
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // All five read-only sections share one listener, which opens a copy popup for the
                // pressed view, aligned to the left.
                LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(), v, LongClickCopyWindowHelper.Type.LEFT);
                return true;
            }
        };
        layout_user_info.setLongClickCallback(longClickListener);
        layout_company_read.setLongClickCallback(longClickListener);
        layout_apply_info.setLongClickCallback(longClickListener);
        layout_total_expense_read.setLongClickCallback(longClickListener);
        layout_important_declaration.setLongClickCallback(longClickListener);
    }

    @Override
    protected void initView() {
        super.initView();
        rl_top_bar.setVisibility(View.VISIBLE);
        layout_history_submit.init(new PettyCashClaimHistorySubmitLayout.OnUpdatedListener() {
            @Override
            public void OnVoid() {
                doVoid();
            }
            @Override
            public void OnSubmit() {
                // A revised submission sends the fixed codes "RV" and "0" together with this
                // application's id.
                submitGeneralClaimAppData("RV", appID, "0", false);
            }

            @Override
            public void OnTransfer() {
                doTransfer();
            }
        });
    }
    private void updateApprovalLayout() {
        // With no approvers the approval block has no top margin. Otherwise it gets a 1dp
        // separator, converted to pixels for this device.
        if (layout_approval.getList().size() == 0) {
            ((LinearLayout.LayoutParams)layout_approval.getLayoutParams()).setMargins(0,0,0,0);
        } else {
            ((LinearLayout.LayoutParams)layout_approval.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()),0,0);
        }
    }
    /**
     * With no attachments the count text is blank. In PART mode the add label stays visible while
     * there are fewer than 10, so at 9 it shows and at 10 it hides. In READ mode with attachments
     * present, its visibility is left as it was.
     */
    private void updateAttachmentLayout() {
        if (layout_attachment.getList().isEmpty()) {
            tv_attachment_no.setText("");
            if (mode == MODE.PART) {
                tv_attachment.setVisibility(View.VISIBLE);
            } else {
                tv_attachment.setVisibility(View.GONE);
            }
        } else {
            tv_attachment_no.setText(""+layout_attachment.getList().size());
            if (mode == MODE.PART) {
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
    protected void updateTotalExpense() {
        // The total is shown in the read-only total section.
        layout_total_expense_read.update(getTotalExpense());
    }

    private void doVoid() {
        // Two steps: the dialog collects remarks, then a yes/no confirmation follows. Only "yes"
        // sends the void request, with those remarks.
        ApplicationHistoryPettyCashVoidDialog.show(getContext(), new ApplicationHistoryPettyCashVoidDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(final String remarks) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.application_history_void_confirm))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                voidApplication(remarks);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    @Override
    protected void getDetailAfterConstantInit() {
        getApplicationHistoryDetail();
    }
    private void getApplicationHistoryDetail() {
        APIService.getPettyCashClaimHistoryDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String id) {
                // The response is stored in the inherited field because the handlers (this one and
                // super) read it from there rather than taking it as a parameter.
                draftDetailResponse = (GetPettyCashClaimDraftDetailResponse) result;
                handleGetGeneralClaimDraftDetailResponse();
            }
        }), getToken(), form_type, appID);
    }
    @Override
    protected void handleGetGeneralClaimDraftDetailResponse() {
        // The inherited handler runs first. The history-specific steps below then read values it
        // set up, such as layout_company's selected company.
        super.handleGetGeneralClaimDraftDetailResponse();
        GetPettyCashClaimDraftDetailResponse response = draftDetailResponse;
        // Only a value equal to "Y", ignoring case, grants a permission. Any other value leaves
        // the flag false.
        if (response.allow_void.equalsIgnoreCase("Y")) {
            allow_void = true;
        }
        if (response.allow_revise.equalsIgnoreCase("Y")) {
            allow_revise = true;
        }
        if (response.allow_transfer.equalsIgnoreCase("Y")) {
            layout_history_submit.setTransfer();
        }
        // A revisable claim opens in PART mode, and all others in READ mode. The mode is set here,
        // before the expense list and attachment count are rendered.
        if (allow_revise) {
            mode = MODE.PART;
        } else {
            mode = MODE.READ;
        }
        layout_user_info.update(response.ref_no);
        // The staff lookup is asynchronous. The user info section becomes visible only when its
        // response arrives.
        getStaffBaseInfo(response.applicant_staff_code); //this also fill in the layout_user_info
        layout_user_info.updateCompanyName(response.applicant_div);
        // The company name comes from the inherited company selector, not straight from this
        // response.
        layout_company_read.update(layout_company.getCompany().name);
        String apply_date_string = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MM/dd", response.apply_date);
        layout_apply_info.update(apply_date_string);
        updateTotalExpense();
        // This parser uses the device's default locale and expects numeric year/month/day.
        // calendar is assigned only after a successful parse, so a bad date leaves the Expense
        // default in place.
        DateFormat dateformatInProvided = new SimpleDateFormat("yyyy/MM/dd");
        List<Expense> expense_list_in_detail = new ArrayList<>();
        for (GeneralClaimExpenseFromAPI itemFromAPI : draftDetailResponse.expense_list) {
            Expense itemInside = new Expense();
            try {
                Date date = dateformatInProvided.parse(itemFromAPI.date);
                itemInside.calendar = new TravelClaimCalendar();
                itemInside.calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemInside.category = new ExpenseCategory();
            itemInside.category.code = itemFromAPI.category;
            itemInside.category.name = itemFromAPI.category_name;
            itemInside.type = new ExpenseType();
            itemInside.type.code = itemFromAPI.type;
            itemInside.type.name = itemFromAPI.type_name;
            itemInside.particulars = itemFromAPI.particulars;
            //addtl_info_list to map_id_value_pair
            if (itemFromAPI.addtl_info_list != null) {
                for (GeneralClaimExpenseAdditionFieldFromAPI fieldFromAPI : itemFromAPI.addtl_info_list) {
                    // Only the API value is kept. The first element of each pair is an empty
                    // string.
                    itemInside.map_id_value_pair.put(fieldFromAPI.addtl_info_id, new Pair<>("", fieldFromAPI.addtl_info_value));
                }
            }

            itemInside.currency = new Currency();
            itemInside.currency.code = itemFromAPI.currency_code;
            // The amount, and each division's percent and amount below, must be numeric strings.
            // Double.parseDouble throws here and nothing in this method catches it.
            itemInside.amount = Double.parseDouble(itemFromAPI.amount);
            itemInside.charge_by = itemFromAPI.charge_by;
            itemInside.list_division = new ArrayList<>();
            for (TravelClaimDraftDivision division : itemFromAPI.charge_to_list) {
                TravelClaimDivision layoutInside = new TravelClaimDivision();
                layoutInside.type = division.charge_type;
                layoutInside.ou_code = new ChargeToDivision();
                layoutInside.ou_code.division_id = division.ou_code;
                layoutInside.ou_code.division_name = division.ou_name;
                layoutInside.hb_code = new ChargeToCountry();
                layoutInside.hb_code.homebase_code = division.hb_code;
                layoutInside.hb_code.homebase_name = division.hb_name;
                layoutInside.others = division.others;
                layoutInside.percentage = Double.parseDouble(division.percent);
                layoutInside.amount = Double.parseDouble(division.amount);
                // A customer is attached only when its code is non-empty. A project is attached
                // only when both its code and name are non-null.
                if (!AppHelper.isStringEmpty(division.e1_customer_code)) {
                    layoutInside.customer = new E1_customer();
                    layoutInside.customer.key = division.e1_customer_code;
                    layoutInside.customer.value = division.e1_customer_name;
                }
                if (division.fg_project_code!=null && division.fg_project_name!=null) {
                    ProjectID projectID = new ProjectID();
                    projectID.code = division.fg_project_code;
                    projectID.name = division.fg_project_name;
                    layoutInside.projectID = projectID;
                }
                itemInside.list_division.add(layoutInside);
            }
            expense_list_in_detail.add(itemInside);
        }
        // The mode is applied before the list is loaded, so the rows are built in that mode.
        layout_expense.setMode(mode);
        if (mode == MODE.READ) {
            // Read-only claims cannot take new remarks, so the remarks section is hidden.
            layout_remarks.setVisibility(View.GONE);
        }
        layout_expense.updateList(expense_list_in_detail);

        // Attachments cannot be reordered here. They become read-only, and their add controls are
        // hidden, unless the claim may be revised.
        layout_attachment.setAllowSort(false);
        layout_attachment.setIsReadOnly(!allow_revise);
        if (!allow_revise) {
            tv_attachment.setVisibility(View.GONE);
            ll_attachment_add.setVisibility(View.GONE);
        }
        // This runs after mode and read-only state are set, because the add label's visibility
        // depends on mode.
        updateAttachmentLayout();

        layout_approval.setIsReadOnly(!allow_revise);
        layout_approval.updateList(ApiApprovalConvert(response.approval_path, true));

        // The approval history section is hidden when the history is null or empty.
        if (response.approval_history == null || response.approval_history.isEmpty()) {
            ll_approval_history.setVisibility(View.GONE);
        } else {
            for (ApprovalHistory item : response.approval_history) {
                try {
                    // Only the text before the first space of action_date is kept and then
                    // reformatted. Any failure silently leaves the original value.
                    item.action_date = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MMM/dd", item.action_date.split("[ ]")[0]);
                } catch (Exception e) {}
            }
            layout_approval_history.updateList(response.approval_history);
        }
        // The first declaration whose id matches is shown, and its section made visible. If none
        // match, the section keeps its layout default.
        for (ImportantDeclaration item : list_important_declaration) {
            if (item.id.equals(response.declaration_id)) {
                layout_important_declaration.update(item.content);
                ll_declaration.setVisibility(View.VISIBLE);
                break;
            }
        }
        // The action bar is updated last, once both permission flags are final.
        layout_history_submit.update(allow_revise, allow_void);
    }
    private void doTransfer() {
        ApplicationHistoryTransferDialog.show(getContext(), new ApplicationHistoryTransferDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(String remark) {
                // The remark is put into the remarks layout before transfer runs with the fixed
                // action "TRANSFER_APPROVED".
                layout_remarks.setRemarks(remark);
                transfer(appID, "TRANSFER_APPROVED");
            }
        });
    }
    private void voidApplication(String remarks) {
        APIService.voidApplication(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String id) {
                // After a successful void this page is closed first, and then the listener is
                // told, so the caller can refresh its list.
                FragmentHelper.closeTopFragment(getActivity());
                onItemUpdatedListener.OnUpdated();
            }
        }), getToken(), "PettyCashClaim", appID, remarks);
    }
    private void getStaffBaseInfo(String staffCode) {
        APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String id) {
                Favourite favourite = (Favourite) result;
                layout_user_info.update(favourite, false);
                layout_user_info.setVisibility(View.VISIBLE);
            }
        }), getToken(), staffCode);
    }
}
