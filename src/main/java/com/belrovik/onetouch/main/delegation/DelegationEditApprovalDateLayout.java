/*
 * Works like the application date layout, with one more limit: the end date may not pass a renewal
 * calendar read from DelegationListFragment.calendar_renew when the view is built. The public init
 * stores start, end, the expired flag and isRenew, and updateViewStart and updateViewEnd render
 * them. The dialogs' OK buttons pass the picked day to listeners that call
 * DelegationEditFragment.onDataChanged, then adjust both calendars in place. The end dialog's
 * extra option submits the renewal date instead of clearing the end, and getEndDate reports a null
 * end as that date.
 */
package com.belrovik.onetouch.main.delegation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;

import java.util.Calendar;

public class DelegationEditApprovalDateLayout extends LinearLayout {

  Context context;
  boolean expired;

  TextView tv_date_start;
  TextView tv_date_end;

  public TravelClaimCalendar calendar_start;
  public TravelClaimCalendar calendar_end;

  /**
   * Read from the static field once per instance, as part of construction and before init() runs.
   * It holds the same object rather than a copy, so changes made to that object show here, but a
   * later reassignment of the static field does not.
   */
  TravelClaimCalendar calendar_renew = DelegationListFragment.calendar_renew;

  /**
   * Only chooses the label of the end dialog's extra option; that option submits the same date
   * either way.
   */
  boolean isRenew;

  public DelegationEditApprovalDateLayout(Context context) {
    super(context);
    init();
  }

  public DelegationEditApprovalDateLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DelegationEditApprovalDateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Called by every constructor; it fills only the start text, and the end text waits for the
   * public init.
   */
  private void init() {
    context = getContext();
    View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_date_layout, this);
    tv_date_start = (TextView) view.findViewById(R.id.tv_date_start);
    tv_date_end = (TextView) view.findViewById(R.id.tv_date_end);
    tv_date_start.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        tv_date_start_onclick();
      }
    });
    tv_date_end.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        tv_date_end_onclick();
      }
    });
    updateViewStart();
  }

  /**
   * isRenew must be set here before the end dialog is built, because that dialog's constructor
   * reads it for its label.
   */
  public void init(TravelClaimCalendar start, TravelClaimCalendar end, boolean expired, boolean isRenew) {
    this.calendar_start = start;
    this.calendar_end = end;
    this.expired = expired;
    this.isRenew = isRenew;
    updateViewStart();
    updateViewEnd();
  }

  public String getStartDate() {
    return calendar_start.get_date_json();
  }

  public String getEndDate() {
    // With no end date the renewal date is returned, so unlike the application layout this never
    // returns an empty string.
    return calendar_end == null ? calendar_renew.get_date_json() : calendar_end.get_date_json();
  }

  public void updateViewStart() {
    // After any render calendar_start is non-null, which getStartDate and both dialogs rely on.
    if (calendar_start == null) {
      calendar_start = new TravelClaimCalendar();
    }
    tv_date_start.setText(calendar_start.get_date_string());
  }

  public void updateViewEnd() {
    if (calendar_end == null) {
      tv_date_end.setText(context.getString(R.string.delegation_fragment_duration_no_end_date));
    } else {
      String date = calendar_end.get_date_string();
      // The label is HTML font markup, which is why the text goes through Html.fromHtml.
      if (this.expired) {
        date += " <font color=\'#ef4628\'>" + context.getString(R.string.delegation_fragment_duration_expired) + "</font>";
      }
      tv_date_end.setText(Html.fromHtml(date));
    }
  }


  // ============================================================================================
  // Events
  // ============================================================================================


  protected void tv_date_start_onclick() {
    DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
      @Override
      public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The edit screen is notified before the calendars change.
        DelegationEditFragment.onDataChanged();
        calendar_start.set(year, monthOfYear, dayOfMonth);

        // A start moved past the end drags the end along and clears the expired label; the renewal
        // cap is checked only in the end listener.
        if (calendar_end != null && calendar_start.getTimeInMillis() > calendar_end.getTimeInMillis()) {
          calendar_end.setTime(calendar_start.getTime());
          expired = false;
          updateViewEnd();
        }

        updateViewStart();
      }
    };
    DatePickerStartDateDialog dlg = new DatePickerStartDateDialog(context, listener, calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH));
    // The earliest start the user can pick is that of a freshly created TravelClaimCalendar.
    dlg.getDatePicker().setMinDate(new TravelClaimCalendar().getTimeInMillis());
    // Blocking descendant focus keeps the picker's inner fields from taking focus for typed input.
    dlg.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    dlg.getDatePicker().setCalendarViewShown(false);
    dlg.show();
  }

  protected void tv_date_end_onclick() {
    // The dialog is seeded from a copy, so cancelling leaves calendar_end untouched.
    TravelClaimCalendar calendar = new TravelClaimCalendar();
    if (calendar_end != null) calendar.setTime(calendar_end.getTime());
    DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {

      @Override
      public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        DelegationEditFragment.onDataChanged();
        // Every pick, including the renewal option, creates or updates the end calendar; the end
        // is never set back to null here.
        if (calendar_end == null) calendar_end = new TravelClaimCalendar();
        calendar_end.set(year, monthOfYear, dayOfMonth);

        // An end before the start pulls the start back to it.
        if (calendar_start.getTimeInMillis() > calendar_end.getTimeInMillis()) {
          calendar_start.setTime(calendar_end.getTime());
        }
        // Order matters: the start is pulled back first, then the end is raised to now, and the
        // renewal cap runs last and wins, pulling the start back again if it now lies after the
        // end. For example, with renewal on the 20th and a pick of the
        // 25th, the end becomes the 20th after passing both earlier checks.
        Calendar cal = Calendar.getInstance();
        if (cal.getTimeInMillis() > calendar_end.getTimeInMillis()) {
          calendar_end.setTime(cal.getTime());
        }

        // the end date may not go beyond the renewal date
        if (calendar_end.getTimeInMillis() > calendar_renew.getTimeInMillis()) {
          // setTime copies the renewal time, so calendar_end never becomes the same object as
          // calendar_renew.
          calendar_end.setTime(calendar_renew.getTime());
          if (calendar_start.getTimeInMillis() > calendar_end.getTimeInMillis()) {
            calendar_start.setTime(calendar_end.getTime());
          }
        }

        // Any end change drops the expired label; the start is re-rendered because the clamps
        // above may have moved it.
        expired = false;
        updateViewStart();
        updateViewEnd();
      }
    };
    DatePickerEndDateDialog dlg = new DatePickerEndDateDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    // Only a lower bound is set on the picker; the renewal cap is applied afterwards in the
    // listener.
    dlg.getDatePicker().setMinDate(calendar_start.getTimeInMillis());
    dlg.show();
    // getButton returns the buttons only once the dialog is shown, so this colouring must come
    // after show().
    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
    dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
  }

  /**
   * Reuses the end-date dialog layout with its extra option hidden; unlike the application
   * version, super receives the context parameter.
   */
  class DatePickerStartDateDialog extends AlertDialog {

    DatePicker datePicker;

    protected DatePickerStartDateDialog(Context context, final DatePicker.OnDateChangedListener listener, int year, int month, int day) {
      super(context);
      View view = LayoutInflater.from(context).inflate(R.layout.delegation_edit_application_date_layout_end_date_dialog, null);
      datePicker = (DatePicker) view.findViewById(R.id.datePicker);
      TextView tv_no_end_date = (TextView) view.findViewById(R.id.tv_no_end_date);
      // The picker's own change listener is null, so the outer listener fires only from the OK
      // button.
      datePicker.init(year, month, day, null);
      tv_no_end_date.setVisibility(View.GONE);
      setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          listener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
          dismiss();
        }
      });
      setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismiss();
        }
      });
      setView(view);
    }

    public DatePicker getDatePicker() {
      return this.datePicker;
    }
  }

  /**
   * Its extra text is relabelled according to isRenew. A tap on it submits calendar_renew's year,
   * month and day through the same listener, so that date still passes through every clamp in the
   * end listener.
   */
  class DatePickerEndDateDialog extends AlertDialog {

    DatePicker datePicker;

    protected DatePickerEndDateDialog(Context context, final DatePicker.OnDateChangedListener listener, int year, int month, int day) {
      super(context);
      View view = LayoutInflater.from(context).inflate(R.layout.delegation_edit_application_date_layout_end_date_dialog, null);
      datePicker = (DatePicker) view.findViewById(R.id.datePicker);
      TextView tv_no_end_date = (TextView) view.findViewById(R.id.tv_no_end_date);
      datePicker.init(year, month, day, null);
      // This next-year label is shown when isRenew is false.
      String end_date_text = context.getString(R.string.delegation_edit_fragment_approval_end_date_next_year);
      tv_no_end_date.setText(isRenew ? context.getString(R.string.delegation_edit_fragment_approval_end_date_renew) : end_date_text);

      tv_no_end_date.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Sends the renewal day without its time of day; the listener's set call changes only
          // the date fields of calendar_end.
          listener.onDateChanged(datePicker, calendar_renew.get(Calendar.YEAR), calendar_renew.get(Calendar.MONTH), calendar_renew.get(Calendar.DAY_OF_MONTH));
          dismiss();
        }
      });
      setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Hands the picker's day to the listener, which applies the start, current-time and
          // renewal clamps in that order.
          listener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
          dismiss();
        }
      });
      setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismiss();
        }
      });
      setView(view);
    }

    public DatePicker getDatePicker() {
      return this.datePicker;
    }
  }
}
