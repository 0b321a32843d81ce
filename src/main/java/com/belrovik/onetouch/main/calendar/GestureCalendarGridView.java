package com.belrovik.onetouch.main.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.belrovik.onetouch.common.wrapper.MyGestureDetector;

import hirondelle.date4j.DateTime;

/**
 * CalendarGridView that also follows the finger: a horizontal swipe shows the next or previous
 * period (month or week, as currently shown), and tapping a date cell selects that date.
 */
public class GestureCalendarGridView extends CalendarGridView {

    private GestureDetector gestureDetector;

    public GestureCalendarGridView(Context context) {
        super(context);
        initGesture();
    }

    public GestureCalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    public GestureCalendarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture();
    }

    private void initGesture() {
        MyGestureDetector myGestureDetector = new MyGestureDetector(getContext());
        myGestureDetector.setOnGestureChangedListener(new MyGestureDetector.OnGestureChangedListener() {
            @Override
            public void OnDown() {
            }

            @Override
            public void OnUp() {
            }

            // A leftward swipe (OnRight) brings in the next period, a rightward one the previous.
            @Override
            public void OnRight() {
                displayNext();
            }

            @Override
            public void OnLeft() {
                displayPrevious();
            }
        });
        gestureDetector = new GestureDetector(getContext(), myGestureDetector);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first seven cells are the day-of-week header.
                if (position >= 7) {
                    DateTime date = getUnderlyingCalendarList().get(position - 7);
                    selectDate(date);
                }
            }
        });
    }

    /**
     * The detector sees every event before the grid does, so a swipe starting on any cell is
     * recognised while taps still reach the cells.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void showMonthMode() {
        selectDate(getUnderlyingDateTime(), CalendarMode.SHOW_MONTH);
    }

    public void showWeekMode() {
        selectDate(getUnderlyingDateTime(), CalendarMode.SHOW_WEEK);
    }
}
