/*
 * Compound view that shows a yes/no exchange-rate flag. A long press on the text is forwarded to
 * the listener stored by setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryExRateReadLayout extends LinearLayout {

    public void setLongClickCallback(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public OnLongClickListener longClickListener;

    public TravelClaimHistoryExRateReadLayout(Context context) {
        super(context);
        init();
    }

    TextView tv_rate;

    public TravelClaimHistoryExRateReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryExRateReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_ex_rate_read_layout, this);
        tv_rate = (TextView) v.findViewById(R.id.tv_rate);
        // Setting an OnLongClickListener on a view also makes it long-clickable, so no separate
        // setLongClickable call is needed here. The press is always consumed.
        tv_rate.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onLongClick(view);
                return true;
            }
        });
    }

    /**
     * Only "Y", compared ignoring case, shows the yes string. Any other value, such as "N" or an
     * empty string, shows no.
     */
    public void update(String rate) {
        if (rate.equalsIgnoreCase("Y")) {
            tv_rate.setText(getContext().getString(R.string.yes));
        } else {
            tv_rate.setText(getContext().getString(R.string.no));
        }
    }
}
