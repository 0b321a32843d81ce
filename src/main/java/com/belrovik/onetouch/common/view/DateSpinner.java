/*
 * Shows a date as formatted, single-line, centred text and opens a DatePickerDialog when tapped.
 * The constructors call init, which installs the click handler and calls initialize with a
 * "yyyy/MM/dd" format, all three date parts shown and no listener. showDatePicker starts the
 * dialog at mCalendar, and onDateSet stores the picked date through setCalendar unless the
 * listener returns true. After the dialog is shown, its view tree is searched for the DatePicker,
 * and disableUnuseComponent hides the parts whose show flags are false.
 */
package com.belrovik.onetouch.common.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateSpinner extends TextView implements View.OnClickListener
{
    /**
     * Date currently shown; init fills it, so showDatePicker can always read it, and setCalendar
     * only ever replaces it with a non-null value.
     */
    private Calendar mCalendar;

    SimpleDateFormat mSimpleDateFormat;
    AttributeSet mAttrs;
    DateSpinner _self;
    /**
     * Read only by disableUnuseComponent, so a change takes effect the next time the dialog opens.
     */
    boolean isShowYear, isShowMonth, isShowDate;
    private DatePickerDialog datePicker;
    private OnDateSelectedListener mOnDateSelectedListener;
    /**
     * Set to true only when a listener accepts a date; nothing here sets it back to false.
     */
    Boolean selected = false;
    public interface OnDateSelectedListener
    {
        /**
         * Return false to let the spinner store and show c, or true to keep the previous date.
         */
        boolean onDateSelected(DateSpinner spinner, Calendar c);
    }

    public DateSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mAttrs = attrs;
        init();
    }

    public DateSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mAttrs = attrs;
        init();
    }

    public DateSpinner(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Lets the anonymous date listener pass this spinner to mOnDateSelectedListener.
        _self = this;
        setOnClickListener(this);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
        setGravity(Gravity.CENTER);

        // Locale.ENGLISH keeps the digits and separators of the default format the same whatever
        // the device locale is.
        initialize(true, true, true,
                new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH), null);
        resetDate();
    }

    public void initialize(
            boolean isShowYear, boolean isShowMonth, boolean isShowDate,
            SimpleDateFormat simpleDateFormat,
            OnDateSelectedListener onDateSelectedListener) {
		this.isShowYear = isShowYear;
		this.isShowMonth = isShowMonth;
		this.isShowDate = isShowDate;
        this.mSimpleDateFormat = simpleDateFormat;
		this.mOnDateSelectedListener = onDateSelectedListener;

        // Re-renders today's date in the new format, so calling initialize discards any date set
        // earlier.
        resetDate();
	}

    public void onClick(View v)
    {
        showDatePicker();
    }

    public void setCalendar(Calendar c)
    {
        // A null is ignored, leaving both the stored date and the text unchanged.
        if (c != null)
        {
            mCalendar = c;
            setText(mSimpleDateFormat.format(c.getTime()));
        }
    }

    public void setCalendar(int year, int month, int day)
    {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based (January is 0), and the time-of-day fields keep the
        // current time from getInstance.
        cal.set(year, month, day);
        setCalendar(cal);
    }

    public void setInitText(String initText)
    {
        // Changes only the text, so the picker still opens at the stored mCalendar.
        setText(initText);
    }

    public void resetDate()
    {
        setCalendar(Calendar.getInstance());
    }

    public Calendar getCalendar()
    {
        return mCalendar;
    }

    public Boolean isSelectedDate(){
    	return selected;
    }

    private void showDatePicker() {
        datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Callbacks that arrive while the picker view is not shown are dropped without
                // touching the date.
                if (!view.isShown()) {
                    return;
                }
                Calendar newCal = Calendar.getInstance();
                newCal.set(year, month, day);
                if (mOnDateSelectedListener != null) {
                    // The listener decides: false accepts the date and marks the spinner selected,
                    // while true leaves the old date and text in place.
                    boolean flag = mOnDateSelectedListener.onDateSelected(_self, newCal);
                    if (!flag) {
                        selected = true;
                        setCalendar(newCal);
                    }
                } else {
                    // With no listener every picked date is stored, but selected stays false.
                    setCalendar(newCal);
                }

            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps the dialog title in step with the wheels, using the same format as the
                // spinner text.
                super.onDateChanged(view, year, monthOfYear, dayOfMonth);
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth);
                setTitle(mSimpleDateFormat.format(cal.getTime()));
            }
        };
        // The dialog is its own positive-button listener, so OK goes through DatePickerDialog's
        // handling, which ends in onDateSet above.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok),
                datePicker);
        datePicker.show();
        // The title starts at the stored date, and onDateChanged updates it as the user scrolls.
        datePicker.setTitle(mSimpleDateFormat.format(mCalendar.getTime()));
        // Done after show() so that the dialog's content, including its DatePicker, is in the
        // decor view to be found.
        disableUnuseComponent(findDatePicker((ViewGroup) datePicker.getWindow().getDecorView()));

    }

    /**
     * Depth-first search that returns the first DatePicker found, or null when group is null or
     * has none.
     */
    private DatePicker findDatePicker(ViewGroup group)
    {
        if (group != null)
        {
            for (int i = 0, j = group.getChildCount(); i < j; i++)
            {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker)
                    return (DatePicker) child;
                else if (child instanceof ViewGroup)
                {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    // Hides the day/month/year parts of the picker through its private fields
    private void disableUnuseComponent(DatePicker datePicker){
        try {
        	
        	// The calendar view exists only from API 11 on, so older devices skip this call.
        	if (Build.VERSION.SDK_INT >= 11)       datePicker.setCalendarViewShown(false);
            Field[] fieldArrays = datePicker.getClass().getDeclaredFields();
           
            for (Field field : fieldArrays) {
                if (field.getName().contains("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    if (!isShowDate) {
                        field.setAccessible(true);
                        Object dayPicker = new Object();
                        dayPicker = field.get(datePicker);
                        // For the *PickerList fields the parent is hidden rather than the list, so
                        // the list's container disappears with it; every other matched field is
                        // hidden directly.
                        if (field.getName().equals("mDayPickerList")) {
                            ((View) ((View) dayPicker).getParent()).setVisibility(View.GONE);
                        } else {
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                } else if (field.getName().contains("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
                    if (!isShowMonth) {
                        field.setAccessible(true);
                        Object monthPicker = new Object();
                        monthPicker = field.get(datePicker);
                        if (field.getName().equals("mMonthPickerList")) {
                            ((View) ((View) monthPicker).getParent()).setVisibility(View.GONE);
                        } else {
                            ((View) monthPicker).setVisibility(View.GONE);
                        }
                    }
                } else if (field.getName().contains("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    if (!isShowYear) {
                        field.setAccessible(true);
                        Object yearPicker = new Object();
                        yearPicker = field.get(datePicker);
                        if (field.getName().equals("mYearPickerList")) {
                            ((View) ((View) yearPicker).getParent()).setVisibility(View.GONE);
                        } else {
                            ((View) yearPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }
}
