/*
 * Shows a cash-in-advance amount in a compound view, starting as "--" until update receives a
 * non-empty currency. Long presses on the amount are forwarded to the listener stored by
 * setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.AppHelper;

public class TravelClaimClaimCashInAdvanceLayout extends LinearLayout {


    TextView tv_cash_in_adv;

    /////////////////////////////////////
    /* P3 : CONSTRUCT */
    /////////////////////////////////////

    public View.OnLongClickListener longClickListener;

    /**
     * The long-press handler in init calls this listener without a null check, so it must be set
     * before the amount can be long-pressed.
     */
    public void setLongClickCallback(View.OnLongClickListener longClickListener){

        this.longClickListener = longClickListener;

    }

    public TravelClaimClaimCashInAdvanceLayout(Context context) {
        super(context);

        init();
    }

    public TravelClaimClaimCashInAdvanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TravelClaimClaimCashInAdvanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){

        // All three constructors end here, and inflating with this as the root attaches the
        // layout's views as children of this LinearLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_cash_in_advance_layout,this);

        tv_cash_in_adv = rootView.findViewById(R.id.tv_cash_in_adv);

        tv_cash_in_adv.setText("--");

        tv_cash_in_adv.setLongClickable(true);
        tv_cash_in_adv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                longClickListener.onLongClick(v);

                // Returns true whatever the forwarded listener returns, so the long press is
                // always consumed here.
                return true;

            }
        });

    }

    /////////////////////////////////////
    /* P4 : PUBLIC */
    /////////////////////////////////////

    public void update(String currency,String cash_in_advance){

        // An empty currency leaves the current text unchanged even when an amount is given. For
        // example, update("", "100") keeps "--", and update("USD", "100") shows "USD 100".
        if (!AppHelper.isStringEmpty(currency)){
            tv_cash_in_adv.setText(currency + " " + cash_in_advance);
        }


    }


}
