/*
 * Compound view that shows a claim's apply date. Every constructor inflates the layout into this
 * LinearLayout and wires long presses on the date text to a callback the owner supplies. update
 * replaces the displayed date.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class PettyCashClaimHistoryApplyInfoLayout extends LinearLayout {
    TextView tv_claim_no;
    TextView tv_apply_date;

    OnLongClickListener longClickListener;
    public void setLongClickCallback(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public PettyCashClaimHistoryApplyInfoLayout(Context context) {
        super(context);
        init();
    }
    public PettyCashClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PettyCashClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // Passing this as the root attaches the inflated children directly to this view, so
        // rootView is this layout itself.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.general_claim_history_apply_info_layout, this);
        tv_apply_date = rootView.findViewById(R.id.tv_apply_date);
        tv_apply_date.setLongClickable(true);
        tv_apply_date.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // setLongClickCallback must be called before the user long-presses the date.
                // Returning true consumes the press, so no ordinary click follows it.
                longClickListener.onLongClick(v);
                return true;
            }
        });
    }

    public void update(String apply_date) {
        tv_apply_date.setText(apply_date);
    }
}
