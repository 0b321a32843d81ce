/*
 * Compound view that shows a travel application's summary fields: applied-on date, estimated
 * expenses, purpose, detail, departure country, travel mode and schedule. Each setter writes one
 * field's text. All seven text views send long presses to this view's onLongClick, which forwards
 * the pressed TextView to an optional callback registered with setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelHistoryInfoLayout extends LinearLayout implements View.OnLongClickListener{

    /**
     * Optional callback. While it is null, long presses are consumed without any further action.
     */
    private View.OnLongClickListener longClickListener;
    private TextView tv_applied_on;
    private TextView tv_est_expenses;
    private TextView tv_purpose;
    private TextView tv_detail;
    private TextView tv_departure_country;
    private TextView tv_travel_mode;
    private TextView tv_travel_schedule;



    /**
     * Every constructor calls init, so the fields are bound for both code and XML creation.
     */
    public TravelHistoryInfoLayout(Context context) {
        super(context);
        init();
    }

    public TravelHistoryInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelHistoryInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The field is read at press time, so the callback can be set or replaced at any point after
     * construction.
     */
    public void setLongClickCallback(View.OnLongClickListener listener){
        this.longClickListener = listener;
    }

    private void init(){
        // Inflating with this as the parent attaches the layout's children to this view, so the
        // findViewById calls below search this view.
        inflate(getContext(), R.layout.revamp_travel_history_info_layout, this);
        tv_applied_on = (TextView)findViewById(R.id.tv_applied_on);
        tv_est_expenses = (TextView)findViewById(R.id.tv_est_expenses);
        tv_purpose = (TextView)findViewById(R.id.tv_purpose);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        tv_departure_country = (TextView)findViewById(R.id.tv_departure_country);
        tv_travel_mode = (TextView)findViewById(R.id.tv_travel_mode);
        tv_travel_schedule = (TextView)findViewById(R.id.tv_travel_schedule);

        tv_applied_on.setLongClickable(true);
        tv_est_expenses.setLongClickable(true);
        tv_purpose.setLongClickable(true);
        tv_detail.setLongClickable(true);
        tv_departure_country.setLongClickable(true);
        tv_travel_mode.setLongClickable(true);
        tv_travel_schedule.setLongClickable(true);

        // All seven fields share this view as their listener. The callback tells them apart by the
        // view it receives.
        tv_applied_on.setOnLongClickListener(this);
        tv_est_expenses.setOnLongClickListener(this);
        tv_purpose.setOnLongClickListener(this);
        tv_detail.setOnLongClickListener(this);
        tv_departure_country.setOnLongClickListener(this);
        tv_travel_mode.setOnLongClickListener(this);
        tv_travel_schedule.setOnLongClickListener(this);
    }

    public void setAppliedOn(String text){
        tv_applied_on.setText(text);
    }

    public void setEstimateExpenses(String text){
        tv_est_expenses.setText(text);
    }

    public void setPurpose(String text){
        tv_purpose.setText(text);
    }

    public void setDetail(String text){
        tv_detail.setText(text);
    }

    /**
     * The method name is spelled as it stands, and callers must use that spelling.
     */
    public void setDepatrureCountry(String text){
        tv_departure_country.setText(text);
    }

    public void setTravelMode(String text){
        tv_travel_mode.setText(text);
    }

    public void setTravelSchedule(String text){
        tv_travel_schedule.setText(text);
    }
    @Override
    public boolean onLongClick(View view) {
        if(longClickListener != null){
            longClickListener.onLongClick(view);
        }

        return true;
    }
}
