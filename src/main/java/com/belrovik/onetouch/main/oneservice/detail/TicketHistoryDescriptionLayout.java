/*
 * A compound view that shows a ticket description under its title. init inflates its own layout
 * and binds both text views. After each detail load, the fragment fills the view through the two
 * setters, passing text in which empty values are already replaced by "- -".
 */
package com.belrovik.onetouch.main.oneservice.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TicketHistoryDescriptionLayout extends LinearLayout{

    private TextView tv_description_title;
    private TextView tv_description;

    public TicketHistoryDescriptionLayout(Context context) {
        super(context);
        init();
    }

    public TicketHistoryDescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicketHistoryDescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The layout is inflated with this view as root, so its children attach directly here. The
        // lookups below only find them after this step.
        this.inflate(getContext(), R.layout.ticket_history_description_layout, this);

        tv_description_title = (TextView)findViewById(R.id.tv_description_title);
        tv_description = (TextView)findViewById(R.id.tv_description);

    }

    public void setDescripte(String descripte) {
        tv_description.setText(descripte);
    }

    public void setDescripteTitle(String descripteTitle) {
        tv_description_title.setText(descripteTitle);
    }
}
