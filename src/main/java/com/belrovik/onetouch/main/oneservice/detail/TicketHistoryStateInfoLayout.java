/*
 * A compound view for the status section of a ticket: state, on-hold detail, priority, and the
 * opened, updated, closed and last-chase dates. init inflates the layout into this view and binds
 * its text views. The fragment then pushes already formatted strings through the setters. The
 * state, detail and date setters only set text; they do no formatting and never hide a row, so a
 * date the fragment skips keeps the text it already had.
 */
package com.belrovik.onetouch.main.oneservice.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TicketHistoryStateInfoLayout extends LinearLayout {

    private TextView tv_priority;
    private TextView tv_state, tv_on_hold_detail, tv_opened, tv_updated, tv_last_user_chase, tv_closed;

    public TicketHistoryStateInfoLayout(Context context) {
        super(context);
        init();
    }

    public TicketHistoryStateInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicketHistoryStateInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Inflates into this view first. Without this step, the lookups below would find no views
        // and return null.
        this.inflate(getContext(), R.layout.ticket_history_state_info_layout, this);

        tv_state = (TextView)findViewById(R.id.tv_state);
        tv_priority = (TextView)findViewById(R.id.tv_priority);

        tv_on_hold_detail = (TextView)findViewById(R.id.tv_on_hold_detail);
        tv_opened = (TextView)findViewById(R.id.tv_opened);
        tv_updated = (TextView)findViewById(R.id.tv_updated);
        tv_last_user_chase = (TextView)findViewById(R.id.tv_last_user_chase);
        tv_closed = (TextView)findViewById(R.id.tv_closed);
    }

    public void setPriority(String str){}

    public void setState(String state) {
        tv_state.setText(state);
    }

    public void setOnHoldDetail(String detail) {
        tv_on_hold_detail.setText(detail);
    }

    public void setOpened(String opened) {
        tv_opened.setText(opened);
    }

    public void setUpdated(String updated) {
        tv_updated.setText(updated);
    }

    public void setLastUserChase(String userChase) {
        tv_last_user_chase.setText(userChase);
    }

    public void setClosed(String closed) {
        tv_closed.setText(closed);
    }

}
