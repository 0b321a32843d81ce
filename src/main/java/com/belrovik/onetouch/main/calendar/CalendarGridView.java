/*
 * Renders a seven-column calendar grid that shows either one Sunday-to-Saturday week or a whole
 * month padded out to full weeks, under a fixed row of day-name headers. A call to selectDate, or
 * to one of the next and previous methods, rebuilds the shared date list only when the target
 * falls outside the range shown or the mode changes. It then refreshes the inner adapter, which
 * also resizes the view, and reports to the controller. The adapter reads the same list instance
 * the view fills, so the view must update that list in place rather than replace it.
 */
package com.belrovik.onetouch.main.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CalendarGridView extends GridView {

    /**
     * Optional; when it is null, cells fall back to plain day-number text and no callbacks fire.
     */
    private CalendarController mCalendarController;
    /**
     * Backing list shared by reference with the adapter; it is empty until the first display call.
     */
    private List<DateTime> mCalendarDateList;
    /**
     * Starts as today, so the first same-month or same-week check has a non-null reference date.
     */
    private DateTime mSelectedDateTime;
    private CalendarAdapter calendarAdapter;

    /**
     * Unset until selectDate with an explicit mode runs, so the one-argument selectDate and the
     * next and previous methods need that call first.
     */
    CalendarMode mCalendarMode;

    enum CalendarMode {
        SHOW_WEEK, SHOW_MONTH
    }

    public interface CalendarController {
        View getView(int position, View convertView, ViewGroup parent, DateTime underlyingDateTime);
        void onDisplayRangeChanged(DateTime startDate, DateTime endDate);
        void onDateSelect(DateTime selectedDate);
    }

    public CalendarGridView(Context context) {
        super(context);
        init();
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setCalendarController(CalendarController calendarController) {
        mCalendarController = calendarController;
    }

    public void refreshCalendar() {
        calendarAdapter.notifyDataSetChanged();
    }

    public DateTime getUnderlyingDateTime() {
        return this.mSelectedDateTime;
    }

    public CalendarAdapter getUnderlyingAdapter() {
        return this.calendarAdapter;
    }

    /**
     * Throws on an empty list, so only call this after a date has been displayed.
     */
    public DateTime getUnderlyingCalendarRangeStart() {
        return mCalendarDateList.get(0);
    }

    public DateTime getUnderlyingCalendarRangeEnd() {
        return mCalendarDateList.get(mCalendarDateList.size() - 1);
    }

    public List<DateTime> getUnderlyingCalendarList() {
        return mCalendarDateList;
    }

    public void selectDate(DateTime selectedDateTime) {
        selectDate(selectedDateTime, mCalendarMode);
    }

    public void displayNext() {
        switch (mCalendarMode) {
            case SHOW_MONTH: {
                displayNextMonth();
                break;
            }
            case SHOW_WEEK: {
                displayNextWeek();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void displayPrevious() {
        switch (mCalendarMode) {
            case SHOW_MONTH: {
                displayPreviousMonth();
                break;
            }
            case SHOW_WEEK: {
                displayPreviousWeek();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void selectDate(DateTime selectedDateTime, CalendarMode calendarMode) {
        switch (calendarMode) {
            case SHOW_MONTH: {
                displayMonth(selectedDateTime);
                break;
            }
            case SHOW_WEEK: {
                displayWeek(selectedDateTime);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void displayPreviousWeek() {
        DateTime currentSelectedDateTime = getUnderlyingDateTime();
        if (null != currentSelectedDateTime) {
            // Steps exactly seven days from the selected date, so the same weekday stays selected
            // in the new week.
            displayWeek(currentSelectedDateTime.minus(0, 0, 7, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay));
        }
    }

    public void displayNextWeek() {
        DateTime currentSelectedDateTime = getUnderlyingDateTime();
        if (null != currentSelectedDateTime) {
            displayWeek(currentSelectedDateTime.plus(0, 0, 7, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
        }
    }

    public void displayPreviousMonth() {
        DateTime currentSelectedDateTime = getUnderlyingDateTime();
        if (null != currentSelectedDateTime) {
            // Steps one calendar month back from the selected date, and the selected day stays on
            // the same day of the month where that month allows it.
            displayMonth(currentSelectedDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
        }
    }

    public void displayNextMonth() {
        DateTime currentSelectedDateTime = getUnderlyingDateTime();
        if (null != currentSelectedDateTime) {
            displayMonth(currentSelectedDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
        }
    }

    private void displayMonth(DateTime selectedDateTime) {
        // The list is rebuilt only when the target leaves the displayed month or the view is
        // switching from week mode; selecting another day in the same month keeps the list and
        // only moves the selection.
        if (!isSameMonthAs(mSelectedDateTime, selectedDateTime) || mCalendarMode != CalendarMode.SHOW_MONTH) {
            mCalendarDateList.clear();
            mCalendarDateList.addAll(generateMonthListWithPadding(selectedDateTime));
            if (null != mCalendarController) {
                // This fires before mSelectedDateTime is updated, so during this callback
                // getUnderlyingDateTime still returns the previous selection.
                mCalendarController.onDisplayRangeChanged(getUnderlyingCalendarRangeStart(), getUnderlyingCalendarRangeEnd());
            }
        }
        // Runs even when the list is unchanged so cells can redraw the new selection; through the
        // adapter override it also recomputes the view height.
        calendarAdapter.notifyDataSetChanged();

        mSelectedDateTime = selectedDateTime;
        mCalendarMode = CalendarMode.SHOW_MONTH;

        if (null != mCalendarController) {
            mCalendarController.onDateSelect(selectedDateTime);
        }
    }

    private void displayWeek(DateTime selectedDateTime) {
        if (!isSameWeekAs(mSelectedDateTime, selectedDateTime) || mCalendarMode != CalendarMode.SHOW_WEEK) {
            mCalendarDateList.clear();
            mCalendarDateList.addAll(generateWeekList(selectedDateTime));
            if (null != mCalendarController) {
                mCalendarController.onDisplayRangeChanged(getUnderlyingCalendarRangeStart(), getUnderlyingCalendarRangeEnd());
            }
        }
        calendarAdapter.notifyDataSetChanged();

        mSelectedDateTime = selectedDateTime;
        mCalendarMode = CalendarMode.SHOW_WEEK;

        Log.d("jdoe", "mCalendarDateList: " + mCalendarDateList.toString());

        if (null != mCalendarController) {
            mCalendarController.onDateSelect(selectedDateTime);
        }
    }

    private boolean isSameMonthAs(DateTime month1, DateTime month2) {
        return month2.gteq(month1.getStartOfMonth()) && month2.lteq(month1.getEndOfMonth());
    }

    private boolean isSameWeekAs(DateTime month1, DateTime month2) {
        // date4j numbers weekdays 1 for Sunday to 7 for Saturday; a Wednesday (4) gives a start
        // three days back on Sunday and an end three days ahead on Saturday.
        DateTime week1Start = month1.minusDays(month1.getWeekDay() - 1).getStartOfDay();
        DateTime week1End = month1.plusDays(7 - month1.getWeekDay()).getEndOfDay();
        return month2.gteq(week1Start) && month2.lteq(week1End);
    }

    private void init() {
        // Seven columns line up with the seven header cells and the Sunday-to-Saturday ranges
        // produced below.
        setNumColumns(7);
        mCalendarDateList = new ArrayList<>();
        // Passes the same list object that displayMonth and displayWeek clear and refill.
        calendarAdapter = new CalendarAdapter(getContext(), mCalendarDateList);
        setAdapter(calendarAdapter);

        mSelectedDateTime = DateTime.today(TimeZone.getDefault());
    }

    private List<DateTime> generateWeekList(DateTime selectedDateTime) {
        int currentDayOfWeek = selectedDateTime.getWeekDay();
        // The range always covers seven days: a Friday (6) goes back five days to Sunday and
        // forward one day to Saturday.
        return generateCalendarListInclusive(selectedDateTime.minusDays(currentDayOfWeek - 1), selectedDateTime.plusDays(7 - currentDayOfWeek));
    }

    private List<DateTime> generateMonthList(DateTime selectedDateTime) {
        return generateCalendarListInclusive(selectedDateTime.getStartOfMonth(), selectedDateTime.getEndOfMonth());
    }

    private List<DateTime> generateMonthListWithPadding(DateTime selectedDateTime) {
        DateTime startOfMonth = selectedDateTime.getStartOfMonth();
        DateTime endOfMonth = selectedDateTime.getEndOfMonth();
        // Pads out to whole weeks: a month starting on a Tuesday (3) begins two days earlier on
        // Sunday, and one ending on a Thursday (5) extends two days to Saturday, so the size is
        // always a multiple of seven.
        return generateCalendarListInclusive(startOfMonth.minusDays(startOfMonth.getWeekDay() - 1), endOfMonth.plusDays(7 - endOfMonth.getWeekDay()));
    }

    private List<DateTime> generateCalendarListInclusive(DateTime startDate, DateTime endDate) {
        List<DateTime> resultList = new ArrayList<>();
        DateTime dt = startDate;
        // Compares with lteq, so the end date itself is included; an end before the start yields
        // an empty list.
        while (dt.lteq(endDate)) {
            resultList.add(dt);
            dt = dt.plusDays(1);
        }
        return resultList;
    }

    private void updateViewHeight(boolean hasDayIndicator, int row) {
        // The row count covers date rows only; the header row's height is added separately through
        // hasDayIndicator.
        int totalHeight = row * (int) getContext().getResources().getDimension(R.dimen.calendar_day_grid_height);
        if (hasDayIndicator) {
            totalHeight += (int) getContext().getResources().getDimension(R.dimen.calendar_indicator_grid_height);
        }

        // Existing layout params are edited in place; otherwise new params are created at full
        // width with the computed height.
        if (null != getLayoutParams()) {
            getLayoutParams().height = totalHeight;
            invalidate();
        } else {
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, totalHeight));
        }
    }

    private class CalendarAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        /**
         * Same instance as the outer view's list, so changes made there appear here without being
         * passed again.
         */
        List<DateTime> mCalendarDateList;
        DateTime today;

        public final String dayIndicator[] = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

        public CalendarAdapter(Context context, List<DateTime> calendarDateList) {
            mCalendarDateList = calendarDateList;
            inflater = LayoutInflater.from(getContext());
            mContext = context;
            today = DateTime.today(TimeZone.getDefault());
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // (getCount() - 1) / 7 counts date rows: one week gives count 14, so 13 / 7 = 1, and a
            // six-week month gives count 49, so 48 / 7 = 6.
            updateViewHeight(true, ((getCount() - 1) / 7));
        }

        // The first seven cells are the day-of-week header row.
        @Override
        public int getCount() {
            return mCalendarDateList.size() + 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 7) {
                // Header cells are inflated afresh on every call and never reuse convertView.
                convertView = inflater.inflate(R.layout.eventcalendar_calendar_day_indicator, null);
                TextView tv = (TextView) convertView.findViewById(R.id.calendar_item_day_indicator);
                tv.setText(dayIndicator[position]);
                // Column 0 is Sunday, which is drawn in red; the other six headers are drawn in
                // black.
                if (position == 0) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.red));
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.black));
                }
            } else {
                // Date cells come after the seven header cells, so adapter position 7 maps to list
                // index 0.
                DateTime date = mCalendarDateList.get(position - 7);
                if (null != mCalendarController) {
                    // The controller receives the adapter position, which includes the header
                    // offset, not the list index.
                    convertView = mCalendarController.getView(position, convertView, parent, date);
                } else {
                    TextView tv = new TextView(mContext);
                    tv.setText(String.valueOf(date.getDay()));
                    return tv;
                }
            }

            return convertView;
        }
    }
}
