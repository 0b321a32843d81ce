/*
 * A compound view for a ticket's resolution section. init inflates its layout into itself and
 * binds the cause, resolution code and details text views. After each detail load, the fragment
 * calls the three setters with text already passed through checkEmpty, and setResolutionDetails
 * writes its value into the details view.
 */
package com.belrovik.onetouch.main.oneservice.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TicketHistoryResolutionDetailLayout extends LinearLayout {

    private TextView tv_cause_code, tv_resolution_code, tv_resolution_details;

    public TicketHistoryResolutionDetailLayout(Context context) {
        super(context);
        init();
    }

    public TicketHistoryResolutionDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicketHistoryResolutionDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Views are looked up after inflating, because they only exist once the layout is attached
        // to this view.
        this.inflate(getContext(), R.layout.ticket_history_resolution_detail_layout, this);

        tv_cause_code = (TextView)findViewById(R.id.tv_cause_code);
        tv_resolution_code = (TextView)findViewById(R.id.tv_resolution_code);
        tv_resolution_details = (TextView)findViewById(R.id.tv_resolution_details);

    }

    public void setCauseCode(String code) {}
    public void setResolutionCode(String code) {}
    public void setResolutionDetails(String details) {

        tv_resolution_details.setText(details);
    }

}
