/*
 * Shows a start and end date pair backed by two TravelClaimCalendar objects passed to
 * init(calendar_start, calendar_end). This view edits those same objects in place, so the caller
 * sees picked dates directly. Tapping either date opens a DatePickerDialog seeded with that
 * calendar's date. After a pick, the other calendar is pulled along so start is not later than
 * end, and both labels are redrawn. init must run before updateView or any tap, because those read
 * the calendars.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;

import java.util.Calendar;

public class TravelClaimClaimDateLayout extends LinearLayout {

    TextView tv_date_start;
    TextView tv_date_end;

    /////////////////////////////////////
    /* P1 : PUBLIC MEMBER VARIABLES */
    /////////////////////////////////////

    public TravelClaimCalendar calendar_start;

    public TravelClaimCalendar calendar_end;

    /////////////////////////////////////
    /* P5 : CONSTRUCT */
    /////////////////////////////////////

    public TravelClaimClaimDateLayout(Context context) {
        super(context);

        init();
    }

    public TravelClaimClaimDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TravelClaimClaimDateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_date_layout,this);

        tv_date_start = rootView.findViewById(R.id.tv_date_start);
        tv_date_end = rootView.findViewById(R.id.tv_date_end);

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

    }


    /////////////////////////////////////
    /* P5 : PUBLIC */
    /////////////////////////////////////

    public void init(TravelClaimCalendar calendar_start, TravelClaimCalendar calendar_end){

        this.calendar_start = calendar_start;

        this.calendar_end = calendar_end;

        updateView();

    }

    /**
     * Both labels come from get_date_string, and both are refreshed after every change.
     */
    public void updateView(){

        tv_date_start.setText(calendar_start.get_date_string());
        tv_date_end.setText(calendar_end.get_date_string());

    }

    protected void tv_date_start_onclick(){

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // Only year, month and day are passed, and the comparison below is on full
                // millisecond times.
                calendar_start.set(year,month,dayOfMonth);

                /* Set End Datetime >= Start Datetime */
                if (calendar_start.getTimeInMillis()>calendar_end.getTimeInMillis()){
                    // For example, if start is moved to 10 June while end is 5 June, end takes
                    // start's instant and both show 10 June. setTime copies the instant, so the
                    // two calendars stay separate objects.
                    calendar_end.setTime(calendar_start.getTime());
                }

                updateView();

            }
        },calendar_start.get(Calendar.YEAR),calendar_start.get(Calendar.MONTH),calendar_start.get(Calendar.DATE));

        datePickerDialog.show();

    }

    protected void tv_date_end_onclick(){

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                calendar_end.set(year,month,dayOfMonth);

                /* Set End Datetime >= Start Datetime */
                if (calendar_start.getTimeInMillis()>calendar_end.getTimeInMillis()){
                    // This mirrors the start case: picking an end before start drags start back to
                    // the end's instant.
                    calendar_start.setTime(calendar_end.getTime());
                }

                updateView();

            }
        },calendar_end.get(Calendar.YEAR),calendar_end.get(Calendar.MONTH),calendar_end.get(Calendar.DATE));

        datePickerDialog.show();

    }





}
