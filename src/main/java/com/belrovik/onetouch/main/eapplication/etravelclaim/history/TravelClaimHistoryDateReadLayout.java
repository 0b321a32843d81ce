/*
 * Compound view that shows a scheduled value and an actual value side by side. Both texts forward
 * long presses to the listener given to setLongClickCallback, which can also be assigned directly
 * because the field is public.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryDateReadLayout extends LinearLayout {

    public void setLongClickCallback(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Read at press time rather than captured at init, so a listener set after construction still
     * takes effect. It must be non-null before a long press.
     */
    public OnLongClickListener longClickListener;

    public TravelClaimHistoryDateReadLayout(Context context) {
        super(context);
        init();
    }

    TextView tv_schedule, tv_actual;

    public TravelClaimHistoryDateReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryDateReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_date_read_layout, this);

        // The shared handler is created before the views are bound, and it returns true so the
        // long press is consumed after forwarding.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onLongClick(view);
                return true;
            }
        };

        tv_schedule = (TextView) v.findViewById(R.id.tv_schedule);
        tv_actual = (TextView) v.findViewById(R.id.tv_actual);
        tv_schedule.setLongClickable(true);
        tv_actual.setLongClickable(true);
        tv_actual.setOnLongClickListener(onLongClickListener);
        tv_schedule.setOnLongClickListener(onLongClickListener);
    }

    /**
     * The first argument goes to the schedule text and the second to the actual text.
     */
    public void update(String schedule, String actual) {
        tv_schedule.setText(schedule);
        tv_actual.setText(actual);
    }
}
