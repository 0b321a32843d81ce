/*
 * A one-line view that shows a claim's total expense. init inflates the layout and binds the text
 * field, and update sets the given string as is.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimClaimTotalExpenseLayout extends LinearLayout{

    TextView tv_total_expense;

    public TravelClaimClaimTotalExpenseLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimTotalExpenseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimTotalExpenseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_total_expense_layout, this);

        tv_total_expense = view.findViewById(R.id.tv_total_expense);
    }

    /**
     * The total is shown unformatted, exactly as the caller passes it.
     */
    public void update(String total){
        tv_total_expense.setText(total);
    }
}
