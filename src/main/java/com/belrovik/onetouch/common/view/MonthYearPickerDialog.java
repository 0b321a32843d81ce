/*
 * A dialog with two number pickers, one for the month shown as short month names and one, np_day,
 * ranging from 1 to 31, that reports the pair to a listener when the positive button is pressed.
 * Months are zero-based on both sides: month 0 is shown as picker value 1 with the first short
 * name, and the listener gets getValue() - 1. The negative button cancels without a callback.
 */
package com.belrovik.onetouch.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.belrovik.onetouch.R;

import java.text.DateFormatSymbols;

public class MonthYearPickerDialog extends AlertDialog {
	OnDateSetListener onDateSetListener;
	NumberPicker np_month;
	NumberPicker np_day;
	String[] month_strings = new DateFormatSymbols().getShortMonths();

	public MonthYearPickerDialog(Context context,
			OnDateSetListener onDateSetListener, int month, int day) {
		super(context);
		this.onDateSetListener = onDateSetListener;
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.month_year_picker_dialog, null);
		this.setView(view);

		this.setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The pickers are read at click time; they are assigned later in this
						// constructor, before the dialog can be shown.
						MonthYearPickerDialog.this.onDateSetListener
								.onDateSet(np_month.getValue() - 1,
										np_day.getValue());
					}
				});
		this.setButton(BUTTON_NEGATIVE,
				getContext().getString(R.string.cancel_uc),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MonthYearPickerDialog.this.cancel();

					}
				});

		np_month = (NumberPicker) view.findViewById(R.id.np_month);
		np_day = (NumberPicker) view.findViewById(R.id.np_day);
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		// Picker values 1 to 12 show the first twelve entries of month_strings.
		np_month.setDisplayedValues(month_strings);
		np_day.setMinValue(1);
		np_day.setMaxValue(31);
		// Example: month 11 sets the picker to 12, and pressing OK without changes reports 11
		// again.
		np_month.setValue(month + 1);
		np_day.setValue(day);
	}

	public interface OnDateSetListener {
		public void onDateSet(int month, int day);
	}

}
