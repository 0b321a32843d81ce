/*
 * Drives the form for creating or editing one petty cash claim. On creation it runs a chain of API
 * calls in fixed order: declaration text, form ID, currencies, companies, and then either the
 * saved draft's detail or the default application settings. Each response fills the child layouts
 * for company, expenses, remarks, attachments, approvers and total. Every edit sets hasChange and
 * clears MainActivity.canLeave, so back presses and tab switches ask for confirmation first. The
 * save, submit, transfer and delete actions first check the static permission flag, then post the
 * whole form and route the user according to whether a parent tab fragment exists.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.E1_customer;
import com.belrovik.onetouch.common.model.internal.Expense;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAppSetting;
import com.belrovik.onetouch.common.model.internal.GeneralClaimExpenseFromAPI;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.LeaveApprover;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.model.internal.TravelClaimDraftDivision;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationImportantDeclarationDialog;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimRemarkLayout;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.PettyCashClaimMainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Editor for one petty cash claim. The no-argument factory opens an empty new claim, while the
 * three-argument factory opens an existing draft and reports changes back through a listener.
 */
public class PettyCashClaimFragment extends _AbstractMainFragment {

    /**
     * Static, so it is shared by every instance. initData first sets it to a string resource, and
     * for new claims getAppSetting then replaces it with the default currency key from the server.
     */
    public static String DEFAULT_CURRENCY;
    /**
     * Static list that keeps its identity: each currency response clears it and refills it rather
     * than replacing the object.
     */
    public static List<Currency> LIST_CURRENCY = new ArrayList<>();
    /**
     * Built only by getAppSetting, so opening a draft leaves whatever value an earlier new-claim
     * screen set, or null.
     */
    public static TravelClaimDivision DEFAULT_DIVISION;
    /**
     * Starts true and is switched only by the company response: error code "04" sets it false.
     * Every action handler checks it first, so actions taken before that response arrives are not
     * blocked. Being static, it carries over to later instances.
     */
    public static boolean HAS_PERMISSION = true;
    /**
     * Server error text stored with the "04" response and shown again by do_if_no_permssion
     * whenever a blocked action is tried.
     */
    public static String NO_PERMISSION_MESSAGE = "";
    /**
     * Set only by the three-argument factory. Notified after a draft save, a submission or a draft
     * delete, just before this fragment closes itself.
     */
    protected OnItemUpdatedListener onItemUpdatedListener;
    protected List<ImportantDeclaration> list_important_declaration;
    protected GetPettyCashClaimDraftDetailResponse draftDetailResponse;
    protected MODE mode = MODE.ALL;
    /**
     * Assigned in onCreateView from getParentFragment. When null, the fragment runs standalone:
     * back presses are guarded here and success paths close or replace the section instead of
     * switching tabs.
     */
    PettyCashClaimMainFragment parentFragment;
    /**
     * Sent as the claim ID on save, submit and transfer when isDraft is true; otherwise those
     * calls send "0" or null.
     */
    String draft_claim_id;
    /**
     * Set by onDataChanged, and consulted by onBackPressed and the tab guard to decide whether to
     * ask before discarding edits.
     */
    boolean hasChange = false;
    /**
     * Taken from the draft detail response and sent in transfer requests. transfer may overwrite
     * it when passed a non-null value.
     */
    String application_id = null;
    /**
     * True when editing an existing draft. It shows the top bar, skips screen logging, loads draft
     * detail instead of app settings, and is reported by isDetailPage.
     */
    boolean isDraft;
    protected PettyCashClaimFragmentCompanyLayout layout_company;
    protected PettyCashClaimFragmentExpenseLayout layout_expense;
    protected TravelClaimClaimRemarkLayout layout_remarks;
    protected PettyCashClaimSubmitLayout layout_submit;
    protected TextView tv_attachment;
    LinearLayout ll_attachment;
    protected TextView tv_attachment_no;
    protected TextView tv_attachment_camera;
    protected TextView tv_attachment_gallery;
    /**
     * Attachment cap. It sets how many slots the picker may fill, hides the add button once
     * reached, and is shown in the gallery warning text.
     */
    final int MAX_NO = 10;
    protected ApplicationAttachmentLayout layout_attachment;
    /**
     * Server attachments the user removed. They are kept, flagged isDeleted, and sent along with
     * the live list on submit or transfer.
     */
    protected List<ApplicationAttachment> list_attachment_deleted = new ArrayList<>();
    /**
     * Received from getClaimFormId and sent with every submit and transfer request.
     */
    protected String FORM_ID;
    protected ApplicationApprovalLayout layout_approval;
    protected PettyCashClaimFragmentTotalExpenseLayout layout_total_expense;
    protected RelativeLayout rl_top_bar;

    @Override
    protected boolean isDetailPage() {
        return isDraft;
    }

    public static Fragment newInstance() {
        Fragment fragment = new PettyCashClaimFragment();
        return fragment;
    }

    /**
     * Sets the draft fields directly on the new instance. The view and data setup that depend on
     * them run later, in onCreateView.
     */
    public static Fragment newInstance(String draft_claim_id, Boolean isDraft, OnItemUpdatedListener onItemUpdatedListener) {
        PettyCashClaimFragment f = new PettyCashClaimFragment();
        f.isDraft = isDraft;
        f.draft_claim_id = draft_claim_id;
        f.onItemUpdatedListener = onItemUpdatedListener;
        return f;
    }

    /**
     * Drops the tab guard so the parent no longer calls back into this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (parentFragment != null) parentFragment.onTabChangedListener = null;
        super.onDestroy();
    }

    /**
     * Returns true to consume the back press only when the fragment is standalone and has unsaved
     * edits. When it is embedded, edits are guarded by the tab listener instead. Choosing yes
     * closes the top fragment and lets MainActivity leave again.
     */
    @Override
    protected boolean onBackPressed() {
        if (parentFragment == null && hasChange) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).setMessage(R.string.delegation_edit_fragment_back_warning)
                    .setNegativeButton(this.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(this.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentHelper.closeTopFragment(getActivity());
                            MainActivity.canLeave = true;
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views are looked up before initView wires listeners to them, and
        // initData then starts the API chain whose responses fill those views.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.petty_cash_claim_fragment, null);
        if (!isDraft) GALogger.logScreenName(getActivity(), "PettyCashClaim_Application");
        findViewById(root);
        initView();
        initData();

        // Cast to the petty cash tab container. It is null when the fragment is not nested.
        parentFragment = (PettyCashClaimMainFragment) getParentFragment();
        if (parentFragment != null)
            parentFragment.onTabChangedListener = new PettyCashClaimMainFragment.OnTabChangedListener() {
                @Override
                public boolean allowChange(final PettyCashClaimMainFragment.TAB selectedTab) {
                    if (hasChange) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.delegation_edit_fragment_back_warning)
                                .setNegativeButton(PettyCashClaimFragment.this.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(PettyCashClaimFragment.this.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        parentFragment.onTabChangedListener = null;
                                        parentFragment.selectTab(selectedTab);
                                        MainActivity.canLeave = true;
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                        return false;
                    }
                    parentFragment.onTabChangedListener = null;
                    parentFragment.selectTab(selectedTab);
                    return true;
                }
            };
        return root;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    /**
     * Binds the layout's views to fields. Each cast assumes the XML uses the matching custom
     * layout class for that ID.
     */
    protected void findViewById(ViewGroup root) {
        rl_top_bar = (RelativeLayout) root.findViewById(R.id.rl_top_bar);
        layout_total_expense = (PettyCashClaimFragmentTotalExpenseLayout) root.findViewById(R.id.layout_total_expense);
        layout_company = (PettyCashClaimFragmentCompanyLayout) root.findViewById(R.id.layout_company);
        layout_expense = (PettyCashClaimFragmentExpenseLayout) root.findViewById(R.id.layout_expense);
        layout_remarks = (TravelClaimClaimRemarkLayout) root.findViewById(R.id.layout_remarks);
        ll_attachment = (LinearLayout) root.findViewById(R.id.ll_attachment);
        tv_attachment_no = (TextView) root.findViewById(R.id.tv_attachment_no);
        layout_attachment = (ApplicationAttachmentLayout) root.findViewById(R.id.layout_attachment);
        layout_approval = (ApplicationApprovalLayout) root.findViewById(R.id.layout_approval);
        layout_submit = (PettyCashClaimSubmitLayout) root.findViewById(R.id.layout_submit);
        tv_attachment_camera = (TextView) root.findViewById(R.id.tv_attachment_camera);
        tv_attachment_gallery = (TextView) root.findViewById(R.id.tv_attachment_gallery);
        tv_attachment = (TextView) root.findViewById(R.id.tv_attachment);
    }

    /**
     * Wires every child layout to onDataChanged so any edit is tracked, and routes the submit
     * bar's actions through the permission check.
     */
    protected void initView() {
        // New claims hide the top bar; only draft editing shows it.
        if (!isDraft) rl_top_bar.setVisibility(View.GONE);
        // A company change marks the form edited and clears the project ID on every charge
        // division of every expense, so no project chosen under the previous company remains.
        layout_company.setOnUpdatedListener(new PettyCashClaimFragmentCompanyLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
                for (Expense expense : layout_expense.getList()) {
                    for (TravelClaimDivision division : expense.list_division) {
                        division.projectID = null;
                    }
                }
            }
        });
        // Expense edits also refresh the total. getCompany lets the expense layout read the
        // currently chosen company.
        layout_expense.init(new PettyCashClaimFragmentExpenseLayout.Listener() {
            @Override
            public void OnUpdated() {
                onDataChanged();
                updateTotalExpense();
            }

            @Override
            public Company getCompany() {
                return layout_company.getCompany();
            }
        });
        layout_remarks.setOnUpdatedListener(new TravelClaimClaimRemarkLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        layout_submit.init(isDraft, new PettyCashClaimSubmitLayout.OnUpdatedListener() {
            @Override
            public void OnSave() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                submit(true);
            }

            @Override
            public void OnSubmit() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                // The declaration dialog shows the content of the last entry in the list, or an
                // empty string when no declarations were loaded. The final submit runs on any
                // OnSubmit callback; the isChecked value is not read.
                String content = "";
                if (list_important_declaration != null && !list_important_declaration.isEmpty()) {
                    content = list_important_declaration.get(list_important_declaration.size() - 1).content;
                }
                ApplicationImportantDeclarationDialog.show(getContext(), content, new ApplicationImportantDeclarationDialog.OnSubmitListener() {
                    @Override
                    public void OnSubmit(boolean isChecked) {
                        submit(false);
                    }
                });
            }

            @Override
            public void OnDelete() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                // Asks for confirmation before deleting the draft on the server.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDraft();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }

            @Override
            public void OnTransfer() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                transfer();
            }
        });
        tv_attachment_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
            }
        });
        // The gallery path shows the attachment-limit notice first, unless the user chose not to
        // see it again.
        tv_attachment_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                    return;
                }
                popupMultiAttachmentAlert(new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                    }
                });
            }
        });
        // Removes the row at the given position. Server attachments (ApplicationAttachment) are
        // flagged and kept in list_attachment_deleted so the server learns of the removal; newly
        // added local ones are simply dropped.
        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int position) {
                _Attachment item = layout_attachment.getList().remove(position);
                if(item instanceof ApplicationAttachment){
                    ((ApplicationAttachment) item).isDeleted = true;
                    list_attachment_deleted.add((ApplicationAttachment) item);
                }
                updateAttachmentLayout();
                onDataChanged();
            }
        });
        layout_approval.setOnUpdatedListener(new ApplicationApprovalLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        tv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog();
            }
        });
    }

    /**
     * Pushes the per-currency total string from getTotalExpense into the total layout.
     */
    protected void updateTotalExpense(){
        layout_total_expense.update(getTotalExpense());
    }

    /**
     * Opens the picker with the slots left. For example, with 3 attachments already present it may
     * add up to 7. Each added item marks the form edited, is appended, and resizes the list.
     */
    private void requestAttachment(ApplicationAttachmentFragment.MODE mode) {
        Fragment f = ApplicationAttachmentFragment.newInstance(mode, MAX_NO - layout_attachment.getList().size(), new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
            @Override
            public void OnAdded(Attachment attachment) {
                onDataChanged();
                layout_attachment.getList().add(attachment);
                updateAttachmentLayout();
            }
        });
        FragmentHelper.startChildHiddenFragment(getActivity(), f);
    }

    /**
     * Runs the callback immediately when the stored flag says the notice was dismissed for good.
     * Otherwise both buttons continue to the picker, and only "do not show again" stores the flag.
     */
    private void popupMultiAttachmentAlert(final OnStatusChangedListener onStatusChangedListener) {
        if (SPManager.isClaimAttachmentAlert(getContext())) {
            onStatusChangedListener.OnSuccess(null);
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.claim_attachment_max_alert, MAX_NO))
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStatusChangedListener.OnSuccess(null);
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStatusChangedListener.OnSuccess(null);
                        SPManager.setClaimAttachmentAlert(getContext(), true);
                        dialog.dismiss();
                    }
                }).create();
        alert.show();
    }

    /**
     * Shows the count, hides the add button at MAX_NO or more, and sets the list height to 70 dp
     * per row, converted to pixels. For example, 3 items give 210 dp; an empty list shows a blank
     * count and a height of 0.
     */
    private void updateAttachmentLayout() {
        int size = 0;
        if (layout_attachment.getList().isEmpty()) {
            tv_attachment_no.setText("");
        } else {
            tv_attachment_no.setText("" + layout_attachment.getList().size());
            if (layout_attachment.getList().size() >= MAX_NO) {
                tv_attachment.setVisibility(View.GONE);
            } else {
                tv_attachment.setVisibility(View.VISIBLE);
            }
            size = layout_attachment.getList().size();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_attachment.getLayoutParams();
        params.height = DP.dpToPx(size * 70, getContext());
        layout_attachment.setLayoutParams(params);
        layout_attachment.notifyDataSetChanged();
    }

    /**
     * Sets a placeholder default currency from resources, then starts the loading chain with
     * getImportantDeclaration.
     */
    protected void initData() {
        DEFAULT_CURRENCY = getString(R.string.claim_fragment_tv_total_amount);
        getImportantDeclaration();
    }

    /**
     * Every edit path calls this, which arms the leave confirmations in onBackPressed, in the tab
     * guard and in MainActivity.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Sums amounts per currency code, keeping the order in which codes first appear. For example,
     * USD 10, HKD 5 and USD 2.5 give USD 12.5 followed by HKD 5. The map is formatted by
     * ApplicationUtil, and an empty result is shown as "0.00". Each expense must have a non-null
     * currency.
     */
    protected String getTotalExpense() {
        Map<String, Double> map = new LinkedHashMap<>();

        for (Expense expense : layout_expense.getList()) {
            Double d = map.get(expense.currency.code);
            if (d != null) {
                map.put(expense.currency.code, d + expense.amount);
            } else {
                map.put(expense.currency.code, expense.amount);
            }
        }
        String s = ApplicationUtil.getTotalAmountString(map, -1);
        if (s.isEmpty()) s = "0.00";
        return s;
    }

    /**
     * Second step of the loading chain: it stores the form ID for later submissions and then loads
     * currencies.
     */
    private void getClaimFormId() {
        APIService.getClaimFormId(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                FORM_ID = (String) resp;
                getGeneralClaimCurrency();
            }
        }), getToken(), "PettyCashClaim");
    }

    /**
     * Third step: it refreshes the shared currency list. A null response stops the chain here, so
     * companies and details are not loaded.
     */
    private void getGeneralClaimCurrency() {
        APIService.getPettyCashClaimCurrency(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                ArrayList<Currency> list = (ArrayList<Currency>) resp;
                if (list != null) {
                    LIST_CURRENCY.clear();
                    LIST_CURRENCY.addAll(list);
                    getGeneralClaimE1Company();
                }
            }
        }), getToken());
    }

    /**
     * Fourth step. Error code "04" marks the user as lacking permission, shows the message and
     * ends the chain. Any other code restores permission, fills the company picker and continues;
     * a null company list also ends the chain.
     */
    private void getGeneralClaimE1Company() {
        APIService.getPettyCashClaimE1Company(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                GetPettyCashClaimE1CompanyResponse response = (GetPettyCashClaimE1CompanyResponse) resp;
                if (response.error_code != null && response.error_code.equals("04")) {
                    HAS_PERMISSION = false;
                    NO_PERMISSION_MESSAGE = response.error_msg;
                    alert(response.error_msg);
                } else {
                    HAS_PERMISSION = true;
                    List<Company> list = response.list;
                    if (list != null) {
                        layout_company.init(list);
                        getDetailAfterConstantInit();
                    }
                }
            }
        }), getToken());
    }

    /**
     * Last branch of the chain: drafts load their saved content, while new claims load the
     * server's default settings.
     */
    protected void getDetailAfterConstantInit() {
        if (isDraft) {
            getApplicationDraftDetail(draft_claim_id);
        } else {
            getAppSetting();
        }
    }

    /**
     * Applies defaults for a new claim: the company, the currency, and a default charge division
     * set to 100 percent with default OU, homebase and project. Each sub-object is created even
     * when its setting is null, leaving its fields empty. Approvers are filled only when an
     * approval path is present.
     */
    private void getAppSetting() {
        APIService.getPettyCashClaimAppSetting(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                GeneralClaimAppSetting as = ((GetGeneralClaimAppSettingResponse) resp).app_setting;
                layout_company.setCompany(as.def_company);
                DEFAULT_CURRENCY = as.def_currency.key;
                DEFAULT_DIVISION = new TravelClaimDivision();
                DEFAULT_DIVISION.type = "division";
                DEFAULT_DIVISION.ou_code = new ChargeToDivision();
                if (as.def_charge_to_ou != null) {
                    DEFAULT_DIVISION.ou_code.division_id = as.def_charge_to_ou.key;
                    DEFAULT_DIVISION.ou_code.division_name = as.def_charge_to_ou.value;
                }
                DEFAULT_DIVISION.hb_code = new ChargeToCountry();
                if (as.def_charge_to_hb != null) {
                    DEFAULT_DIVISION.hb_code.homebase_code = as.def_charge_to_hb.key;
                    DEFAULT_DIVISION.hb_code.homebase_name = as.def_charge_to_hb.value;
                }
                DEFAULT_DIVISION.percentage = 100;
                DEFAULT_DIVISION.projectID = new ProjectID();
                if (as.def_fg_project != null) {
                    DEFAULT_DIVISION.projectID.code = as.def_fg_project.key;
                    DEFAULT_DIVISION.projectID.name = as.def_fg_project.value;
                }
                if (as.approval_path != null) layout_approval.updateList(ApiApprovalConvert(as.approval_path.approver, false));
                updateTotalExpense();
            }
        }), getToken());
    }

    /**
     * Stores the full response and its application ID so the later handler and transfer calls can
     * use them.
     */
    private void getApplicationDraftDetail(String draft_claim_id) {
        APIService.getPettyCashClaimDraftDetail(getContext(), new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                draftDetailResponse = (GetPettyCashClaimDraftDetailResponse) resp;
                application_id = draftDetailResponse.application_id;
                handleGetGeneralClaimDraftDetailResponse();
            }
        }), getToken(), draft_claim_id);
    }

    /**
     * Rebuilds every layout from the saved draft. The company is recreated from the flat response
     * fields rather than looked up in the loaded company list.
     */
    protected void handleGetGeneralClaimDraftDetailResponse() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Company company = new Company();
        company.code = draftDetailResponse.company_code;
        company.name = draftDetailResponse.company_name;
        company.loc_id = draftDetailResponse.company_loc_id;
        company.need_customer = draftDetailResponse.need_customer;
        company.mapping_stream = draftDetailResponse.mapping_stream;
        if (company.need_fg_project == null || company.need_fg_project.isEmpty())
            company.need_fg_project = draftDetailResponse.need_fg_project;
        layout_company.setCompany(company);

        // Converts each API expense into the form model. A date that does not match "yyyy/MM/dd"
        // is logged and leaves the calendar unset. Amounts and percentages go through
        // Double.parseDouble, so they must be numeric strings.
        List<Expense> list = new ArrayList<>();
        for (GeneralClaimExpenseFromAPI expense : draftDetailResponse.expense_list) {
            Expense exp = new Expense();
            try {
                Date date = sdf.parse(expense.date);
                exp.calendar = new TravelClaimCalendar();
                exp.calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            exp.category = new ExpenseCategory();
            exp.category.code = expense.category;
            exp.category.name = expense.category_name;
            exp.type = new ExpenseType();
            exp.type.code = expense.type;
            exp.type.name = expense.type_name;
            exp.particulars = (expense.particulars);
            exp.currency = new Currency();
            exp.currency.code = expense.currency_code;
            exp.amount = Double.parseDouble(expense.amount);
            exp.charge_by = expense.charge_by;
            exp.list_division = new ArrayList<>();
            for (TravelClaimDraftDivision d : expense.charge_to_list) {
                TravelClaimDivision division = new TravelClaimDivision();
                division.type = d.charge_type;
                division.ou_code = new ChargeToDivision();
                division.ou_code.division_id = d.ou_code;
                division.ou_code.division_name = d.ou_name;
                division.hb_code = new ChargeToCountry();
                division.hb_code.homebase_code = d.hb_code;
                division.hb_code.homebase_name = d.hb_name;
                division.others = d.others;
                division.percentage = Double.parseDouble(d.percent);
                division.amount = Double.parseDouble(d.amount);
                // A customer is attached only when its code is non-empty, and a project only when
                // both its code and name are non-null; otherwise those division fields stay unset.
                if (!AppHelper.isStringEmpty(d.e1_customer_code)) {
                    division.customer = new E1_customer();
                    division.customer.key = d.e1_customer_code;
                    division.customer.value = d.e1_customer_name;
                }
                if (d.fg_project_code != null && d.fg_project_name != null) {
                    ProjectID projectID = new ProjectID();
                    projectID.code = d.fg_project_code;
                    projectID.name = d.fg_project_name;
                    division.projectID = projectID;
                }
                exp.list_division.add(division);
            }
            list.add(exp);
        }
        // Fills the expense list before the total is recomputed, then restores remarks,
        // attachments (resizing their list) and approvers.
        layout_expense.updateList(list);
        updateTotalExpense();

        layout_remarks.setRemarks(draftDetailResponse.applicant_remark);
        layout_attachment.setList(draftDetailResponse.attachment_list);
        updateAttachmentLayout();
        layout_approval.updateList(ApiApprovalConvert(draftDetailResponse.approval_path, false));
    }

    /**
     * Maps API approvers to Favourite entries and skips null entries. allowEdit is set to false
     * only in delegation mode for an approver marked "N". Any exception is swallowed and the
     * entries built so far are returned; for example, a null list yields an empty list.
     */
    protected List<Favourite> ApiApprovalConvert(List<LeaveApprover> list, boolean isDelegationMode) {
        List<Favourite> result = new ArrayList<>();
        try {
            for (LeaveApprover approver : list) {
                if (approver == null) continue;
                Favourite favourite = new Favourite();
                favourite.staffId = approver.approver_code;
                favourite.name = approver.approver_name;
                if (isDelegationMode && approver.allow_edit.equalsIgnoreCase("N")) {
                    favourite.allowEdit = false;
                }
                result.add(favourite);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The claim ID is "0" for a new claim and the draft ID for a draft. A null application_id
     * keeps the value loaded from the draft.
     */
    protected void transfer(String application_id, String action_code) {
        String claim_id = "0";
        if (isDraft) claim_id = draft_claim_id;
        if (application_id != null) this.application_id = application_id;
        transferClaimAppData(action_code, claim_id);
    }

    /**
     * The parameter shadows the field: isDraft here means save as draft, while this.isDraft means
     * an existing draft is being edited. A draft save sends action "SD", application ID "0" and
     * claim ID "0" or the draft ID. A final submit sends null action and application ID, and a
     * null claim ID unless it comes from a draft.
     */
    protected void submit(boolean isDraft) {
        String application_id = null;
        String claim_id = null;
        String action_code = null;
        if (isDraft) {
            application_id = "0";
            action_code = "SD";
            claim_id = "0";
            if (this.isDraft) claim_id = draft_claim_id;
        } else {
            if (this.isDraft) claim_id = draft_claim_id;
        }
        submitGeneralClaimAppData(action_code, application_id, claim_id, isDraft);
    }

    /**
     * Sends the live attachments plus the deleted ones as JSON. The file-path list holds the paths
     * of newly added local attachments and of deleted ones that have a non-empty path. Every
     * non-ApplicationAttachment entry is cast to Attachment.
     */
    protected void submitGeneralClaimAppData(final String action_code, final String application_id, String claimId, final boolean isDraft) {
        List<String> il = new ArrayList<>();
        List<_Attachment> attachmentList = new ArrayList<>();
        attachmentList.addAll(layout_attachment.getList());
        attachmentList.addAll(list_attachment_deleted);
        for (int i = 0; i < layout_attachment.getList().size(); i++) {
            if(!(layout_attachment.getList().get(i) instanceof ApplicationAttachment))
                il.add(((Attachment) layout_attachment.getList().get(i)).path);
        }
        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                il.add(list_attachment_deleted.get(i).path);
        }

        APIService.submitPettyCashClaimAppData(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                SubmitLeaveAppDataResponse submitLeaveAppDataResponse = (SubmitLeaveAppDataResponse) resp;
                // A draft save counts as succeeded only with error code "01"; otherwise it falls
                // through to show the server's message.
                if (isDraft && "01".equals(submitLeaveAppDataResponse.error_code)) {
                    alert(PettyCashClaimFragment.this.getString(R.string.petty_cash_claim_fragment_save_as_draft_success), new OnStatusChangedListener() {
                        @Override
                        public void OnSuccess(Object object) {
                            if (onItemUpdatedListener != null) {
                                onItemUpdatedListener.OnUpdated();
                                FragmentHelper.closeTopFragment(getActivity());
                            } else if (parentFragment != null) {
                                parentFragment.selectTab(PettyCashClaimMainFragment.TAB.Draft);
                            }
                        }
                    });
                } else {
                    // A code of "01" means the submission succeeded. Standalone, it notifies the
                    // opener, closes this screen and opens the petty cash section; embedded, it
                    // switches to the History tab. Any other code shows the server message.
                    if (submitLeaveAppDataResponse.error_code.equals("01")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.myprofile_photo_submited)
                                .setMessage(getString(R.string.travel_submitted_sub_title) + "\n" + submitLeaveAppDataResponse.error_msg)
                                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (onItemUpdatedListener != null) {
                                            onItemUpdatedListener.OnUpdated();
                                            FragmentHelper.closeTopFragment(getActivity());
                                            FragmentHelper.changeSection(getActivity(), PettyCashClaimMainFragment.newInstance(true));
                                        } else if (parentFragment != null) {
                                            parentFragment.selectTab(PettyCashClaimMainFragment.TAB.History);
                                        }
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        alert(submitLeaveAppDataResponse.error_msg);
                    }
                }
            }
        }), getToken(), FORM_ID, action_code, application_id, claimId, layout_company.getCompany().code, layout_remarks.getRemarks(),
                (Expense.getJson(layout_expense.list)).toString(),
                TravelMainFragment.get_approval_json(layout_approval.getList()),
                _Attachment.getJson(attachmentList).toString(), il);
    }

    /**
     * Builds the same attachment JSON and file-path list as submitGeneralClaimAppData, but posts
     * to the transfer endpoint. It also sends the stored application_id rather than one passed in.
     */
    protected void transferClaimAppData(final String action_code, String claimId) {
        List<String> il = new ArrayList<>();
        List<_Attachment> attachmentList = new ArrayList<>();
        attachmentList.addAll(layout_attachment.getList());
        attachmentList.addAll(list_attachment_deleted);
        for (int i = 0; i < layout_attachment.getList().size(); i++) {
            if(!(layout_attachment.getList().get(i) instanceof ApplicationAttachment))
                il.add(((Attachment) layout_attachment.getList().get(i)).path);
        }
        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                il.add(list_attachment_deleted.get(i).path);
        }
        APIService.transferPettyCashClaimAppData(this, new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                SubmitLeaveAppDataResponse submitLeaveAppDataResponse = (SubmitLeaveAppDataResponse) resp;
                // On code "01" leaving is allowed again. Embedded, "TRANSFER_APPROVED" goes
                // straight to history index 1 with no dialog, while other codes confirm first and
                // then go to index 0. Standalone, both branches confirm and then open the general
                // claim section at index 0.
                if (submitLeaveAppDataResponse.error_code.equals("01")) {
                    MainActivity.canLeave = true;
                    if (parentFragment != null) {
                        if (action_code.equals("TRANSFER_APPROVED"))
                            parentFragment.gotoGeneralHistory(1);
                        else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                    .setMessage(R.string.petty_cash_transfer_transfer_success)
                                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            parentFragment.gotoGeneralHistory(0);
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.show();
                        }
                    } else {
                        if (action_code.equals("TRANSFER_APPROVED")) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                    .setMessage(R.string.petty_cash_transfer_transfer_success)
                                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FragmentHelper.changeSection(getActivity(), GeneralClaimMainFragment.newInstance(0));
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.show();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                                    .setMessage(R.string.petty_cash_transfer_transfer_success)
                                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FragmentHelper.changeSection(getActivity(), GeneralClaimMainFragment.newInstance(0));
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.show();
                        }
                    }
                } else {
                    alert(submitLeaveAppDataResponse.error_msg);
                }
            }
        }), getToken(), FORM_ID, action_code, application_id, claimId, layout_company.getCompany().code, layout_remarks.getRemarks(),
                (Expense.getJson(layout_expense.list)).toString(),
                TravelMainFragment.get_approval_json(layout_approval.getList()),
                _Attachment.getJson(attachmentList).toString(), il);
    }

    /**
     * Asks for confirmation, then transfers with action "TRANSFER_NEW", keeping the stored
     * application ID.
     */
    private void transfer() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(getContext().getString(R.string.petty_cash_transfer_dialog_des))
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transfer(null, "TRANSFER_NEW");
                        dialog.dismiss();
                    }
                }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Deletes the draft by its ID under the "PettyCashClaim" type. Any response passed on by the
     * callback notifies the opener and closes this screen.
     */
    private void deleteDraft() {
        APIService.deleteDraft(getContext(), new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                onItemUpdatedListener.OnUpdated();
                FragmentHelper.closeTopFragment(getActivity());
            }
        }), getToken(), "PettyCashClaim", draft_claim_id);
    }

    /**
     * First step of the loading chain: it stores the declarations used by the submit dialog, then
     * requests the form ID.
     */
    private void getImportantDeclaration() {
        APIService.getImportantDeclaration(getContext(), new DefaultVolleyCallback(((MainActivity) this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String msg) {
                list_important_declaration = (List<ImportantDeclaration>) resp;
                getClaimFormId();
            }
        }), getToken(), "PettyCashClaim");
    }

    public interface OnItemUpdatedListener {
        void OnUpdated();
    }

    /**
     * Shows the message saved from the "04" company response. It is empty until such a response
     * arrives.
     */
    public void do_if_no_permssion() {
        alert(NO_PERMISSION_MESSAGE);
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Returns silently when the helper's permission check fails. The positive button picks from
     * the gallery after the limit notice; the negative button takes a camera photo. Both paths
     * mark the form edited before the picker opens, even if nothing is then added.
     */
    public void showMediaDialog() {
        if (!OneTouchHelper.checkPermission(getActivity())) return;
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        popupMultiAttachmentAlert(new OnStatusChangedListener() {
                            @Override
                            public void OnSuccess(Object obj) {
                                onDataChanged();
                                requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onDataChanged();
                        requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
                    }
                }).show();
    }

    public enum MODE {
        ALL,
        PART,
        READ
    }
}
