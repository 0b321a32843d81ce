/*
 * Lets the user create or edit a delegation: pick a staff member, then for each of two kinds,
 * application and approval, set a date range and choose workflow types. onCreateView treats a null
 * delegation as new, binds the views, wires the buttons, then fills the screen. initData shows the
 * existing staff and dates, and always fetches the available types from the server; the response
 * marks the types already in the record. Child layouts report edits through the static
 * onDataChanged, which makes onBackPressed ask before leaving. Save builds a JSON body from the
 * layouts and posts it as create or update, and the result is reported through
 * OnItemChangedListener.
 */
package com.belrovik.onetouch.main.delegation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationItemListResponse;
import com.belrovik.onetouch.common.model.internal.CodeNamePair;
import com.belrovik.onetouch.common.model.internal.Delegation;
import com.belrovik.onetouch.common.model.internal.DelegationPermission;
import com.belrovik.onetouch.common.model.internal.DelegationType;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegationEditFragment extends _AbstractMainFragment {
    /**
     * Static, so it is shared by every instance and can be set by child layouts through
     * onDataChanged without a fragment reference. It is cleared only when the item list response
     * arrives.
     */
    public static boolean hasChange = false;

    /**
     * A null delegation means a new one is being created. Both values go into fields, not into the
     * arguments bundle.
     */
    public static Fragment newInstance(Delegation delegation, OnItemChangedListener onItemChangedListener) {
        DelegationEditFragment fragment = new DelegationEditFragment();
        fragment.delegation = delegation;
        fragment.onItemChangedListener = onItemChangedListener;
        return fragment;
    }

    /**
     * Static text shown in tv_msg by initView; it is assigned outside this class.
     */
    public static String STRING_MSG;
    Delegation delegation;
    OnItemChangedListener onItemChangedListener;
    /**
     * Set in onCreateView from whether a delegation was passed. It chooses "create" or "update" on
     * submit, hides the delete button, and decides whether the staff card can be re-picked.
     */
    boolean isNew;
    /**
     * Returning true consumes the back press. With unsaved changes a dialog opens: "yes" closes
     * the top fragment without saving, and "no" only dismisses the dialog. Returning false leaves
     * back handling to the caller.
     */
    @Override
    protected boolean onBackPressed() {
        if (hasChange) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delegation_edit_fragment_back_warning)
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.delegation_edit_fragment, null);

        if (delegation == null) {
            isNew = true;
            delegation = new Delegation();
        } else {
            isNew = false;
        }

        // The order matters: findViewById fills the view fields that both later steps use.
        // initView must hand the activity to layout_staff before initData calls setStaff, because
        // the staff layout's updateView reads activity.getToken().
        findViewById(view);
        initView();
        initData();

        return view;
    }

    protected void findViewById(ViewGroup root) {
        tv_title = (TextView) root.findViewById(R.id.tv_title);
        sv_main = (ScrollView) root.findViewById(R.id.sv_main);
        tv_msg = (TextView) root.findViewById(R.id.tv_msg);
        layout_staff = (DelegationEditStaffLayout) root.findViewById(R.id.layout_staff);
        ll_application = (LinearLayout) root.findViewById(R.id.ll_application);
        layout_application_type = (DelegationEditTypeLayout) root.findViewById(R.id.layout_application_type);
        layout_application_date = (DelegationEditApplicationDateLayout) root.findViewById(R.id.layout_application_date);
        ll_approval = (LinearLayout) root.findViewById(R.id.ll_approval);
        layout_approval_type = (DelegationEditTypeLayout) root.findViewById(R.id.layout_approval_type);
        layout_approval_date = (DelegationEditApprovalDateLayout) root.findViewById(R.id.layout_approval_date);
        tv_renew_date = (TextView) root.findViewById(R.id.tv_renew_date);
        tv_save = (TextView) root.findViewById(R.id.tv_save);
        tv_delete = (TextView) root.findViewById(R.id.tv_delete);
    }

    TextView tv_title;
    ScrollView sv_main;
    TextView tv_msg;
    DelegationEditStaffLayout layout_staff;
    LinearLayout ll_application;
    DelegationEditTypeLayout layout_application_type;
    DelegationEditApplicationDateLayout layout_application_date;
    LinearLayout ll_approval;
    DelegationEditTypeLayout layout_approval_type;
    DelegationEditApprovalDateLayout layout_approval_date;
    TextView tv_renew_date;
    TextView tv_save;
    TextView tv_delete;

    protected void initView() {
        tv_msg.setText(STRING_MSG);

        if (isNew) {
            tv_delete.setVisibility(View.GONE);
        } else {
            tv_delete.setVisibility(View.VISIBLE);
            // Only the edit title is set here; a new delegation keeps the title from the layout.
            tv_title.setText(getString(R.string.delegation_edit_fragment_title_edit));
        }

        layout_staff.init((MainActivity) getActivity(), isNew);
        layout_application_type.init((MainActivity) getActivity());
        layout_approval_type.init((MainActivity) getActivity());

        // Save always asks for confirmation first; submit runs only on OK.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.delegation_edit_fragment_submit_warning))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create()
                        .show();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is left entirely to the listener; there is no confirmation or API call in
                // this class.
                onItemChangedListener.onDelete();
            }
        });
    }

    /**
     * Read from DelegationListFragment's static field when this fragment object is constructed. It
     * is the target date the renew link copies into the approval end date.
     */
    TravelClaimCalendar calendar_renew = DelegationListFragment.calendar_renew;
    protected void initData() {
        if (!isNew) {
            // Rebuilds a Favourite from the delegation's own fields so the staff layout can show
            // the existing staff member without a search.
            Favourite staff = new Favourite();
            staff.staffId = delegation.staff_code;
            staff.name = delegation.name;
            staff.avatarId = delegation.avatarId;
            staff.jobTitle = delegation.jobTitle;
            staff.companyName = delegation.companyName;

            layout_staff.setStaff(staff);

            // Locale.ENGLISH is used so that the abbreviated month names parse the same on any
            // device locale.
            SimpleDateFormat sf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
            if (delegation.getApplication() != null) {
                DelegationPermission pApp = delegation.getApplication();
                // Start and end dates are parsed independently, so a failed start date does not
                // stop the end date. The date layout is still initialised with whatever calendars exist.
                try {
                    if (!AppHelper.isStringEmpty(pApp.effective_start)) {
                        Date date = sf.parse(pApp.effective_start);
                        pApp.calendar_start = new TravelClaimCalendar();
                        pApp.calendar_start.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    if (!AppHelper.isStringEmpty(pApp.effective_end)) {
                        Date date = sf.parse(pApp.effective_end);
                        pApp.calendar_end = new TravelClaimCalendar();
                        pApp.calendar_end.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A calendar stays null when its string is empty or fails to parse. The expired
                // flag counts as true only for "Y", compared ignoring case.
                layout_application_date.init(pApp.calendar_start, pApp.calendar_end, pApp.expired.equalsIgnoreCase("Y"));
            }
            // This repeats the application steps for the approval, and also passes
            // show_renew_button and sets up the renew link.
            if (delegation.getApproval() != null) {
                DelegationPermission pApp = delegation.getApproval();
                try {
                    if (!AppHelper.isStringEmpty(pApp.effective_start)) {
                        Date date = sf.parse(pApp.effective_start);
                        pApp.calendar_start = new TravelClaimCalendar();
                        pApp.calendar_start.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    if (!AppHelper.isStringEmpty(pApp.effective_end)) {
                        Date date = sf.parse(pApp.effective_end);
                        pApp.calendar_end = new TravelClaimCalendar();
                        pApp.calendar_end.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                layout_approval_date.init(pApp.calendar_start, pApp.calendar_end, pApp.expired.equalsIgnoreCase("Y"), pApp.show_renew_button.equalsIgnoreCase("Y"));
                initRenewDate();
            }
        } else {
            tv_renew_date.setVisibility(View.GONE);
        }

        // This runs for both new and existing delegations, because the type lists always come from
        // the server.
        getDelegationItemList();
    }

    /**
     * Called only when an approval exists, since it reads delegation.getApproval() directly.
     */
    private void initRenewDate() {
        if (delegation.getApproval().show_renew_button.equalsIgnoreCase("Y")) {
            tv_renew_date.setVisibility(View.VISIBLE);
        } else {
            tv_renew_date.setVisibility(View.GONE);
        }
        tv_renew_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDataChanged();
                // Copies only year, month and day of month from calendar_renew; the time of day
                // stays. A missing end date is created, and a later start is pulled back to it.
                if (layout_approval_date.calendar_end == null) {
                    layout_approval_date.calendar_end = new TravelClaimCalendar();
                }
                layout_approval_date.calendar_end.set(calendar_renew.get(Calendar.YEAR), calendar_renew.get(Calendar.MONTH), calendar_renew.get(Calendar.DATE));
                if (layout_approval_date.calendar_start.getTimeInMillis() > layout_approval_date.calendar_end.getTimeInMillis()) {
                    layout_approval_date.calendar_start.setTime(layout_approval_date.calendar_end.getTime());
                    // The start view is redrawn only when the start was moved; the end view is
                    // always redrawn after the copy.
                    layout_approval_date.updateViewStart();
                }
                layout_approval_date.updateViewEnd();
            }
        });
    }

    /**
     * Fetches every application and approval type the user may delegate, then fills both type
     * layouts.
     */
    private void getDelegationItemList() {
        APIService.getDelegationItemList(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        GetDelegationItemListResponse getDelegationItemListResponse = (GetDelegationItemListResponse) response;
                        // initialize selected value
                        if (!isNew) {
                            if (delegation.getApplication() != null) {
                                // Marks each server type whose code matches, ignoring case, any
                                // code in the record's workflow_list. For example, if the record
                                // holds code A and the server offers A and B, only A starts
                                // selected.
                                for (DelegationType type : getDelegationItemListResponse.application) {
                                    for (CodeNamePair pair : delegation.getApplication().workflow_list) {
                                        if (pair.getCode().equalsIgnoreCase(type.getCode())) {
                                            type.isSelected = true;
                                        }
                                    }
                                }
                            }
                            if (delegation.getApproval() != null) {
                                for (DelegationType type : getDelegationItemListResponse.approval) {
                                    for (CodeNamePair pair : delegation.getApproval().workflow_list) {
                                        if (pair.getCode().equalsIgnoreCase(type.getCode())) {
                                            type.isSelected = true;
                                        }
                                    }
                                }
                            }
                        }

                        // update also runs the layout's select-all check, so an existing record
                        // holding every type of a list with two or more types opens in select-all
                        // mode.
                        layout_application_type.update(getDelegationItemListResponse.application);
                        // A whole section is hidden when the server offers no types of that kind.
                        if (getDelegationItemListResponse.application.size() == 0) {
                            ll_application.setVisibility(View.GONE);
                        } else {
                            ll_application.setVisibility(View.VISIBLE);
                        }
                        layout_approval_type.update(getDelegationItemListResponse.approval);
                        if (getDelegationItemListResponse.approval.size() == 0) {
                            ll_approval.setVisibility(View.GONE);
                        } else {
                            ll_approval.setVisibility(View.VISIBLE);
                        }

                        // Resets the flags after the layouts are populated, so loading the record
                        // does not count as an unsaved change.
                        hasChange = false;
                        MainActivity.canLeave = true;
                    }
                }),
                getToken());
    }

    /**
     * Collects the dates and selected types from both kinds. Each kind goes into the body only if
     * it has at least one type, so the dates of a kind with no types are never sent. For example,
     * two application types and no approval types give {"application":{"effective_start",
     * "effective_end", "workflow_list":[2 items]}}. The staff check comes after the body is built.
     */
    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject approval = new JSONObject();

        String str_date_app = layout_application_date.getStartDate();
        String end_date_app = layout_application_date.getEndDate();
        JSONArray arr_app = layout_application_type.getJson();
        String str_date_approval = layout_approval_date.getStartDate();
        String end_date_approval = layout_approval_date.getEndDate();
        JSONArray arr_approval = layout_approval_type.getJson();

        // This is true only when both type arrays are empty.
        if (!(arr_app.length() != 0 || arr_approval.length() != 0)) {
            alert(getString(R.string.delegation_edit_fragment_no_delegation_error));
            return;
        }

        try {
            if (arr_app.length() != 0) {
                application.put("effective_start", str_date_app);
                application.put("effective_end", end_date_app);
                application.put("workflow_list", arr_app);
                jsonObject.put("application", application);
            }
            if (arr_approval.length() != 0) {
                approval.put("effective_start", str_date_approval);
                approval.put("effective_end", end_date_approval);
                approval.put("workflow_list", arr_approval);
                jsonObject.put("approval", approval);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is null when no staff was chosen, while a pick is still being validated, or after
        // validation rejected it.
        Favourite staff = layout_staff.getStaff();
        if (staff == null) {
            alert(getString(R.string.delegation_edit_fragment_no_staff_error));
            return;
        }

        submitDelegation(staff.staffId, jsonObject.toString());
    }

    /**
     * The action string follows isNew. On success only onUpdated is called; hasChange is not
     * cleared here.
     */
    private void submitDelegation(String staffId, String jsonString) {
        APIService.submitDelegation(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        onItemChangedListener.onUpdated();
                    }
                }),
                getToken(),
                isNew ? "create" : "update",
                staffId,
                jsonString);
    }

    public interface OnItemChangedListener {
        void onUpdated();
        void onDelete();
    }

    /**
     * Called by the staff and type layouts on each user edit. canLeave is set false along with the
     * local flag.
     */
    public static void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Makes this screen report the delegation section, count as a detail page, and show no menu.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_DELEGATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }
}
