/*
 * Shows one travel application from the history list and lets the user void it, mark it as needing
 * no claim, or revise and resubmit it, depending on its status and the flags the server returns.
 * Loading is a chain of callbacks. The app setting is fetched first, and its response sends the
 * history detail request, whose response fills every section through
 * handleGetGeneralClaimDraftDetailResponse. For Deferred applications it also loads master lists,
 * and the city then country responses end in handleGetDetailResponse, which fills the editable
 * fields. Edits from dialogs and child screens update shared lists (list, list_division,
 * list_cash_in_advance, the attachment lists) and call onDataChanged, whose hasChange flag guards
 * back presses and tab switches, while reSubmitTravelApplication reads those lists and the stored
 * response res to build the resubmission.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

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
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitETravelVoidAppDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitEtravelClaimResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryChargeTo;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryTravelSchedule;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;
import com.belrovik.onetouch.common.model.internal.TravelAppSetting;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalHistoryLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachment_noEditLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryNoClaimDialog;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryReSumbitDialog;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryVoidDialog;
import com.belrovik.onetouch.main.eapplication.common.ExcessiveExpensesDialog;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApplicationSubmitLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance.TravelApplicationCashInAdvanceFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance.TravelApplicationCashInAdvanceLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.expenses.TravelApplicationExpensesNoExpenseLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimRemarkLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryUserInfoLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on state inherited from TravelApplicationFragment, such as mode, calendar_start,
 * calendar_end, list_division, list_destinations, list_attachment_deleted and FORM_ID, which this
 * class fills and reads but does not declare.
 */
public class TravelHistoryDetailFragment extends TravelApplicationFragment {


    /**
     * Editable cash-in-advance list; its add, open and delete listeners are wired only by
     * initCashInAdvanceLayout, which runs only in the Deferred branch.
     */
    private TravelApplicationCashInAdvanceLayout layout_cash_in_adv_edit;
    private String travel_id;
    private String no_claim_message;

    protected ApplicationApprovalLayout layout_approval;
    private TravelHistoryCashInAdvanceLayout layout_cash_in_advance;
    private TravelApplicationSubmitLayout layout_submit;

    protected ApplicationAttachmentLayout layout_attachment;
    private ApplicationAttachment_noEditLayout layout_attachment_init;

    /**
     * These three flags start false and are only switched on in
     * handleGetGeneralClaimDraftDetailResponse from the response's flags; nothing here resets
     * them, so they keep any true value set by an earlier response.
     */
    private boolean allow_no_claim;
    private boolean allow_void;
    private boolean allow_revise;
    protected StickyScrollView sv_main;
    /**
     * Texts taken from the app setting: adv_cash_message is handed to the cash-in-advance detail
     * screen, and the two exceed texts feed the excessive-expense dialog in doExpense.
     */
    private String adv_cash_message;
    private String adv_cash_exceed_message;
    private String adv_cash_exceed_placeholder;
    /**
     * Set in onCreateView from getParentFragment; when null, onBackPressed guards unsaved changes
     * itself, otherwise the tab-change listener installed on the parent does.
     */
    TravelMainFragment parentFragment;
    LinearLayout ll_approval_history;
    /**
     * Upper limit on attachments, counted across the new list and the initial list together; it
     * drives the picker limit, hiding the add link in Deferred status and the number shown in the
     * multi-attachment alert.
     */
    final int MAX_NO = 10;

    /**
     * True for Deferred status, and also for Approved status when no-claim is the only allowed
     * action; it switches validateSubmit and reSubmitTravelApplication to the editable expense
     * fields, and keeps the read-only cash-in-advance block hidden unless status is Approved.
     */
    boolean Deferred = false;
    /**
     * Set for every status other than Approved or Deferred; goToDestinationDetail returns at once
     * while it is true.
     */
    boolean OnlyRead = false;
    /**
     * Set only by onDataChanged and not cleared anywhere here; once true, leaving by back press or
     * by switching tabs asks for confirmation first.
     */
    boolean hasChange = false;
    PopupWindow mPopupWindow;

    /**
     * Notified after a successful void, no-claim or resubmit, right after the top fragment has
     * been closed.
     */
    protected OnItemUpdatedListener onItemUpdatedListener;

    LinearLayout ll_attachment;
    LinearLayout ll_expense;
    LinearLayout ll_notice;
    LinearLayout ll_cash_in_adv_edit;
    LinearLayout ll_cash_in_advance;
    LinearLayout ll_attachment_add;
    private TextView tv_attachment_camera;
    private TextView tv_attachment_gallery;
    private TextView tv_approval_path;
    private TextView tv_attachment;
    TextView tv_attachment_no;
    TextView tv_msg;
    TextView tv_total_expense;
    Button btnCopy;

    private TravelClaimHistoryUserInfoLayout layout_user_info;
    private TravelHistoryInfoLayout layout_info;
    private TravelClaimClaimRemarkLayout layout_remarks;

    private TravelApplicationExpensesNoExpenseLayout layout_travel_expenses;
    private TravelApplicationDestinationLayout layout_destination;
    private TravelApplicationDivisionLayout layout_division;

    private TravelHistoryCashInAdvanceLayout layout_cashInAdvance;

    ApplicationApprovalHistoryLayout layout_approval_history;


    private String remarks;
    private String status;

    private String form_type;
    private String wf_name;
    private String appID;

    /**
     * Set from the setting response before the detail request is sent; reSubmitTravelApplication
     * passes it to getChargeToJson.
     */
    TravelAppSetting app_setting;
    /**
     * company_code and company come from def_adv_cash_company in the setting; company_code is
     * handed to the cash-in-advance detail screen.
     */
    private String company_code;
    private String company;

    /**
     * Last detail response; getCountryMaster hands it to handleGetDetailResponse, and
     * reSubmitTravelApplication reads travel_id, co_code and the trip fields from it.
     */
    GetApplicationHistoryResponse res;
    /**
     * Starts with co_code and loc_id from the app setting, then is overwritten with the detail
     * response's values; it is passed to the division detail screen.
     */
    Company Company = new Company();

    /**
     * Destinations shown and edited here; reassigned to the list built from the response, summed
     * by getTotalAmount and cast to ArrayList for cloning, so whatever is assigned to it must be
     * an ArrayList.
     */
    List<Destination> list = new ArrayList<>();
    /**
     * Holds at most one item, built from the response; edits come from the cash-in-advance detail
     * screen, and reSubmitTravelApplication sends its first item.
     */
    private List<TravelAppCashInAdvanceItem> list_cash_in_advance = new ArrayList<>();


    /**
     * The arguments go straight into fields: appID, wf_name and form_type identify the application
     * in the detail request, and status picks the branch taken in
     * handleGetGeneralClaimDraftDetailResponse and the attachment limit.
     */
    public static Fragment newInstance(String wf_name, String form_type,String status, String appID,OnItemUpdatedListener onItemUpdatedListener) {
        TravelHistoryDetailFragment fragment = new TravelHistoryDetailFragment();
        fragment.wf_name = wf_name;
        fragment.form_type = form_type;
        fragment.status = status;
        fragment.appID = appID;
        fragment.onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }

    /**
     * Guards only when there is no parent TravelMainFragment; with a parent, the tab-change
     * listener set in onCreateView takes over. Returning true consumes the back press while the
     * confirmation dialog is open, and Yes then closes the top fragment; returning false lets
     * normal back handling run.
     */
    @Override
    protected boolean onBackPressed() {

        if (parentFragment == null) {
            if (hasChange) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.delegation_edit_fragment_back_warning)
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FragmentHelper.closeTopFragment(getActivity());
                        dialog.dismiss();
                    }
                }).create().show();
                return true;
            }
        }
        return false;
    }

    /**
     * Views are bound before initView attaches listeners, and initData then starts the
     * asynchronous load chain, so every view exists when responses arrive. The parent must be a
     * TravelMainFragment or absent, otherwise the cast throws.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.revamp_travel_history_detail_fragment, null);

        findViewById(view);
        initView();
        initData();

        parentFragment = (TravelMainFragment) getParentFragment();
        if (parentFragment != null) {
            // Returning false blocks the switch while the dialog is open. On Yes, and directly
            // when nothing changed, the listener is cleared before the tab is selected, so this
            // fragment stops guarding tab changes once the user has chosen to leave.
            parentFragment.onTabChangedListener = new TravelMainFragment.OnTabChangedListener() {
                @Override
                public boolean allowChange(final TravelMainFragment.TAB tab) {
                    if (hasChange) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.delegation_edit_fragment_back_warning)
                                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                parentFragment.onTabChangedListener = null;
                                parentFragment.selectTab(tab);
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


        return view;
    }

    /**
     * Must run before initView and setLongClickCallback, which use the fields bound here.
     */
    @Override
    public void findViewById(ViewGroup container) {
        sv_main = (StickyScrollView) container.findViewById(R.id.sv_main);

        layout_user_info = (TravelClaimHistoryUserInfoLayout) container.findViewById(R.id.layout_user_info);
        layout_info = (TravelHistoryInfoLayout) container.findViewById(R.id.layout_info);
        layout_destination = (TravelApplicationDestinationLayout) container.findViewById(R.id.layout_destination);
        layout_division = (TravelApplicationDivisionLayout) container.findViewById(R.id.layout_division);
        layout_cashInAdvance = (TravelHistoryCashInAdvanceLayout) container.findViewById(R.id.layout_cash_in_adv);
        layout_remarks = (TravelClaimClaimRemarkLayout) container.findViewById(R.id.layout_remarks);

        // Bound to the same view id as layout_cashInAdvance above, so both fields refer to one
        // layout; the read-only cash display is filled through layout_cashInAdvance.
        layout_cash_in_advance = (TravelHistoryCashInAdvanceLayout) container.findViewById(R.id.layout_cash_in_adv);
        layout_cash_in_adv_edit = (TravelApplicationCashInAdvanceLayout) container.findViewById(R.id.layout_cash_in_adv_edit);

        ll_attachment = (LinearLayout) container.findViewById(R.id.ll_attachment);
        ll_cash_in_adv_edit = (LinearLayout) container.findViewById(R.id.ll_cash_in_adv_edit);
        ll_expense = (LinearLayout) container.findViewById(R.id.ll_expense);
        ll_notice = (LinearLayout) container.findViewById(R.id.ll_notice);


        tv_attachment_no = (TextView) container.findViewById(R.id.tv_attachment_no);
        tv_msg = (TextView) container.findViewById(R.id.tv_msg);
        tv_total_expense = (TextView) container.findViewById(R.id.tv_total_expense);

        layout_attachment = (ApplicationAttachmentLayout) container.findViewById(R.id.layout_attachment);
        layout_attachment_init = (ApplicationAttachment_noEditLayout) container.findViewById(R.id.layout_attachment_init);
        layout_approval = (ApplicationApprovalLayout) container.findViewById(R.id.layout_approval);
        layout_approval_history = (ApplicationApprovalHistoryLayout) container.findViewById(R.id.layout_approval_history);
        ll_approval_history = (LinearLayout) container.findViewById(R.id.ll_approval_history);

        layout_travel_expenses = (TravelApplicationExpensesNoExpenseLayout) container.findViewById(R.id.layout_travel_expenses);





        layout_submit = (TravelApplicationSubmitLayout) container.findViewById(R.id.layout_submit);
        ll_cash_in_advance = (LinearLayout) container.findViewById(R.id.ll_cash_in_advance);
        ll_attachment_add = (LinearLayout) container.findViewById(R.id.ll_attachment_add);
        tv_attachment_camera = (TextView) container.findViewById(R.id.tv_attachment_camera);
        tv_attachment_gallery = (TextView) container.findViewById(R.id.tv_attachment_gallery);
        tv_approval_path = (TextView) container.findViewById(R.id.tv_approval_path);
        tv_attachment = (TextView) container.findViewById(R.id.tv_attachment);
        // Called last because it attaches listeners to layout_info, layout_division and
        // layout_user_info, which must already be bound.
        setLongClickCallback();

    }


    /**
     * One shared listener goes on the three layouts; it opens the copy window anchored LEFT on the
     * long-pressed view, and returning true marks the long press as consumed so no click is
     * performed after it.
     */
    public void setLongClickCallback(){
        View.OnLongClickListener onLongClickListener  = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(),v, LongClickCopyWindowHelper.Type.LEFT);
                return true;
            }
        };
        layout_info.setLongClickCallback(onLongClickListener);

        layout_division.setLongClickCallback(onLongClickListener);
        layout_user_info.setLongClickCallback(onLongClickListener);

    }


    /**
     * Wires the destination layout, the attachment entry points and the update listeners; each
     * listener that edits data ends in onDataChanged, so hasChange tracks every such edit.
     */
    public void initView() {
        initDestinationLayout();
        tv_attachment_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
            }
        });

        tv_attachment_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gallery picks go through popupMultiAttachmentAlert so the limit notice can be
                // shown first, while the camera path above skips it.
                popupMultiAttachmentAlert(new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object res) {
                        requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                    }
                });
            }
        });



        // Only ApplicationAttachment entries, which came from the server, are flagged isDeleted
        // and kept in list_attachment_deleted so the resubmission can report them; a newly picked
        // Attachment is simply dropped from the list.
        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int position) {
                _Attachment attachment = layout_attachment.getList().remove(position);
                if (attachment instanceof ApplicationAttachment) {
                    ApplicationAttachment at = ((ApplicationAttachment) attachment);
                    at.isDeleted = true;
                    list_attachment_deleted.add(at);
                }

                updateAttachmentLayout();
                onDataChanged();
            }
        });

        layout_division.setOnDetailClickListener(new TravelApplicationDivisionLayout.OnDetailClickListener() {
            @Override
            public void OnClick() {
                // The division screen gets the live list_division and Company; on update the list
                // is cleared and refilled in place, so holders of the same list object see the new
                // items, and then the child screen is closed.
                Fragment fragment = TravelApplicationDivisionFragment.newInstance(list_division, Company, new TravelApplicationDivisionFragment.OnUpdatedListener() {
                    @Override
                    public void OnUpdated(List<TravelDivision> items, String remarks) {
                        list_division.clear();
                        list_division.addAll(items);
                        layout_division.update(list_division);
                        onDataChanged();
                        FragmentHelper.closeTopFragment(getActivity());
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        layout_approval.setOnUpdatedListener(new ApplicationApprovalLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });

        layout_remarks.setOnUpdatedListener(new TravelClaimClaimRemarkLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });

        layout_travel_expenses.setOnUpdatedListener(new TravelApplicationExpensesNoExpenseLayout.OnUpdatedListener() {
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
     * Called only from the Deferred branch. Adding passes -1 to goToCashInAdvanceDetail, opening a
     * row passes its position, and a delete removes the row only after the user confirms.
     */
    private void initCashInAdvanceLayout() {
        layout_cash_in_adv_edit.setOnItemAddedListener(new TravelApplicationCashInAdvanceLayout.OnItemAddedListener() {
            @Override
            public void OnAdded() {

                goToCashInAdvanceDetail(-1);

            }
        });

        layout_cash_in_adv_edit.setOnDetailClickListener(new TravelApplicationCashInAdvanceLayout.OnDetailClickListener() {
            @Override
            public void OnClick(int position) {
                goToCashInAdvanceDetail(position);
            }
        });

        layout_cash_in_adv_edit.setOnItemDeletedListener(new TravelApplicationCashInAdvanceLayout.OnItemDeletedListener() {
            @Override
            public void OnDeleted(final int position) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                list_cash_in_advance.remove(position);
                                layout_cash_in_adv_edit.updateList(list_cash_in_advance);
                                onDataChanged();

                                dialog.dismiss();
                            }
                        }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
        });

    }

    /**
     * Either dialog button continues to onStatusChangedListener, so the alert informs without
     * stopping the pick; the do-not-show-again button also stores the flag, after which later
     * calls continue at once with no dialog. The message is filled with MAX_NO, 10.
     */
    private void popupMultiAttachmentAlert(final OnStatusChangedListener onStatusChangedListener) {
        if (!SPManager.isClaimAttachmentAlert(getContext())) { // 檢查是否顯示警告
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.claim_attachment_max_alert, MAX_NO))
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onStatusChangedListener.OnSuccess(null);
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onStatusChangedListener.OnSuccess(null);
                    SPManager.setClaimAttachmentAlert(getContext(), true);
                    dialogInterface.dismiss();
                }
            }).create().show();
        } else {
            onStatusChangedListener.OnSuccess(null);
        }
    }


    /**
     * For Deferred status the room left under MAX_NO (both lists) is passed to the picker as its
     * limit, otherwise MAX_NO. Each picked item is appended to the new-attachment list and marks
     * the screen changed.
     */
    private void requestAttachment(ApplicationAttachmentFragment.MODE mode) {
        // For example, in Deferred status with 3 new and 4 initial attachments the picker limit is
        // 10 - 3 - 4 = 3; for any other status it stays 10 however many are already attached.
        Fragment fragment = ApplicationAttachmentFragment.newInstance(mode, status.equals("Deferred") ? MAX_NO - layout_attachment.getList().size() - layout_attachment_init.getList().size() : MAX_NO, new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
                    @Override
                    public void OnAdded(Attachment item) {
                        layout_attachment.getList().add(item);
                        onDataChanged();
                        updateAttachmentLayout();
                    }
                });
        FragmentHelper.startChildHiddenFragment(getActivity(), fragment);
    }

    /**
     * When both lists are empty the counter is cleared but ll_attachment keeps its current
     * visibility. Otherwise the section is shown with the combined count, e.g. 2 new plus 3
     * initial shows "5", and in Deferred status the add link hides once the count reaches MAX_NO,
     * so 10 hides it and 9 shows it.
     */
    private void updateAttachmentLayout() {
        if (layout_attachment.getList().isEmpty() && layout_attachment_init.getList().isEmpty()) {
            tv_attachment_no.setText("");
        } else {
            ll_attachment.setVisibility(View.VISIBLE);
            tv_attachment_no.setText((layout_attachment.getList().size()+layout_attachment_init.getList().size()) + "");
            if(status.equals("Deferred") ){
                if ((layout_attachment.getList().size()+layout_attachment_init.getList().size()) >= MAX_NO) {
                    tv_attachment.setVisibility(View.GONE);
                } else {
                    tv_attachment.setVisibility(View.VISIBLE);
                }
            }
        }


        // Both layouts are refreshed on every call, since deletions and additions change their
        // lists from outside.
        layout_attachment_init.notifyDataSetChanged();
        layout_attachment.notifyDataSetChanged();
    }

    /**
     * Two independent requests: the setting request starts the detail chain, while the form id
     * request only stores FORM_ID for resubmission, and their responses may arrive in either
     * order.
     */
    private void initData() {

        getLeaveAppSetting();
        getClaimFormId();

    }

    /**
     * Sums expense_amt parsed as doubles: an empty list gives 0.0, and "100" plus "200.5" gives
     * 300.5. A null or non-numeric amount makes Double.parseDouble throw, and this method does not
     * catch it.
     */
    private double getTotalAmount(List<Destination> list) {
        double total = 0;
        for (Destination d : list) {
            total = total + Double.parseDouble(d.expense_amt);
        }
        return total;
    }

    /**
     * Adding opens the detail screen with -1, a row tap with its position, and a delete removes
     * the row from list only after the user confirms.
     */
    private void initDestinationLayout() {

        layout_travel_expenses.setMainActivity((MainActivity) getActivity());


        layout_destination.setOnItemAddedListener(new TravelApplicationDestinationLayout.OnItemAddedListener() {
            @Override
            public void OnAdded() {

                goToDestinationDetail(-1);

            }
        });

        layout_destination.setOnDetailClickListener(new TravelApplicationDestinationLayout.OnDetailClickListener() {
            @Override
            public void OnClick(int position) {
                goToDestinationDetail(position);
            }
        });

        layout_destination.setOnItemDeletedListener(new TravelApplicationDestinationLayout.OnItemDeletedListener() {
            @Override
            public void OnDeleted(final int position) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                list.remove(position);
                                layout_destination.updateList(list);
                                onDataChanged();

                                dialog.dismiss();
                            }
                        }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
        });

    }


    /**
     * Runs in parallel with the city and travel-mode requests and takes no part in the chain that
     * ends in handleGetDetailResponse; a null list leaves the purpose spinner unfilled.
     */
    private void getTripPurposeMaster() {

        // get purpose
        APIService.getTripPurposeMaster(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                ArrayList list = (ArrayList) res;
                if(list!=null)
                    layout_travel_expenses.initPurposeSpinner(list);
            }
        }),getToken());

    }



    /**
     * Reached only from the city response; it fills the countries and then hands the stored detail
     * response to handleGetDetailResponse, so the editable fields are set after both city and
     * country lists are in place. The qualified field name is needed because the callback
     * parameter res hides the field.
     */
    private void getCountryMaster() {

        APIService.getCountryMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                ArrayList list = (ArrayList) res;
                if(list!=null)
                    layout_travel_expenses.initCountryTextView(list);
                handleGetDetailResponse(TravelHistoryDetailFragment.this.res);
            }
        }),getToken());

    }

    /**
     * Second link of the Deferred chain: cities are filled first and the country request is sent
     * only from this response, even when the list is null.
     */
    private void getCityMaster() {

        APIService.getCityMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                ArrayList list = (ArrayList) res;
                if(list!=null)
                    layout_travel_expenses.initCitySpinner(list);
                getCountryMaster();
            }
        }),getToken());

    }

    /**
     * Like the purpose request, this runs outside the city and country chain, so its spinner may
     * be filled before or after handleGetDetailResponse runs.
     */
    private void getTravelModeMaster() {

        APIService.getTravelModeMaster(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                ArrayList list = (ArrayList) res;
                if(list!=null)
                    layout_travel_expenses.initTravelModeSpinner(list);
            }
        }),getToken());

    }

    /**
     * First link of the load chain. When need_fg_project is "Y" in any case and a default project
     * exists, its key and value become the project code and name before the setting reaches the
     * expense layout. Company gets co_code and loc_id, and need_fg_project only when it is "Y";
     * the detail request is sent only from here, after these fields are set.
     */
    private void getLeaveAppSetting() {
        APIService.getTravelAppSetting(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object res, String msg) {
                        GetTravelAppSettingResponse data = (GetTravelAppSettingResponse) res;
                        app_setting = data.app_setting;
                        if (app_setting != null){
                            if("Y".equalsIgnoreCase(app_setting.need_fg_project) && app_setting.def_fg_project != null){
                                app_setting.fg_project_code = app_setting.def_fg_project.key;
                                app_setting.fg_project_name = app_setting.def_fg_project.value;
                            }
                        }
                        layout_travel_expenses.initLeaveAppSetting(app_setting);

                        Company.code = app_setting.co_code;
                        Company.loc_id = app_setting.loc_id;
                        if ("Y".equalsIgnoreCase(app_setting.need_fg_project)){
                            Company.need_fg_project = app_setting.need_fg_project;
                        }

                        // If def_adv_cash_company is null, the company code and id are not set,
                        // but the messages are set before that.
                        try {
                            adv_cash_message = app_setting.adv_cash_message;
                            adv_cash_exceed_message = app_setting.adv_cash_exceed_message;
                            adv_cash_exceed_placeholder = app_setting.adv_cash_exceed_placeholder;
                            no_claim_message = app_setting.no_claim_message;

                            company_code = app_setting.def_adv_cash_company.code;
                            company = app_setting.def_adv_cash_company.id;
                        }catch (Exception e){

                        }

                        getApplicationHistoryDetail();
                    }
                }
        ), getToken());

    }

    /**
     * Stores the response in res before anything else reads it, uses the staff code of the first
     * approval_history entry for the staff info request, so that list must hold at least one
     * entry, and then fills the screen.
     */
    public void getApplicationHistoryDetail(){
        APIService.getEApplicationHistoryDetail(this
                ,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object res, String msg) {
                        GetApplicationHistoryResponse response = (GetApplicationHistoryResponse) res;
                        TravelHistoryDetailFragment.this.res = response;
                        travel_id = response.travel_id;
                        getStaffBaseInfo(response.approval_history.get(0).staff_code);

                        layout_user_info.update(response.ref_no);
                        handleGetGeneralClaimDraftDetailResponse(response);
                    }
                }),
                getToken(),wf_name,form_type,appID
        );
    }

    /**
     * FORM_ID is read only by reSubmitTravelApplication, so a resubmission sent before this
     * response arrives carries whatever FORM_ID held before.
     */
    private void getClaimFormId() {
        APIService.getClaimFormId(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                FORM_ID = (String) res;
            }
        }),getToken(),"eTravelApp");
    }

    /**
     * The detail screen gets a shallow copy of list_cash_in_advance, so only the callback changes
     * the live list: -1 with an item appends, a position with an item replaces, a position with
     * null removes, and -1 with null changes nothing. company_code and adv_cash_message come from
     * the app setting.
     */
    private void goToCashInAdvanceDetail( final int position) {
        Fragment fragment = TravelApplicationCashInAdvanceFragment.newInstance((List<TravelAppCashInAdvanceItem>) ((ArrayList<TravelAppCashInAdvanceItem>) list_cash_in_advance).clone(),
                position, TravelApplicationCashInAdvanceFragment.MODE.ALL, new TravelApplicationCashInAdvanceFragment.OnUpdatedListener() {
                    @Override
                    public void OnUpdated(TravelAppCashInAdvanceItem item) {
                        if (position < 0) {
                            if (item != null) {
                                list_cash_in_advance.add(item);
                            }
                        } else {
                            if (item != null) {
                                list_cash_in_advance.set(position, item);
                            } else {
                                list_cash_in_advance.remove(position);
                            }
                        }
                        layout_cash_in_adv_edit.updateList(list_cash_in_advance);
                        onDataChanged();
                    }
                }, company_code, adv_cash_message);
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * Works like goToCashInAdvanceDetail on a shallow copy of list, with the same append, replace
     * and remove rules; mode was set by status in handleGetGeneralClaimDraftDetailResponse, while
     * calendar_start and calendar_end come from the superclass.
     */
    private void goToDestinationDetail( final int position) {
        if (OnlyRead){
            return;
        }
        Fragment fragment = TravelApplicationDestinationFragment.newInstance((List<Destination>) ((ArrayList<Destination>) list).clone(),
                position, mode, calendar_start, calendar_end, new TravelApplicationDestinationFragment.OnItemUpdatedListener() {
                    @Override
                    public void OnUpdated(Destination destination) {
                        if (position < 0) {
                            if (destination != null) {
                                list.add(destination);
                            }
                        } else {
                            if (destination != null) {
                                list.set(position, destination);
                            } else {
                                list.remove(position);
                            }
                        }
                        // The hint is shown only when list is empty. Otherwise the
                        // text is the currency followed by the total of list, for example
                        // "USD300.5".
                        if (list.size() == 0) {
                            tv_total_expense.setText(getString(R.string.travel_amount_hint));
                        } else {
                            if(layout_travel_expenses!=null)
                                tv_total_expense.setText(res.adv_cash_ccyttl_require + Double.toString(getTotalAmount(list)));
                        }

                        layout_destination.updateList(list);
                        onDataChanged();
                    }
                });
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * Runs once per detail response, after the app setting has been applied, so no_claim_message
     * is already known. It sets the action flags, then takes a status branch, wires the submit
     * buttons and finally fills each section from data.
     */
    protected void handleGetGeneralClaimDraftDetailResponse(GetApplicationHistoryResponse data) {
        Company.code = data.co_code;
        Company.loc_id = data.loc_id;
        if(data.allow_void.equalsIgnoreCase("Y")){
            allow_void = true;
        }
        if(data.allow_revise.equalsIgnoreCase("Y")){
            allow_revise = true;
        }
        // "HIDE_BUTTON" or "SHOW_BANNER", in any case, allows no-claim, and the second also shows
        // the banner with no_claim_message; any other value leaves no-claim off.
        if(data.no_claim_control.equalsIgnoreCase("HIDE_BUTTON")){
            allow_no_claim = true;
        }else if(data.no_claim_control.equalsIgnoreCase("SHOW_BANNER")){
            ll_notice.setVisibility(View.VISIBLE);
            tv_msg.setText(no_claim_message);
            allow_no_claim = true;
        }


        // When no-claim is the only allowed action, destinations and divisions are locked.
        if(!allow_void && !allow_revise && allow_no_claim){
            layout_division.setIsReadOnly(true);
            layout_destination.setIsReadOnly(true);
        }

        // Status is compared case-sensitively. Approved allows partial destination edits with mode
        // PART: with only no-claim allowed it also sets Deferred, otherwise destinations accept
        // date edits only and divisions are made editable again.
        if (status.equals("Approved")) {
            mode = TravelApplicationDestinationFragment.MODE.PART;
            layout_approval.setIsReadOnly(true);
            if(!allow_void && !allow_revise && allow_no_claim){
                Deferred = true;
            }else{
                layout_destination.setisEditDateOnly(true);
                layout_division.setIsReadOnly(false);
            }
        } else if (status.equals("Deferred")) {
            // Deferred opens full editing: mode ALL, attachments, the editable expense section and
            // cash-in-advance editing, and it starts the master-data requests whose chain later
            // calls handleGetDetailResponse.
            Deferred = true;
            res = data;
            mode = TravelApplicationDestinationFragment.MODE.ALL;
            ll_attachment.setVisibility(View.VISIBLE);
            tv_attachment.setVisibility(View.VISIBLE);

            ll_expense.setVisibility(View.VISIBLE);
            layout_info.setVisibility(View.GONE);
            layout_travel_expenses.setVisibility(View.VISIBLE);
            initCashInAdvanceLayout();

            // load the master data for the editable expense fields
            getTripPurposeMaster();
            getCityMaster();
            getTravelModeMaster();

        } else {
            // Any other status makes every section read-only and sets OnlyRead, which also blocks
            // the destination detail screen.
            mode = TravelApplicationDestinationFragment.MODE.READ;
            layout_division.setIsReadOnly(true);
            layout_destination.setIsReadOnly(true);
            layout_approval.setIsReadOnly(true);
            tv_attachment.setVisibility(View.GONE);
            OnlyRead = true;
        }
        // layout_submit gets the status, allow_void, the inverse of allow_no_claim and
        // allow_revise. Resubmission first runs validateSubmit and goes no further when it returns
        // false.
        layout_submit.init(status, allow_void, !allow_no_claim, allow_revise, new TravelApplicationSubmitLayout.OnUpdatedListener() {
            @Override
            public void OnVoid() {
                doRemarksForVoid();
            }

            @Override
            public void OnNoClaim() {
                doRemarksForNoClaim();
            }

            @Override
            public void OnReSubmit() {
                if (validateSubmit()){
                    doResumbit();
                }

            }
        });

        layout_user_info.updateInfoName(data.applicant_name);
        layout_user_info.updateCompanyName(data.applicant_div);
        layout_info.setAppliedOn(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", data.apply_date));
        layout_info.setEstimateExpenses(ApplicationHistoryDetailResponseFilter.fillNullStringEmpty(data.adv_cash_ccyttl_require) + " " + ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(data.total_estimated_expense));
        layout_info.setPurpose(ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(data.trip_purpose_name));
        layout_info.setDetail(ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(data.trip_purpose_detail));
        // A departure_city_code of "-1" takes the free-text departure_city_name_other; any other
        // code takes departure_city_name, so country "X" and city "Y" read "X - Y".
        if ("-1".equalsIgnoreCase(data.departure_city_code)) {
            layout_info.setDepatrureCountry(data.departure_country_name + " - " + data.departure_city_name_other);
        } else
            layout_info.setDepatrureCountry(data.departure_country_name + " - " + data.departure_city_name);
        layout_info.setTravelMode(ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(data.travel_mode_desc));

        ApplicationHistoryTravelSchedule travel_schedule = data.travel_schedule;
        // Built as duration, the days label and the start and end dates in dd/MM/yyyy inside
        // parentheses, e.g. "3 <days label> (start - end)".
        String schedule = ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(travel_schedule.trip_duration) +
                " " + getString(R.string.application_history_detail_field_etravel_schedule_days) +
                " (" + ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", travel_schedule.trip_start_date)) +
                " - " + ApplicationHistoryDetailResponseFilter.fillEmptyStringDash(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", travel_schedule.trip_end_date)) + ")";
        layout_info.setTravelSchedule(schedule);

        // Each response entry becomes a Destination, with both country_code and country_id taken
        // from country_code. If parsing either timestamp throws, that entry is skipped silently.
        // displayAmount joins currency and estimate with no space, so "USD" and "150" give
        // "USD150".
        if (data.destination_list != null) {
            List<Destination> list_temp = new ArrayList<>();
            for (int x = 0; x < data.destination_list.size(); x++) {
                Destination dest = new Destination();
                dest.city = new City();
                dest.city.city_name = data.destination_list.get(x).city_name;
                if (!data.destination_list.get(x).city_name_other.isEmpty()){
                    dest.city.city_name_other = data.destination_list.get(x).city_name_other;
                }
                dest.city.city_id = data.destination_list.get(x).city_code;
                dest.country = new Country();
                dest.country.country_name = data.destination_list.get(x).country_name;
                dest.country.country_code = data.destination_list.get(x).country_code;
                dest.country.country_id = data.destination_list.get(x).country_code;
                try {
                    dest.calendar_start = Destination.parseTimestamp(data.destination_list.get(x).start_date);
                    dest.calendar_end = Destination.parseTimestamp(data.destination_list.get(x).end_date);
                    dest.displayAmount = data.adv_cash_ccyttl_require + data.destination_list.get(x).estimated_expense;
                    dest.expense_amt = data.destination_list.get(x).estimated_expense;
                    list_temp.add(dest);
                } catch (Exception e) {
                }
            }
            // The parsed list replaces the contents of list_destinations and becomes list, so
            // later edits and totals work on it.
            list_destinations.clear();
            list_destinations.addAll(list_temp);
            layout_destination.updateList(list_temp);
            list = list_temp;
        }
        // list_division is cleared and rebuilt, and each percent must parse as a double. others is
        // kept only for charge types other than "division" in any case, and a project is attached
        // only when both its name and code are non-null.
        list_division.clear();
        for (int x = 0; x < data.charge_to_list.size(); x++) {
            ApplicationHistoryChargeTo item = data.charge_to_list.get(x);
            TravelDivision divison = new TravelDivision();
            divison.ou_code = new ChargeToDivision();
            divison.ou_code.division_id = item.ou_code;
            divison.ou_code.division_name = item.ou_name;
            divison.hb_code = new ChargeToCountry();
            divison.hb_code.homebase_code = item.hb_code;
            divison.hb_code.homebase_name = item.hb_name;
            divison.percentage = Double.parseDouble(item.percent);
            divison.type = item.charge_type;
            if (!divison.type.equalsIgnoreCase("division")){
                divison.others = item.others;
            }
            
            if (item.fg_project_name!=null && item.fg_project_code!=null){
                divison.projectID = new ProjectID(item.fg_project_name,item.fg_project_code);
            }

            list_division.add(divison);
        }
        layout_division.update(list_division);

        // At most one item is built, and only when adv_cash_apply equals "Y" exactly. staff_desc
        // reads "[info]-code", so info "A" and code "S1" give "[A]-S1", and total_amount is the
        // currency, a space and the total.
        list_cash_in_advance.clear();
        if (data.adv_cash_apply.equals("Y")) {
            TravelAppCashInAdvanceItem item = new TravelAppCashInAdvanceItem();
            item.adv_cash_co_name = data.adv_cash_co_name;
            item.company_name = data.adv_cash_co_name;
            item.adv_cash_amt1 = data.adv_cash_amt1_require;
            item.adv_cash_ccy1 = data.adv_cash_ccy1_require;
            item.adv_cash_amt2 = data.adv_cash_amt2_require;
            item.adv_cash_ccy2 = data.adv_cash_ccy2_require;
            item.adv_cash_amt3 = data.adv_cash_amt3_require;
            item.adv_cash_ccy3 = data.adv_cash_ccy3_require;
            item.adv_cash_co_code = data.adv_cash_co_code;
            item.adv_cash_fna_staff_code = data.adv_cash_fna_staff_code;
            item.staff_desc = "[" + data.adv_cash_fna_staff_info + "]-" + data.adv_cash_fna_staff_code;
            item.adv_cash_payment_mthd = data.adv_cash_payment_mthd;
            item.total_amount = data.adv_cash_ccyttl_require + " " + data.adv_cash_amtttl_require;
            list_cash_in_advance.add(item);
        }

        // The read-only block shows when cash was applied and either status is Approved or
        // Deferred is false. A payment method of exactly "Cr. to A/C" shows the credit-to-account
        // label and anything else the bank-note label. Each null or empty issued or settled half
        // becomes "-", so currency "USD" with no amount reads "USD -", and the settled total is
        // always "- -".
        if ((status.equals("Approved") || !Deferred) && data.adv_cash_apply.equals("Y")) {
            ll_cash_in_advance.setVisibility(View.VISIBLE);
            String staffInfo = data.adv_cash_fna_staff_info+" -  \n" + data.adv_cash_fna_staff_code;
            String paymentMethod = "Cr. to A/C".equals(data.adv_cash_payment_mthd) ? getContext().getString(R.string.credit_to_account) : getContext().getString(R.string.bank_note);
            String require1 = data.adv_cash_ccy1_require + " " + data.adv_cash_amt1_require;
            String issue1 = (data.adv_cash_ccy1_issue==null || data.adv_cash_ccy1_issue.isEmpty() ? "-" : data.adv_cash_ccy1_issue) + " " + (data.adv_cash_amt1_issue==null || data.adv_cash_amt1_issue.isEmpty() ? "-" : data.adv_cash_amt1_issue);
            String settle1 = (data.adv_cash_ccy1_settle==null || data.adv_cash_ccy1_settle.isEmpty() ? "-" : data.adv_cash_ccy1_settle) + " " + (data.adv_cash_amt1_settle==null || data.adv_cash_amt1_settle.isEmpty() ? "-" : data.adv_cash_amt1_settle);
            String require2 = data.adv_cash_ccy2_require + " " + data.adv_cash_amt2_require;
            String issue2 = (data.adv_cash_ccy2_issue==null || data.adv_cash_ccy2_issue.isEmpty() ? "-" : data.adv_cash_ccy2_issue) + " " + (data.adv_cash_amt2_issue==null || data.adv_cash_amt2_issue.isEmpty() ? "-" : data.adv_cash_amt2_issue);
            String settle2 = (data.adv_cash_ccy2_settle==null || data.adv_cash_ccy2_settle.isEmpty() ? "-" : data.adv_cash_ccy2_settle) + " " + (data.adv_cash_amt2_settle==null || data.adv_cash_amt2_settle.isEmpty() ? "-" : data.adv_cash_amt2_settle);
            String require3 = data.adv_cash_ccy3_require + " " + data.adv_cash_amt3_require;
            String issue3 = (data.adv_cash_ccy3_issue==null || data.adv_cash_ccy3_issue.isEmpty() ? "-" : data.adv_cash_ccy3_issue) + " " + (data.adv_cash_amt3_issue==null || data.adv_cash_amt3_issue.isEmpty() ? "-" : data.adv_cash_amt3_issue);
            String settle3 = (data.adv_cash_ccy3_settle==null || data.adv_cash_ccy3_settle.isEmpty() ? "-" : data.adv_cash_ccy3_settle) + " " + (data.adv_cash_amt3_settle==null || data.adv_cash_amt3_settle.isEmpty() ? "-" : data.adv_cash_amt3_settle);
            String totalRequire = data.adv_cash_ccyttl_require + " " + data.adv_cash_amtttl_require;
            String totalIssue = (data.adv_cash_ccyttl_issue==null || data.adv_cash_ccyttl_issue.isEmpty() ? "-" : data.adv_cash_ccyttl_issue) + " " + (data.adv_cash_amtttl_issue==null || data.adv_cash_amtttl_issue.isEmpty() ? "-" : data.adv_cash_amtttl_issue);
            String totalSettle = "- -";
            String exceedReason = data.adv_cash_exceed_reason!=null && !data.adv_cash_exceed_reason.isEmpty() ? data.adv_cash_exceed_reason : "- -";
            String overdue = data.adv_cash_status!=null && !data.adv_cash_status.isEmpty() ? data.adv_cash_status : "- -";
            layout_cashInAdvance.setInfo(data.adv_cash_co_name, staffInfo, paymentMethod,
                    require1, issue1, settle1, totalRequire, totalIssue, totalSettle, exceedReason, overdue);
            // Rows for the second and third currencies are added only when their required amount
            // is non-empty.
            if (data.adv_cash_amt2_require.length() > 0){
                layout_cashInAdvance.setCCY2(require2, issue2, settle2);
            }
            if (data.adv_cash_amt3_require.length() > 0){
                layout_cashInAdvance.setCCY3(require3, issue3, settle3);
            }
        }

        // The server's attachments go into the initial list, and the edit layout is given their
        // count; updateAttachmentLayout and the picker limit add that list to the new attachments.
        layout_attachment_init.setList(data.attachment_list);
        if(data.attachment_list!=null&&!data.attachment_list.isEmpty()){
            layout_attachment.setInitSize(data.attachment_list.size());
        }



        updateAttachmentLayout();


        // Without an approval path its label is hidden; otherwise the path is converted by the
        // inherited ApiApprovalConvert before display.
        if (data.approval_path != null && !data.approval_path.isEmpty()) {
            layout_approval.updateList(ApiApprovalConvert(data.approval_path, true));
        } else {
            tv_approval_path.setVisibility(View.GONE);
        }

        // Each action_date keeps only the text before its first space, reformatted as yyyy/MMM/dd;
        // if that throws, the date stays as received. With no history the whole section is hidden.
        if(data.approval_history!=null && !data.approval_history.isEmpty()){
            for (ApprovalHistory item :data.approval_history) {
                try {
                    item.action_date = ApplicationHistoryDetailResponseFilter.formatDate("yyyy/MMM/dd",item.action_date.split(" ")[0]);
                }catch (Exception e){
                    
                }
                
            }
            layout_approval_history.updateList(data.approval_history);
        }else{
            ll_approval_history.setVisibility(View.GONE);
        }




        // Posted rather than run inline, so the scroll reset to the top runs after this callback
        // returns and after the updates above.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                sv_main.setScrollY(0);

            }
        });


    }


    /**
     * Runs only for Deferred status, at the end of the city then country chain, and fills the
     * editable fields from the stored response. The total is currency joined to
     * total_estimated_expense, so "USD" and "300" give "USD300", the same format
     * goToDestinationDetail writes later. The expense layout's update listener is attached after
     * its data is set.
     */
    public void handleGetDetailResponse(GetApplicationHistoryResponse data) {
        Company.code = data.co_code;
        Company.loc_id = data.loc_id;
        layout_remarks.setVisibility(View.VISIBLE);
        layout_remarks.setRemarks(data.remarks);
        ll_cash_in_adv_edit.setVisibility(View.VISIBLE);
        tv_total_expense.setText(data.adv_cash_ccyttl_require + data.total_estimated_expense);
        layout_travel_expenses.setAPIData(data.apply_date, data.trip_purpose_name,
                data.trip_purpose_detail, data.departure_country_code,
                data.departure_city_code, data.trip_travel_mode);
        layout_remarks.setRemarks(data.remarks);
        layout_cash_in_adv_edit.updateList(list_cash_in_advance);
        layout_travel_expenses.setUpdateListener();



    }

    /**
     * The user info card becomes visible only when this response arrives, after its fields have
     * been filled from the returned Favourite.
     */
    private void getStaffBaseInfo(String staff_id) {
        APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                Favourite favourite = (Favourite) res;
                layout_user_info.updateInfo(favourite);
                layout_user_info.setVisibility(View.VISIBLE);
            }
        }), getToken(), staff_id);
    }

    /**
     * Only the Deferred path is checked, so any other state passes. Checks run in the order
     * purpose, detail, travel mode, destinations, and the first failure alerts its message and
     * returns false.
     */
    private boolean validateSubmit() {

        if(!Deferred) return true;
        if (layout_travel_expenses.getTripPurposeList().isEmpty()) {
            alert(getString(R.string.travel_application_purpose_invalid));
            return false;
        }

        if (layout_travel_expenses.getTripDetail().isEmpty()) {
            alert(getString(R.string.travel_application_detail_invalid));
            return false;
        }
        if (layout_travel_expenses.getTravelModeCode() == null) {
            alert(getString(R.string.travel_application_mode_invalid));
            return false;
        }
        if (layout_destination.getDestinationListJson().isEmpty()) {
            alert(getString(R.string.travel_application_destination_invalid));
            return false;
        }


        return true;
    }

    /**
     * Clears the stored remarks, then stores the ones typed in the dialog before sending, because
     * an "89" reply goes through doExpense, which resends with this stored value.
     */
    private void doResumbit() {

        remarks = "";
        ApplicationHistoryReSumbitDialog.show(getContext(), new ApplicationHistoryReSumbitDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(String remarks) {
                TravelHistoryDetailFragment.this.remarks = remarks;

                reSubmitTravelApplication("",remarks);

            }
        });
    }


    /**
     * Void needs no separate remarks step here; doVoid collects the remarks itself.
     */
    private void doRemarksForVoid() {
        doVoid();
    }

    /**
     * Unlike void, no yes/no confirmation follows the dialog: its remarks go straight to
     * noClaimApplication.
     */
    private void doRemarksForNoClaim() {

        ApplicationHistoryNoClaimDialog.show(getContext(), new ApplicationHistoryNoClaimDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(String remarks) {
                noClaimApplication(remarks);
            }
        });
    }

    /**
     * Shown when a resubmission returns error_code "89"; the reason typed here is sent with a
     * second resubmission, together with the remarks stored by doResumbit.
     */
    private void doExpense() {

        ExcessiveExpensesDialog.show(getContext(), adv_cash_exceed_message, adv_cash_exceed_placeholder,new ExcessiveExpensesDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(String reason) {
                reSubmitTravelApplication(reason,remarks);
            }
        });
    }

    /**
     * Two steps: the void dialog collects remarks, then a yes/no confirmation follows, and only
     * Yes sends voidApplication with those remarks.
     */
    private void doVoid() {

        ApplicationHistoryVoidDialog.show(getContext(), new ApplicationHistoryVoidDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(final String remarks) {
                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                adb.setMessage(getContext().getString(R.string.application_history_void_confirm_application));
                adb.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        voidApplication(remarks);
                        dialog.dismiss();
                    }
                });
                adb.setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                adb.create().show();
            }
        });

    }

    private void voidApplication(final String remarks) {
        APIService.voidApplication(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                SubmitETravelVoidAppDataResponse data = (SubmitETravelVoidAppDataResponse) res;
                // An error_code of "01" shows the voided message, whose OK closes the top fragment
                // and then notifies onItemUpdatedListener; any other code shows error_msg and
                // leaves the screen open.
                if (data.error_code.equals("01")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.application_history_voided_title))
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    FragmentHelper.closeTopFragment(getActivity());
                                    onItemUpdatedListener.OnUpdated();
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    alert(data.error_msg);
                }
            }
        }), getToken(), "eTravelApp", appID, remarks);
    }

    /**
     * No-claim, like void, is sent with appID.
     */
    private void noClaimApplication(final String remarks) {
        APIService.noClaimApplication(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                SubmitEtravelClaimResponse data = (SubmitEtravelClaimResponse) res;
                // Same branches as voidApplication, with the no-claim message in place of the
                // voided one.
                if (data.error_code.equals("01")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.application_history_no_claim_required_title))
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    FragmentHelper.closeTopFragment(getActivity());
                                    onItemUpdatedListener.OnUpdated();
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {

                    alert(data.error_msg);
                }
            }
        }), getToken(),"eTravelApp", appID, remarks);
    }

    /**
     * Builds two attachment payloads. list_attachment holds references, dms_address for server
     * items and path for newly picked ones, followed by each deleted item's path, or its
     * dms_address when the path is null or empty; new_list_attachment joins new, initial and
     * deleted items for the JSON field.
     */
    private void reSubmitTravelApplication(final String explanation,final String remarks) {
        List<String> list_attachment = new ArrayList<>();

        for (int i = 0; i < layout_attachment.getList().size(); i++) {
            if ( layout_attachment.getList().get(i) instanceof ApplicationAttachment) {
                list_attachment.add(((ApplicationAttachment)layout_attachment.getList().get(i)).dms_address);
            }else{
                list_attachment.add(((Attachment)layout_attachment.getList().get(i)).path);
            }
        }
        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if(list_attachment_deleted.get(i).path!=null && !list_attachment_deleted.get(i).path.isEmpty())
                list_attachment.add(list_attachment_deleted.get(i).path);
            else
                list_attachment.add(list_attachment_deleted.get(i).dms_address);
        }
        List<_Attachment> new_list_attachment = new ArrayList<>();

        new_list_attachment.addAll(layout_attachment.getList());
        new_list_attachment.addAll(layout_attachment_init.getList());
        new_list_attachment.addAll(list_attachment_deleted);

        String purposeCode = "";
        String detail = "";
        String travel_mode = "";
        String country = "";
        City city = null;
        String otherCity = "";

        // Default purpose payload: a one-element JSON array whose "code" holds trip_purpose_code.
        // For example, "P1" becomes [{"code":"P1"}]. If JSON building fails, the plain name is
        // kept.
        purposeCode = res.trip_purpose_name;
        try {
            JSONArray array = new JSONArray();
            JSONObject job = new JSONObject();
            job.put("code", res.trip_purpose_code);
            array.put(job);
            purposeCode = array.toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        // In Deferred state the trip fields come from the edit layout, including a purpose list
        // that replaces the default above; otherwise they are copied from the stored response and
        // the city is rebuilt from departure_city_code.
        if (Deferred){
            purposeCode = layout_travel_expenses.getTripPurposeList();
            detail = layout_travel_expenses.getTripDetail();
            travel_mode = layout_travel_expenses.getTravelModeCode();
            country = layout_travel_expenses.getDepartureCountryCode();
            city = layout_travel_expenses.getCity();
            otherCity = layout_travel_expenses.getDepartureCityName();
        }else{
            detail = res.trip_purpose_detail;
            travel_mode = res.trip_travel_mode;
            country = res.departure_country_code;
            city = new City();
            city.city_id = res.departure_city_code;
            otherCity = res.departure_city_name_other;
        }

        // Inside onResponse the parameter res hides the field, while the arguments after the
        // callback read the field. The amount is the destination total from getTotalAmount, cash
        // in advance goes as "Y" with the first item or "N" with an empty item, and the layout
        // remarks win over the dialog remarks when non-empty.
        APIService.reSumbitTravelAppData(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object res, String msg) {
                SubmitLeaveAppDataResponse data = (SubmitLeaveAppDataResponse) res;
                // "01" shows the resubmitted message and its OK closes the screen and notifies the
                // listener; "89" opens doExpense for a second attempt; any other code alerts
                // error_msg.
                if (data.error_code.equals("01")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.travel_resubmitted_sub_title))
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    FragmentHelper.closeTopFragment(getActivity());
                                    onItemUpdatedListener.OnUpdated();
                                }
                            }).create().show();
                }else if(data.error_code.equals("89")){
                    doExpense();
                } else {
                    alert(data.error_msg);
                }
            }
        }), getToken(), "RV","eTravelApp", res.travel_id, appID, FORM_ID, res.co_code, Double.toString(getTotalAmount(list)), purposeCode,
                detail, travel_mode, country,
                city, otherCity, layout_destination.getDestinationListJson(), layout_division.getChargeToJson(app_setting),
                com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment.get_approval_json(layout_approval.getList()), _Attachment.getJson(new_list_attachment).toString(),
                list_attachment,
                list_cash_in_advance.size() > 0 ? "Y" : "N",list_cash_in_advance.size()>0 ? list_cash_in_advance.get(0) : new TravelAppCashInAdvanceItem(), explanation, layout_remarks.getRemarks().length()>0?layout_remarks.getRemarks():remarks);
    }


    /**
     * MainActivity.canLeave is a static flag shared with the activity; this is the only place here
     * that sets hasChange or clears that flag.
     */
    private void onDataChanged(){
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Nothing is shown unless checkPermission returns true. The positive button is gallery, which
     * goes through the limit alert and marks the screen changed before picking; the negative
     * button opens the camera directly.
     */
    @Override
    public void showMediaDialog() {
        if (OneTouchHelper.checkPermission(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            popupMultiAttachmentAlert(new OnStatusChangedListener() {
                                @Override
                                public void OnSuccess(Object res) {
                                    onDataChanged();
                                    requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
                        }
                    })
                    .show();
        }

    }
    /**
     * These three overrides fix the base class hooks: no menu, the travel application section and
     * detail-page mode.
     */
    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Implemented by the caller of newInstance and called once after a successful void, no-claim
     * or resubmit.
     */
    public interface OnItemUpdatedListener {
        void OnUpdated();
    }




}
