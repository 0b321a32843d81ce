/*
 * A compound view that shows a travel claim's header: its reference number, apply date and trip
 * duration. The constructors inflate the layout into this view and bind the three text fields, and
 * update fills them from a TravelClaim whose calendars must already be set. The duration line
 * joins an inclusive day count, the localized "days" word and the start and end dates.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelClaim;

public class TravelClaimClaimGeneralInfoLayout extends LinearLayout {
    TextView tv_ref_no;
    TextView tv_applied_on;
    TextView tv_duration;

    public TravelClaimClaimGeneralInfoLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimGeneralInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimGeneralInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_general_info_layout, this);

        tv_ref_no = view.findViewById(R.id.tv_ref_no);
        tv_applied_on = view.findViewById(R.id.tv_applied_on);
        tv_duration = view.findViewById(R.id.tv_duration);
    }

    /**
     * Reads only ref_no and the apply, start and end calendars. travelClaim and each of those
     * calendars must be non-null.
     */
    public void update(TravelClaim travelClaim) {
        tv_ref_no.setText(travelClaim.ref_no);
        tv_applied_on.setText(travelClaim.calendar_apply.get_date_string());

        // Inclusive day count: whole days between the dates plus one, so a trip starting and
        // ending on the same day shows 1, and start on the 1st with end on the 3rd gives 2 + 1 = 3.
        long date_to_date = travelClaim.calendar_start.daysUntil(travelClaim.calendar_end) + 1;
        // The text is laid out as count, a space, the days string, then both dates in parentheses
        // joined by " - ".
        tv_duration.setText(date_to_date + " " + getContext().getString(R.string.days) + " (" +
                travelClaim.calendar_start.get_date_string() + " - " +
                travelClaim.calendar_end.get_date_string() + ")");
    }

}
