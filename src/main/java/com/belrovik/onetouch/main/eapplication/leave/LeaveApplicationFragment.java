/*
 * Drives a leave request form: it loads leave types and balance from the server, reshapes the form
 * for the chosen type (day or hour mode, AM/PM, a time row, extra fields) and submits in two
 * passes. onCreateView binds views, sets up spinners, starts the settings request and resets the
 * form; onViewCreated binds the hour from/to row. A submit click runs validateSubmit and
 * check_and_submit, which copies extra field values into list_additional and map_id_value_pair and
 * sends a check-only request whose returned duration opens a summary screen; confirming there
 * sends the real request. Edits call onDataChanged, clearing the shared MainActivity.canLeave flag
 * until alertAndFinish sets it back.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.AdditionalField;
import com.belrovik.onetouch.common.model.internal.AdditionalFields;
import com.belrovik.onetouch.common.model.internal.AdditionalOption;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.LeaveType;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DateSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.common.view.RobotoTextView;
import com.belrovik.onetouch.common.view.TimePickerIntervalDialog;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachment_noEditLayout;
import com.belrovik.onetouch.main.eapplication.leave.revamp.application.LeaveRemarkLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the whole form state in fields: bound views, the chosen leave type, the duration and
 * from/to times, collected extra fields, attachments and the change flag. The request and summary
 * steps read these fields directly instead of taking them as parameters.
 */
public class LeaveApplicationFragment extends _AbstractMainFragment {

    private TextView tv_leave_balance;
    private TextView tv_expenses_date;
    /**
     * Views here are bound in onCreateView and stay null until it runs.
     */
    ChoiceSpinner spinner_leave_type;
    RelativeLayout linearlayout_leave_by;
    ChoiceSpinner spinner_leave_by;
    LinearLayout linearlayout_leave_by_date;
    ChoiceSpinner fromAMPMSpinner;
    ChoiceSpinner toAMPMSpinner;
    /**
     * fromDateSpinner and toDateSpinner hold the by-day range; spinner_leave_by_time_date is the
     * single date used in hour mode.
     */
    DateSpinner fromDateSpinner;
    DateSpinner toDateSpinner;
    LinearLayout ll_leave_info;
    LinearLayout linearlayout_leave_by_time;
    DateSpinner spinner_leave_by_time_date;
    /**
     * Shows the hour-mode duration; a click opens a picker with 15-minute steps that writes
     * time_from_hour and time_from_min.
     */
    TextView spinner_leave_by_time_from;
    /**
     * Taken from the activity so setReasonList can inflate field rows after onCreateView has
     * returned.
     */
    LayoutInflater inflater;
    /**
     * Emptied and refilled with one row per extra field whenever the leave type changes.
     */
    LinearLayout linearlayout_dynamic_by_type;
    private  TextView tv_msg;
    private TextView tv_leave_bydate_date;
    EditText et_text_field;
    TextView tv_text_field;

    public LeaveApplicationFragment() {
    }

    /**
     * The factory builds a new fragment through newInstance on each getFragment call.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return LeaveApplicationFragment.newInstance();
            }
        };
    }

    /**
     * An empty argument bundle is set, so getArguments returns a bundle rather than null.
     */
    public static Fragment newInstance() {
        LeaveApplicationFragment fragment = new LeaveApplicationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    TextView tv_attachment_title;

    private OpenSansTextView tvFrom;
    private OpenSansTextView tvTo;
    /**
     * The strings mirror the labels, formatted "%02d : %02d " (e.g. "09 : 30 " with a trailing
     * space), so pickers, the range checks and the request can parse them without reading the
     * views.
     */
    private String tvformTime;
    private String tvToTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here, not in onCreateView, because it finds views through getView(), which returns
        // the root only after onCreateView has returned.
        spinner_leave_by_time_hour_onclick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // here.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.leaveapplication_fragment, null);
        GALogger.logScreenName(getActivity(), "LeaveApplication");
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tv_leave_balance = (TextView) contentView.findViewById(R.id.tv_leave_balance);
        tv_expenses_date = (TextView) contentView.findViewById(R.id.tv_expenses_date);
        spinner_leave_type = (ChoiceSpinner) contentView.findViewById(R.id.spinner_leave_type);
        linearlayout_leave_by = (RelativeLayout) contentView.findViewById(R.id.linearlayout_leave_by);
        spinner_leave_by = (ChoiceSpinner) contentView.findViewById(R.id.spinner_leave_by);
        linearlayout_leave_by_date = (LinearLayout) contentView.findViewById(R.id.linearlayout_leave_by_date);
        fromDay = (TextView) contentView.findViewById(R.id.leaveapplication_from_day);
        toDay = (TextView) contentView.findViewById(R.id.leaveapplication_to_day);
        fromAMPMSpinner = (ChoiceSpinner) contentView.findViewById(R.id.leaveapplication_from_ampm);
        toAMPMSpinner = (ChoiceSpinner) contentView.findViewById(R.id.leaveapplication_to_ampm);
        fromDateSpinner = (DateSpinner) contentView.findViewById(R.id.leaveapplication_from);
        toDateSpinner = (DateSpinner) contentView.findViewById(R.id.leaveapplication_to);
        ll_leave_info = (LinearLayout) contentView.findViewById(R.id.ll_leave_info);
        linearlayout_leave_by_time = (LinearLayout) contentView.findViewById(R.id.linearlayout_leave_by_time);
        spinner_leave_by_time_date = (DateSpinner) contentView.findViewById(R.id.spinner_leave_by_time_date);
        spinner_leave_by_time_from = (TextView) contentView.findViewById(R.id.spinner_leave_by_time_from);
        linearlayout_dynamic_by_type = (LinearLayout) contentView.findViewById(R.id.linearlayout_dynamic_by_type);
        tv_msg = (TextView) contentView.findViewById(R.id.tv_msg);
        tv_leave_bydate_date = (TextView) contentView.findViewById(R.id.leaveapplication_leave_day_day);
        tv_attachment_title = (TextView) contentView.findViewById(R.id.tv_attachment_title);
        layout_attachment = (ApplicationAttachmentLayout) contentView.findViewById(R.id.layout_attachment);
        layout_attachment_init = (ApplicationAttachment_noEditLayout) contentView.findViewById(R.id.layout_attachment_init);
        tv_attachment = (TextView) contentView.findViewById(R.id.tv_attachment);
        approvalPathTextView = (TextView) contentView.findViewById(R.id.leaveapplication_approvalpath);
        submitTV = (TextView) contentView.findViewById(R.id.leaveapplication_submit);
        layout_remarks = (LeaveRemarkLayout) contentView.findViewById(R.id.layout_remarks);
        // Order matters: the spinners get content and listeners before resetForm picks defaults at
        // the end. getLeaveAppSetting only starts the request; leave types arrive later in its
        // callback.
        initializeSpinners();
        getLeaveAppSetting();
        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateSubmit shows its own alerts; only on true does check_and_submit run, and
                // that starts the check-only pass, not the final submission.
                if (validateSubmit()) {
                    check_and_submit();
                }
            }
        });
        // Remark edits count as unsaved changes.
        layout_remarks.setOnUpdatedListener(new LeaveRemarkLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int position) {
                // Removed by position from the editable attachment list; an ApplicationAttachment
                // is also flagged isDeleted before the button text and both lists are refreshed.
                _Attachment attachment = (_Attachment) layout_attachment.getList().remove(position);
                if (attachment instanceof ApplicationAttachment) {
                    ApplicationAttachment applicationAttachment = (ApplicationAttachment) attachment;
                    applicationAttachment.isDeleted = true;
                }
                updateAttachmentLayout();
                onDataChanged();
            }
        });
        tv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMediaDialog does nothing when the permission check fails.
                showMediaDialog();
            }
        });
        // The duration label opens the duration picker.
        spinner_leave_by_time_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_leave_by_time_from_onclick();
            }
        });
        // Runs last so the defaults it selects land in spinners that already have content and
        // listeners.
        resetForm();
        return contentView;
    }


    /**
     * Index 0 is AM and 1 is PM; validateSubmit compares these indexes, so the order must stay.
     */
    public String[] ampmArr = new String[]{"AM", "PM"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY (1) maps to index 0 and SATURDAY (7) to 6,
     * as the switches below spell out.
     */
    public final static String[] weekday = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    TextView approvalPathTextView;
    TextView submitTV;
    /**
     * Summary rows for extra fields keyed by field id; as a LinkedHashMap it keeps form order, and
     * a repeated id overwrites the earlier row. It is replaced in check_and_submit and
     * reset_dynamic_layout and emptied by go_to_summary.
     */
    public LinkedHashMap<String, Pair<String, String>> map_id_value_pair = new LinkedHashMap<String, Pair<String, String>>();
    /**
     * Hour-mode duration, set by the duration picker, reset to zero with the layout and sent as
     * leave_hours and leave_minutes; calculationFormToTime can also overwrite it.
     */
    int time_from_hour;
    int time_from_min;

    public void update_leave_balance_view(String balance) {
        // Shows today's date as dd/MMM/yyyy with English month names next to the balance label.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        String reportDate = sdf1.format(System.currentTimeMillis());
        tv_expenses_date.setText(reportDate);
        tv_leave_balance.setText(getString(R.string.leaveapplication_balance_title) + " " + balance);
    }

    TextView fromDay;
    TextView toDay;

    /**
     * Writes the end date's weekday name; a DAY_OF_WEEK outside 1..7 leaves the text unchanged.
     */
    private void setToDay(Calendar cal1) {
        switch (cal1.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                toDay.setText(weekday[0]);
                break;
            case Calendar.MONDAY:
                toDay.setText(weekday[1]);
                break;
            case Calendar.TUESDAY:
                toDay.setText(weekday[2]);
                break;
            case Calendar.WEDNESDAY:
                toDay.setText(weekday[3]);
                break;
            case Calendar.THURSDAY:
                toDay.setText(weekday[4]);
                break;
            case Calendar.FRIDAY:
                toDay.setText(weekday[5]);
                break;
            case Calendar.SATURDAY:
                toDay.setText(weekday[6]);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as setToDay, written into the start date's weekday label.
     */
    private void setFromDay(Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                fromDay.setText(weekday[0]);
                break;
            case Calendar.MONDAY:
                fromDay.setText(weekday[1]);
                break;
            case Calendar.TUESDAY:
                fromDay.setText(weekday[2]);
                break;
            case Calendar.WEDNESDAY:
                fromDay.setText(weekday[3]);
                break;
            case Calendar.THURSDAY:
                fromDay.setText(weekday[4]);
                break;
            case Calendar.FRIDAY:
                fromDay.setText(weekday[5]);
                break;
            case Calendar.SATURDAY:
                fromDay.setText(weekday[6]);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping again, for the single hour-mode date label.
     */
    private void setLeaveByTimeDay(Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                tv_leave_bydate_date.setText(weekday[0]);
                break;
            case Calendar.MONDAY:
                tv_leave_bydate_date.setText(weekday[1]);
                break;
            case Calendar.TUESDAY:
                tv_leave_bydate_date.setText(weekday[2]);
                break;
            case Calendar.WEDNESDAY:
                tv_leave_bydate_date.setText(weekday[3]);
                break;
            case Calendar.THURSDAY:
                tv_leave_bydate_date.setText(weekday[4]);
                break;
            case Calendar.FRIDAY:
                tv_leave_bydate_date.setText(weekday[5]);
                break;
            case Calendar.SATURDAY:
                tv_leave_bydate_date.setText(weekday[6]);
                break;
            default:
                break;
        }
    }

    /**
     * Set true by onDataChanged and false by alertAndFinish, in step with MainActivity.canLeave.
     */
    boolean hasChange = false;
    /**
     * Gives the day/hour spinner, both AM/PM spinners and the three date spinners their content
     * and listeners; resetForm relies on this having run.
     */
    private void initializeSpinners() {
        {
            // Index 0 shows the by-day rows and 1 the by-hour rows; getApiDateMap maps index 0 to
            // "date" and any other to "hour".
            String[] leavestringdropdown = new String[]{"Day", "Hour"};
            List<String> content = Arrays.asList(leavestringdropdown);

            spinner_leave_by.setContentList(content);
            spinner_leave_by.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                @Override
                public void onChoiceSelected(int index, Object object) {
                    if (index == 0) {
                        linearlayout_leave_by_date.setVisibility(View.VISIBLE);
                        linearlayout_leave_by_time.setVisibility(View.GONE);

                        // ll_form_to is bound only in onViewCreated, so a selection handled before
                        // then finds it null and skips it.
                        if (ll_form_to != null) {
                            ll_form_to.setVisibility(View.GONE);
                        }
                    }
                    else {
                        linearlayout_leave_by_date.setVisibility(View.GONE);
                        linearlayout_leave_by_time.setVisibility(View.VISIBLE);
                        // In hour mode the from/to row is shown only once a leave type is chosen
                        // and its require_timeperiod is "Y" in any letter case; otherwise its
                        // visibility is left as it was.
                        if (ll_form_to != null && leaveTypebyNow != null) {
                            if (leaveTypebyNow.require_timeperiod != null
                                    &&
                                    "Y".equalsIgnoreCase(leaveTypebyNow.require_timeperiod)){
                                ll_form_to.setVisibility(View.VISIBLE);
                            }

                        }


                    }

                }
            });
            // Picking a start date also moves the end date to it and refreshes both weekday
            // labels, so the range starts as one day; the end date's listener only updates its own
            // label.
            fromDateSpinner.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
                @Override
                public boolean onDateSelected(DateSpinner dateSpinner, Calendar selectedDate) {
                    setFromDay(selectedDate);
                    toDateSpinner.setCalendar(selectedDate);
                    setToDay(selectedDate);
                    return false;
                }
            });
            toDateSpinner.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
                @Override
                public boolean onDateSelected(DateSpinner dateSpinner, Calendar selectedDate) {
                    setToDay(selectedDate);
                    return false;
                }
            });
            List<String> ampmContent = Arrays.asList(ampmArr);
            fromAMPMSpinner.setContentList(ampmContent);
            toAMPMSpinner.setContentList(ampmContent);

            spinner_leave_by_time_date.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
                @Override
                public boolean onDateSelected(DateSpinner dateSpinner, Calendar selectedDate) {
                    setLeaveByTimeDay(selectedDate);
                    return false;
                }
            });
            // Both duration fields start at zero, so the label first reads "00 Hour(s) 00
            // Minute(s)".
            update_time_view();
        }
    }

    /**
     * Reads the hour of a "HH : mm" string: "09 : 30 " splits on ':' into "09 " and " 30 ", and
     * the first two characters of the first part give 9. A shorter first part throws.
     */
    private int hourByString(String time) {
        String[] time_arr = time.split(":");
        int timeh = Integer.parseInt(time_arr[0].substring(0, 2));
        return timeh;
    }

    /**
     * The minute comes from characters 1 and 2 of the second part, so " 30 " gives 30; this needs
     * exactly one space after the colon, as every time format written in this class has.
     */
    private int minByString(String time) {
        String[] time_arr = time.split(":");
        int timem = Integer.parseInt(time_arr[1].substring(1, 3));
        return timem;
    }

    int time_to_hour;
    int time_to_min;

    /**
     * Parses both times with pattern "HH : mm" (text after the minutes is ignored by parse) and
     * splits the gap into hours and minutes. E.g. "09 : 00 " to "10 : 45 " is 6,300,000 ms: hours
     * 1, minutes 105 - 60 = 45, giving time_from_hour 1, time_from_min 45 and "01:45", with only
     * the hour padded. A parse failure is printed and "" returned.
     */
    private String calculationFormToTime(String fromTime, String toTime){
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH : mm");
        String diff = "";
        try{
            Date formtime = dateFormat.parse(fromTime);
            Date totime = dateFormat.parse(toTime);

            long difference = totime.getTime() - formtime.getTime();
            // Both times fall on the same parsed day, so the gap is under 24 hours and days comes
            // out 0.
            long days = difference / (1000 * 60 * 60 * 24);
            long hours = (difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
            long min = (difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60);
            min = (min - (hours*60));

            Long bo = hours;
            Long m = min;
            // With an earlier end the hours are negative and the old hour stays, yet minutes may
            // still change: 10:00 to 09:00 gives hours -1 and minutes -60 - (-60) = 0.
            if ( bo >= 0){
                time_from_hour = bo.intValue();
            }
            if (m >= 0){
                time_from_min = m.intValue();
            }
            diff = String.format("%02d", time_from_hour) + ":" + String.valueOf(time_from_min);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return diff;

    }

    /**
     * After the start changes, an end that is now earlier takes the start's text, e.g. start "14 :
     * 00 " with end "09 : 00 " moves the end to "14 : 00 ". Equal times are left alone.
     */
    private void formToTimeChangeChecking(String formtime, String totime){
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH : mm");
        try{
            Date formtime_format = dateFormat.parse(formtime);
            Date totime_format = dateFormat.parse(totime);
            boolean tagForm = formtime_format.getTime() > totime_format.getTime();
            if(tagForm) {
                tvTo.setText(formtime);
                tvToTime = formtime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unless the start is strictly earlier than totime, both start and end become totime, so an
     * end picked at or before the start collapses the range to that one time.
     */
    private void toFormTimeChangeChecking(String formtime, String totime){
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH : mm");
        try{
            Date formtime_format = dateFormat.parse(formtime);
            Date totime_format = dateFormat.parse(totime);
            boolean tagTo = formtime_format.getTime() < totime_format.getTime();
            if(!tagTo) {
                tvTo.setText(totime);
                tvToTime = totime;

                tvFrom.setText(totime);
                tvformTime = totime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private LinearLayout ll_form_to;

    /**
     * Binds the hour-mode from/to row, starts both times at "00 : 00 " and opens pickers with
     * 15-minute steps at the current values. It needs getView(), hence the call from
     * onViewCreated, and it hides the row until the leave type or hour mode shows it.
     */
    public void spinner_leave_by_time_hour_onclick() {
        ll_form_to = (LinearLayout) getView().findViewById(R.id.ll_hour_form_to);
        this.tvFrom = (OpenSansTextView) getView().findViewById(R.id.spinner_leave_by_time_from_hour);
        this.tvTo = (OpenSansTextView) getView().findViewById(R.id.spinner_leave_by_time_to_hour);
        tvFrom.setText(String.format("%02d : %02d ", 0, 0));
        tvTo.setText(String.format("%02d : %02d ", 0, 0));

        tvformTime = this.tvFrom.getText().toString();
        tvToTime = tvTo.getText().toString();

        this.tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerIntervalDialog timePickerDialog1 = new TimePickerIntervalDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // A new start may push the end forward through formToTimeChangeChecking.
                        tvFrom.setText(String.format("%02d : %02d ", hourOfDay, minute));
                        tvformTime = tvFrom.getText().toString();

                        formToTimeChangeChecking(tvformTime, tvToTime);
                    }
                }, hourByString(tvformTime), minByString(tvformTime), true);
                timePickerDialog1.set_min_interval(15);

                timePickerDialog1.show();
            }
        });


        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerIntervalDialog timePickerDialog1 = new TimePickerIntervalDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tvTo.setText(String.format("%02d : %02d ", hourOfDay, minute));
                        tvToTime = tvTo.getText().toString();

                        // Order of the checks: the end is first raised to the start if below it,
                        // then a "00 : 00 " end (still possible only when the start is also
                        // midnight) resets both, and last toFormTimeChangeChecking compares with
                        // the picked time itself. E.g. start "10 : 00 " and pick 09:00: the end is
                        // first raised to "10 : 00 ", then the last check sets both to "09 : 00".
                        formToTimeChangeChecking(tvformTime, tvToTime);

                        if("00 : 00 ".equalsIgnoreCase(tvToTime)){
                            tvFrom.setText("00 : 00");
                            tvTo.setText("00 : 00");
                            tvformTime = tvFrom.getText().toString();
                            tvToTime = tvTo.getText().toString();
                        }

                        toFormTimeChangeChecking(tvformTime, String.format("%02d", hourOfDay) + " : " +
                                String.format("%02d", minute));
                    }
                }, hourByString(tvToTime), minByString(tvToTime), true);
                timePickerDialog1.set_min_interval(15);
                timePickerDialog1.show();
            }
        });

        // Hidden at first; choosing a BY_TIME or BY_HOUR type, or hour mode with
        // require_timeperiod "Y", shows it again.
        ll_form_to.setVisibility(View.GONE);
    }

    /**
     * Opens a picker with 15-minute steps at the current duration; the chosen hours and minutes
     * become the duration and its label is rewritten.
     */
    protected void spinner_leave_by_time_from_onclick() {
        TimePickerIntervalDialog timePickerDialog = new TimePickerIntervalDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time_from_hour = hourOfDay;
                time_from_min = minute;
                update_time_view();
            }
        }, time_from_hour, time_from_min, true);
        timePickerDialog.set_min_interval(15);
        timePickerDialog.show();
    }

    private void update_time_view() {
        // E.g. 1 hour and 30 minutes shows as "01 Hour(s) 30 Minute(s)".
        spinner_leave_by_time_from.setText(String.format("%02d Hour(s) %02d Minute(s)", time_from_hour, time_from_min));
    }

    /**
     * Defaults: by-day mode, AM start and PM end on today's date, today for hour mode, an empty
     * remark and an empty list_attachment.
     */
    private void resetForm() {
        spinner_leave_by.setChoice(0);

        fromAMPMSpinner.setChoice(0);
        // AM start (index 0) with PM end (index 1) on the same day passes the same-day check in
        // validateSubmit.
        toAMPMSpinner.setChoice(1);
        toAMPMSpinner.setVisibility(View.VISIBLE);
        fromAMPMSpinner.setVisibility(View.VISIBLE);
        fromDateSpinner.setCalendar(Calendar.getInstance());
        toDateSpinner.setCalendar(Calendar.getInstance());
        spinner_leave_by_time_date.setCalendar(Calendar.getInstance());
        setFromDay(fromDateSpinner.getCalendar());
        setToDay(toDateSpinner.getCalendar());
        setLeaveByTimeDay(spinner_leave_by_time_date.getCalendar());

        layout_remarks.setRemarks("");
        list_attachment.clear();
    }

    /**
     * Sets hour, minute, second and millisecond to zero, so the date comparison ignores the time
     * of day at which the calendar was created.
     */
    private void extractDate(Calendar cal1) {
        cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal1.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Strips the time of day from both dates, then rejects an end date before the start; on the
     * same date the end half-day index may not be below the start's, so PM to AM fails while AM to
     * AM, AM to PM and PM to PM pass. These checks read the by-day spinners in either mode, and a
     * missing leave type fails too.
     */
    private boolean validateSubmit() {
        Calendar fromCal = fromDateSpinner.getCalendar();
        Calendar toCal = toDateSpinner.getCalendar();
        extractDate(fromCal);
        extractDate(toCal);

        // after is false for an equal or earlier end, so this branch covers both the same day and
        // an earlier date; the field comparison below tells them apart.
        if (!toCal.after(fromCal)) {
            if (toCal.get(Calendar.YEAR) != fromCal.get(Calendar.YEAR) || toCal.get(Calendar.MONTH) != fromCal.get(Calendar.MONTH) || toCal.get(Calendar.DAY_OF_MONTH) != fromCal.get(Calendar.DAY_OF_MONTH)) {
                alert(getString(R.string.leaveapplication_date_invalid));
                return false;
            } else {
                int fromCalAMPM = fromAMPMSpinner.getChoiceIndex();
                int toCalAMPM = toAMPMSpinner.getChoiceIndex();
                if (toCalAMPM < fromCalAMPM) {
                    alert(getString(R.string.leaveapplication_date_invalid));
                    return false;
                }
            }
        }

        // A negative index means no leave type has been chosen.
        int typeIndex = spinner_leave_type.getChoiceIndex();
        if (typeIndex < 0) {
            alert(getString(R.string.leaveapplication_type_invalid));
            return false;
        }

        // A missing remark only shows a warning; submission still goes ahead
        if (!layout_remarks.getOptional()) {
            alert(getString(R.string.leaveapplication_remark_enter));
        }
        return true;
    }

    /**
     * Builds label/value rows from the form and the duration returned by the check pass, then
     * opens the summary screen with the attachments. It reads leaveTypebyNow, which is set when a
     * leave type is selected.
     */
    protected void go_to_summary(String duration) {
        List<Pair<String, String>> item_list = new ArrayList<Pair<String, String>>();
        String leaveType = ((LeaveType) spinner_leave_type.getChoiceObject()).value;

        item_list.add(new Pair<String, String>(getString(R.string.leaveapplication_leave_type), leaveType));
        {
            // By day the row shows the date range, with AM/PM added only when the type allows it,
            // e.g. "dd/MMM/yyyy  AM - dd/MMM/yyyy  PM"; by hour it shows the single date.
            if (spinner_leave_by.getChoiceIndex() == 0) {
                String fromTime = (String) fromAMPMSpinner.getChoiceObject();
                String fromDate = sdf_for_display.format(fromDateSpinner.getCalendar().getTime());
                String toTime = (String) toAMPMSpinner.getChoiceObject();
                String toDate = sdf_for_display.format(toDateSpinner.getCalendar().getTime());
                if (allowAMPM) {
                    fromDate = fromDate + "  " + fromTime;
                    toDate = toDate + "  " + toTime;
                }

                item_list.add(new Pair<String, String>(getString(R.string.leaveapplication_leave_summary_date), fromDate + " - " + toDate));
            } else {
                String date = sdf_for_display.format(spinner_leave_by_time_date.getCalendar().getTime());
                item_list.add(new Pair<String, String>(getString(R.string.leaveapplication_leave_summary_date), date));
            }

        }
        item_list.add(new Pair<String, String>(getString(R.string.travel_claim_claim_history_fragment_lv_item_tv_duration), duration));

        // Adds the extra field rows in form order; removing each entry empties map_id_value_pair,
        // so a later summary relies on check_and_submit refilling it.
        final Iterator<Map.Entry<String, Pair<String, String>>> iterator = map_id_value_pair.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, Pair<String, String>> pair = iterator.next();
            item_list.add(pair.getValue());
            iterator.remove(); // avoids a ConcurrentModificationException
        }

        // Added only in hour mode for types whose require_timeperiod is "Y", using the raw label
        // text, e.g. "09 : 00 -10 : 30 ".
        if("Y".equalsIgnoreCase(leaveTypebyNow.require_timeperiod)
                &&
                spinner_leave_by.getChoiceIndex() == 1){
            item_list.add(new Pair<String, String>("Time Period", tvformTime + "-" + tvToTime));
        }


        String remark = layout_remarks.getRemarks().toString();
        if (remark.length() == 0){
            remark = "";
        }
        item_list.add(new Pair<String, String>(getString(R.string.travel_tv_remarks),remark));

        hideKeyboard();
        // The same three lists, in the same order, that submitLeaveAppData sends: new attachments,
        // read-only ones, then deleted ones.
        List<Attachment> list_add_attach_to_pass = new ArrayList<Attachment>();
        list_add_attach_to_pass.addAll(layout_attachment.getList());
        list_add_attach_to_pass.addAll(layout_attachment_init.getList());
        list_add_attach_to_pass.addAll(list_attachment_deleted);

        {
            // The summary's OnSuccess is the only path in this class to the final
            // submitLeaveAppData(false).
            LeaveApplicationSummaryFragment fragment = (LeaveApplicationSummaryFragment) LeaveApplicationSummaryFragment.newInstance(new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object object) {
                    submitLeaveAppData(false);
                }
            }, leave_balance, item_list, list_add_attach_to_pass);

            FragmentHelper.startChildFragment(getActivity(), fragment);
        }

    }

    /**
     * Sends the form through APIService. With check_only true, success ("01") carries the duration
     * and opens the summary; with false, success shows the server message and leaves the form. Any
     * other code shows error_msg, and result code 103 shows the login-expired screen. The loading
     * dialog opens on request start and closes in both callbacks.
     */
    private void submitLeaveAppData(final boolean check_only) {
        List<Attachment> list_add_attach_to_pass = new ArrayList<Attachment>();
        list_add_attach_to_pass.addAll(layout_attachment.getList());
        list_add_attach_to_pass.addAll(layout_attachment_init.getList());
        list_add_attach_to_pass.addAll(list_attachment_deleted);

        HashMap<String, String> data_map = getApiDateMap(check_only);

        APIService.submitELeaveAppData(LeaveApplicationFragment.this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String in_file_list) {
                closeLoadingDialog();
                SubmitLeaveAppDataResponse response1 = (SubmitLeaveAppDataResponse) response;
                if (response1.error_code.equals("01")) {
                    if (check_only) {
                        go_to_summary(response1.duration);
                    } else {
                        alertAndFinish(response1.success_msg);
                    }
                } else {
                    alert(response1.error_msg);
                }
            }

            @Override
            public void onError(String error, int resultCode) {
                closeLoadingDialog();
                if (resultCode == 103) {
                    showLoginExpired();
                } else {
                    alert(error);
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken(), check_only, data_map, list_add_attach_to_pass);
    }

    /**
     * Flattens the form into the string map the API takes, with dates as yyyy/MM/dd. In hour mode
     * both dates come from the single hour-mode date and the times lose their spaces, so "09 : 30
     * " is sent as "09:30". leave_hours and leave_minutes come from the duration fields in both
     * modes.
     */
    private HashMap<String, String> getApiDateMap(boolean check_only) {
        HashMap<String, String> data_map = new HashMap<String, String>();

        String leave_type_code = ((LeaveType) spinner_leave_type.getChoiceObject()).key;
        String leave_by = spinner_leave_by.getChoiceIndex() == 0 ? "date" : "hour";
        String leave_from_time = null;
        String leave_to_time = null;
        String leave_from_date = null;
        String leave_from_ampm = null;
        String leave_to_ampm = null;
        String leave_to_date = null;
        // By day, the AM/PM entries stay null unless the type allows AM/PM; their keys are still
        // put in the map with null values.
        if (spinner_leave_by.getChoiceIndex() == 0) {
            leave_from_date = sdf.format(fromDateSpinner.getCalendar().getTime());
            leave_to_date = sdf.format(toDateSpinner.getCalendar().getTime());
            if (allowAMPM) {
                leave_from_ampm = (String) fromAMPMSpinner.getChoiceObject();
                leave_to_ampm = (String) toAMPMSpinner.getChoiceObject();
            }
        }
        else {
            leave_from_date = sdf.format(spinner_leave_by_time_date.getCalendar().getTime());
            leave_to_date = sdf.format(spinner_leave_by_time_date.getCalendar().getTime());

            leave_from_time = tvformTime.replaceAll("\\s+","");
            leave_to_time = tvToTime.replaceAll("\\s+","");
            data_map.put("leave_from_time", leave_from_time);
            data_map.put("leave_to_time", leave_to_time);
        }
        String leave_from_time_min = String.format("%02d:%02d", time_from_hour, time_from_min);
        String leave_to_time_min = String.format("%02d:%02d", time_to_hour, time_to_min);
        String leave_remark = layout_remarks.getRemarks().toString();
        // Null when no extra field was collected, and then stored as a null value.
        String additional_fields = get_additional_json(list_additional);

        // Taken in the type spinner's getChosenString, so it follows the choice whose text the
        // spinner last requested.
        String leave_category = this.leave_category;
        String leave_minutes = time_from_min + "";
        String leave_hours = time_from_hour + "";

        data_map.put("leave_category", leave_category);
        data_map.put("leave_minutes", leave_minutes);
        data_map.put("leave_hours", leave_hours);
        data_map.put("leave_type_code", leave_type_code);
        data_map.put("leave_from_date", leave_from_date);
        data_map.put("leave_from_ampm", leave_from_ampm);
        data_map.put("leave_to_date", leave_to_date);
        data_map.put("leave_by", leave_by);
        data_map.put("leave_to_ampm", leave_to_ampm);
        data_map.put("leave_remark", leave_remark);
        data_map.put("additional_fields", additional_fields);
        return data_map;
    }

    public boolean allowAMPM = true;

    /**
     * Builds one row per extra field and records its input view, tagged with its AdditionalFields,
     * in list_addition_view for check_and_submit. TEXT and NUMERIC become edit boxes, BOOLEAN a
     * yes/no pair, DATE a date spinner and LIST an option spinner. An empty list returns before
     * clearing, as the type listener has already called reset_dynamic_layout.
     */
    private void setReasonList(List<AdditionalFields> list_reason) {
        if (list_reason.isEmpty()) {
            return;
        }
        reset_dynamic_layout();
        for (int i = 0; i < list_reason.size(); i++) {
            View convertView = null;
            AdditionalFields obj = list_reason.get(i);
            // Only an exact "Y" counts as required; rows that are not required get the optional
            // suffix on their title.
            Boolean required = obj.require_additional_field.equals("Y");
            String additional_field_Type = obj.additional_field_Type;
            if (additional_field_Type.equalsIgnoreCase("TEXT") || additional_field_Type.equalsIgnoreCase("NUMERIC")) {
                convertView = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);
                final EditText ly_addition_et = (EditText) convertView.findViewById(R.id.et_addition_field);
                {
                    if (additional_field_Type.equalsIgnoreCase("NUMERIC")) {
                        ly_addition_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        ly_addition_et.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
                ly_addition_et.setTag(obj);
                list_addition_view.add(ly_addition_et);
                addChangeListener(ly_addition_et);
            } else if (additional_field_Type.equalsIgnoreCase("BOOLEAN")) {
                convertView = inflater.inflate(R.layout.leave_checkbox_field, null);
                final TextView tv_checkbox_yes = (TextView) convertView.findViewById(R.id.tv_checkbox_yes);
                final TextView tv_checkbox_no = (TextView) convertView.findViewById(R.id.tv_checkbox_no);
                // No starts selected and the two views stay mutually exclusive; only the yes view
                // is recorded, so its selected state is the answer.
                tv_checkbox_no.setSelected(true);
                tv_checkbox_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean selected = !tv_checkbox_yes.isSelected();
                        tv_checkbox_yes.setSelected(selected);
                        tv_checkbox_no.setSelected(!selected);
                    }
                });
                tv_checkbox_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean selected = !tv_checkbox_no.isSelected();
                        tv_checkbox_no.setSelected(selected);
                        tv_checkbox_yes.setSelected(!selected);
                    }
                });
                tv_checkbox_yes.setTag(obj);
                list_addition_view.add(tv_checkbox_yes);

            } else if (additional_field_Type.equalsIgnoreCase("DATE")) {
                convertView = inflater.inflate(R.layout.leave_date_field, null);
                final DateSpinner spin_addition_field = (DateSpinner) convertView.findViewById(R.id.spinner_date);
                final TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                spin_addition_field.setTag(obj);
                spin_addition_field.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
                    @Override
                    public boolean onDateSelected(DateSpinner dateSpinner, Calendar selectedDate) {
                        switch (selectedDate.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                tv_day.setText(weekday[0]);
                                break;
                            case Calendar.MONDAY:
                                tv_day.setText(weekday[1]);
                                break;
                            case Calendar.TUESDAY:
                                tv_day.setText(weekday[2]);
                                break;
                            case Calendar.WEDNESDAY:
                                tv_day.setText(weekday[3]);
                                break;
                            case Calendar.THURSDAY:
                                tv_day.setText(weekday[4]);
                                break;
                            case Calendar.FRIDAY:
                                tv_day.setText(weekday[5]);
                                break;
                            case Calendar.SATURDAY:
                                tv_day.setText(weekday[6]);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                // Placeholder until a date is picked; check_and_submit sends "" for a date spinner
                // with no selection.
                spin_addition_field.setInitText("Please Select");
                list_addition_view.add(spin_addition_field);

            } else if (additional_field_Type.equalsIgnoreCase("LIST")) {
                convertView = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
                final ChoiceSpinner spin_addition_field = (ChoiceSpinner) convertView.findViewById(R.id.spin_addition_field);
                spin_addition_field.setTag(obj);
                // Rows show each option's desc; check_and_submit sends the chosen option's code.
                spin_addition_field.setContentList(obj.options);
                spin_addition_field.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                    @Override
                    public String getChoiceString(final Object choice) {
                        return ((AdditionalOption) choice).desc.toString();
                    }

                    @Override
                    public void onChoiceSelected(int index, Object object) {
                        onDataChanged();
                    }
                });
                list_addition_view.add(spin_addition_field);
            }

            // Only the four known field types inflate a row, so another type gets no title and no
            // view.
            if (convertView != null) {
                final TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_addition_field);
                String title = obj.additional_field_name;
                if (required == false) {
                    title += getString(R.string.leaveapplication_additional_optional);
                }
                tvTitle.setText(title);
                linearlayout_dynamic_by_type.addView(convertView);
            }
        }
    }

    /**
     * Typing in a text field marks the form changed; BOOLEAN and DATE rows do not call
     * onDataChanged.
     */
    private void addChangeListener(final EditText ly_addition_et) {
        ly_addition_et.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onDataChanged();
            }
        });
    }

    /**
     * list_additional holds the id/value pairs for the request and is rebuilt by check_and_submit
     * from list_addition_view, which holds one input view per field in form order.
     */
    List<AdditionalField> list_additional = new ArrayList<AdditionalField>();
    List<View> list_addition_view = new ArrayList<View>();

    /**
     * Fetches the intro message, leave types and balance. On return code "01" it fills the type
     * spinner, whose selection rebuilds the form; any other code shows error_msg through
     * alertAndFinish, which reopens this section on OK. Errors follow the same 103 rule as
     * submission.
     */
    private void getLeaveAppSetting() {
        APIService.getLeaveAppSetting(LeaveApplicationFragment.this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String in_file_list) {
                closeLoadingDialog();
                GetLeaveAppSettingResponse response1 = (GetLeaveAppSettingResponse) response;
                if (response1.return_code.equals("01")) {
                    tv_msg.setText(response1.message_list.message);
                    spinner_leave_type.setContentList(response1.leave_type.data);
                    // A full controller rather than the default one, so nothing chosen shows an
                    // empty string and giving the chosen text also records leave_category.
                    spinner_leave_type.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController() {
                        @Override
                        public String getChoiceString(final Object choice) {
                            return ((LeaveType) choice).value;
                        }

                        @Override
                        public String getNothingChosenString() {
                            return "";
                        }

                        @Override
                        public String getChosenString(Object choice) {
                            LeaveType typeObj = (LeaveType) choice;
                            leave_category = typeObj.leave_category;

                            return ((LeaveType) choice).value;
                        }

                        @Override
                        public void onEmptyListPressed() {

                        }

                        @Override
                        public void onNothingSelected() {

                        }

                        // Rebuilds the form around the newly chosen type and marks the form
                        // changed.
                        @Override
                        public void onChoiceSelected(int index, Object object) {
                            ll_leave_info.setVisibility(View.VISIBLE);
                            onDataChanged();
                            // Kept for the leave-by listener and go_to_summary, which read its
                            // require_timeperiod.
                            LeaveType leaveType = (LeaveType) object;
                            leaveTypebyNow = leaveType;

                            // Clears dates, duration and the previous type's extra fields before
                            // setReasonList adds this type's fields.
                            reset_dynamic_layout();
                            if (leaveType.require_ampm.equals("Y")) {
                                allowAMPM = true;
                                toAMPMSpinner.setVisibility(View.VISIBLE);
                                fromAMPMSpinner.setVisibility(View.VISIBLE);
                            } else {
                                allowAMPM = false;
                                toAMPMSpinner.setVisibility(View.GONE);
                                fromAMPMSpinner.setVisibility(View.GONE);
                            }
                            {

                                // BY_DATE_HOUR leaves the day/hour choice to the user; BY_TIME and
                                // BY_HOUR lock it to hour and show the from/to row whatever
                                // require_timeperiod says; other types lock it to day and hide the
                                // row. This relies on ll_form_to having been bound in
                                // onViewCreated.
                                if (leaveType.type.equalsIgnoreCase("BY_DATE_HOUR")) {
                                    spinner_leave_by.setDisable(false);
                                } else {
                                    spinner_leave_by.setDisable(true);
                                    if (leaveType.type.equalsIgnoreCase("BY_TIME")||leaveType.type.equalsIgnoreCase("BY_HOUR") ) {
                                        spinner_leave_by.setChoice(1);
                                        ll_form_to.setVisibility(View.VISIBLE);

                                    } else {
                                        spinner_leave_by.setChoice(0);
                                        ll_form_to.setVisibility(View.GONE);
                                    }
                                }

                                setReasonList(leaveType.additional_fields);
                            }
                            {
                                // The remark title is marked optional when require_remark is "N",
                                // and the attachment title likewise for require_attachment.
                                layout_remarks.setRemarksTitle(getContext(), leaveType.require_remark.equalsIgnoreCase("N"));
                                if (leaveType.require_attachment.equalsIgnoreCase("N")) {
                                    tv_attachment_title.setText(R.string.leaveapplication_optional_attachment);
                                } else {
                                    tv_attachment_title.setText(R.string.leaveapplication_attachment);
                                }
                            }
                        }
                    });
                    // Kept for the summary screen as well as shown here.
                    leave_balance = response1.leave_bal_info.value;
                    update_leave_balance_view(leave_balance);
                } else {
                    alertAndFinish(response1.error_msg);
                }
            }

            @Override
            public void onError(String error, int resultCode) {
                closeLoadingDialog();
                if (resultCode == 103) {
                    showLoginExpired();
                } else {
                    alert(error);
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken());
    }

    /**
     * Shows "-" until the settings response sets the balance.
     */
    String leave_balance = "-";
    String leave_category = "";

    /**
     * Called when the leave type changes, so that no stale dates, times or
     * additional fields from the previous type remain.
     */

    private void reset_dynamic_layout() {
        fromDateSpinner.setCalendar(Calendar.getInstance());
        toDateSpinner.setCalendar(Calendar.getInstance());
        // The duration goes back to zero and its label is refreshed to match.
        time_from_hour = 0;
        time_from_min = 0;
        update_time_view();
        spinner_leave_by_time_date.setCalendar(Calendar.getInstance());
        setFromDay(fromDateSpinner.getCalendar());
        setToDay(toDateSpinner.getCalendar());
        setLeaveByTimeDay(spinner_leave_by_time_date.getCalendar());
        // Fresh collections, then the view list and rows are dropped, so check_and_submit reads
        // only the new type's fields.
        list_additional = new ArrayList<AdditionalField>();
        map_id_value_pair = new LinkedHashMap<String, Pair<String, String>>();
        list_addition_view.clear();
        linearlayout_dynamic_by_type.removeAllViews();
    }

    /**
     * The limit handed to the attachment picker; OnAdded also keeps at most one entry in the
     * editable list.
     */
    final int MAX_NO = 1;

    /**
     * Opens the attachment picker in the given mode as a hidden child fragment; each added
     * attachment marks the form changed.
     */
    private void requestAttachment(final ApplicationAttachmentFragment.MODE mode) {
        Fragment f1 = ApplicationAttachmentFragment.newInstance(mode, MAX_NO, new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
            @Override
            public void OnAdded(Attachment attachment) {
                onDataChanged();

                // Only one attachment is kept; a new one replaces the old
                if (layout_attachment.getList().size() >= 1) {
                    layout_attachment.getList().remove(0);
                }
                layout_attachment.getList().add(attachment);
                updateAttachmentLayout();
            }
        });
        FragmentHelper.startChildHiddenFragment(getActivity(), f1);
    }

    private ApplicationAttachmentLayout layout_attachment;
    private ApplicationAttachment_noEditLayout layout_attachment_init;
    private TextView tv_attachment;
    List<Attachment> list_attachment = new ArrayList<Attachment>();
    /**
     * Sent last in the attachment list of each request and summary.
     */
    protected List<ApplicationAttachment> list_attachment_deleted = new ArrayList<ApplicationAttachment>();
    private LeaveRemarkLayout layout_remarks;

    /**
     * Any attachment in either the editable or the read-only list turns the button into "change"
     * with the matching icon; with none it reads "add". Both lists are then redrawn.
     */
    private void updateAttachmentLayout() {
        Drawable drawable = null;
        if (layout_attachment.getList().isEmpty() && layout_attachment_init.getList().isEmpty()) {
            tv_attachment.setText(R.string.add_attachment);
            drawable = getContext().getResources().getDrawable(R.drawable.btn_add_blue);
        } else {
            if (layout_attachment.getList().size() + layout_attachment_init.getList().size() >= 1) {
                tv_attachment.setText(R.string.leaveapplication_change_attachment);
                drawable = getContext().getResources().getDrawable(R.drawable.btn_change_blue);
            } else {
                tv_attachment.setText(R.string.add_attachment);
                drawable = getContext().getResources().getDrawable(R.drawable.btn_add_blue);
            }
        }
        tv_attachment.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        layout_attachment_init.notifyDataSetChanged();
        layout_attachment.notifyDataSetChanged();
    }

    /**
     * Gallery is the positive button and camera photo the negative one; both mark the form changed
     * before opening the picker.
     */
    public void showMediaDialog() {
        if (OneTouchHelper.checkPermission(getActivity()) == false) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                onDataChanged();
                requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
            }
        }).setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                onDataChanged();
                requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
            }
        }).show();
    }

    /**
     * sdf formats dates sent to the server; sdf_for_display, with English month abbreviations,
     * formats dates in spinners and the summary.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    SimpleDateFormat sdf_for_display = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);

    /**
     * Reads every extra field view into fresh list_additional and map_id_value_pair entries, by
     * view type, then starts the check-only request. Text goes as typed, dates as
     * "#AdditionalDATE:" plus yyyy/MM/dd or "" when unset, list choices as the option code (shown
     * by desc), and booleans as marker strings; a list with nothing chosen is left out of both.
     */
    private void check_and_submit() {
        list_additional = new ArrayList<AdditionalField>();
        map_id_value_pair = new LinkedHashMap<String, Pair<String, String>>();
        for (int i = 0; i < list_addition_view.size(); i++) {

            View view = list_addition_view.get(i);
            AdditionalFields fields = (AdditionalFields) view.getTag();
            String _title = fields.additional_field_name;
            if (view instanceof EditText) {
                String value = ((EditText) view).getText().toString();
                {
                    AdditionalField additionalfields = new AdditionalField();
                    additionalfields.value = value;
                    additionalfields.id = fields.additional_field_id;
                    list_additional.add(additionalfields);
                    view.setSelected(false);
                    map_id_value_pair.put(fields.additional_field_id, new Pair<String, String>(_title, value));
                }

            } else if (view instanceof DateSpinner) {
                AdditionalField additionalfields = new AdditionalField();
                DateSpinner spinner = (DateSpinner) view;
                String value = "";
                if (spinner.isSelectedDate()) {

                    value = "#AdditionalDATE:" + sdf.format(spinner.getCalendar().getTime());
                } else {
                    value = "";
                }
                additionalfields.value = value;
                additionalfields.id = fields.additional_field_id;
                list_additional.add(additionalfields);
                map_id_value_pair.put(fields.additional_field_id, new Pair<String, String>(_title, value));
            } else if (view instanceof ChoiceSpinner) {
                Object choiceObject = ((ChoiceSpinner) view).getChoiceObject();
                view.setSelected(false);
                if (choiceObject instanceof AdditionalOption) {
                    AdditionalField additionalfields = new AdditionalField();
                    additionalfields.value = ((AdditionalOption) choiceObject).code;
                    additionalfields.id = fields.additional_field_id;
                    list_additional.add(additionalfields);
                    map_id_value_pair.put(fields.additional_field_id, new Pair<String, String>(_title, ((AdditionalOption) choiceObject).desc));
                }
            } else if (view instanceof RobotoTextView) {
                RobotoTextView tv_view = (RobotoTextView) view;
                String boolean_value;
                if (tv_view.isSelected() == false) {
                    boolean_value = "#AdditionalBOOLEAN:{NO}";
                } else {
                    boolean_value = "#AdditionalBOOLEAN:{YES}";

                }
                if (fields.additional_field_Type.equalsIgnoreCase("BOOLEAN")) {
                    AdditionalField additionalfields = new AdditionalField();
                    additionalfields.value = boolean_value;
                    additionalfields.id = fields.additional_field_id;
                    list_additional.add(additionalfields);
                    map_id_value_pair.put(fields.additional_field_id, new Pair<String, String>(_title, boolean_value));
                }
            }
        }
        // Check-only pass; its success leads to go_to_summary.
        submitLeaveAppData(true);
    }

    /**
     * Shows msg as HTML in a dialog that cannot be cancelled, after clearing hasChange and setting
     * MainActivity.canLeave to true, the reverse of onDataChanged. OK dismisses through the
     * superclass, sets currentMenuItem to -1 and asks for the leave application section again; the
     * cast needs the host activity to be a MainActivity.
     */
    public void alertAndFinish(String msg) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_html_msg_view, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText(Html.fromHtml(msg));
        hasChange = false;
        MainActivity.canLeave = true;
        new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).setPositiveButton(getActivity().getString(R.string.ok), new DismissClickListener(LeaveApplicationFragment.this) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                super.onClick(dialog, which);
                MainActivity mainActivity = ((MainActivity) LeaveApplicationFragment.this.getContext());
                mainActivity.currentMenuItem = -1;
                LeaveApplicationFragment.this.gotofragment(Constants.SECTION_LEAVE_APPLICATION);
            }
        }).create().show();
    }

    /**
     * Builds the JSON array by hand, one object per field in list order: boolean markers become
     * "Y" or "N" and the date prefix is removed. E.g. ids "7" and "9" with values
     * "#AdditionalBOOLEAN:{YES}" and "abc" give [{"id":"7","value":"Y"},{"id":"9","value":"abc"}].
     * An empty list gives null.
     */
    public static String get_additional_json(List<AdditionalField> list_additional_new) {
        if (list_additional_new.isEmpty()) {
            return null;
        }
        String json = "[";
        for (int i = 0; i < list_additional_new.size(); i++) {
            // A comma goes before every object except the first.
            if (i > 0) {
                json += ",";
            }
            AdditionalField obj = list_additional_new.get(i);
            String value = obj.value;
            if (value.equals("#AdditionalBOOLEAN:{YES}")){
                value = "Y";
            } else if (value.equals("#AdditionalBOOLEAN:{NO}")){
                value = "N";
            } else if (value.contains("#AdditionalDATE:")){
                value = value.replace("#AdditionalDATE:","");
            }
            // Escape user text so it stays a valid JSON string
            value = value.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");

            json = json + "{\"id\":\"" + obj.id + "\",\"value\":\"" + value + "\"}";
        }
        json += "]";
        return json;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkOfficeUpdate();
    }

    /**
     * Marks unsent edits: hasChange and the static MainActivity.canLeave, shared across the
     * activity, change together, and alertAndFinish is the only place in this class that sets them
     * back.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    int reasonType = -1;
    /**
     * The last selected leave type; null until the first selection, which the leave-by listener
     * checks for.
     */
    private LeaveType leaveTypebyNow;
}
