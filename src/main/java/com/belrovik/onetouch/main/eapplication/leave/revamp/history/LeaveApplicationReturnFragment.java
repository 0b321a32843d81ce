/*
 * Lets the user report the return from an existing leave application. The screen shows the leave
 * type, date and duration passed to the factory, and has two date pickers (first day back at work
 * and last day of absence) with weekday labels beside them. It also has remarks and a single
 * attachment, and it submits all of this through APIService. onCreateView binds views, then wires
 * listeners, then fills data, in that order. Every edit sets hasChange and clears
 * MainActivity.canLeave, so leaving early asks for confirmation until a submission succeeds.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal._Attachment;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.DateSpinner;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;
import com.belrovik.onetouch.main.eapplication.leave.revamp.application.LeaveRemarkLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Use the {@link LeaveApplicationReturnFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeaveApplicationReturnFragment extends _AbstractMainFragment {

    /**
     * tv_confirm starts the submission. The other three views only show the strings stored by
     * newInstance.
     */
    TextView tv_confirm;
    TextView tv_leave_type;
    TextView tv_leave_date;
    TextView tv_duration;

    /**
     * Its list is both what the user sees and what is sent to the server. tv_attachment opens the
     * picker, and its label and icon follow the list size.
     */
    private ApplicationAttachmentLayout layout_attachment;
    TextView tv_attachment;

    /**
     * The first-day-back picker drives the weekday in fromDay, and the last-day-of-absence picker
     * drives toDay.
     */
    DateSpinner leaveapplication_last_day_absence;
    DateSpinner leaveapplication_fd_back_at_work;
    TextView fromDay, toDay;
    private LeaveRemarkLayout layout_remarks;

    String leaveType;
    String leaveDate;
    String duration;

    /**
     * sdf formats dates for the API request; sdf_for_display is handed to both pickers. A fixed
     * locale keeps digits and month names the same whatever the device locale is.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    SimpleDateFormat sdf_for_display = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
    /**
     * Indexed 0 for Sunday, so each entry sits one below the Calendar.DAY_OF_WEEK value it labels
     * (SUNDAY is 1, giving index 0).
     */
    public static final String[] weekday = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Attachment cap: requestAttachment and updateAttachmentLayout both compare the list size
     * against it.
     */
    final int MAX_NO = 1;
    /**
     * Set by onDataChanged and cleared only after a successful submit. onBackPressed reads it to
     * decide whether to warn.
     */
    boolean hasChange = false;

    String appID;

    /**
     * Receives OnSuccess(null) once the server accepts the return, before this fragment closes.
     */
    OnStatusChangedListener listener;

    public LeaveApplicationReturnFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values in plain fields rather than arguments. init_data reads leaveType,
     * leaveDate and duration; the submit call reads appID and listener.
     */
    public static Fragment newInstance(OnStatusChangedListener listener, String appID, String leaveType, String leaveDate, String duration) {
        LeaveApplicationReturnFragment ret = new LeaveApplicationReturnFragment();
        ret.listener = listener;
        ret.leaveDate = leaveDate;
        ret.leaveType = leaveType;
        ret.duration = duration;
        ret.appID = appID;
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewById must run first, because init_view and init_data dereference the bound
        // views.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.leaveapplication_return_fragment, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view) {
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_leave_type = view.findViewById(R.id.tv_leave_type);
        tv_leave_date = view.findViewById(R.id.tv_leave_date);
        tv_duration = view.findViewById(R.id.tv_duration);
        fromDay = view.findViewById(R.id.leaveapplication_from_day);
        toDay = view.findViewById(R.id.leaveapplication_to_day);


        leaveapplication_last_day_absence = view.findViewById(R.id.leaveapplication_last_day_absence);
        leaveapplication_fd_back_at_work = view.findViewById(R.id.leaveapplication_fd_back_at_work);
        layout_attachment = view.findViewById(R.id.layout_attachment);
        layout_remarks = view.findViewById(R.id.layout_remarks);
        tv_attachment = view.findViewById(R.id.tv_attachment);
    }

    /**
     * Every control that edits data ends by calling onDataChanged, so any edit marks the screen
     * dirty.
     */
    protected void init_view() {
        layout_remarks.setOnUpdatedListener(new LeaveRemarkLayout.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                onDataChanged();
            }
        });
        // A new first-day-back date refreshes the fromDay weekday label and marks the form
        // changed.
        leaveapplication_fd_back_at_work.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
            @Override
            public boolean onDateSelected(DateSpinner dateSpinner, Calendar departureCal) {
                setFirstDay(departureCal);
                onDataChanged();
                return false;
            }
        });
        // Same as the first-day picker, but for toDay. Here the change flag is set before the
        // label update.
        leaveapplication_last_day_absence.initialize(true, true, true, sdf_for_display, new DateSpinner.OnDateSelectedListener() {
            @Override
            public boolean onDateSelected(DateSpinner dateSpinner, Calendar departureCal) {
                onDataChanged();
                setLastDay(departureCal);
                return false;
            }
        });
        // The removed item is taken out of the shared list before the label refresh. If it is an
        // ApplicationAttachment, the removed object is also flagged isDeleted.
        layout_attachment.setOnItemDeletedListener(new ApplicationAttachmentLayout.OnItemDeletedListener() {
            @Override
            public void OnUpdated(int pos) {
                _Attachment deleted = (_Attachment) layout_attachment.getList().remove(pos);
                if (deleted instanceof ApplicationAttachment) {
                    ApplicationAttachment applicationAttachment = (ApplicationAttachment) deleted;
                    applicationAttachment.isDeleted = true;
                }

                updateAttachmentLayout();
                onDataChanged();
            }
        });
        tv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_confirm_onclick();
            }
        });
    }

    protected void tv_confirm_onclick() {
        submitReturnLeaveAppData();
    }

    /**
     * Sets the weekday labels from whatever dates the pickers hold after initialize, because the
     * pickers' listeners only fire on later selections.
     */
    protected void init_data() {
        setFirstDay(leaveapplication_fd_back_at_work.getCalendar());
        setLastDay(leaveapplication_last_day_absence.getCalendar());

        tv_leave_type.setText(leaveType);
        tv_leave_date.setText(leaveDate);
        tv_duration.setText(duration);
    }

    private void setLastDay(Calendar departureCal) {
        // Maps DAY_OF_WEEK to a name. For example, Calendar.WEDNESDAY (4) writes weekday[3],
        // "Wednesday". Any value outside the seven cases leaves the text unchanged.
        switch (departureCal.get(Calendar.DAY_OF_WEEK)) {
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
        }
    }

    /**
     * Identical mapping to setLastDay, but it writes fromDay.
     */
    private void setFirstDay(Calendar departureCal) {
        switch (departureCal.get(Calendar.DAY_OF_WEEK)) {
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
        }
    }

    /**
     * Setting MainActivity.canLeave to false is a static flag shared with the activity, so
     * navigation outside this fragment also sees unsaved edits.
     */
    private void onDataChanged() {
        hasChange = true;
        MainActivity.canLeave = false;
    }

    /**
     * Both dates are formatted with sdf ("yyyy/MM/dd") from the pickers' current calendars at tap
     * time. The attachment list is passed as it stands.
     */
    private void submitReturnLeaveAppData() {
        String fromdate = sdf.format(leaveapplication_fd_back_at_work.getCalendar().getTime());
        String todate = sdf.format(leaveapplication_last_day_absence.getCalendar().getTime());
        String remarks = layout_remarks.getRemarks().toString();
        APIService.returnFromELeaveAppData(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object return_data, String return_error_msg) {
                closeLoadingDialog();
                SubmitLeaveAppDataResponse response = (SubmitLeaveAppDataResponse) return_data;
                // An error_code of "01" is the only response treated as success. Any other code
                // shows the server's error_msg and keeps the form and its change flag.
                if (response.error_code.equals("01")) {
                    // The flags are cleared before the fragment is closed, so the close is not
                    // blocked as unsaved work.
                    hasChange = false;
                    MainActivity.canLeave = true;
                    listener.OnSuccess(null);
                    FragmentHelper.closeTopFragment(getActivity());
                } else {
                    alert(response.error_msg);
                }
            }

            @Override
            public void onError(String return_error_msg, int return_error_code) {
                // The loading dialog opened in onRequestStart is closed on both the success path
                // and the error path.
                closeLoadingDialog();
                switch (return_error_code) {
                    // login session expired
                    case 103:
                        showLoginExpired();
                        break;
                    default:
                        alert(return_error_msg);
                        break;
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken(), appID, fromdate, todate, remarks, layout_attachment.getList());
    }

    /**
     * Opens the attachment picker as a hidden child fragment with the cap MAX_NO. The added
     * attachment comes back through OnAdded.
     */
    private void requestAttachment(ApplicationAttachmentFragment.MODE MODE) {
        Fragment fragment = ApplicationAttachmentFragment.newInstance(MODE, MAX_NO, new ApplicationAttachmentFragment.OnAttachmentAddededListener() {
            @Override
            public void OnAdded(Attachment returnAttachment) {
                onDataChanged();
                // With MAX_NO at 1, a second pick replaces the first. A list of size 1 drops index
                // 0, then the new item is appended, leaving exactly one.
                if (layout_attachment.getList().size() >= MAX_NO) {
                    layout_attachment.getList().remove(0);
                }
                layout_attachment.getList().add(returnAttachment);
                updateAttachmentLayout();
            }
        });
        FragmentHelper.startChildHiddenFragment(getActivity(), fragment);
    }

    /**
     * Works out the button label and icon from the list size, then tells the layout to redraw its
     * items.
     */
    private void updateAttachmentLayout() {
        if (layout_attachment.getList().isEmpty()) {
            // The empty case resets the text and the compound drawable to the add icon.
            tv_attachment.setText(R.string.add_attachment);
            tv_attachment.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.btn_add_blue), null, null, null);
        } else {
            Drawable top_view = null;
            // With MAX_NO at 1, any non-empty list takes this branch and shows the change label
            // and icon.
            if (layout_attachment.getList().size() >= MAX_NO) {
                tv_attachment.setText(R.string.leaveapplication_change_attachment);
                top_view = getContext().getResources().getDrawable(R.drawable.btn_change_blue);
            } else {
                tv_attachment.setText(R.string.add_attachment);
                top_view = getContext().getResources().getDrawable(R.drawable.btn_add_blue);
            }
            tv_attachment.setCompoundDrawablesWithIntrinsicBounds(top_view, null, null, null);
        }

        layout_attachment.notifyDataSetChanged();
    }

    /**
     * If checkPermission returns false, no dialog is shown here.
     */
    public void showMediaDialog() {
        if (OneTouchHelper.checkPermission(getActivity())) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The form is marked changed as soon as a source is chosen, even if
                            // the picker later returns nothing.
                            onDataChanged();
                            requestAttachment(ApplicationAttachmentFragment.MODE.GALLERY);
                        }

                    })
                    .setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDataChanged();
                            requestAttachment(ApplicationAttachmentFragment.MODE.CAMERA_PHOTO);
                        }

                    });

            builder.show();
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * Returning false leaves the back press to the default handling. Returning true means this
     * fragment consumed it and shows a confirmation instead.
     */
    @Override
    protected boolean onBackPressed() {
        if (!hasChange) {
            return false;
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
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
                            // Confirming closes the fragment without submitting and without
                            // resetting hasChange or MainActivity.canLeave.
                            FragmentHelper.closeTopFragment(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .create();

            dialog.show();

            return true;
        }
    }
}
