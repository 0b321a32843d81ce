/*
 * Shows a claim's total expense as text; the owner formats the value and passes it to update.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class PettyCashClaimFragmentTotalExpenseLayout extends LinearLayout {

    TextView tv_total_expense;

    public PettyCashClaimFragmentTotalExpenseLayout(Context context) {
        super(context);
        init();
    }

    public PettyCashClaimFragmentTotalExpenseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PettyCashClaimFragmentTotalExpenseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated under this view from every constructor, so tv_total_expense is ready before
        // update can be called.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_total_expense_layout, this);
        tv_total_expense = (TextView) view.findViewById(R.id.tv_total_expense);

    }

    /**
     * Shows the string as given, with no formatting of its own.
     */
    public void update(String value){
        tv_total_expense.setText(value);
    }
}
