/*
 * A date picker dialog with OK, Clear and Cancel buttons, built on a custom layout, that can limit
 * the selectable days to a window around today. The constructor puts the layout's own DatePicker
 * in place and bounds it when asked. It routes every button to onClick, which reports the picked
 * date to the listener on OK and 0, 0, 0 on Clear.
 */
package com.belrovik.onetouch.main.tracking;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.belrovik.onetouch.R;

import java.util.Calendar;

public class DatePickerDialogPlus extends DatePickerDialog {

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    /**
     * @param daysFront    0 means current date, 1 means tomorrow, etc
     * @param daysBehind   number of days before the max date that are still selectable
     * @param isNoBoundary set true all date is available, set false date is limited by [daysFront, daysBehind]
     */
    public DatePickerDialogPlus(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                int dayOfMonth, int daysFront, int daysBehind, boolean isNoBoundary) {
        super(context, 0, callBack, year, monthOfYear, dayOfMonth);
        mCallBack = callBack;

        Context ctxp = getContext();
        // Passing this as the listener for all three buttons sends their clicks to the onClick
        // override below instead of the parent's handling.
        this.setButton(BUTTON_POSITIVE, ctxp.getText(R.string.ok), this);
        this.setButton(BUTTON_NEUTRAL, ctxp.getText(R.string.clear), this);
        this.setButton(BUTTON_NEGATIVE, ctxp.getText(R.string.cancel), this);
        this.setIcon(0);

        LayoutInflater inflater = (LayoutInflater) ctxp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tracking_date_dialog, null);
        setView(view);
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);

        // Blocking focus for the picker's child views keeps its inner fields from taking focus, so
        // they can't be typed into.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        if (!isNoBoundary) {
            // Example: with daysFront 1 and daysBehind 7 on day D, the max is D+1 at 23:59:59.999.
            // The min is D-6 at 00:00:00.000, which leaves eight selectable days.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, daysFront);
            maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
            maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
            maxDate.set(Calendar.SECOND, maxDate.getMaximum(Calendar.SECOND));
            maxDate.set(Calendar.MILLISECOND, maxDate.getMaximum(Calendar.MILLISECOND));
            mDatePicker.setMaxDate(maxDate.getTimeInMillis());

            // the min date is counted back from the max date
            Calendar minDate = maxDate;
            // Reusing the same Calendar leaves the max unchanged, since setMaxDate already took
            // its millisecond value.
            minDate.add(Calendar.DATE, -daysBehind);
            minDate.set(Calendar.HOUR_OF_DAY, minDate.getMinimum(Calendar.HOUR_OF_DAY));
            minDate.set(Calendar.MINUTE, minDate.getMinimum(Calendar.MINUTE));
            minDate.set(Calendar.SECOND, minDate.getMinimum(Calendar.SECOND));
            minDate.set(Calendar.MILLISECOND, minDate.getMinimum(Calendar.MILLISECOND));
            mDatePicker.setMinDate(minDate.getTimeInMillis());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK reports the picker's values, with the month zero-based as in Calendar. Clear reports
        // 0 for year, month and day. Cancel, or a null listener, reports nothing.
        if (mCallBack != null) {
            if (which == BUTTON_POSITIVE) {
                mDatePicker.clearFocus();
                mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                        mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            } else if (which == BUTTON_NEUTRAL) {
                mDatePicker.clearFocus();
                mCallBack.onDateSet(mDatePicker, 0, 0, 0);
            }
        }
    }
}
