/*
 * Compound view that inflates its own layout to show an apply date and a claim number.
 * Long-pressing either text is forwarded to the listener stored by setLongClickCallback, and
 * update fills both texts.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryApplyInfoLayout extends LinearLayout {

    public void setLongClickCallback(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Must be set before the user can long-press, because the shared handler calls it without a
     * check.
     */
    OnLongClickListener longClickListener;

    public TravelClaimHistoryApplyInfoLayout(Context context) {
        super(context);
        init();
    }

    TextView tv_apply_date;
    TextView tv_claim_no;

    public TravelClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this LinearLayout, so
        // findViewById on the returned view finds them.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_apply_info_layout, this);
        tv_apply_date = (TextView) v.findViewById(R.id.tv_apply_date);
        tv_claim_no = (TextView) v.findViewById(R.id.tv_claim_no);

        // One handler serves both texts. It always returns true, consuming the long press whatever
        // the stored listener returns.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onLongClick(view);
                return true;
            }
        };

        tv_apply_date.setLongClickable(true);
        tv_claim_no.setLongClickable(true);
        tv_apply_date.setOnLongClickListener(onLongClickListener);
        tv_claim_no.setOnLongClickListener(onLongClickListener);

    }

    /**
     * The two arguments are applied in order, so callers must pass the date first and the claim
     * number second.
     */
    public void update(String apply_date, String claim_no) {
        tv_apply_date.setText(apply_date);
        tv_claim_no.setText(claim_no);
    }
}
