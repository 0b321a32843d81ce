/*
 * Time picker dialog that refuses times not later than a given start. Each change rebuilds the
 * selected calendar for its day and then either records the hour and minute or snaps the picker
 * back to the start time. setNowDataTime must be called before the user changes the time, since
 * onTimeChanged reads both calendars.
 */
package com.belrovik.onetouch.common.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomTimePickerDialog extends  TimePickerDialog {
    private Calendar calendar_start;
    private Calendar selectCalender;
    private int currentHour;
    private int currentMinute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minute;
        try {
            // Reflection reads the private mTimePicker field of TimePickerDialog to block keyboard
            // focus inside it and to register this dialog for its changes; any failure is only
            // printed.
            Class<?> superclass = this.getClass().getSuperclass();
            // mTimePicker gets the "TimePicker mTimePicker" object in
            // parent(TimePickerDialog) class.
            Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);

            TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
            mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            mTimePickerField.setAccessible(false);


            TimePicker picker = mTimePicker;
            picker.setOnTimeChangedListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNowDataTime(Calendar calendar_start, Calendar selectCalender) {
        this.calendar_start = calendar_start;
        this.selectCalender = selectCalender;
    }

    public int getHour(){
        return currentHour;
    }

    public int getMinute(){
        return currentMinute;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        super.onTimeChanged(timePicker, hour, minute);

        // The caller's selectCalender is changed in place, keeping its date and seconds.
        selectCalender.set(selectCalender.get(Calendar.YEAR), selectCalender.get(Calendar.MONTH),
                selectCalender.get(Calendar.DAY_OF_MONTH),hour, minute);

        // Accept only times after the start; otherwise reset the picker to the start time
        if (calendar_start.getTime().before(selectCalender.getTime())) {
            currentHour = hour;
            currentMinute = minute;

        } else {

            // With a start of 09:30 on the same day, choosing 09:15 or 09:30 resets to 09:30 and
            // leaves getHour and getMinute unchanged, while 10:00 records 10 and 0.
            updateTime(calendar_start.get(Calendar.HOUR_OF_DAY), calendar_start.get(Calendar.MINUTE));
        }

    }
}
