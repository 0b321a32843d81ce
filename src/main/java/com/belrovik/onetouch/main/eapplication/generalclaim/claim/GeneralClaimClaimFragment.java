/*
 * Shows and drives a single general expense claim form, either blank for a new claim or filled
 * from a saved draft. Its data loads through a chain of requests that must run in order: important
 * declaration, form id, currencies, companies, then either the draft detail or the default app
 * settings. Child layouts report every edit through onDataChanged, which sets hasChange and clears
 * MainActivity.canLeave, so that back presses and tab switches can ask before dropping edits.
 * Public static fields carry permission, currency, VAT and default-division state from these
 * responses, and save, submit and delete are blocked while HAS_PERMISSION is false.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CompanyResponse;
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
import com.belrovik.onetouch.common.model.internal.GeneralClaimExpenseAdditionFieldFromAPI;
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
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimSubmitLayout;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeneralClaimClaimFragment extends _AbstractMainFragment {

    /**
     * Static, so every instance shares it; within this class it is written only when the app
     * settings arrive. A draft editor, which never loads settings, therefore sees whatever value
     * an earlier new-claim load left.
     */
    public static boolean HAS_VAT_AMOUNT = false;
    public static String DEFAULT_CURRENCY;
    /**
     * Stays null until the app settings response builds it. It then charges 100 percent to the
     * default division, home base and project.
     */
    public static TravelClaimDivision DEFAULT_DIVISION = null;

    /**
     * Cleared and refilled in place rather than replaced, so any holder of this list object sees
     * the latest currencies.
     */
    public static List<Currency> LIST_CURRENCY = new ArrayList<>();

    /**
     * Turns false only when the company request answers with error code "04", and true on any
     * other answer. While false, the save, submit, delete, camera and gallery controls show
     * NO_PERMISSION_MESSAGE instead of acting.
     */
    public static boolean HAS_PERMISSION = true;
    public static String NO_PERMISSION_MESSAGE = "";

    protected ApplicationAttachmentLayout layout_attachment;
    protected ApplicationApprovalLayout layout_approval;
    protected GeneralClaimClaimFragmentExpenseLayout layout_expense;
    protected GeneralClaimClaimFragmentCompanyLayout layout_company;
    protected GeneralClaimClaimFragmentTotalExpenseLayout layout_total_expense;
    protected TravelClaimClaimSubmitLayout layout_submit;
    protected TravelClaimClaimRemarkLayout layout_remarks;
    protected RelativeLayout rl_top_bar;

    protected TextView tv_attachment_camera;
    protected TextView tv_attachment_gallery;
    protected TextView tv_attachment;

    //claim form id
    protected String FORM_ID;

    //important declaration List
    protected List<ImportantDeclaration> list_important_declaration;

    /**
     * Caps attachments at 10. The add control hides once the list reaches this size, and the
     * picker is told how much room remains.
     */
    final int MAX_NO = 10;
    protected TextView tv_attachment_no;
    /**
     * Holds server-side attachments the user removed, flagged isDeleted, so the next save or
     * submit can report them alongside the current list.
     */
    protected List<ApplicationAttachment> list_attachment_deleted = new ArrayList<>();

    public enum MODE {
        ALL, PART, READ
    }

    protected MODE mode = MODE.ALL;
    /**
     * Set only by onDataChanged. The back and tab-change handlers read it to decide whether to
     * warn before leaving.
     */
    boolean hasChange = false;

    protected OnItemUpdatedListener onItemUpdatedListener;

    LinearLayout ll_attachment;
    String draft_claim_id;
    boolean isDraft;
    /**
     * Taken from getParentFragment in onCreateView. When there is no parent, onBackPressed handles
     * the unsaved-changes warning instead of the tab listener.
     */
    GeneralClaimMainFragment parentFragment;

    @Override
    protected boolean isDetailPage() {
        // True only for instances built by the draft factory, so only draft editors count as
        // detail pages.
        return isDraft;
    }

    /**
     * Builds an editor for a new claim, with isDraft false and no draft id or listener.
     */
    public static Fragment newInstance() {
        Fragment fragment = new GeneralClaimClaimFragment();
        return fragment;
    }

    /**
     * Sets the fields directly on the new instance. It marks the instance as a draft editor,
     * stores the draft id to load and update, and keeps the listener told after a save, submit or
     * delete.
     */
    public static Fragment newInstance(String id, OnItemUpdatedListener onItemUpdatedListener) {
        Fragment fragment = new GeneralClaimClaimFragment();
        ((GeneralClaimClaimFragment)fragment).isDraft = true;
        ((GeneralClaimClaimFragment)fragment).draft_claim_id = id;
        ((GeneralClaimClaimFragment)fragment).onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Detaches the tab guard so the parent stops calling back into this destroyed fragment.
        if(parentFragment!=null) parentFragment.onTabChangedListener = null;
        super.onDestroy();
    }

    @Override
    protected boolean onBackPressed() {
        // Acts only when the fragment is standalone and has unsaved edits, returning true to
        // consume the back press while the dialog decides. "Yes" closes the fragment and sets
        // canLeave back to true. Returning false otherwise lets normal back handling proceed.
        if(parentFragment==null && hasChange){
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delegation_edit_fragment_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentHelper.closeTopFragment(getActivity());
                    MainActivity.canLeave = true;
                    dialog.dismiss();
                }
            }).create().show();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.general_claim_claim_fragment, null);

        // Only new claims log a screen name; draft editing is not logged.
        if(!isDraft) GALogger.logScreenName(getActivity(), "GeneralClaim_Application");

        findViewById(rootView);

        // initView wires every layout listener before initData starts the request chain whose
        // responses fill those layouts.
        initView();
        initData();

        parentFragment = (GeneralClaimMainFragment) getParentFragment();
        if(parentFragment!=null){
            // Vets tab switches in the parent. With unsaved edits it refuses the switch and shows
            // a dialog, and "yes" then switches. Either way the listener is cleared before
            // selectTab, so once one switch is allowed this fragment stops vetting later ones.
            parentFragment.onTabChangedListener = new GeneralClaimMainFragment.OnTabChangedListener() {
                @Override
                public boolean allowChange(final GeneralClaimMainFragment.TAB tab) {
                    if(hasChange){
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.delegation_edit_fragment_back_warning)
                                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                parentFragment.onTabChangedListener = null;
                                parentFragment.selectTab(tab);
                                MainActivity.canLeave = true;
                                dialog.dismiss();
                            }
                        }).create().show();
                        return false;
                    }
                    parentFragment.onTabChangedListener = null;
                    parentFragment.selectTab(tab);
                    return true;
                }
            };
        }
        return rootView;
    }

    protected void findViewById(ViewGroup rootView) {
        rl_top_bar = (RelativeLayout) rootView.findViewById(R.id.rl_top_bar);
        layout_total_expense = (GeneralClaimClaimFragmentTotalExpenseLayout) rootView.findViewById(R.id.layout_total_expense);
        layout_company = (GeneralClaimClaimFragmentCompanyLayout) rootView.findViewById(R.id.layout_company);
        layout_expense = (GeneralClaimClaimFragmentExpenseLayout) rootView.findViewById(R.id.layout_expense);
        layout_remarks = (TravelClaimClaimRemarkLayout) rootView.findViewById(R.id.layout_remarks);
        ll_attachment = (LinearLayout)rootView.findViewById(R.id.ll_attachment);
        tv_attachment_no = (TextView) rootView.findViewById(R.id.tv_attachment_no);
        layout_attachment = (ApplicationAttachmentLayout) rootView.findViewById(R.id.layout_attachment);
        layout_approval = (ApplicationApprovalLayout) rootView.findViewById(R.id.layout_approval);
        layout_submit = (TravelClaimClaimSubmitLayout) rootView.findViewById(R.id.layout_submit);
        tv_attachment_camera = (TextView) rootView.findViewById(R.id.tv_attachment_camera);
        tv_attachment_gallery = (TextView) rootView.findViewById(R.id.tv_attachment_gallery);
        tv_attachment = (TextView) rootView.findViewById(R.id.tv_attachment);
    }

    protected void initView() {

        // The top bar appears only when editing a draft.
        if(!isDraft) rl_top_bar.setVisibility(View.GONE);

        //region Company
        layout_company.setOnUpdatedListener(new GeneralClaimClaimFragmentCompanyLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
                //remove the project from the expense
                for(Expense ex : layout_expense.getList()){
                    for(TravelClaimDivision tcd : ex.list_division){
                        tcd.projectID = null;
                    }
                }
            }
        });
        //endregion

        //region Expense
        layout_expense.init(new GeneralClaimClaimFragmentExpenseLayout.Listener() {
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
        //endregion

        //region Remarks
        layout_remarks.setOnUpdatedListener(new TravelClaimClaimRemarkLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        //endregion

        //region Submit Layout
        layout_submit.init(isDraft, new TravelClaimClaimSubmitLayout.OnUpdatedListener() {
            @Override
            public void OnSave() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                } else
                    submit(true);
            }

            @Override
            public void OnSubmit() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                } else {
                    //show important declaration dialog
                    String important_declaration =
                            list_important_declaration!=null&&!list_important_declaration.isEmpty()?
                                    list_important_declaration.get(list_important_declaration.size()-1).content:"";
                    ApplicationImportantDeclarationDialog.show(getContext(), important_declaration, new ApplicationImportantDeclarationDialog.OnSubmitListener() {
                        @Override
                        public void OnSubmit(boolean isConfirmed) {
                            // Passes false, so this is a final submission rather than a draft
                            // save.
                            submit(false);
                        }
                    });
                }
            }

            @Override
            public void OnDelete() {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                } else
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDraft();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        //endregion

        //region Attachment Control
        tv_attachment_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                } else
                    requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
            }
        });

        tv_attachment_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HAS_PERMISSION) {
                    do_if_no_permssion();
                } else
                    popupMultiAttachmentAlert(new OnStatusChangedListener() {
                        @Override
                        public void OnSuccess(Object result) {
                            requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                        }
                    });
            }
        });

        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int position) {
                // Only server-side attachments (ApplicationAttachment) are kept in
                // list_attachment_deleted for reporting. Local files that were never uploaded are
                // simply dropped.
                _Attachment _att = layout_attachment.getList().remove(position);
                if (_att instanceof ApplicationAttachment) {
                    ((ApplicationAttachment) _att).isDeleted = true;
                    //if it is a ApplicationAttachment, it is from server, send delete info
                    list_attachment_deleted.add(((ApplicationAttachment) _att));
                }
                updateAttachmentLayout();
                onDataChanged();
            }
        });
        //endregion

        //region Approval
        layout_approval.setOnUpdatedListener(new ApplicationApprovalLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        //endregion

        tv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog();
            }
        });
    }

    protected void updateTotalExpense() {
        layout_total_expense.update(getTotalExpense());
    }

    /**
     * The room left under MAX_NO is passed to the picker so it can apply the same limit as the add
     * control.
     */
    private void requestAttachment(final ApplicationAttachmentFragment.MODE mode) {
        // The picker gets the remaining room. For example, with 3 attachments already listed it
        // receives 10 - 3 = 7.
        Fragment f = ApplicationAttachmentFragment.newInstance(mode, MAX_NO - layout_attachment.getList().size(),
                new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
                    @Override
                    public void OnAdded(Attachment att) {
                        // Marks the form changed, appends the new local attachment, then refreshes
                        // the counter, add control and list height.
                        onDataChanged();
                        layout_attachment.getList().add(att);
                        updateAttachmentLayout();
                    }
                });
        FragmentHelper.startChildHiddenFragment(getActivity(), f);
    }

    private void popupMultiAttachmentAlert(final OnStatusChangedListener onStatusChangedListener) {
        // The limit alert shows until the user picks "do not show again", which stores a flag
        // through SPManager. Both buttons continue to the picker, and once the flag is set the
        // picker opens directly.
        if (!SPManager.isClaimAttachmentAlert(getContext())) {
            new AlertDialog.Builder(getContext())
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
            }).create().show();
        } else {
            onStatusChangedListener.OnSuccess(null);
        }
    }

    private void updateAttachmentLayout() {
        // no stays 0 for an empty list, which collapses the list to zero height. Otherwise each
        // item gets 70dp, so 4 attachments make the list 280dp tall before conversion to pixels.
        int no = 0;
        if (layout_attachment.getList().isEmpty()) {
            tv_attachment_no.setText("");
        } else {
            tv_attachment_no.setText("" + layout_attachment.getList().size());
            // At 10 or more attachments the add control hides. Falling below 10, for example after
            // a delete, shows it again.
            if (layout_attachment.getList().size() >= MAX_NO) {
                tv_attachment.setVisibility(View.GONE);
            } else {
                tv_attachment.setVisibility(View.VISIBLE);
            }
            no = layout_attachment.getList().size();
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_attachment.getLayoutParams();
        params.height = DP.dpToPx(no * 70, getContext());
        layout_attachment.setLayoutParams(params);
        layout_attachment.notifyDataSetChanged();
    }

    protected void initData() {
        // A text resource fills DEFAULT_CURRENCY until the app settings, loaded only for new
        // claims, replace it with the settings' default currency key.
        DEFAULT_CURRENCY = getString(R.string.claim_fragment_tv_total_amount);

        //get Application Declaration
        getImportantDeclaration();
    }

    /**
     * Clears the activity-wide canLeave flag. The leave dialogs and a successful submission set it
     * back to true.
     */
    private void onDataChanged(){
        hasChange = true;
        MainActivity.canLeave = false;
    }

    protected String getTotalExpense() {
        // Sums amounts per currency code, keeping the order in which each code first appears. For
        // example, EUR 100, USD 20 and EUR 50 become {EUR=150, USD=20} before formatting.
        Map<String, Double> map = new LinkedHashMap<>();
        for (Expense ex : layout_expense.getList()) {
            Double amount_by_currency = map.get(ex.currency.code);
            if (amount_by_currency != null) {
                map.put(ex.currency.code, amount_by_currency + ex.amount);
            } else
                map.put(ex.currency.code, ex.amount);
        }
        String total = ApplicationUtil.getTotalAmountString(map, -1);
        // Shows "0.00" when the formatter returns an empty string, as the new-claim load relies on
        // before any expense is added.
        return total.isEmpty() ? "0.00" : total;
    }

    /**
     * Second step of the chain, after the declarations. It stores the form id sent with every
     * submission, then loads currencies.
     */
    private void getClaimFormId() {
        APIService.getClaimFormId(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                FORM_ID = (String) response;
                getGeneralClaimCurrency();
            }
        }), getToken(), "GeneralClaim");
    }

    private void getGeneralClaimCurrency() {
        APIService.getGeneralClaimCurrency(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                ArrayList<Currency> list = (ArrayList<Currency>) response;
                // A null list ends the chain here, so companies, settings and draft detail are
                // never requested.
                if (list != null) {
                    LIST_CURRENCY.clear();
                    LIST_CURRENCY.addAll(list);
                    getGeneralClaimE1Company();
                }
            }
        }), getToken());
    }

    private void getGeneralClaimE1Company() {
        APIService.getGeneralClaimE1Company(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                GetGeneralClaimE1CompanyResponse resp = (GetGeneralClaimE1CompanyResponse) response;

                // Error code "04" means no permission. The message is kept for later gated actions
                // and the chain stops. Any other code restores permission and, when a company list
                // is present, fills the company picker and moves on to the last step.
                if (resp.error_code != null && resp.error_code.equals("04")) {
                    HAS_PERMISSION = false;
                    NO_PERMISSION_MESSAGE = resp.error_msg;
                    alert(resp.error_msg);
                } else {
                    HAS_PERMISSION = true;

                    List<Company> list = resp.list;
                    if (list != null) {
                        layout_company.init(list);
                        getDetailAfterConstantInit();
                    }
                }
            }
        }), getToken());
    }

    /**
     * Last step of the chain. A draft editor loads the stored draft, and a new claim loads the
     * default settings instead.
     */
    protected void getDetailAfterConstantInit() {
        if(isDraft)
            getApplicationDraftDetail(draft_claim_id);
        else
            getAppSetting();
    }

    private Company def_fg_project;

    /**
     * Applies the new-claim defaults: company, currency, VAT visibility and approval path. It also
     * builds DEFAULT_DIVISION, where charge-to division, home base and project are filled only if
     * the settings supply them, and the percentage is always 100.
     */
    private void getAppSetting() {
        APIService.getGeneralClaimAppSetting(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                GetGeneralClaimAppSettingResponse resp = (GetGeneralClaimAppSettingResponse) response;
                GeneralClaimAppSetting setting = resp.app_setting;
                def_fg_project = setting.def_fg_project;
                layout_company.setCompany(setting.def_company);
                DEFAULT_CURRENCY = setting.def_currency.key;
                DEFAULT_DIVISION = new TravelClaimDivision();
                DEFAULT_DIVISION.type = "division";
                DEFAULT_DIVISION.ou_code = new ChargeToDivision();
                if (setting.def_charge_to_ou != null) {
                    DEFAULT_DIVISION.ou_code.division_id = setting.def_charge_to_ou.key;
                    DEFAULT_DIVISION.ou_code.division_name = setting.def_charge_to_ou.value;
                }
                DEFAULT_DIVISION.hb_code = new ChargeToCountry();
                if (setting.def_charge_to_hb != null) {
                    DEFAULT_DIVISION.hb_code.homebase_code = setting.def_charge_to_hb.key;
                    DEFAULT_DIVISION.hb_code.homebase_name = setting.def_charge_to_hb.value;
                }
                DEFAULT_DIVISION.percentage = 100;

                DEFAULT_DIVISION.projectID = new ProjectID();
                if(setting.def_fg_project!=null) {
                    DEFAULT_DIVISION.projectID.code = setting.def_fg_project.key;
                    DEFAULT_DIVISION.projectID.name = setting.def_fg_project.value;
                }

                // Only "Y", in any letter case, enables VAT. Any other value disables it.
                if (setting.show_vat.equalsIgnoreCase("Y"))
                    HAS_VAT_AMOUNT = true;
                else
                    HAS_VAT_AMOUNT = false;

                // Approvers arrive with canEdit false, so no approver is marked as locked.
                if (setting.approval_path != null) layout_approval.updateList(ApiApprovalConvert(setting.approval_path.approver, false));

                updateTotalExpense();
            }
        }), getToken());
    }

    protected GetGeneralClaimDraftDetailResponse draftDetailResponse;
    private void getApplicationDraftDetail(String id) {
        APIService.getGeneralClaimDraftDetail(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                draftDetailResponse = (GetGeneralClaimDraftDetailResponse) response;
                handleGetGeneralClaimDraftDetailResponse();
            }
        }), getToken(), id);
    }

    /**
     * Rebuilds the draft's company, expenses, remarks, attachments and approvers from
     * draftDetailResponse, converting API strings into the internal models. It must run after the
     * company picker is initialised, which the chain guarantees.
     */
    protected void handleGetGeneralClaimDraftDetailResponse() {

        // Draft expense dates are expected as year/month/day with slashes, parsed in the US
        // locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        //company
        Company cmp = new Company();
        cmp.code = draftDetailResponse.company_code;
        cmp.name = draftDetailResponse.company_name;
        cmp.loc_id = draftDetailResponse.company_loc_id;
        cmp.need_customer = draftDetailResponse.need_customer;
        cmp.mapping_stream = draftDetailResponse.mapping_stream;
        // Copies the response's need_fg_project only when the freshly built Company has none.
        if(cmp.need_fg_project==null || cmp.need_fg_project.isEmpty()) cmp.need_fg_project = draftDetailResponse.need_fg_project;
        layout_company.setCompany(cmp);

        //expense
        List<Expense> list_expense = new ArrayList<>();
        for (GeneralClaimExpenseFromAPI expense : draftDetailResponse.expense_list) {
            Expense ex = new Expense();
            try {
                // When a date fails to parse, the error is printed and the expense is kept with no
                // calendar.
                Date date = dateFormat.parse(expense.date);
                ex.calendar = new TravelClaimCalendar();
                ex.calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ex.category = new ExpenseCategory();
            ex.category.code = expense.category;
            ex.category.name = expense.category_name;
            ex.type = new ExpenseType();
            ex.type.code = expense.type;
            ex.type.name = expense.type_name;
            ex.particulars = expense.particulars;
            for(GeneralClaimExpenseAdditionFieldFromAPI info : expense.addtl_info_list){
                // Extra fields are keyed by their id. The first element of each pair is left empty
                // and the second holds the stored value.
                ex.map_id_value_pair.put(info.addtl_info_id, new Pair<>("", info.addtl_info_value));
            }
            ex.currency = new Currency();
            ex.currency.code = expense.currency_code;
            // Amounts, VAT amounts and division percentages are parsed with Double.parseDouble,
            // which throws NumberFormatException for a non-numeric string.
            ex.amount = Double.parseDouble(expense.amount);
            ex.vat_amount = Double.parseDouble(expense.vat_amount);
            ex.charge_by = expense.charge_by;

            ex.list_division = new ArrayList<>();
            for (TravelClaimDraftDivision div : expense.charge_to_list) {
                TravelClaimDivision tcd = new TravelClaimDivision();
                tcd.type = div.charge_type;
                tcd.ou_code = new ChargeToDivision();
                tcd.ou_code.division_id = div.ou_code;
                tcd.ou_code.division_name = div.ou_name;
                tcd.hb_code = new ChargeToCountry();
                tcd.hb_code.homebase_code = div.hb_code;
                tcd.hb_code.homebase_name = div.hb_name;
                tcd.others = div.others;
                tcd.percentage = Double.parseDouble(div.percent);
                tcd.amount = Double.parseDouble(div.amount);
                // A customer is attached only when a customer code is present. A project is
                // attached only when both its code and its name are non-null.
                if(!AppHelper.isStringEmpty(div.e1_customer_code)){
                    tcd.customer = new E1_customer();
                    tcd.customer.key = div.e1_customer_code;
                    tcd.customer.value = div.e1_customer_name;
                }
                if(div.fg_project_code!=null && div.fg_project_name!=null) {
                    ProjectID pID = new ProjectID();
                    pID.code = div.fg_project_code;
                    pID.name = div.fg_project_name;
                    tcd.projectID = pID;
                }
                ex.list_division.add(tcd);
            }

            list_expense.add(ex);
        }
        layout_expense.updateList(list_expense);
        updateTotalExpense();

        //remarks
        layout_remarks.setRemarks(draftDetailResponse.applicant_remark);

        // Puts the draft's server attachments in the list, then updates the counter and height so
        // the add control reflects the 10-item cap.
        layout_attachment.setList(draftDetailResponse.attachment_list);
        updateAttachmentLayout();

        layout_approval.updateList(ApiApprovalConvert(draftDetailResponse.approval_path, false));
    }

    /**
     * Converts API approvers into Favourite entries, skipping null entries. When canEdit is true,
     * approvers with allow_edit "N" become non-editable. Any exception is swallowed and returns
     * what was built so far, so a null list yields an empty result.
     */
    protected List<Favourite> ApiApprovalConvert(List<LeaveApprover> list, boolean canEdit) {
        List<Favourite> approval_list = new ArrayList<>();

        try {
            for (LeaveApprover approver : list) {
                if (approver != null) {
                    Favourite fav = new Favourite();
                    fav.staffId = approver.approver_code;
                    fav.name = approver.approver_name;
                    if (canEdit) if (approver.allow_edit.equalsIgnoreCase("N")) fav.allowEdit = false;
                    approval_list.add(fav);
                }
            }
        } catch (Exception e) {
        }
        return approval_list;
    }

    /**
     * The parameter isDraft means "save as draft", while this.isDraft means an existing draft is
     * being edited. Saving a new claim sends "SD", "0", "0". Saving a draft sends "SD", "0" and
     * the draft id. Submitting a new claim sends three nulls, and submitting a draft sends null,
     * null and the draft id.
     */
    protected void submit(boolean isDraft) {
        String form_status = "SD";
        String form_submit_flag = "0";
        String app_noti_id = null;
        if(isDraft){
            form_status = "SD";
            form_submit_flag = "0";
            app_noti_id = this.isDraft?draft_claim_id:"0";
        }else{
            if(this.isDraft){
                form_status = null;
                form_submit_flag = null;
                app_noti_id = draft_claim_id;
            }else {
                form_submit_flag = null;
                form_status = null;
            }
        }
        submitGeneralClaimAppData(form_status, form_submit_flag, app_noti_id, isDraft);
    }

    protected void submitGeneralClaimAppData(final String form_status, final String form_submit_flag, final String app_noti_id, final boolean isDraft) {

        // The attachment JSON lists current and deleted attachments together. file_paths collects
        // local files that are not yet on the server, plus any deleted attachment that still has a
        // non-empty path.
        List<String> file_paths = new ArrayList<>();
        List<_Attachment> _attachments = new ArrayList<>();
        _attachments.addAll(layout_attachment.getList());
        _attachments.addAll(list_attachment_deleted);

        //get the local file path
        for (int i = 0; i < layout_attachment.getList().size(); i++) {
            // Anything in the list that is not an ApplicationAttachment is treated as a local
            // Attachment with a file path.
            if (!(layout_attachment.getList().get(i) instanceof ApplicationAttachment))
                file_paths.add(((Attachment) layout_attachment.getList().get(i)).path);
        }
        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                file_paths.add(list_attachment_deleted.get(i).path);
        }

        // Sends the selected company code, remarks, expenses JSON, approvers JSON and attachment
        // JSON together with the file paths. Code "01" means success.
        APIService.submitGeneralClaimAppData(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                SubmitLeaveAppDataResponse resp = (SubmitLeaveAppDataResponse) response;

                // A successful draft save either notifies the opener and closes (draft editor) or
                // switches the parent to the Draft tab (new claim). A failed draft save falls
                // through to the error alert below.
                if(isDraft && "01".equals(resp.error_code)){
                    alert(getString(R.string.general_claim_claim_fragment_save_as_draft_success), new OnStatusChangedListener() {
                        @Override
                        public void OnSuccess(Object object) {
                            if(onItemUpdatedListener!=null){
                                onItemUpdatedListener.OnUpdated();
                                FragmentHelper.closeTopFragment(getActivity());
                            }else if(parentFragment!=null){
                                parentFragment.selectTab(GeneralClaimMainFragment.TAB.Draft);
                            }
                        }
                    });
                }else {
                    if (resp.error_code.equals("01")) {
                        // After a successful submission the form may be left without the
                        // unsaved-changes warning. The OK button then closes the editor or shows
                        // the History tab.
                        MainActivity.canLeave = true;
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.myprofile_photo_submited)
                                .setMessage(getString(R.string.travel_submitted_sub_title) + "\n" + resp.error_msg)
                                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(onItemUpdatedListener!=null){
                                            onItemUpdatedListener.OnUpdated();
                                            FragmentHelper.closeTopFragment(getActivity());
                                        }else if(parentFragment!=null){
                                            parentFragment.selectTab(GeneralClaimMainFragment.TAB.History);
                                        }
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        alert(resp.error_msg);
                    }
                }
            }
        }), getToken(), FORM_ID,
                form_status, form_submit_flag, app_noti_id,
                layout_company.getCompany().code, layout_remarks.getRemarks(), Expense.getJson(layout_expense.list).toString(),
                TravelMainFragment.get_approval_json(layout_approval.getList()), _Attachment.getJson(_attachments).toString(), file_paths);
    }

    /**
     * Runs only from the delete button. It notifies onItemUpdatedListener, which the draft factory
     * sets, before closing this fragment.
     */
    private void deleteDraft(){
        APIService.deleteDraft(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                onItemUpdatedListener.OnUpdated();
                FragmentHelper.closeTopFragment(getActivity());
            }
        }), getToken(), "GeneralClaim", draft_claim_id);
    }

    /**
     * First step of the chain. It keeps the declarations for the submit dialog, then requests the
     * form id.
     */
    private void getImportantDeclaration() {
        APIService.getImportantDeclaration(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String detailObject) {
                list_important_declaration = (List<ImportantDeclaration>) response;
                getClaimFormId();
            }
        }), getToken(), "GeneralClaim");
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Shows the message stored from the "04" company response, or an empty string if none has
     * arrived.
     */
    public void do_if_no_permssion() {
        alert(NO_PERMISSION_MESSAGE);
    }

    /**
     * Escapes backslashes before quotes. Otherwise the backslashes added for quotes would be
     * doubled again. For example, a"b\ becomes a\"b\\.
     */
    public static String replace_json_char(String str) {
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Runs only when OneTouchHelper.checkPermission passes. Both choices mark the form changed
     * before opening the picker, and the gallery choice goes through the limit alert first.
     */
    public void showMediaDialog() {
        if (OneTouchHelper.checkPermission(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupMultiAttachmentAlert(new OnStatusChangedListener() {
                                @Override
                                public void OnSuccess(Object object) {
                                    onDataChanged();
                                    requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDataChanged();
                            requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
                        }
                    })
                    .show();
        }
    }

    /**
     * Lets whoever opened a draft editor refresh after a save, submit or delete.
     */
    public interface OnItemUpdatedListener{
        void OnUpdated();
    }
}
