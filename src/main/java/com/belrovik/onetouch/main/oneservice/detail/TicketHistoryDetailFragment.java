/*
 * Shows the detail page of one service ticket, which is either a request or an incident.
 * onCreateView binds the views and hooks up the chase button. initData then reads the type and
 * ticket number from the arguments and starts the detail request. The response callback keeps the
 * first returned OneServiceDetail in res, and handleGetOneServiceDetailResponse spreads its fields
 * over the info, status, description and resolution layouts and builds one row per task. Tapping
 * the chase text sends a chase request and shows the server's message. Once the alert reports
 * success, the detail is fetched again and the whole page is refilled.
 */
package com.belrovik.onetouch.main.oneservice.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetChaseResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryApprover;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.OneServiceCalendar;
import com.belrovik.onetouch.common.model.internal.OneServiceDetail;
import com.belrovik.onetouch.common.model.internal.Task;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationApprovalHistoryLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Detail Page
public class TicketHistoryDetailFragment extends _AbstractMainFragment {

    LayoutInflater inflater;

    private TextView tv_incident_number, tv_subcategory, tv_title;
    LinearLayout ll_attachment, ll_task_title, ll_cash_in_adv_edit, ll_expense, ll_notice;
    private LinearLayout ll_task;

    TextView tv_attachment_no, tv_msg;
    TextView tv_total_expense;

    ListView lv_task;

    protected StickyScrollView sv_main;

    private TicketHistoryInfoLayout layout_info;
    private TicketHistoryStateInfoLayout layout_status_info;
    private TicketHistoryDescriptionLayout layout_description;
    private TextView tv_approval_path;

    ApplicationApprovalHistoryLayout layout_approval_history;

    LinearLayout ll_cash_in_advance;
    private LinearLayout ll_attachment_add;

    TextView tv_number;

    /**
     * Ticket id sent with both the detail call and the chase call. newInstance sets it, and
     * initData re-reads it from the arguments.
     */
    private String ticket_number;

    /**
     * The ticket kind as passed in. The value "request", in any letter case, makes isRequest true;
     * any other value is treated as an incident.
     */
    private String type;

    /**
     * Chooses between request and incident labels and row visibility. It is only set once initData
     * has run.
     */
    private Boolean isRequest;

    /**
     * Parses the server's timestamps, which are expected in this pattern. The ENGLISH locale keeps
     * parsing independent of the device language.
     */
    final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * One calendar per displayed date, reused on every reload. Each turns a parsed Date into
     * display text through its string getters.
     */
    public OneServiceCalendar calendar_opened = new OneServiceCalendar();
    public OneServiceCalendar calendar_updated = new OneServiceCalendar();
    public OneServiceCalendar calendar_closed = new OneServiceCalendar();
    public OneServiceCalendar calendar_last_user_chase = new OneServiceCalendar();


    private TicketHistoryResolutionDetailLayout layout_resolution_detail;
    /**
     * Holds the tasks currently rendered in ll_task. It is cleared and refilled together with
     * those rows on each load.
     */
    List<Task> taskList = new ArrayList<>();

    /**
     * The last detail received; each successful load replaces it.
     */
    OneServiceDetail res;

    TextView tv_user_chase;

    /**
     * Sets the fields and also stores the same values as arguments. initData reads the arguments,
     * so the values survive the framework recreating the fragment, which would lose plain fields.
     */
    public static Fragment newInstance(String type, String ticket_number){
        Fragment fragment = new TicketHistoryDetailFragment();
        ((TicketHistoryDetailFragment) fragment).type = type;
        ((TicketHistoryDetailFragment) fragment).ticket_number = ticket_number;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("ticket_number", ticket_number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflated without a parent; the fragment manager attaches the returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.ticket_detail_fragment,
                null);

        GALogger.logScreenName(getActivity(), "OneService_Detail");

        // Order matters here. The views must be bound before initView attaches the click listener
        // and before the response from initData's request fills them.
        findViewById(view);
        initView();
        initData();

        return view;

    }

    /**
     * Only looks up views in the freshly inflated tree and stores them in fields. It must run
     * before any other method touches those fields.
     */
    public void findViewById(ViewGroup view){
        sv_main = (StickyScrollView) view.findViewById(R.id.sv_main);
        ll_task = (LinearLayout) view.findViewById(R.id.ll_task);
        ll_task_title = (LinearLayout) view.findViewById(R.id.ll_task_title);
        lv_task = (ListView) view.findViewById(R.id.lv_task);

        layout_info = (TicketHistoryInfoLayout) view.findViewById(R.id.layout_info);
        layout_resolution_detail = (TicketHistoryResolutionDetailLayout) view.findViewById(R.id.layout_resolution_detail);
        layout_description = (TicketHistoryDescriptionLayout) view.findViewById(R.id.layout_description);
        layout_status_info = (TicketHistoryStateInfoLayout) view.findViewById(R.id.layout_status_info);


        tv_incident_number = (TextView) view.findViewById(R.id.tv_incident_number);
        tv_subcategory = (TextView) view.findViewById(R.id.tv_subcategory);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_number = (TextView) view.findViewById(R.id.tv_number);

        ll_attachment = (LinearLayout) view.findViewById(R.id.ll_attachment);
        ll_task_title = (LinearLayout) view.findViewById(R.id.ll_task_title);
        ll_cash_in_adv_edit = (LinearLayout) view.findViewById(R.id.ll_cash_in_adv_edit);
        ll_expense = (LinearLayout) view.findViewById(R.id.ll_expense);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        tv_attachment_no = (TextView) view.findViewById(R.id.tv_attachment_no);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_total_expense = (TextView) view.findViewById(R.id.tv_total_expense);

        layout_approval_history = (ApplicationApprovalHistoryLayout) view
                .findViewById(R.id.layout_approval_history);

        ll_cash_in_advance = (LinearLayout) view.findViewById(R.id.ll_cash_in_advance);
        ll_attachment_add = (LinearLayout) view.findViewById(R.id.ll_attachment_add);

        tv_approval_path = (TextView) view.findViewById(R.id.tv_approval_path);
        tv_user_chase = (TextView) view.findViewById(R.id.tv_user_chase);
    }

    public void initView(){
        tv_user_chase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chaseTicket();
            }
        });
    }

    /**
     * Arguments take precedence over the fields set by newInstance. The type check ignores case:
     * "Request" gives true, while "incident" or any other value gives false.
     */
    private void initData(){
        if (getArguments() != null){
            type = getArguments().getString("type");
            ticket_number = getArguments().getString("ticket_number");
        }
        if (type.equalsIgnoreCase("request")){
            isRequest = true;
        }else {
            isRequest = false;
        }
        getApplicationHistoryDetail();
    }

    public void getApplicationHistoryDetail(){
        APIService.getOneServiceDetail(this, new DefaultVolleyCallback(((MainActivity)this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String source) {
                // The response is cast to a list of details, and only its first element is used.
                // The list must therefore hold at least one entry.
                List<OneServiceDetail> list = (List<OneServiceDetail>) obj;
                res = list.get(0);
                handleGetOneServiceDetailResponse(res);
            }
        }), this.getToken(), this.ticket_number, this.type);
    }


    /**
     * Fills every section from one response. Most text goes through checkEmpty so blanks show "-
     * -". Affected user, requested form, requested for and module are passed raw, because their
     * setters hide the row or fill in "- -" themselves when the value is "".
     */
    protected void handleGetOneServiceDetailResponse(OneServiceDetail res) {
        // Sets the label above the number: request number for requests, incident number otherwise.
        if (isRequest){
            tv_number.setText(this.getString(R.string.one_service_request_number));
        }else {
            tv_number.setText(this.getString(R.string.one_service_incident_number));
        }
        tv_incident_number.setText(checkEmpty(res.incident_number));
        tv_subcategory.setText(checkEmpty(res.sub_category));
        tv_title.setText(checkEmpty(res.short_description));


        layout_info.setAffectedUser(res.affected_user);
        layout_info.setRequestedForm(res.requested_form);
        layout_info.setRequestFor(isRequest, res.requested_for);
        layout_info.setLocation(checkEmpty(res.location));
        layout_info.setReportedBy(checkEmpty(res.reported_by));
        layout_info.setReportedSource(isRequest, checkEmpty(res.reported_source));
        layout_info.setCategory(checkEmpty(res.category));
        layout_info.setModule(isRequest, res.module);
        layout_info.setGrade2(isRequest, checkEmpty(res.grade_2_manager_relevant));
        layout_info.setGrade2Manager(checkEmpty(res.grade_2_manager));


        // Urgency codes "1" to "3" map to n = 0 to 2, and then to the P1 to P3 strings. For
        // example, urgency "2" gives n = 1 and the P2 string. Any other code leaves n at -1, and
        // setPriority is not called.
        int n = -1;

        switch (res.urgency) {
            case "1":
                n = 0;
                break;

            case "2":
                n = 1;
                break;

            case "3":
                n = 2;
                break;
        }

        switch (n) {
            case 0:
                layout_status_info.setPriority(this.getString(R.string.one_service_p1));
                break;

            case 1:
                layout_status_info.setPriority(this.getString(R.string.one_service_p2));
                break;

            case 2:
                layout_status_info.setPriority(this.getString(R.string.one_service_p3));
                break;
        }

        // n is reset before reuse, so a state code with no match cannot inherit the urgency
        // result.
        n = -1;
        // State codes map to indices: "1" new, "2" in progress, "3" on hold, "6" resolved, "7"
        // closed, "8" canceled. Codes such as "4" or "5" match nothing and leave n at -1.
        switch(res.state){
            case "1":
                n = 0;
                break;

            case "2":
                n = 1;
                break;

            case "3":
                n = 2;
                break;

            case "6":
                n = 3;
                break;

            case "7":
                n = 4;
                break;

            case "8":
                n = 5;
                break;
        }

        // Turns the index into a label. For example, state "6" gave n = 3 and shows the resolved
        // string, while n = -1 falls through to "- -".
        String state = n == 0
                ? this.getString(R.string.one_service_status_new)
                : n == 1
                ? this.getString(R.string.one_service_status_in_progress)
                : n == 2
                ? this.getString(R.string.one_service_status_on_hold)
                : n == 3
                ? this.getString(R.string.one_service_status_resolved)
                : n == 4
                ? this.getString(R.string.one_service_status_on_closed)
                : n == 5
                ? this.getString(R.string.one_service_status_on_canceled)
                : "- -";


        layout_status_info.setState(state);
        layout_status_info.setOnHoldDetail(checkEmpty(res.on_hold_detail));

        // All four dates share one try block, so a parse failure stops the rest: a bad update_date
        // also skips the closed and last-user-chase dates. Each date is only parsed and shown when
        // its string is non-empty.
        try {
            if(!TextUtils.isEmpty(res.open_date)){
                java.util.Date date = formatter.parse(res.open_date);
                calendar_opened.setTime(date);
                String st = calendar_opened.get_date_time_string();
                layout_status_info.setOpened(st);
            }


            if(!TextUtils.isEmpty(res.update_date)){
                java.util.Date date = formatter.parse(res.update_date);
                calendar_updated.setTime(date);
                String st = calendar_updated.get_date_time_string();
                layout_status_info.setUpdated(st);
            }

            if(!TextUtils.isEmpty(res.close_date)){
                java.util.Date date = formatter.parse(res.close_date);
                calendar_closed.setTime(date);
                String st = calendar_closed.get_date_time_string();
                layout_status_info.setClosed(st);
            }


            // Unlike the other three dates, the last chase is shown as a date without a time,
            // through get_date_string.
            if(!TextUtils.isEmpty(res.last_user_chase)){
                java.util.Date date = formatter.parse(res.last_user_chase);
                calendar_last_user_chase.setTime(date);
                String st = calendar_last_user_chase.get_date_string();
                layout_status_info.setLastUserChase(st);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The description section's title repeats the short description already shown in tv_title.
        layout_description.setDescripte(checkEmpty(res.description));
        layout_description.setDescripteTitle(checkEmpty(res.short_description));

        layout_resolution_detail.setCauseCode(checkEmpty(res.cause_code));
        layout_resolution_detail.setResolutionCode(checkEmpty(res.resolution_code));
        layout_resolution_detail.setResolutionDetails(checkEmpty(res.resolution_detail));


        // With no tasks, both the rows and their header are hidden. Otherwise the old rows and
        // taskList are cleared first, so a reload after a chase does not append duplicate rows.
        if(res.task_list.isEmpty()){
            ll_task.setVisibility(View.GONE);
            ll_task_title.setVisibility(View.GONE);
        } else {
            taskList.clear();
            ll_task.removeAllViews();

            for (int i = 0; i < res.task_list.size(); i++){
                Task task = res.task_list.get(i);
                taskList.add(task);

                // Each row is inflated without a parent and gets its layout params when it is
                // added to ll_task.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.ticket_history_task_list_item, null);

                TextView tv_task_title = (TextView) view.findViewById(R.id.tv_task_title);
                TextView tv_task_number = (TextView) view.findViewById(R.id.tv_task_number);
                TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
                TextView tv_completion_details = (TextView) view.findViewById(R.id.tv_completion_details);

                // Task titles count from one. For i = 0, i+1+"" evaluates left to right as
                // (0+1)+"", giving "1", which fills the string resource's placeholder.
                tv_task_title.setText(getString(R.string.one_service_task_number_title, i+1+""));
                tv_task_number.setText(checkEmpty(task.task_number));
                tv_description.setText(checkEmpty(task.description));
                tv_completion_details.setText(checkEmpty(task.detail));

                ll_task.addView(view);
            }

            ll_task_title.setVisibility(View.VISIBLE);
            ll_task.setVisibility(View.VISIBLE);
        }

        // Posted to run later on the main thread, so the scroll reset takes effect after the
        // content set above. This leaves the page at the top after each load or reload.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sv_main.setScrollY(0);
            }
        });
    }

    /**
     * Sends a chase for the current ticket and then shows the server's message. The detail is
     * fetched again only when the alert reports success, which refreshes the last-chase date along
     * with the other fields.
     */
    public void chaseTicket(){
        APIService.chaseOneServiceTicket(this, new DefaultVolleyCallback(((MainActivity)this.getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String source) {
                GetChaseResponse response = (GetChaseResponse) obj;
                alert(response.message, new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        getApplicationHistoryDetail();
                    }

                });
            }
        }), this.getToken(), this.ticket_number, this.type);
    }


    /**
     * Builds one Favourite per non-null approver, copying its code and name. allowEdit becomes
     * false only when IsAllowEdit is true and the approver's allow_edit is "N" in any case;
     * otherwise it keeps Favourite's default. For example, [A with "Y", null, B with "n"] and true
     * gives two entries, with B's allowEdit false. Any exception ends the loop and returns the
     * entries converted so far.
     */
    protected List<Favourite> ApiApprovalConvert(
            List<ApplicationHistoryApprover> list, boolean IsAllowEdit) {
        List<Favourite> listfavourite = new ArrayList<Favourite>();
        try {
            for (ApplicationHistoryApprover approver : list) {
                if (approver != null) {
                    Favourite f = new Favourite();
                    f.staffId = approver.approver_code;
                    f.name = approver.approver_name;
                    if (IsAllowEdit && approver.allow_edit.equalsIgnoreCase("N")) {
                        f.allowEdit = false;
                    }
                    listfavourite.add(f);
                }
            }
        } catch (Exception e) {
            return listfavourite;
        }

        return listfavourite;
    }

    /**
     * Null or "" becomes the placeholder "- -". Any other string, including one of only spaces, is
     * returned unchanged.
     */
    public String checkEmpty(String str){
        return TextUtils.isEmpty(str) ? "- -" : str;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ONE_SERVICE;
    }

    /**
     * Reports this page to the base fragment as a detail page, and isMenuDisplay below reports
     * that no menu is shown.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }
}
