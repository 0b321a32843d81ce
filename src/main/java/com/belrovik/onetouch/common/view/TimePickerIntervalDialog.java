package com.belrovik.onetouch.common.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

	/**
	 * The minute spinner moves in steps of TIME_PICKER_INTERVAL and holds a step index, not a
	 * minute.
	 */
	public class TimePickerIntervalDialog extends TimePickerDialog {

		private TimePicker timePicker;
		private boolean minuteInSteps;


		private final OnTimeSetListener callback;
		private final int hourOfDay, minute;

		/** Default constructor for {@link TimePickerIntervalDialog TimePickerIntervalDialog}
		 * @param context
		 * @param callBack
		 * @param hourOfDay
		 * @param minute
		 * @param is24HourView
		 */
		public TimePickerIntervalDialog(Context context, OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			// The minute becomes a step index rounded down: 37 with interval 5 gives 7, shown as
			// "35". An interval of 0 throws ArithmeticException here.
			super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, hourOfDay, minute/TIME_PICKER_INTERVAL,
					is24HourView);
			this.callback = callBack;
			this.hourOfDay = hourOfDay;
			this.minute = minute;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// If the reflective lookup failed, timePicker stays null and a click sends nothing.
			if (which == DialogInterface.BUTTON_POSITIVE && callback != null && timePicker != null) {
				timePicker.clearFocus();
				// Converts the index back to minutes: 7 * 5 = 35. An unrestricted spinner holds
				// the minute itself.
				callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
						timePicker.getCurrentMinute() * (minuteInSteps ? TIME_PICKER_INTERVAL : 1));
			}
		}

		// limit the minute spinner to interval steps, reaching the inner TimePicker via reflection
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			try {
				Field timePickerField = this.getClass().getSuperclass().getDeclaredField("mTimePicker");
				timePickerField.setAccessible(true);
				timePicker = (TimePicker) timePickerField.get(this);

				NumberPicker mMinuteSpinner = (NumberPicker) timePicker
						.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
				mMinuteSpinner.setMinValue(0);
				// With an interval that divides 60, the labels match the range one to one. For
				// example, 15 gives indexes 0..3 labelled "00", "15", "30", "45".
				mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
				List<String> displayedValues = new ArrayList<String>();
				for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
					displayedValues.add(String.format("%02d", i));
				}
				mMinuteSpinner.setDisplayedValues(displayedValues
						.toArray(new String[0]));
				minuteInSteps = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Static, so set_min_interval affects every instance. The setter divides this dialog's
		 * minute again by the new interval.
		 */
		private static int TIME_PICKER_INTERVAL = 5;

		public void set_min_interval( int interval_in_min ) {
			TIME_PICKER_INTERVAL = interval_in_min;
			updateTime(hourOfDay, minute / TIME_PICKER_INTERVAL);
		}

		// intentionally skips the default behaviour on stop
		@Override
		protected void onStop() {
		}
	}
