/*
 * Detail page for a submitted general claim. It reuses the claim form of GeneralClaimClaimFragment
 * and adds read-only history sections. It fetches the record chosen by form_type and appID, stores
 * the result in the inherited draftDetailResponse, and lets the parent handle it before this class
 * sets the allow flags and the mode and fills each section. The footer can void the claim, which
 * asks for remarks, asks for confirmation, calls the void API, closes the page and notifies the
 * caller. It can also resubmit the claim with the code "RV". A long press on the info sections
 * opens a copy window.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.history;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalHistoryLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryVoidDialog;
import com.belrovik.onetouch.main.eapplication.common.ApplicationImportantDeclarationHistoryLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryCompanyReadLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistorySubmitLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryTotalExpenseReadLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryUserInfoLayout;
import com.belrovik.onetouch.main.eapplication.generalclaim.claim.GeneralClaimClaimFragment;

public class GeneralClaimHistoryFragment extends GeneralClaimClaimFragment {

    public static final String date_format = "dd/MM/yyyy";

    /**
     * form_type and appID pick the record loaded in getApplicationHistoryDetail. The listener is
     * called after a successful void.
     */
    public static Fragment newInstance(String form_type, String appID, OnItemUpdatedListener onItemUpdatedListener) {

        GeneralClaimHistoryFragment fragment = new GeneralClaimHistoryFragment();
        fragment.form_type = form_type;
        fragment.appID = appID;

        fragment.onItemUpdatedListener = onItemUpdatedListener;

        return fragment;
    }

    String form_type;
    String appID;

    TravelClaimHistoryUserInfoLayout layout_user_info;
    TravelClaimHistoryCompanyReadLayout layout_company_read;
    GeneralClaimHistoryApplyInfoLayout layout_apply_info;

    TravelClaimHistoryTotalExpenseReadLayout layout_total_expense_read;

    LinearLayout ll_approval_history;
    ApplicationApprovalHistoryLayout layout_approval_history;

    LinearLayout ll_declaration;
    ApplicationImportantDeclarationHistoryLayout layout_important_declaration;

    TravelClaimHistorySubmitLayout layout_history_submit;

    LinearLayout ll_attachment_add;
    /**
     * Both flags start false and are set only when the response has "Y" in any letter case, so any
     * other value leaves the page read-only.
     */
    boolean allow_revise;
    boolean allow_void;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.general_claim_history_fragment, null);

        GALogger.logScreenName(getActivity(), "ExpenseDetail");

        // findViewById must come first, because initView uses layout_history_submit and
        // rl_top_bar.
        findViewById(parentView);
        initView();
        initData();

        return parentView;
    }

    protected void findViewById(ViewGroup parentView) {

        // The parent's lookups run first, and then this class binds its history-only sections.
        super.findViewById(parentView);

        layout_user_info = (TravelClaimHistoryUserInfoLayout) parentView.findViewById(R.id.layout_user_info);
        layout_company_read = (TravelClaimHistoryCompanyReadLayout) parentView.findViewById(R.id.layout_company_read);
        layout_apply_info = (GeneralClaimHistoryApplyInfoLayout) parentView.findViewById(R.id.layout_apply_info);

        layout_total_expense_read = (TravelClaimHistoryTotalExpenseReadLayout) parentView.findViewById(R.id.layout_total_expense_read);

        ll_approval_history = (LinearLayout) parentView.findViewById(R.id.ll_approval_history);
        layout_approval_history = (ApplicationApprovalHistoryLayout) parentView.findViewById(R.id.layout_approval_history);

        ll_declaration = (LinearLayout) parentView.findViewById(R.id.ll_declaration);
        layout_important_declaration = (ApplicationImportantDeclarationHistoryLayout) parentView.findViewById(R.id.layout_important_declaration);

        layout_history_submit = (TravelClaimHistorySubmitLayout) parentView.findViewById(R.id.layout_history_submit);

        ll_attachment_add = (LinearLayout) parentView.findViewById(R.id.ll_attachment_add);

        // This has to come after the lookups above, because it sets the callback on the layouts
        // they assign.
        setLongClickCallback();
    }

    public void setLongClickCallback() {
        // One listener is shared by all five sections. It opens the copy window on the pressed
        // view, aligned LEFT, and consumes the press.
        View.OnLongClickListener myLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(), view, LongClickCopyWindowHelper.Type.LEFT);
                return true;
            }
        };

        layout_user_info.setLongClickCallback(myLongClickListener);
        layout_company_read.setLongClickCallback(myLongClickListener);
        layout_apply_info.setLongClickCallback(myLongClickListener);
        layout_total_expense_read.setLongClickCallback(myLongClickListener);
        layout_important_declaration.setLongClickCallback(myLongClickListener);
    }

    protected void initView() {

        super.initView();

        rl_top_bar.setVisibility(View.VISIBLE);
        layout_history_submit.init(new TravelClaimHistorySubmitLayout.OnUpdatedListener() {
            @Override
            public void OnVoid() {

                doVoid();
            }

            @Override
            public void OnSubmit() {

                // Resubmits through the inherited submitGeneralClaimAppData using the code "RV"
                // and this appID. The other two arguments are passed as they are.
                submitGeneralClaimAppData("RV", appID, "0", false);
            }
        });
    }

    /**
     * A 1 dp top gap is added above the approval layout only when it has entries. With 0 entries
     * all margins are 0.
     */
    private void updateApprovalLayout() {

        if (layout_approval.getList().size() == 0) {
            ((LinearLayout.LayoutParams) layout_approval.getLayoutParams())
                    .setMargins(0, 0, 0, 0);
        } else {
            ((LinearLayout.LayoutParams) layout_approval.getLayoutParams())
                    .setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
        }
    }

    /**
     * The attachment list gets a fixed height of 70 dp per entry. For example, 3 attachments give
     * dpToPx(210), and an empty list gives height 0 and a blank count. In PART mode the add link
     * stays visible while there are fewer than 10 attachments. With a non-empty list in any other
     * mode, its visibility is left as it was.
     */
    private void updateAttachmentLayout() {

        int dIndex = 0;

        if (layout_attachment.getList().isEmpty()) {

            tv_attachment_no.setText("");

            if (mode == MODE.PART)
                tv_attachment.setVisibility(View.VISIBLE);
            else
                tv_attachment.setVisibility(View.GONE);

        } else {

            tv_attachment_no.setText("" + layout_attachment.getList().size());

            if (mode == MODE.PART) {

                if (layout_attachment.getList().size() >= 10)
                    tv_attachment.setVisibility(View.GONE);
                else
                    tv_attachment.setVisibility(View.VISIBLE);

            }
            dIndex = layout_attachment.getList().size();
        }

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layout_attachment.getLayoutParams();
        p.height = DP.dpToPx(dIndex * 70, getContext());
        layout_attachment.setLayoutParams(p);
        layout_attachment.notifyDataSetChanged();
    }

    /**
     * Shows the inherited getTotalExpense result in the read-only total section.
     */
    protected void updateTotalExpense() {

        layout_total_expense_read.update(getTotalExpense());
    }

    private void doVoid() {

        // The void runs in two steps: the void dialog collects remarks, then a yes/no alert asks
        // for confirmation. Only Yes calls voidApplication, and No just closes the alert.
        ApplicationHistoryVoidDialog.show(getContext(), new ApplicationHistoryVoidDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(final String remarks) {

                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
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
                        }).create();

                alertDialog.show();
            }
        });
    }

    /**
     * Overrides the parent's detail-loading hook so that this page fetches the history record.
     */
    @Override
    protected void getDetailAfterConstantInit() {
        getApplicationHistoryDetail();
    }

    private void getApplicationHistoryDetail() {

        APIService.getGeneralClaimHistoryDetail(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String dev_message) {

                // Stored in the inherited field before handling, because
                // handleGetGeneralClaimDraftDetailResponse reads it from there.
                draftDetailResponse = (GetGeneralClaimDraftDetailResponse) response;
                handleGetGeneralClaimDraftDetailResponse();
            }
        }), getToken(), form_type, appID);
    }

    protected void handleGetGeneralClaimDraftDetailResponse() {
        // The parent's handling runs first, and the code below then sets this page's mode,
        // visibility and read-only states.
        super.handleGetGeneralClaimDraftDetailResponse();
        GetGeneralClaimDraftDetailResponse obj = (GetGeneralClaimDraftDetailResponse) draftDetailResponse;

        if (obj.allow_void.equalsIgnoreCase("Y"))
            allow_void = true;

        if (obj.allow_revise.equalsIgnoreCase("Y"))
            allow_revise = true;

        // Revisable claims open in PART mode, and all others open in READ.
        if(allow_revise)
            mode = MODE.PART;
        else
            mode = MODE.READ;

        // The reference number is shown at once. The staff details arrive asynchronously in
        // getStaffBaseInfo, which also makes the section visible.
        layout_user_info.update(obj.ref_no);
        getStaffBaseInfo(obj.applicant_staff_code);
        layout_user_info.updateCompanyName(obj.applicant_div);

        layout_company_read.update(layout_company.getCompany().name);
        // The raw apply date is passed to ApplicationHistoryDetailResponseFilter.formatDate
        // together with the "yyyy/MM/dd" pattern before it is displayed.
        layout_apply_info.update(ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MM/dd", obj.apply_date));

        updateTotalExpense();
        layout_expense.setMode(mode);

        if(mode == MODE.READ)
            layout_remarks.setVisibility(View.GONE);

        // Attachments can never be reordered here, and they are read-only unless revision is
        // allowed.
        layout_attachment.setAllowSort(false);
        layout_attachment.setIsReadOnly(! allow_revise);

        // The add controls are hidden before updateAttachmentLayout runs, which sets the list
        // height and the count.
        if (! allow_revise) {
            tv_attachment.setVisibility(View.GONE);
            ll_attachment_add.setVisibility(View.GONE);
        }
        updateAttachmentLayout();

        layout_approval.setIsReadOnly(! allow_revise);
        layout_approval.updateList(ApiApprovalConvert(obj.approval_path, true));

        // The history section is hidden when the list is null or empty.
        if (obj.approval_history == null || obj.approval_history.isEmpty()) {

            ll_approval_history.setVisibility(View.GONE);

        } else {

            for (ApprovalHistory approvalHistory : obj.approval_history) {

                try {
                    // Only the text before the first space is kept and then reformatted with
                    // "yyyy/MMM/dd". For example, "A B" passes "A". If anything throws,
                    // action_date stays as it was received.
                    approvalHistory.action_date = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MMM/dd", approvalHistory.action_date.split(" ")[0]);
                } catch (Exception e) {

                }
            }
            layout_approval_history.updateList(obj.approval_history);
        }

        // The first declaration whose id equals obj.declaration_id is shown and its section
        // revealed. If none matches, ll_declaration keeps the visibility set by the layout.
        for (ImportantDeclaration declaration : list_important_declaration) {

            if (declaration.id.equals(obj.declaration_id)) {

                layout_important_declaration.update(declaration.content);
                ll_declaration.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Gives the footer both flags, so it can decide which of its actions to offer.
        layout_history_submit.update(allow_revise, allow_void);
    }

    private void voidApplication(String remarks) {

        // Sends "GeneralClaim" as the type with this appID and the remarks. On success the page
        // closes first, and then the listener passed to newInstance is called.
        APIService.voidApplication(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String dev_message) {

                FragmentHelper.closeTopFragment(getActivity());
                onItemUpdatedListener.OnUpdated();
            }
        }), getToken(), "GeneralClaim", appID, remarks);
    }


    private void getStaffBaseInfo(final String staffCode) {

        APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String dev_message) {

                Favourite favourite = (Favourite) response;
                layout_user_info.update(favourite, false);
                layout_user_info.setVisibility(View.VISIBLE);
            }
        }), getToken(), staffCode);
    }

    PopupWindow mPopupWindow;
    Button btnCopy;

    /**
     * Puts the given text on the system clipboard as plain text, labelled with tag_clipboard.
     */
    private void copyWifiPw(String tag_clipboard, String ssid) {

        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(tag_clipboard, ssid);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Builds a focusable popup of wrap-content size from layout_copy. A background drawable is set
     * along with setOutsideTouchable(true), which lets a touch outside the popup dismiss it. Its
     * button copies traceId under tag_clipboard.
     */
    private void initPopupWindow(final String tag_clipboard,final String traceId) {

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_copy, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        btnCopy = (Button) contentView.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWifiPw(tag_clipboard, traceId);
                // Dismisses only when the popup exists and is showing.
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Tells the inherited logic that this fragment is a detail page.
     */
    @Override
    protected boolean isDetailPage() {

        return true;
    }
}
