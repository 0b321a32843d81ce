/*
 * A compound view that shows a start and end date and lets the user change them through two custom
 * date dialogs. The public init stores the two TravelClaimCalendar objects and the expired flag,
 * and the update methods render them; a null end means no end date. Each dialog's OK button hands
 * the picked day to a listener. The listener first calls DelegationEditFragment.onDataChanged,
 * then edits the calendars in place, keeps the start no later than the end and re-renders both
 * dates. getStartDate and getEndDate turn the current calendars into strings for the caller.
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

public class DelegationEditApplicationDateLayout extends LinearLayout {


  Context context;

  /**
   * When true, the end date carries an extra red label; it is cleared whenever the end date
   * changes through a dialog.
   */
  boolean expired;


  TextView tv_date_start;
  TextView tv_date_end;

  /**
   * Public and changed in place by the dialog listeners, so a caller holding the same objects sees
   * the edits.
   */
  public TravelClaimCalendar calendar_start;
  public TravelClaimCalendar calendar_end;


  public DelegationEditApplicationDateLayout(Context context) {
    super(context);
    init();
  }

  public DelegationEditApplicationDateLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DelegationEditApplicationDateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Called by every constructor. It inflates into this layout and wires both taps; only the start
   * text is filled here, and the end text stays empty until the public init supplies values.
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
   * A null start is replaced by a fresh calendar in updateViewStart, while a null end is kept and
   * shown as no end date.
   */
  public void init(TravelClaimCalendar start, TravelClaimCalendar end, boolean expired) {
    this.calendar_start = start;
    this.calendar_end = end;
    this.expired = expired;
    updateViewStart();
    updateViewEnd();
  }

  public String getStartDate() {
    return calendar_start.get_date_json();
  }

  public String getEndDate() {
    // Gives an empty string, not null, when there is no end date.
    return calendar_end == null ? "" : calendar_end.get_date_json();
  }

  public void updateViewStart() {
    // After any render calendar_start is non-null, which the getters and both dialogs rely on.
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
      // The label is added as HTML font markup, which is why the text goes through Html.fromHtml
      // below.
      if(this.expired){
        date += " <font color=\'#ef4628\'>"+context.getString(R.string.delegation_fragment_duration_expired)+"</font>";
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

        // A start moved past the end drags the end with it: a start set to the 12th with an end on
        // the 10th leaves both on the 12th, and the end is re-rendered without the expired label.
        if(calendar_end!=null && calendar_start.getTimeInMillis() > calendar_end.getTimeInMillis()){
          calendar_end.setTime(calendar_start.getTime());
          expired = false;
          updateViewEnd();
        }

        updateViewStart();
      }
    };

    DatePickerStartDateDialog dlg = new DatePickerStartDateDialog(context, listener, calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH));
    // The earliest day the user can pick is that of a freshly created TravelClaimCalendar.
    dlg.getDatePicker().setMinDate(new TravelClaimCalendar().getTimeInMillis());
    // Blocking descendant focus keeps the picker's inner fields from taking focus for typed input.
    dlg.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    dlg.getDatePicker().setCalendarViewShown(false);
    dlg.show();
  }


  protected void tv_date_end_onclick() {
    // The dialog is seeded from a copy, so cancelling leaves calendar_end untouched; with no end
    // date it opens on a fresh calendar.
    TravelClaimCalendar calendar = new TravelClaimCalendar();
    if (calendar_end != null) calendar.setTime(calendar_end.getTime());
    DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {

      @Override
      public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        DelegationEditFragment.onDataChanged();
        // 0/0/0 means "no end date"
        if (year == 0 && monthOfYear == 0 && dayOfMonth == 0) {
          calendar_end = null;
        } else {
          // Picking a real date after "no end date" creates a new end calendar.
          if (calendar_end == null) calendar_end = new TravelClaimCalendar();
          calendar_end.set(year, monthOfYear, dayOfMonth);

          // An end before the start pulls the start back to it.
          if(calendar_start.getTimeInMillis() > calendar_end.getTimeInMillis()){
            calendar_start.setTime(calendar_end.getTime());
          }
          // An end earlier than the current moment is raised to it, with the time of day from
          // Calendar.getInstance, so an end picked for yesterday becomes now.
          Calendar cal = Calendar.getInstance();
          if(cal.getTimeInMillis() > calendar_end.getTimeInMillis()){
            calendar_end.setTime(cal.getTime());
          }

        }
        // Any end change, including clearing it, drops the expired label; the start is re-rendered
        // because it may have moved.
        expired = false;
        updateViewStart();
        updateViewEnd();
      }
    };
    DatePickerEndDateDialog dlg = new DatePickerEndDateDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    // The picker cannot go below the current start.
    dlg.getDatePicker().setMinDate(calendar_start.getTimeInMillis());
    dlg.show();
    // getButton returns the buttons only once the dialog is shown, so this colouring must come
    // after show().
    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
    dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
  }

  /**
   * Reuses the end-date dialog layout with its no-end-date option hidden; OK passes the picked day
   * to the listener and Cancel only closes.
   */
  class DatePickerStartDateDialog extends AlertDialog {

    DatePicker datePicker;

    protected DatePickerStartDateDialog(Context context, final DatePicker.OnDateChangedListener listener, int year, int month, int day) {
      // Built on the outer layout's context field; the context parameter is used only to inflate
      // the view and read the button labels.
      super(DelegationEditApplicationDateLayout.this.context);
      View view = LayoutInflater.from(context).inflate(R.layout.delegation_edit_application_date_layout_end_date_dialog, null);
      datePicker = (DatePicker) view.findViewById(R.id.datePicker);
      TextView tv_no_end_date = (TextView) view.findViewById(R.id.tv_no_end_date);
      tv_no_end_date.setVisibility(View.GONE);
      // The picker's own change listener is null, so the outer listener fires only from the OK
      // button.
      datePicker.init(year, month, day, null);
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
   * Uses the same layout as the start dialog, but its no-end-date text stays visible and sends the
   * 0/0/0 value that the end listener treats as clearing the end date.
   */
  class DatePickerEndDateDialog extends AlertDialog {

    DatePicker datePicker;

    protected DatePickerEndDateDialog(Context context, final DatePicker.OnDateChangedListener listener, int year, int month, int day) {
      super(DelegationEditApplicationDateLayout.this.context);
      View view = LayoutInflater.from(context).inflate(R.layout.delegation_edit_application_date_layout_end_date_dialog, null);
      datePicker = (DatePicker) view.findViewById(R.id.datePicker);
      TextView tv_no_end_date = (TextView) view.findViewById(R.id.tv_no_end_date);
      datePicker.init(year, month, day, null);

      tv_no_end_date.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Bypasses the picker's values entirely; whatever day is showing is ignored.
          listener.onDateChanged(datePicker, 0, 0, 0);
          dismiss();
        }
      });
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

}
