/*
 * A compound view holding the general-info rows of a ticket, inflated from its own layout in init.
 * The fragment calls each setter once per load and passes isRequest where a row depends on the
 * ticket kind. The grade-relevance and requested-for rows appear only for requests, the
 * reported-source row only for incidents, and the module row is hidden only for a request without
 * a module. Several setters treat "" specially, either hiding their row or showing "- -", so the
 * fragment can pass those values raw.
 */
package com.belrovik.onetouch.main.oneservice.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TicketHistoryInfoLayout extends LinearLayout {

    private TextView tv_reported_by, tv_category, tv_requested_for, tv_affected_user, tv_location, tv_request_form, tv_grade_relevant, tv_grade_manager;
    private LinearLayout ll_affected_user, ll_requested_for, ll_request_form, ll_grade, ll_reported_source;

    private LinearLayout ll_module;

    private TextView tv_module, tv_reported_source;

    public TicketHistoryInfoLayout(Context context) {
        super(context);
        init();
    }

    public TicketHistoryInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicketHistoryInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The layout is inflated with this view as root, so the rows become children of this view
        // and the lookups below can find them.
        this.inflate(getContext(), R.layout.ticket_history_general_info_layout, this);

        ll_reported_source = (LinearLayout)findViewById(R.id.ll_reported_source);
        ll_affected_user = (LinearLayout)findViewById(R.id.ll_affected_user);
        ll_requested_for = (LinearLayout)findViewById(R.id.ll_requested_for);
        ll_request_form = (LinearLayout)findViewById(R.id.ll_request_form);
        ll_module = (LinearLayout)findViewById(R.id.ll_module);
        ll_grade = (LinearLayout)findViewById(R.id.ll_grade);

        tv_grade_relevant = (TextView)findViewById(R.id.tv_grade_relevant);
        tv_grade_manager = (TextView)findViewById(R.id.tv_grade_manager);
        tv_request_form = (TextView)findViewById(R.id.tv_request_form);
        tv_affected_user = (TextView)findViewById(R.id.tv_affected_user);
        tv_requested_for = (TextView)findViewById(R.id.tv_requested_for);
        tv_location = (TextView)findViewById(R.id.tv_location);
        tv_reported_by = (TextView)findViewById(R.id.tv_reported_by);
        tv_category = (TextView)findViewById(R.id.tv_category);
        tv_module = (TextView)findViewById(R.id.tv_module);
        tv_reported_source = (TextView)findViewById(R.id.tv_reported_source);
    }

    /**
     * This row is shown only for requests. For incidents it is hidden and grade is ignored.
     */
    public void setGrade2(Boolean isRequest, String grade){
        if (isRequest){
            ll_grade.setVisibility(VISIBLE);
            tv_grade_relevant.setText(grade);
        }else {
            ll_grade.setVisibility(GONE);
        }
    }

    /**
     * An empty string leaves the current text unchanged. The fragment passes checkEmpty output, so
     * the value it sends is never empty.
     */
    public void setGrade2Manager(String grade){
        if (!grade.equals("")){
            tv_grade_manager.setText(grade);
        }
    }

    /**
     * An empty user hides the whole row instead of showing a placeholder.
     */
    public void setAffectedUser(String user){
        if (user.equals("")){
            ll_affected_user.setVisibility(GONE);
        }else {
            ll_affected_user.setVisibility(VISIBLE);
            tv_affected_user.setText(user);
        }
    }

    /**
     * Same rule as the affected user: "" hides the row, and any other value is shown.
     */
    public void setRequestedForm(String form){
        if (form.equals("")){
            ll_request_form.setVisibility(GONE);
        }else {
            ll_request_form.setVisibility(VISIBLE);
            tv_request_form.setText(form);
        }
    }

    /**
     * Visible only for requests. There, an empty value shows "- -".
     */
    public void setRequestFor(Boolean isRequest, String requested_for){
        if (isRequest){
            ll_requested_for.setVisibility(VISIBLE);
            if (requested_for.equals("")){
                tv_requested_for.setText("- -");
            }else {
                tv_requested_for.setText(requested_for);
            }
        }else {
            ll_requested_for.setVisibility(GONE);
        }
    }

    public void setLocation(String location) {
        tv_location.setText(location);
    }

    public void setReportedBy(String reportedBy) {
        tv_reported_by.setText(reportedBy);
    }

    public void setCategory(String category) {
        tv_category.setText(category);
    }

    /**
     * Four cases: a request with "" hides the row; a request with a value shows it; an incident
     * with "" shows "- -"; an incident with a value shows it.
     */
    public void setModule(Boolean isRequest, String module) {
        if (module.equals("") && isRequest){
            ll_module.setVisibility(GONE);
        }else {
            ll_module.setVisibility(VISIBLE);
            if (module.equals("")){
                tv_module.setText("- -");
            }else {
                tv_module.setText(module);
            }
        }

    }

    /**
     * Hidden for requests. For incidents, the source text is shown as given, which the fragment
     * has already passed through checkEmpty.
     */
    public void setReportedSource(Boolean isRequest, String source) {
        if (isRequest){
            ll_reported_source.setVisibility(GONE);
        }else {
            ll_reported_source.setVisibility(VISIBLE);
            tv_reported_source.setText(source);
        }
    }
}
