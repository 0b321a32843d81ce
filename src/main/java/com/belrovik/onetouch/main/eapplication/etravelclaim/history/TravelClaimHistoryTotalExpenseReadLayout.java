/*
 * Shows a single total-expense text read-only and sends long presses on it to a callback supplied
 * through setLongClickCallback. Every constructor inflates and wires the layout.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistoryTotalExpenseReadLayout extends LinearLayout {
    TextView tv_total_expense;
    public View.OnLongClickListener longClickListener;
    public void setLongClickCallback(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TravelClaimHistoryTotalExpenseReadLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimHistoryTotalExpenseReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimHistoryTotalExpenseReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_total_expense_read_layout, this);
        tv_total_expense = (TextView) layout.findViewById(R.id.tv_total_expense);
        tv_total_expense.setLongClickable(true);
        // The callback is read at press time, so it can be set after construction but must be set
        // before the first long press. Its return value is dropped and true is returned, which
        // marks the press as consumed.
        tv_total_expense.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                return true;
            }
        });
    }

    /**
     * Replaces the displayed text as given, with no formatting applied here.
     */
    public void update(String totalExpense) {
        tv_total_expense.setText(totalExpense);
    }
}
