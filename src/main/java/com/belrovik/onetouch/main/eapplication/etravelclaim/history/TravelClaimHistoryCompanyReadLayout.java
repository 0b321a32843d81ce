/*
 * Compound view that shows a single company name. A long press on it is forwarded to the listener
 * stored by setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryCompanyReadLayout extends LinearLayout {

    public void setLongClickCallback(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Must be set before any long press, since the handler dereferences it directly.
     */
    OnLongClickListener longClickListener;

    public TravelClaimHistoryCompanyReadLayout(Context context) {
        super(context);
        init();
    }

    TextView tv_company;

    public TravelClaimHistoryCompanyReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryCompanyReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this attaches the layout's children to this view, which is why tv_company
        // can be found through the returned view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_company_read_layout, this);
        tv_company = (TextView) v.findViewById(R.id.tv_company);
        tv_company.setLongClickable(true);
        tv_company.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The press is always reported as consumed, regardless of what the forwarded
                // listener returns.
                longClickListener.onLongClick(view);
                return true;
            }
        });


    }

    public void update(String company) {
        tv_company.setText(company);
    }
}
