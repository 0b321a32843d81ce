/*
 * Shows a read-only purpose and detail pair of text fields, inflated into this LinearLayout, and
 * sends long presses on either field to one callback set from outside. Each constructor inflates
 * the layout and wires both fields, so update can be called right after construction.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryPurposeReadLayout extends LinearLayout {
    TextView
        tv_purpose,
        tv_detail;

    public View.OnLongClickListener longClickListener;
    public void setLongClickCallback(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TravelClaimHistoryPurposeReadLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimHistoryPurposeReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryPurposeReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * inflate attaches the resource to this view, so the returned view is this layout itself and
     * findViewById searches the inflated children.
     */
    private void init() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_purpose_read_layout, this);
        // Both fields share this one listener, which reads longClickListener at press time, so
        // setLongClickCallback may come after construction but must come before the first long
        // press. The callback's own result is ignored and the press is always reported as
        // consumed.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        };

        tv_purpose = (TextView) layout.findViewById(R.id.tv_purpose);
        tv_detail = (TextView) layout.findViewById(R.id.tv_detail);
        tv_purpose.setLongClickable(true);
        tv_detail.setLongClickable(true);
        tv_purpose.setOnLongClickListener(longClick);
        tv_detail.setOnLongClickListener(longClick);
    }

    public void update(String purpose, String detail) {
        tv_purpose.setText(purpose);
        tv_detail.setText(detail);
    }
}
