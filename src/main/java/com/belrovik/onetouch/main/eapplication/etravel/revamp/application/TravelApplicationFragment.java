/*
 * Runs the travel application form, either as a new application inside the travel tab container or
 * as a saved draft opened with a callback listener. On creation it binds the section layouts and
 * wires their listeners. It then loads master data, settings and, for drafts, the draft detail,
 * which fill the expenses, destination, charge-to, cash-in-advance, attachment and approval
 * sections. Edits happen in child detail screens that pass results back into the fragment's lists,
 * and each change sets a dirty flag that guards back presses and tab switches. Save, submit and
 * draft-submit each collect the same section values and attachment lists into one request and
 * branch on the returned error code.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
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
import com.belrovik.onetouch.common.model.internal.TravelChargeToList;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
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
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachment_noEditLayout;
import com.belrovik.onetouch.main.eapplication.common.ExcessiveExpensesDialog;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance.TravelApplicationCashInAdvanceFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance.TravelApplicationCashInAdvanceLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionLayout;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.expenses.TravelApplicationExpensesLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimRemarkLayout;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimSubmitLayout;

import java.util.ArrayList;
import java.util.List;

public class TravelApplicationFragment extends _AbstractMainFragment {

    /**
     * Static, so one value is shared by every instance. It is set from the settings' default
     * cash-in-advance company, from the draft detail's cash company, and reset after a destination
     * or cash item is deleted. It is passed to the cash-in-advance detail screen.
     */
    public static String company_code;
    /**
     * Set to the draft detail response just before that response is applied to the views.
     */
    protected GetETravelDraftDetailResponse draftDetailResponse;

    private TravelApplicationCashInAdvanceLayout layout_cash_in_advance;
    private TextView tv_attachment_no, tv_attachment_camera, tv_attachment_gallery, tv_attachment;
    /**
     * Null until the settings response arrives. It is read when a destination or cash item is
     * deleted and when building the charge-to JSON for every request.
     */
    TravelAppSetting app_setting;

    private ApplicationAttachment_noEditLayout layout_attachment_init;
    /**
     * Set only by the three-argument newInstance. It is sent with save and draft-submit, and it is
     * used for deletion and for choosing between refreshView and the Draft tab after a save.
     */
    String draft_travel_id;

    /**
     * OnUpdated is called after a save or submit when there is no parent tab fragment, and after a
     * draft is deleted. OnSubmit is called only after a draft is submitted.
     */
    public interface OnItemUpdatedListener{
        void OnUpdated();
        void OnSubmit();
    }

    /**
     * True when the form edits an existing draft. It shows the top bar and enables draft-only
     * handling in the settings, cash-delete and submit paths.
     */
    boolean isDraft;

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Drafts count as a detail page; new applications do not.
     */
    @Override
    protected boolean isDetailPage() {
        return isDraft;
    }

    protected StickyScrollView sv_main;
    protected RelativeLayout rl_top_bar;
    private TravelApplicationExpensesLayout layout_travel_expenses;
    private TravelApplicationDestinationLayout layout_destination;
    private TravelApplicationDivisionLayout layout_division;
    private LinearLayout ll_attachment;
    private ApplicationAttachmentLayout layout_attachment;
    private TravelClaimClaimRemarkLayout layout_remarks;
    private ApplicationApprovalLayout layout_approval;
    private TravelClaimClaimSubmitLayout layout_submit;

    /**
     * These lists are the form's working data. Each detail screen's callback writes into them, and
     * the layouts are then refreshed from them.
     */
    protected List<Destination> list_destinations = new ArrayList<>();
    protected List<TravelAppCashInAdvanceItem> list_cash_in_advance = new ArrayList<>();
    protected List<TravelDivision> list_division = new ArrayList<>();
    /**
     * Holds attachments that came from the server and were removed by the user, each flagged
     * isDeleted. They are still sent with every request so the server sees the deletions.
     */
    protected List<ApplicationAttachment> list_attachment_deleted = new ArrayList<>();

    /**
     * Null when the one-argument newInstance is used.
     */
    protected OnItemUpdatedListener onItemUpdatedListener;

    /**
     * Filled asynchronously by getClaimFormId. It stays null until that response arrives and is
     * sent with every save and submit.
     */
    protected String FORM_ID;

    /**
     * Shared with the destination detail screen, which receives these same objects on every open.
     */
    public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
    public TravelClaimCalendar calendar_end = new TravelClaimCalendar();

    /**
     * Always ALL here. It is passed to the destination detail screen.
     */
    protected TravelApplicationDestinationFragment.MODE mode = TravelApplicationDestinationFragment.MODE.ALL;
    /**
     * Caps the combined count of newly added and initially loaded attachments. The add button is
     * hidden at this total, and the picker is told how many slots remain.
     */
    final int MAX_NO = 10;

    /**
     * Creates a form with no draft id and no listener, which is the form shown inside the travel
     * tab container.
     */
    public static Fragment newInstance(boolean isDraft){
        TravelApplicationFragment fragment = new TravelApplicationFragment();
        fragment.isDraft = isDraft;
        return fragment;
    }

    /**
     * Creates a form for an existing draft. The listener is told about saves, submits and
     * deletions.
     */
    public static Fragment newInstance(boolean isDraft, String draft_travel_id,OnItemUpdatedListener onItemUpdatedListener){
        TravelApplicationFragment fragment = new TravelApplicationFragment();
        fragment.isDraft = isDraft;
        fragment.draft_travel_id = draft_travel_id;
        fragment.onItemUpdatedListener = onItemUpdatedListener;
        return fragment;
    }

    /**
     * Set in onCreateView from getParentFragment. It is null when the form is opened on its own,
     * and that case changes how back presses and post-submit navigation behave.
     */
    TravelMainFragment parentFragment;

    /**
     * Detaches the tab-change guard so the parent stops consulting this destroyed fragment before
     * switching tabs.
     */
    @Override
    public void onDestroy() {
        if (parentFragment != null)
            parentFragment.onTabChangedListener = null;
        super.onDestroy();
    }

    /**
     * Set to true by onDataChanged. Nothing in this class sets it back to false, so once any edit
     * happens, every later back press or tab switch asks for confirmation.
     */
    boolean hasChange;

    /**
     * Returns true when the press is consumed by showing the discard dialog, and false when
     * default back handling should proceed.
     */
    @Override
    protected boolean onBackPressed() {
        // Inside the tab container, back presses are not intercepted here. Unsaved changes are
        // guarded by the tab listener instead.
        if (parentFragment != null)
            return false;
        else {
            if (hasChange) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.delegation_edit_fragment_back_warning)
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming discards the edits: the fragment is closed and
                                // MainActivity.canLeave is restored, since onDataChanged had
                                // cleared it.
                                FragmentHelper.closeTopFragment(getActivity());
                                MainActivity.canLeave = true;
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
            return false;
        }
    }

    /**
     * The order matters. Views must be bound before initView attaches listeners, and listeners
     * must exist before initData starts the requests whose callbacks fill those layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup ll_main = (ViewGroup) inflater.inflate(R.layout.revamp_travel_application_fragment,null);

        if (!isDraft)GALogger.logScreenName(getActivity(), "TravelAPP_Application");

        findViewById(ll_main);
        initView();
        initData();

        // getParentFragment returns null when the form was started as a standalone child fragment,
        // and in that case no tab guard is installed.
        parentFragment = (TravelMainFragment)getParentFragment();
        if (parentFragment != null){
            // Installs a guard that the parent consults before changing tabs. With no unsaved
            // edits it switches at once. Otherwise it defers the switch until the user confirms.
            parentFragment.onTabChangedListener = new TravelMainFragment.OnTabChangedListener(){

                @Override
                public boolean allowChange(final TravelMainFragment.TAB tab) {
                    // Returns false to hold the switch while the dialog is open. The yes button
                    // performs the switch later itself.
                    if (hasChange){
                        new AlertDialog.Builder(getContext()).setMessage(R.string.delegation_edit_fragment_back_warning)
                                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the listener before selectTab means this
                                        // fragment no longer intercepts tab changes once the user
                                        // has agreed to leave.
                                        parentFragment.onTabChangedListener = null;
                                        parentFragment.selectTab(tab);
                                        MainActivity.canLeave = true;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                        return false;
                    }else {
                        parentFragment.onTabChangedListener = null;
                        parentFragment.selectTab(tab);
                        return true;
                    }

                }
            };
        }

        return ll_main;
    }

    /**
     * Each cast assumes the inflated layout declares these ids with these view types. A mismatch
     * throws ClassCastException when the view is created.
     */
    public void findViewById(ViewGroup ll_main){
        sv_main = (StickyScrollView)ll_main.findViewById(R.id.sv_main);
        rl_top_bar = (RelativeLayout) ll_main.findViewById(R.id.rl_top_bar);
        layout_travel_expenses = (TravelApplicationExpensesLayout)ll_main.findViewById(R.id.layout_travel_expenses);
        layout_destination = (TravelApplicationDestinationLayout)ll_main.findViewById(R.id.layout_destination);
        layout_division = (TravelApplicationDivisionLayout)ll_main.findViewById(R.id.layout_division);
        layout_remarks = (TravelClaimClaimRemarkLayout)ll_main.findViewById(R.id.layout_remarks);
        ll_attachment = (LinearLayout)ll_main.findViewById(R.id.ll_attachment);
        tv_attachment_no = (TextView)ll_main.findViewById(R.id.tv_attachment_no);
        layout_attachment = (ApplicationAttachmentLayout)ll_main.findViewById(R.id.layout_attachment);
        layout_attachment_init = (ApplicationAttachment_noEditLayout)ll_main.findViewById(R.id.layout_attachment_init);
        layout_cash_in_advance = (TravelApplicationCashInAdvanceLayout)ll_main.findViewById(R.id.layout_cash_in_adv);
        layout_approval= (ApplicationApprovalLayout)ll_main.findViewById(R.id.layout_approval);
        layout_submit = (TravelClaimClaimSubmitLayout)ll_main.findViewById(R.id.layout_submit);

        tv_attachment_camera = (TextView)ll_main.findViewById(R.id.tv_attachment_camera);
        tv_attachment_gallery = (TextView)ll_main.findViewById(R.id.tv_attachment_gallery);
        tv_attachment = (TextView)ll_main.findViewById(R.id.tv_attachment);
    }

    /**
     * New applications hide the top bar because the tab container supplies its own. The rest of
     * the method connects each section's callbacks to the shared lists and to onDataChanged.
     */
    private void initView(){
        if (!isDraft) rl_top_bar.setVisibility(View.GONE);
        initDestinationLayout();
        initCashInAdvanceLayout();
        // Opens the charge-to editor with the current divisions and the Company object. The
        // returned list replaces list_division's contents, the section is redrawn, and the editor
        // is closed.
        layout_division.setOnDetailClickListener(new TravelApplicationDivisionLayout.OnDetailClickListener() {
            @Override
            public void OnClick() {
                Fragment fragment = TravelApplicationDivisionFragment.newInstance(list_division, Company, new TravelApplicationDivisionFragment.OnUpdatedListener() {
                    @Override
                    public void OnUpdated(List<TravelDivision> list, String code) {
                        list_division.clear();
                        list_division.addAll(list);
                        layout_division.update(list_division);
                        onDataChanged();
                        FragmentHelper.closeTopFragment(getActivity());
                    }
                });

                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        // The position comes from the editable attachment list, which is changed directly. Only
        // server-side attachments, those of type ApplicationAttachment, are kept in
        // list_attachment_deleted. A freshly picked file is simply dropped.
        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int position) {

                _Attachment attachment = (_Attachment) layout_attachment.getList().remove(position);

                if (attachment instanceof ApplicationAttachment){
                    ((ApplicationAttachment) attachment).isDeleted = true;
                    list_attachment_deleted.add((ApplicationAttachment) attachment);
                }
                updateAttachmentLayout();
                onDataChanged();
            }
        });

        // The camera button goes straight to the picker. Unlike the gallery path, it skips the
        // attachment-limit notice.
        tv_attachment_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
            }
        });

        // The gallery button first shows the attachment-limit notice unless it was dismissed
        // permanently. It marks the form changed before the picker opens.
        tv_attachment_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMultiAttachmentAlert(new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object object) {
                        onDataChanged();
                        requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                    }
                });
            }
        });

        // The general attachment button shows the camera-or-gallery chooser.
        // updateAttachmentLayout hides it once MAX_NO attachments exist.
        tv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog();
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

        // The first update from the expenses layout only sets isInitData and is not counted as an
        // edit. Every later update marks the form changed.
        layout_travel_expenses.setOnUpdatedListener(new TravelApplicationExpensesLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                if (isInitData) {
                    onDataChanged();
                }
                isInitData = true;
            }
        });
        // Save skips validation and sends an empty exceed reason. Submit runs validateSubmit
        // first. Delete asks for confirmation before calling deleteDraft.
        layout_submit.init(isDraft, new TravelClaimClaimSubmitLayout.OnUpdatedListener() {
            @Override
            public void OnSave() {
                saveTravelApplication("");
            }

            @Override
            public void OnSubmit() {
                // Validation must pass before either submit runs. New applications use
                // submitTravelApplication, and drafts use submitTravelDraft.
                if (validateSubmit())
                if (!isDraft) submitTravelApplication("");
                else submitTravelDraft();
            }

            @Override
            public void OnDelete() {
                new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.are_you_sure))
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
                        .create()
                        .show();
            }
        });
    }

    /**
     * Holds the company code, location id and project requirement flag. Settings, the draft
     * detail, cash item edits and deletions all write to it, and it is passed to the charge-to
     * editor.
     */
    Company Company = new Company();

    /**
     * Wires the add, open and delete actions of the destination section. Position -1 means a new
     * destination.
     */
    private void initDestinationLayout(){
        // Assumes the host activity is a MainActivity. Another host type throws ClassCastException
        // here.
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
        // Deletion happens only after confirmation. The destination list is then shortened, the
        // expense total is recomputed, and the cash company is reset to the settings default.
        layout_destination.setOnItemDeletedListener(new TravelApplicationDestinationLayout.OnItemDeletedListener() {
            @Override
            public void OnDeleted(final int position) {

                new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                list_destinations.remove(position);
                                // With no destinations left, the amount shows the hint text.
                                // Otherwise it shows the first destination's currency and the sum.
                                // For example, "USD" with amounts "100" and "50.5" displays "USD
                                // 150.5".
                                if (list_destinations.size() == 0){
                                    layout_travel_expenses.setExpenseAmount(getString(R.string.travel_amount_hint));
                                }else{
                                    if (layout_travel_expenses != null)
                                    layout_travel_expenses.setExpenseAmount(list_destinations.get(0).ccy + " " + Double.toString(getTotalAmount()));
                                }
                                layout_destination.updateList(list_destinations);
                                onDataChanged();
                                // Resets the cash company only when a code is already set and the
                                // settings supply a default cash-in-advance company.
                                if (company_code != null && app_setting.def_adv_cash_company != null) {
                                    company_code = app_setting.def_adv_cash_company.code;
                                    Company.name = app_setting.def_adv_cash_company.name;
                                    Company.code = app_setting.def_adv_cash_company.code;
                                    Company.need_fg_project = app_setting.need_fg_project;
                                }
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

    /**
     * Wires the cash-in-advance section's add, open and delete actions. As with destinations,
     * position -1 opens the editor for a new item.
     */
    private void initCashInAdvanceLayout(){
        layout_cash_in_advance.setOnItemAddedListener(new TravelApplicationCashInAdvanceLayout.OnItemAddedListener() {
            @Override
            public void OnAdded() {
                goToCashInAdvanceDetail(-1);
            }
        });
        layout_cash_in_advance.setOnDetailClickListener(new TravelApplicationCashInAdvanceLayout.OnDetailClickListener() {
            @Override
            public void OnClick(int position) {
                goToCashInAdvanceDetail(position);
            }
        });
        layout_cash_in_advance.setOnItemDeletedListener(new TravelApplicationCashInAdvanceLayout.OnItemDeletedListener() {
            @Override
            public void OnDeleted(final int position) {

                new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.are_you_sure))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is changed in place and then redrawn. Only its first
                                // item is ever sent with a request.
                                list_cash_in_advance.remove(position);
                                layout_cash_in_advance.updateList(list_cash_in_advance);
                                onDataChanged();

                                // After a deletion, the cash company and its project requirement
                                // fall back to the settings default, when a code is set and the
                                // settings carry a default.
                                if (company_code != null && app_setting.def_adv_cash_company != null) {
                                    company_code = app_setting.def_adv_cash_company.code;
                                    Company.name = app_setting.def_adv_cash_company.name;
                                    Company.code = app_setting.def_adv_cash_company.code;
                                    Company.need_fg_project = app_setting.need_fg_project;
                                }

                                // Drafts only: if the restored company does not need a project
                                // ("N", any case), every charge-to row loses its project before
                                // the section is redrawn.
                                if (isDraft) {
                                    if ("N".equalsIgnoreCase(Company.need_fg_project)) {
                                        for (TravelDivision d : list_division) {
                                            d.projectID = null;
                                        }
                                    }
                                    layout_division.update(list_division);
                                }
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

    /**
     * getCityMaster starts a chain: city, then country, then travel mode, then settings together
     * with, for drafts, the draft detail. Trip purpose and form id load on their own, in any order.
     */
    private void initData(){
        getTripPurposeMaster();
        getCityMaster();
        getClaimFormId();
    }


    /**
     * False until the expenses layout reports its first update. That first report is treated as
     * initial population rather than a user edit.
     */
    boolean isInitData = false;

    /**
     * The single place that marks unsaved edits. It also clears MainActivity.canLeave, and only
     * the discard dialogs set that back to true.
     */
    private void onDataChanged(){
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Identifies this screen's section to the base fragment's UI-update handling.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }


    /**
     * Loads trip purposes into the expenses layout. It runs alongside the city chain and the form
     * id request, and a null response leaves the spinner untouched.
     */
    private void getTripPurposeMaster(){
        APIService.getTripPurposeMaster(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                ArrayList list = (ArrayList)response;

                if (list != null){
                    layout_travel_expenses.initPurposeSpinner(list);
                }
            }
        }), getToken());
    }

    private void getCountryMaster(){
        APIService.getCountryMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                ArrayList<Country> list = (ArrayList<Country>)response;

                if (list != null){
                    layout_travel_expenses.initCountryTextView(list);
                }
                // Runs even when the country list is null, so settings and draft detail load only
                // after the city, country and travel mode masters have been handled.
                getTravelModeMaster();
            }
        }), getToken());
    }

    /**
     * First link in the master-data chain. Whatever the city response holds, the country request
     * follows.
     */
    private void getCityMaster(){
        APIService.getCityMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                ArrayList<City> list = (ArrayList<City>)response;

                if (list != null){
                    layout_travel_expenses.initCitySpinner(list);
                }

                getCountryMaster();
            }
        }), getToken());
    }

    /**
     * Last master request. For new applications it attaches the expenses update listener here;
     * drafts attach it only after their values are applied. It then starts settings and draft
     * loading.
     */
    private void getTravelModeMaster(){
        APIService.getTravelModeMaster(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                ArrayList list = (ArrayList)response;

                if (list != null){
                    layout_travel_expenses.initTravelModeSpinner(list);
                }
                if (!isDraft)
                layout_travel_expenses.setUpdateListener();
                getDetailAfterConstantInit();
            }
        }), getToken());
    }

    /**
     * Called from the travel-mode callback, so a draft's values are applied after the city, country
     * and travel mode data have reached the expenses layout.
     */
    protected void getDetailAfterConstantInit(){

        // Both requests start together. Because each response sets Company and list_division, and
        // each refreshes the division and approval sections, the values from whichever response
        // arrives later are the ones that remain.
        getLeaveAppSetting();
        if (isDraft) getApplicationDraftDetail(draft_travel_id);
    }

    /**
     * Loads settings and derives the default project, the default charge-to row, Company, the cash
     * company and the cash-in-advance messages from them.
     */
    private void getLeaveAppSetting(){
        APIService.getTravelAppSetting(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                GetTravelAppSettingResponse res = (GetTravelAppSettingResponse) response;
                app_setting = res.app_setting;

                // Copies the default project into the flat fields that the default charge-to row
                // reads below.
                if (app_setting != null && app_setting.def_fg_project != null) {
                    app_setting.fg_project_code = app_setting.def_fg_project.key;
                    app_setting.fg_project_name = app_setting.def_fg_project.value;
                }
                // Called before the null-safe steps, so the expenses layout receives app_setting
                // even when it is null.
                layout_travel_expenses.initLeaveAppSetting(app_setting);

                // Any exception in this block skips the rest of its assignments. For example, a
                // null app_setting stops the company and message fields from being set. The
                // division list below is still updated, and the approvers when app_setting is set.
                try {
                    // For a new application, one default charge-to row is created at 100% when the
                    // OU and home-base defaults are present, with the project default if any.
                    if (!isDraft && app_setting != null) {
                        TravelDivision division = new TravelDivision();

                        if (app_setting.def_charge_to_ou != null && app_setting.def_charge_to_ou.key != null && app_setting.def_charge_to_ou.value != null) {
                            division.ou_code = new ChargeToDivision();
                            division.ou_code.division_id = app_setting.def_charge_to_ou.key;
                            division.ou_code.division_name = app_setting.def_charge_to_ou.value;
                        }
                        if (app_setting.def_charge_to_hb != null && app_setting.def_charge_to_hb.key != null && app_setting.def_charge_to_hb.value != null) {
                            division.hb_code = new ChargeToCountry();
                            division.hb_code.homebase_code = app_setting.def_charge_to_hb.key;
                            division.hb_code.homebase_name = app_setting.def_charge_to_hb.value;
                        }
                        if ("Y".equalsIgnoreCase(app_setting.need_fg_project) && app_setting.fg_project_code != null && app_setting.fg_project_name != null) {
                            ProjectID projectID = new ProjectID();
                            projectID.name = app_setting.fg_project_name;
                            projectID.code = app_setting.fg_project_code;
                            division.projectID = projectID;
                        }
                        division.percentage = 100;
                        // The default row is added only when both the OU and home-base defaults
                        // exist. Otherwise list_division stays empty for a new application.
                        if (division.ou_code != null && division.hb_code != null)
                        list_division.add(division);
                    }

                    // Company fields are taken from the settings. For drafts, the draft detail
                    // handler also writes them.
                    Company.code = app_setting.co_code;
                    Company.loc_id = app_setting.loc_id;
                    if (app_setting.need_fg_project != null) Company.need_fg_project = app_setting.need_fg_project;
                    // company (the code) is sent with save and draft-submit. company_code is passed
                    // to the cash-in-advance screen.
                    if (app_setting.def_adv_cash_company != null) {
                        company = app_setting.def_adv_cash_company.code;
                        company_code = app_setting.def_adv_cash_company.code;
                    }

                    adv_cash_message = app_setting.adv_cash_message;
                    adv_cash_exceed_message = app_setting.adv_cash_exceed_message;
                    adv_cash_exceed_placeholder = app_setting.adv_cash_exceed_placeholder;
                    no_claim_message = app_setting.no_claim_message;
                }catch (Exception e){}

                // Shows the default row for new applications. For drafts it shows whatever
                // list_division holds at that moment.
                layout_division.update(list_division);

                // checkEditable is false, so each converted approver keeps its default allowEdit
                // value.
                if (app_setting != null && app_setting.approval_path != null)
                layout_approval.updateList(ApiApprovalConvert(app_setting.approval_path.approver,false));
            }
        }), getToken());
    }


    /**
     * position -1 adds a new destination, and any other value edits that entry.
     */
    private void goToDestinationDetail(final int position){
        // The editor receives a shallow copy of the list, so its own list operations leave
        // list_destinations unchanged until OnUpdated applies the result.
        Fragment fragment = TravelApplicationDestinationFragment.newInstance((List<Destination>)((ArrayList<Destination>) list_destinations).clone(), position, mode, calendar_start, calendar_end, new TravelApplicationDestinationFragment.OnItemUpdatedListener() {
            @Override
            public void OnUpdated(Destination destination) {

                // A null result means cancel when adding, but removal when editing an existing
                // position.
                if (position < 0) {
                    if (destination != null) {
                        list_destinations.add(destination);
                    }

                }else {
                    if (destination != null){
                        list_destinations.set(position, destination);
                    }else{
                        list_destinations.remove(position);
                    }
                }

                // Recomputes the displayed total after any change. For example, a currency "EUR"
                // and a total of 300 show "EUR300.0", since Double.toString always keeps a decimal
                // part.
                if (list_destinations.size() == 0){
                    layout_travel_expenses.setExpenseAmount(getString(R.string.travel_amount_hint));
                }else{
                    if (layout_travel_expenses != null)
                    layout_travel_expenses.setExpenseAmount(list_destinations.get(0).ccy + Double.toString(getTotalAmount()));
                }
                layout_destination.updateList(list_destinations);
                onDataChanged();
            }
        });

        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * Same add-or-edit convention as destinations. The editor also receives company_code and
     * adv_cash_message, which are only filled once settings or the draft have loaded.
     */
    private void goToCashInAdvanceDetail(final int position){
        // A shallow copy again isolates the editor's list changes from list_cash_in_advance.
        Fragment fragment = TravelApplicationCashInAdvanceFragment.newInstance((List<TravelAppCashInAdvanceItem>)((ArrayList<TravelAppCashInAdvanceItem>) list_cash_in_advance).clone(), position, TravelApplicationCashInAdvanceFragment.MODE.ALL, new TravelApplicationCashInAdvanceFragment.OnUpdatedListener() {
            @Override
            public void OnUpdated(TravelAppCashInAdvanceItem item) {
                if (position < 0) {
                    if (item != null)
                    list_cash_in_advance.add(item);
                }else {
                    if (item != null)
                    list_cash_in_advance.set(position, item);
                    else
                    list_cash_in_advance.remove(position);
                }
                layout_cash_in_advance.updateList(list_cash_in_advance);

                // A chosen company sets whether projects are required. Any value other than "Y"
                // clears every charge-to row's project.
                if (item != null && item.selectedCompanyDetail!= null) {
                    Company.need_fg_project = item.selectedCompanyDetail.need_fg_project;

                    if (!"Y".equalsIgnoreCase(item.selectedCompanyDetail.need_fg_project)){
                        for (TravelDivision d:list_division
                                ) {
                            d.projectID = null;
                        }
                    }
                    layout_division.update(list_division);
                }
                onDataChanged();

            }
        }, company_code, adv_cash_message);

        FragmentHelper.startChildFragment(getActivity(), fragment);
    }



    /**
     * For example, with 3 new and 2 initial attachments the picker gets 10 - 3 - 2 = 5 as its
     * limit. The picker is started as a hidden child fragment.
     */
    private void requestAttachment(ApplicationAttachmentFragment.MODE mode){
        // The room left under MAX_NO is passed so the picker knows the cap. Each picked file is appended to the
        // editable list and counted as a change.
        Fragment fragment = ApplicationAttachmentFragment.newInstance(mode, MAX_NO - layout_attachment.getList().size() - layout_attachment_init.getList().size(), new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
            @Override
            public void OnAdded(Attachment attachment) {
                onDataChanged();
                // Additions always go to the editable list. The initial list only ever holds what
                // the draft detail loaded.
                layout_attachment.getList().add(attachment);
                updateAttachmentLayout();
            }
        });

        FragmentHelper.startChildHiddenFragment(getActivity(), fragment);
    }


    /**
     * Shows the combined count of editable and initial attachments, blank when both lists are
     * empty, and refreshes both lists.
     */
    private void updateAttachmentLayout(){
        if (layout_attachment.getList().isEmpty() && layout_attachment_init.getList().isEmpty()){
            tv_attachment_no.setText("");
            tv_attachment.setVisibility(View.VISIBLE);
        }else{
            tv_attachment_no.setText(""+(layout_attachment.getList().size() + layout_attachment_init.getList().size()));
            // For example, 7 new plus 3 initial gives 10, which reaches MAX_NO, so the add button
            // is hidden. Removing one brings it back.
            if ((layout_attachment.getList().size() + layout_attachment_init.getList().size()) >= MAX_NO) tv_attachment.setVisibility(View.GONE);
            else tv_attachment.setVisibility(View.VISIBLE);
        }



        layout_attachment_init.notifyDataSetChanged();
        layout_attachment.notifyDataSetChanged();
    }

    /**
     * The callback runs in every path: at once if the notice was turned off earlier, or after
     * either button. Only the "do not show again" button stores the preference.
     */
    private void popupMultiAttachmentAlert(final OnStatusChangedListener onStatusChangedListener){
        if (SPManager.isClaimAttachmentAlert(getContext())){
            onStatusChangedListener.OnSuccess(null);
        }else{
            new AlertDialog.Builder(getContext()).setMessage(getString(R.string.claim_attachment_max_alert, MAX_NO))
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStatusChangedListener.OnSuccess(null);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStatusChangedListener.OnSuccess(null);
                            SPManager.setClaimAttachmentAlert(getContext(), true);
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }


    /**
     * Converts at most six approvers, in list order, into Favourite entries with staff id and
     * name. A null list gives an empty result.
     */
    protected List<Favourite> ApiApprovalConvert(List<ApplicationHistoryApprover> list, boolean checkEditable){
        List<Favourite> list_approval = new ArrayList<>();

        // Takes at most six approvers; any failure (e.g. end of list) stops the conversion
        try{
            for (int i = 0; i <= 5; i++){

                    ApplicationHistoryApprover approver = list.get(i);
                    // A null entry is skipped, but it still uses one of the six index slots.
                    if (approver != null){
                        Favourite f = new Favourite();
                        f.staffId = approver.approver_code;
                        f.name = approver.approver_name;
                        // Only when checkEditable is true does an allow_edit of "N" (any case)
                        // lock the entry. Both callers here pass false.
                        if (checkEditable && approver.allow_edit.equalsIgnoreCase("N")) f.allowEdit = false;
                        list_approval.add(f);
                    }

            }
        }catch (Exception e){

        }

        return list_approval;
    }




    /**
     * Requests the form id for "eTravelApp" independently of the other loads and stores it for
     * later requests.
     */
    private void getClaimFormId(){
        APIService.getClaimFormId(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                FORM_ID = (String)response;
            }
        }), getToken(), "eTravelApp");
    }


    /**
     * Filled from settings. adv_cash_message goes to the cash-in-advance editor, and the two
     * exceed fields feed the excessive-expense dialog.
     */
    private String adv_cash_message;
    private String no_claim_message;

    private String adv_cash_exceed_message, adv_cash_exceed_placeholder;

    /**
     * Sums the destinations' expense strings. An empty list gives 0.0, and a null or non-numeric
     * amount makes parseDouble throw.
     */
    private double getTotalAmount(){
        double amount = 0;

        for (Destination destination: list_destinations
              ) {
            amount += Double.parseDouble(destination.expense_amt);
        }

        return amount;
    }

    /**
     * Shows the excessive-expense dialog with the server-provided message and placeholder, then
     * submits again using the entered text as the reason.
     */
    private void doExpense(){
        ExcessiveExpensesDialog.show(getContext(), adv_cash_exceed_message, adv_cash_exceed_placeholder, new ExcessiveExpensesDialog.OnSubmitListener() {
            @Override
            public void OnSubmit(String message) {
                submitTravelApplication(message);
            }
        });


    }

    /**
     * Loads the draft by id, keeps the raw response, and applies it to every section.
     */
    private void getApplicationDraftDetail(String id){
        APIService.getEtravelDraftDetail(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                GetETravelDraftDetailResponse response_obj = (GetETravelDraftDetailResponse)response;
                draftDetailResponse = response_obj;
                handleGetGeneralClaimDraftDetailResponse(response_obj);

            }
        }), getToken(), id);
    }

    /**
     * Cash company code sent with save and draft-submit. It is set only from settings; the draft
     * handler updates company_code but not this field.
     */
    private String company;

    /**
     * Rebuilds every section from the draft response, replacing list contents rather than
     * appending. The expenses update listener is attached last, after the values are set.
     */
    public void handleGetGeneralClaimDraftDetailResponse(GetETravelDraftDetailResponse response){
        Company.code = response.co_code;
        Company.loc_id = response.loc_id;
        Company.need_fg_project = response.need_fg_project;

        // Destinations are built into a temporary list and swapped in only after the loop, so a
        // null destination list leaves the current destinations as they are.
        if(response.destination_list != null) {
            List<Destination> temp = new ArrayList<>();
            for (int i = 0; i < response.destination_list.size(); i++) {
                Destination destination = new Destination();
                destination.city = new City();
                destination.city.city_name = response.destination_list.get(i).city_name;
                if (!response.destination_list.get(i).city_name_other.isEmpty())
                    destination.city.city_name_other = response.destination_list.get(i).city_name_other;
                destination.city.city_id = response.destination_list.get(i).city_code;
                destination.country = new Country();
                destination.country.country_name = response.destination_list.get(i).country_name;
                destination.country.country_code = response.destination_list.get(i).country_code;
                destination.country.country_id = response.destination_list.get(i).country_code;
                // Any exception from date parsing or the fields after it drops just that
                // destination; the loop goes on with the next one.
                try {
                    destination.calendar_start = Destination.parseTimestamp(response.destination_list.get(i).start_date);
                    destination.calendar_end = Destination.parseTimestamp(response.destination_list.get(i).end_date);
                    // The display text is the total currency followed directly by the estimate.
                    // For example, "USD" and "200" give "USD200".
                    destination.displayAmount = response.adv_cash_ccyttl_require + response.destination_list.get(i).estimated_expense;
                    destination.expense_amt = response.destination_list.get(i).estimated_expense;

                    temp.add(destination);
                }catch (Exception e){}
            }

            list_destinations.clear();
            list_destinations.addAll(temp);
            layout_destination.updateList(temp);
        }
        // The charge-to list is always cleared and refilled from the response, even when this
        // leaves it empty.
        list_division.clear();
        for (int i = 0; i < response.charge_to_list.size(); i++){
            TravelChargeToList list = response.charge_to_list.get(i);
            TravelDivision division = new TravelDivision();
            division.ou_code = new ChargeToDivision();
            division.ou_code.division_id = list.ou_code;
            division.ou_code.division_name = list.ou_name;
            division.hb_code = new ChargeToCountry();
            division.hb_code.homebase_code = list.hb_code;
            division.hb_code.homebase_name = list.hb_name;
            // The percent string is parsed to a double, so "50" becomes 50.0.
            division.percentage = Double.parseDouble(list.percent);
            division.type = list.charge_type;
            // Rows of any type other than "division" (case-insensitive) also keep the others text.
            if (!division.type.equalsIgnoreCase("division"))
            division.others = list.others;

            // A project is attached only when both its name and code are present.
            if (list.fg_project_name != null && list.fg_project_code != null)
            division.projectID = new ProjectID(list.fg_project_name, list.fg_project_code);
            list_division.add(division);
        }

        layout_division.update(list_division);

        // At most one cash-in-advance item is restored, and only when adv_cash_apply equals "Y"
        // exactly.
        list_cash_in_advance.clear();
        if (response.adv_cash_apply.equals("Y")){
                TravelAppCashInAdvanceItem item = new TravelAppCashInAdvanceItem();
                item.adv_cash_co_name = response.adv_cash_co_name;
                item.company_name = response.adv_cash_co_name;
                company_code = response.adv_cash_co_code;
                item.adv_cash_amt1 = response.adv_cash_amt1_require;
                item.adv_cash_ccy1 = response.adv_cash_ccy1_require;
                item.adv_cash_amt2 = response.adv_cash_amt2_require;
                item.adv_cash_ccy2 = response.adv_cash_ccy2_require;
                item.adv_cash_amt3 = response.adv_cash_amt3_require;
                item.adv_cash_ccy3 = response.adv_cash_ccy3_require;
                item.adv_cash_co_code = response.adv_cash_co_code;
                item.adv_cash_fna_staff_code = response.adv_cash_fna_staff_code;
                // Without staff info the description becomes "- " plus a line break plus the code.
                // For example, info "Finance" with code "S1" gives "Finance-S1".
                if (response.adv_cash_fna_staff_info == null){
                    item.staff_desc = "- \n" + response.adv_cash_fna_staff_code;
                }else{
                    item.staff_desc = response.adv_cash_fna_staff_info + "-" + response.adv_cash_fna_staff_code;
                }

                item.adv_cash_payment_mthd = response.adv_cash_payment_mthd;
                // The total joins currency and amount with a space, for example "USD 500".
                item.total_amount = response.adv_cash_ccyttl_require + " " + response.adv_cash_amtttl_require;
                list_cash_in_advance.add(item);
        }

        layout_remarks.setRemarks(response.remarks);

        layout_cash_in_advance.updateList(list_cash_in_advance);
        layout_cash_in_advance.setMth();

        // Uses the draft's total currency and the sum of the destinations just restored.
        layout_travel_expenses.setExpenseAmount(response.adv_cash_ccyttl_require + Double.toString(getTotalAmount()));


        // Fills the trip fields from the draft. The master spinners were populated before this
        // request started.
        layout_travel_expenses.setAPIData(response.apply_date, response.trip_purpose_name, response.trip_purpose_detail , response.departure_country_code, response.departure_city_code, response.departure_city_name_other,response.trip_travel_mode);

        // Server-side attachments go into the read-only list, and the editable layout is told how
        // many already exist.
        layout_attachment_init.setList(response.attachment_list);
        if (response.attachment_list != null && !response.attachment_list.isEmpty()) {
            layout_attachment.setInitSize(response.attachment_list.size());
        }
        updateAttachmentLayout();
        layout_approval.updateList(ApiApprovalConvert(response.approval_path, false));

        // Attaching the listener after setAPIData means the expenses layout's first reported
        // update is the one consumed through isInitData.
        layout_travel_expenses.setUpdateListener();

        // Posted to the current thread's looper so the scroll reset runs after the views updated
        // above have been handled, leaving the form at the top.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sv_main.setScrollY(0);
            }
        });
    }

    /**
     * Checks trip purpose, trip detail, travel mode and destinations in that order. The first
     * failure shows its message and stops. Charge-to rows, cash items and attachments are not
     * checked.
     */
    private boolean validateSubmit(){
        if (layout_travel_expenses.getTripPurposeList().isEmpty()){
            alert(getString(R.string.travel_application_purpose_invalid));
            return false;
        }

        if (layout_travel_expenses.getTripDetail().isEmpty()){
            alert(getString(R.string.travel_application_detail_invalid));
            return false;
        }

        if (layout_travel_expenses.getTravelModeCode() == null){
            alert(getString(R.string.travel_application_mode_invalid));
            return false;
        }

        if (layout_destination.getDestinationListJson().isEmpty()){
            alert(getString(R.string.travel_application_destination_invalid));
            return false;
        }

        return true;
    }

    /**
     * Sends a new application. The same payload is built in the save and draft-submit methods, so
     * a change to the fields sent usually has to be made in all three.
     */
    protected void submitTravelApplication(String advCashExceedReason){
        List<String> path_list = new ArrayList<>();

        // Editable entries contribute their server address when they are ApplicationAttachment,
        // and their local path otherwise. Initial attachments add nothing to path_list.
        for (int i = 0; i < layout_attachment.getList().size(); i++){
            if (layout_attachment.getList().get(i) instanceof ApplicationAttachment){
                path_list.add(((ApplicationAttachment) layout_attachment.getList().get(i)).dms_address);
            }else {
                path_list.add(((Attachment) layout_attachment.getList().get(i)).path);
            }
        }

        // Deleted attachments contribute their path when it is non-empty, and their server address
        // otherwise.
        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                path_list.add(list_attachment_deleted.get(i).path);
            else
                path_list.add(list_attachment_deleted.get(i).dms_address);
        }

        // The JSON covers the editable, initial and deleted attachments in that order. For
        // example, 2 picks, 1 initial and 1 deleted give 4 JSON entries but 3 path_list entries.
        List<_Attachment> attachments = new ArrayList<>();
        attachments.addAll(layout_attachment.getList());
        attachments.addAll(layout_attachment_init.getList());
        attachments.addAll(list_attachment_deleted);


        APIService.revampSubmitTravelAppData(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {

                final SubmitLeaveAppDataResponse response_obj = (SubmitLeaveAppDataResponse)response;

                // For error code "01" a submitted dialog appears. Standalone it closes and
                // notifies the listener; inside the tab container it switches to the History tab.
                // Any other code except "89" shows the server message.
                if (response_obj.error_code.equals("01")){

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.myprofile_photo_submited)
                            .setMessage(getString(R.string.travel_submitted_sub_title) + "\n" + response_obj.error_msg)
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    TravelMainFragment parentFragment = (TravelMainFragment) getParentFragment();

                                    if (parentFragment == null) {
                                        FragmentHelper.closeTopFragment(getActivity());
                                        onItemUpdatedListener.OnUpdated();
                                    } else {
                                        parentFragment.selectTab(TravelMainFragment.TAB.History);
                                    }

                                }
                            })
                            .create()
                            .show();
                }else if (response_obj.error_code.equals("89")){
                    // Resubmits through this same method with the dialog's message as advCashExceedReason.
                    doExpense();
                }else {
                    alert(response_obj.error_msg);
                }
            }
        }),getToken(), FORM_ID, Double.toString(getTotalAmount())
                ,layout_travel_expenses.getTripPurposeList()
                ,layout_travel_expenses.getTripDetail()
                ,layout_travel_expenses.getTravelModeCode()
                ,layout_travel_expenses.getDepartureCountryCode()
                ,layout_travel_expenses.getCity()
                ,layout_travel_expenses.getDepartureCityName()
                ,layout_destination.getDestinationListJson()
                ,layout_division.getChargeToJson(app_setting)
                , com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment.get_approval_json(layout_approval.getList())
                , _Attachment.getJson(attachments).toString()
                ,path_list
                , list_cash_in_advance.size() > 0 ? "Y" : "N"
                , list_cash_in_advance.size() > 0 ? list_cash_in_advance.get(0) : new TravelAppCashInAdvanceItem()
                , advCashExceedReason, layout_remarks.getRemarks()
        );

    }

    /**
     * Saves the form as a draft without validation. It differs from submit by the extra "SD",
     * "eTravelApp", draft id, "0", form id and company arguments, and by its follow-up navigation.
     */
    private void saveTravelApplication(String advCashExceedReason){


        List<String> path_list = new ArrayList<>();

        for (int i = 0; i < layout_attachment.getList().size(); i++){
            if (layout_attachment.getList().get(i) instanceof ApplicationAttachment){
                path_list.add(((ApplicationAttachment) layout_attachment.getList().get(i)).dms_address);
            }else {
                path_list.add(((Attachment) layout_attachment.getList().get(i)).path);
            }
        }

        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                path_list.add(list_attachment_deleted.get(i).path);
            else
                path_list.add(list_attachment_deleted.get(i).dms_address);
        }

        List<_Attachment> attachments = new ArrayList<>();
        attachments.addAll(layout_attachment.getList());
        attachments.addAll(layout_attachment_init.getList());
        attachments.addAll(list_attachment_deleted);


        APIService.revampSaveTravelAppData(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {

                final SubmitLeaveAppDataResponse response_obj = (SubmitLeaveAppDataResponse)response;

                // On "01" and inside the tab container, an existing draft refreshes the parent
                // view, while a first save switches to the Draft tab. Standalone it closes and
                // notifies the listener.
                if (response_obj.error_code.equals("01")){

                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.travel_draft_submitted_sub_title))
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    TravelMainFragment parentFragment = (TravelMainFragment) getParentFragment();

                                    if (parentFragment == null) {
                                        FragmentHelper.closeTopFragment(getActivity());
                                        onItemUpdatedListener.OnUpdated();
                                    } else {
                                        if (draft_travel_id != null) {
                                            parentFragment.refreshView();
                                        } else {
                                            parentFragment.selectTab(TravelMainFragment.TAB.Draft);
                                        }
                                    }

                                }
                            })
                            .create()
                            .show();
                }else {
                    alert(response_obj.error_msg);
                }
            }
        }),getToken(), "SD", "eTravelApp", draft_travel_id, "0", FORM_ID, company, Double.toString(getTotalAmount())
                ,layout_travel_expenses.getTripPurposeList()
                ,layout_travel_expenses.getTripDetail()
                ,layout_travel_expenses.getTravelModeCode()
                ,layout_travel_expenses.getDepartureCountryCode()
                ,layout_travel_expenses.getCity()
                ,layout_travel_expenses.getDepartureCityName()
                ,layout_destination.getDestinationListJson()
                ,layout_division.getChargeToJson(app_setting)
                , com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment.get_approval_json(layout_approval.getList())
                , _Attachment.getJson(attachments).toString()
                ,path_list
                , list_cash_in_advance.size() > 0 ? "Y" : "N"
                , list_cash_in_advance.size() > 0 ? list_cash_in_advance.get(0) : new TravelAppCashInAdvanceItem()
                ,  advCashExceedReason, layout_remarks.getRemarks()
        );

    }

    /**
     * Submits an opened draft with the same arguments as a save, but through the draft-submit
     * request and with an empty exceed reason. Unlike submitTravelApplication, no error code leads
     * to the excessive-expense dialog.
     */
    private void submitTravelDraft(){

        List<String> path_list = new ArrayList<>();

        for (int i = 0; i < layout_attachment.getList().size(); i++){
            if (layout_attachment.getList().get(i) instanceof ApplicationAttachment){
                path_list.add(((ApplicationAttachment) layout_attachment.getList().get(i)).dms_address);
            }else {
                path_list.add(((Attachment) layout_attachment.getList().get(i)).path);
            }
        }

        for (int i = 0; i < list_attachment_deleted.size(); i++) {
            if (list_attachment_deleted.get(i).path != null && !list_attachment_deleted.get(i).path.isEmpty())
                path_list.add(list_attachment_deleted.get(i).path);
            else
                path_list.add(list_attachment_deleted.get(i).dms_address);
        }
        List<_Attachment> attachments = new ArrayList<>();
        attachments.addAll(layout_attachment.getList());
        attachments.addAll(layout_attachment_init.getList());
        attachments.addAll(list_attachment_deleted);
        APIService.submitTravelDraft(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                SubmitLeaveAppDataResponse response_obj = (SubmitLeaveAppDataResponse)response;
                // On "01" the form closes and the listener's OnSubmit is called. Any other code
                // shows the server message.
                if (response_obj.error_code.equals("01")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.myprofile_photo_submited)
                            .setMessage(getString(R.string.travel_submitted_sub_title) + "\n" + response_obj.error_msg)
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FragmentHelper.closeTopFragment(getActivity());

                                    onItemUpdatedListener.OnSubmit();
                                }
                            })
                            .create()
                            .show();
                }else {
                    alert(response_obj.error_msg);
                }
            }
        }),getToken(), "SD",  "eTravelApp",draft_travel_id, "0", FORM_ID, company, Double.toString(getTotalAmount())
                ,layout_travel_expenses.getTripPurposeList()
                ,layout_travel_expenses.getTripDetail()
                ,layout_travel_expenses.getTravelModeCode()
                ,layout_travel_expenses.getDepartureCountryCode()
                ,layout_travel_expenses.getCity()
                ,layout_travel_expenses.getDepartureCityName()
                ,layout_destination.getDestinationListJson()
                ,layout_division.getChargeToJson(app_setting)
                , com.belrovik.onetouch.main.eapplication.etravel.TravelMainFragment.get_approval_json(layout_approval.getList())
                , _Attachment.getJson(attachments).toString()
                ,path_list
                , list_cash_in_advance.size() > 0 ? "Y" : "N"
                , list_cash_in_advance.size() > 0 ? list_cash_in_advance.get(0) : new TravelAppCashInAdvanceItem()
                , "", layout_remarks.getRemarks()
        );

    }

    /**
     * Once the delete request returns, the listener is notified and the form is closed. The
     * response content is not examined.
     */
    private void deleteDraft(){
        APIService.deleteTravelDraft(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String apitype) {
                onItemUpdatedListener.OnUpdated();
                FragmentHelper.closeTopFragment(getActivity());
            }
        }), getToken(), "eTravelApp", draft_travel_id);
    }

    /**
     * Does nothing unless the permission check passes. The gallery choice goes through the limit
     * notice, and the camera choice marks the form changed before opening the picker.
     */
    public void showMediaDialog() {
        if (OneTouchHelper.checkPermission(getActivity())) {
            new AlertDialog.Builder(getActivity()).setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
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
                    }).show();
        }
    }

}
