/*
 * Shows the user's delegations in a list and lets them add, edit or delete one. onCreateView binds
 * the views, wires the add button and the adapter, then starts the fetch in initData. The response
 * callback refills list_detail, sets the messages and add button, parses the date strings into
 * calendars and calls updateView so the adapter redraws. Adapter rows are built from list_detail,
 * and each row's edit and delete buttons lead to DelegationEditFragment or a confirmation dialog.
 * A successful save or delete ends by fetching the list again, so the screen always redraws from
 * the server's copy.
 */
package com.belrovik.onetouch.main.delegation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.CodeNamePair;
import com.belrovik.onetouch.common.model.internal.Delegation;
import com.belrovik.onetouch.common.model.internal.DelegationPermission;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.JsonParser;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.RobotoTextView;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DelegationListFragment extends _AbstractMainFragment {
    ScrollView sv_main;
    TextView tv_add;
    TextView tv_msg;
    TextView tv_empty_msg;
    ListView lv_delegation;

    /**
     * The adapter keeps no copy of the data: its getList returns list_detail itself. Any change to
     * list_detail must be followed by notifyDataSetChanged, which updateView does, and list_detail
     * must not be replaced with a new list object.
     */
    Adapter adapter = new Adapter();
    List<Delegation> list_detail = new ArrayList<>();
    /**
     * Static, so it is reached through the class rather than an instance. initData resets it to a
     * default each time this screen builds its view, and a parsable renew_date from the server
     * then overwrites it.
     */
    public static TravelClaimCalendar calendar_renew;

    public DelegationListFragment() {
    }

    /**
     * Each getFragment call builds a new DelegationListFragment, so no state is carried over
     * between uses of the factory.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return DelegationListFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        return new DelegationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the same root is returned below as this fragment's view.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.delegation_list_fragment, null);
        GALogger.logScreenName(getActivity(), "Delegation");
        checkOfficeUpdate();

        // Order matters here: initView uses tv_add and lv_delegation, which are bound first.
        // initData runs last because its response callback writes to these views.
        findViewById(vg);
        initView();
        initData();
        return vg;
    }

    protected void findViewById(ViewGroup parent) {
        TextView tv_title = (TextView) parent.findViewById(R.id.tv_title);
        tv_title.setText(TitleHelper.getTitle("delegatioin"));
        sv_main = (ScrollView) parent.findViewById(R.id.sv_main);
        tv_add = (TextView) parent.findViewById(R.id.tv_add);
        tv_msg = (TextView) parent.findViewById(R.id.tv_msg);
        tv_empty_msg = (TextView) parent.findViewById(R.id.tv_empty_msg);
        lv_delegation = (ListView) parent.findViewById(R.id.lv_delegation);
    }

    /**
     * Passing null to goToDetail opens the edit screen for a new delegation rather than an
     * existing one.
     */
    protected void initView() {
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetail(null);
            }
        });
        lv_delegation.setAdapter(adapter);
    }

    /**
     * This only toggles the list itself. The empty-state message and the add button are set in the
     * fetch callback before this runs.
     */
    private void updateView() {
        if (list_detail.isEmpty()) {
            lv_delegation.setVisibility(View.GONE);
        } else {
            lv_delegation.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Scroll to top.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sv_main.setScrollY(0);
            }
        });
    }

    protected void initData() {
        // Default renew date: 31 May of the year after the current one, keeping the current time
        // of day. If the server's renew_date parses later, it replaces this value.
        calendar_renew = new TravelClaimCalendar();
        calendar_renew.set(calendar_renew.get(Calendar.YEAR) + 1, Calendar.MAY, 31);

        getDelegationHistoryList();
    }

    /**
     * Parses strings of the form two-digit day, English short month name and four-digit year,
     * separated by slashes. Locale.ENGLISH makes the month names parse the same on any device
     * language. The formatter is reused for every date in the callback.
     */
    private void getDelegationHistoryList() {
        final DateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        // The callback is built with getActivity() cast to MainActivity, so this fragment must be
        // hosted by a MainActivity.
        APIService.getDelegationHistoryList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

            @Override
            public void onResponse(Object response, String responseMessage) {
                GetDelegationHistoryListResponse response_detail = (GetDelegationHistoryListResponse) response;

                // Replaces the contents in place rather than assigning a new list, because the
                // adapter holds a reference to this exact list.
                list_detail.clear();
                list_detail.addAll(response_detail.delegation);

                // When the list is empty, the server-supplied no_delegation_text is shown in place
                // of the list.
                if (list_detail.size() == 0) {
                    tv_empty_msg.setVisibility(View.VISIBLE);
                    tv_empty_msg.setText(response_detail.no_delegation_text);
                } else {
                    tv_empty_msg.setVisibility(View.GONE);
                }
                // With 0 or 1 delegations the add button stays visible. At 2 or more it is hidden,
                // so the user can only edit or delete existing ones.
                if (list_detail.size() >= 2) {
                    tv_add.setVisibility(View.GONE);
                } else {
                    tv_add.setVisibility(View.VISIBLE);
                }
                tv_msg.setText(response_detail.list_text);
                // Hands the detail text to the edit screen through its static field. Edit screens
                // opened after this response see the new text.
                DelegationEditFragment.STRING_MSG = response_detail.detail_text;

                // If parsing fails, calendar_renew keeps its earlier value: the default from
                // initData, or the last renew date that parsed.
                try {
                    Date parsedDate = formatter.parse(response_detail.renew_date);
                    calendar_renew.setTime(parsedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Parse the effective dates of each permission into calendars.
                for (Delegation delegation : list_detail) {
                    // There is one try per date. A bad date leaves only its own calendar unset;
                    // the other dates of that delegation and other delegations are still processed.
                    DelegationPermission applicationPermission, approvalPermission;

                    // A calendar is assigned only when its string is non-empty and parses.
                    // Otherwise calendar_start or calendar_end is left as it was on the object.
                    applicationPermission = delegation.getApplication();
                    if (applicationPermission != null) {
                        try {
                            if (!AppHelper.isStringEmpty(applicationPermission.effective_start)) {
                                Date parsedDate = formatter.parse(applicationPermission.effective_start);
                                applicationPermission.calendar_start = new TravelClaimCalendar();
                                applicationPermission.calendar_start.setTime(parsedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!AppHelper.isStringEmpty(applicationPermission.effective_end)) {
                                Date parsedDate = formatter.parse(applicationPermission.effective_end);
                                applicationPermission.calendar_end = new TravelClaimCalendar();
                                applicationPermission.calendar_end.setTime(parsedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The approval permission gets the same treatment as the application
                    // permission, with its own independent tries.
                    approvalPermission = delegation.getApproval();
                    if (approvalPermission != null) {
                        try {
                            if (!AppHelper.isStringEmpty(approvalPermission.effective_start)) {
                                Date parsedDate = formatter.parse(approvalPermission.effective_start);
                                approvalPermission.calendar_start = new TravelClaimCalendar();
                                approvalPermission.calendar_start.setTime(parsedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!AppHelper.isStringEmpty(approvalPermission.effective_end)) {
                                Date parsedDate = formatter.parse(approvalPermission.effective_end);
                                approvalPermission.calendar_end = new TravelClaimCalendar();
                                approvalPermission.calendar_end.setTime(parsedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs only after every delegation's dates are processed, so the redraw sees the
                // finished objects.
                updateView();

            }
        }), getToken());
    }

    /**
     * Asks for confirmation before deleting. isCloseTopFragment is true when called from the edit
     * screen, so that screen is closed once the server confirms the delete. The row's delete
     * button passes false and stays on the list.
     */
    private void deleteDelegation(final Delegation delegation, final boolean isCloseTopFragment) {
        // The delegation's name is put into a string resource, and the result is rendered as HTML
        // in the dialog message.
        String msg = String.format(Locale.getDefault(), getString(R.string.delegation_fragment_delete_warning_msg), delegation.getName());
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.delegation_fragment_delete_warning_title))
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The whole delegation is sent as JSON, together with its staff_code and
                        // the session token.
                        String json_delegation = JsonParser.ObjectToJson(delegation);
                        APIService.deleteDelegation(DelegationListFragment.this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                            @Override
                            public void onResponse(Object result, String message) {
                                // Refreshes the list before optionally closing the edit screen, so
                                // the list is already being reloaded underneath it.
                                getDelegationHistoryList();
                                if (isCloseTopFragment) {
                                    FragmentHelper.closeTopFragment(getActivity());
                                }

                            }
                        }), getToken(), delegation.staff_code, json_delegation);
                        // Dismisses at once, without waiting for the server response. The list
                        // refresh happens later in the callback.
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // The message view exists only after show() has built the dialog's content, which is why
        // this lookup comes after show.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * delegation is null for a new entry. onUpdated refetches the list and closes the edit screen.
     * onDelete goes through the same confirmation dialog as a row's delete button, but with
     * closing enabled.
     */
    public void goToDetail(final Delegation delegation) {
        Fragment fragment = DelegationEditFragment.newInstance(delegation, new DelegationEditFragment.OnItemChangedListener() {
            @Override
            public void onUpdated() {
                getDelegationHistoryList();
                FragmentHelper.closeTopFragment(getActivity());
            }

            @Override
            public void onDelete() {
                deleteDelegation(delegation, true);
            }
        });
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_DELEGATION;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    /**
     * getView inflates a new row on every call and ignores convertView. Each row therefore starts
     * from the layout's default visibilities, and the code below only needs to hide sections.
     */
    class Adapter extends DefaultBaseAdapter<Delegation> {

        @Override
        public List<Delegation> getList() {
            return list_detail;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final Delegation item) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.delegation_list_fragment_lv_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_job_title = (TextView) view.findViewById(R.id.tv_job_title);
            LinearLayout ll_application = (LinearLayout) view.findViewById(R.id.ll_application);
            GridView gv_application = (GridView) view.findViewById(R.id.gv_application);
            TextView tv_application_duration = (TextView) view.findViewById(R.id.tv_application_duration);
            View view_line = view.findViewById(R.id.view_line);
            LinearLayout ll_approval = (LinearLayout) view.findViewById(R.id.ll_approval);
            GridView gv_approval = (GridView) view.findViewById(R.id.gv_approval);
            TextView tv_approval_duration = (TextView) view.findViewById(R.id.tv_approval_duration);
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);

            // Loads the avatar by URL for the item's avatar id. PROFILE_ICON_DEFAULT is the
            // fallback drawable.
            UrlImageViewHelper.setUrlDrawable(iv_icon, APIService.getAvatarUrl(getToken(), item.getAvatarId()), Constants.PROFILE_ICON_DEFAULT);
            tv_name.setText(item.getName());
            tv_job_title.setText(item.getJobTitle());

            DelegationPermission permission;

            // application permission
            permission = item.getApplication();
            // The application section is hidden when the permission is missing or has no
            // workflows. The divider is hidden too, so it stays visible only when both sections
            // are shown.
            if (permission == null || permission.workflow_list.isEmpty()) {
                ll_application.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            } else {
                final List<CodeNamePair> workflow_list = permission.workflow_list;
                ll_application.setVisibility(View.VISIBLE);
                // The grid only shows workflow names. getItem and getItemId return placeholders,
                // and each cell is a new text view rather than a recycled one.
                gv_application.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return workflow_list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        CodeNamePair pair = workflow_list.get(position);
                        RobotoTextView robotoTextView = new RobotoTextView(getContext());
                        robotoTextView.setText(pair.name);
                        robotoTextView.setTextColor(getResources().getColor(R.color.c_4a4a4a));
                        robotoTextView.setTextSize(14);
                        return robotoTextView;
                    }
                });

                // Three cases. With no start and no end, the "empty" text is used. With a start
                // but no end, e.g. start S gives "S - " followed by the no-end-date text.
                // Otherwise "start - end" is used. A missing start with an end present also falls
                // into the last branch.
                String duration_text;
                if (AppHelper.isStringEmpty(permission.getEffectiveStart()) && AppHelper.isStringEmpty(permission.getEffectiveEnd())) {
                    duration_text = getString(R.string.delegation_fragment_duration_empty);
                } else if (AppHelper.isStringEmpty(permission.getEffectiveEnd())) {
                    duration_text = permission.getEffectiveStart() + " - " + getString(R.string.delegation_fragment_duration_no_end_date);
                } else {
                    duration_text = permission.getEffectiveStart() + " - " + permission.getEffectiveEnd();
                }
                // When expired is "Y" in any case, an expired label in a red font tag is appended,
                // and the whole text is parsed as HTML.
                tv_application_duration.setText(Html.fromHtml(permission.expired.equalsIgnoreCase("Y") ? duration_text + " <font color=\'#ef4628\'>" + getString(R.string.delegation_fragment_duration_expired) + "</font>" : duration_text));
            }

            // approval permission
            permission = item.getApproval();
            // The same hiding rule as the application section: either section being hidden also
            // hides the shared divider.
            if (permission == null || permission.workflow_list.isEmpty()) {
                ll_approval.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            } else {
                final List<CodeNamePair> workflow_list = permission.workflow_list;
                ll_approval.setVisibility(View.VISIBLE);
                gv_approval.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return workflow_list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        CodeNamePair pair = workflow_list.get(position);
                        RobotoTextView robotoTextView = new RobotoTextView(getContext());
                        robotoTextView.setText(pair.name);
                        robotoTextView.setTextSize(14);
                        robotoTextView.setTextColor(getResources().getColor(R.color.c_4a4a4a));
                        return robotoTextView;
                    }
                });

                String duration_text;
                // Unlike the application duration, a missing start or a missing end alone falls
                // back to the "empty" text. There is no open-ended case here.
                if (AppHelper.isStringEmpty(permission.getEffectiveStart()) || AppHelper.isStringEmpty(permission.getEffectiveEnd())) {
                    duration_text = getString(R.string.delegation_fragment_duration_empty);
                } else {
                    duration_text = permission.getEffectiveStart() + " - " + permission.getEffectiveEnd();
                }
                tv_approval_duration.setText(Html.fromHtml(permission.expired.equalsIgnoreCase("Y") ? duration_text + " <font color=\'#ef4628\'>" + getString(R.string.delegation_fragment_duration_expired) + "</font>" : duration_text));
            }

            // The save button opens the edit screen for this row's delegation. The edit screen's
            // listener then refreshes the list or deletes.
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDetail(item);
                }
            });
            // Passes false, so after a confirmed delete only the list is refreshed and no screen
            // is closed.
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDelegation(item, false);
                }
            });
            return view;
        }
    }
}
