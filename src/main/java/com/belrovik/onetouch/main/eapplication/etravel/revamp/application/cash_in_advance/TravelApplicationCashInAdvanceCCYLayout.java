/*
 * A single cash-in-advance row with a numbered currency title, a currency spinner and an amount
 * field, which the parent screen reads through getCCY and getAmount. Editing the amount or
 * choosing a real currency calls the shared OnUpdateTotalAmountListener so the parent can
 * recompute its total. The chosen currency lives in the CCY field, set either by the spinner's
 * display callback or by setCCY. cleanAll resets both the currency and the amount.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelAppCCY;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;

import java.util.List;
import java.util.Locale;

public class TravelApplicationCashInAdvanceCCYLayout extends LinearLayout {
    // Declare variables
    private TextView tv_currency_title;
    private ChoiceSpinner spinner_currency;

    private EditText et_amount;

    private TravelAppCCY CCY;
    private TravelApplicationCashInAdvanceFragment.OnUpdateTotalAmountListener listener;

    private int position;

    public TravelApplicationCashInAdvanceCCYLayout(Context context) {
        super(context);
        init();
    }

    public TravelApplicationCashInAdvanceCCYLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelApplicationCashInAdvanceCCYLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the row's layout into this view and caches its children; every setter below depends
     * on these references.
     */
    private void init() {
        inflate(getContext(), R.layout.revamp_travel_application_cash_in_advance_ccy_layout, this);

        tv_currency_title = (TextView) findViewById(R.id.tv_currency_title);
        spinner_currency = (ChoiceSpinner) findViewById(R.id.spin_currency);
        et_amount = (EditText) findViewById(R.id.et_amount);
    }

    /**
     * Each call adds another watcher, so calling it more than once notifies the listener once per
     * registered watcher for every edit.
     */
    public void setListener(final TravelApplicationCashInAdvanceFragment.OnUpdateTotalAmountListener listener) {
        this.listener = listener;
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Also fires for programmatic changes from setAmount and cleanAll.
                listener.onUpdateAmount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * For position 2 the title becomes the currency title string followed by " 2".
     */
    public void setPosition(int position) {
        this.position = position;
        tv_currency_title.setText(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.claim_expense_currency_title), position));
    }

    /**
     * Call setListener first, because choosing a real currency calls the listener.
     */
    public void setCCYSpinner(List<TravelAppCCY> list) {
        spinner_currency.setContentList(list);
        spinner_currency.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object o) {
                // Rendering a choice also records it as the row's current currency.
                CCY = (TravelAppCCY) o;
                // "-777" marks the placeholder entry: reset the row and show the prompt text
                if (CCY.code.equals("-777")) {
                    // Clearing the amount here fires the text watcher, so the total is still
                    // refreshed.
                    cleanAll();
                    return getContext().getString(R.string.please_select);
                } else {
                    listener.onUpdateAmount();
                    return CCY.code;
                }
            }
        });
    }

    public void setAmount(String amount) {
        et_amount.setText(amount);
    }

    public String getAmount() {
        if (!TextUtils.isEmpty(et_amount.getText().toString())) {
            return et_amount.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Never returns null: with no currency chosen it returns a new empty TravelAppCCY.
     */
    public TravelAppCCY getCCY() {
        if (CCY != null) {
            return CCY;
        } else {
            return new TravelAppCCY();
        }
    }

    /**
     * Sets the spinner text directly without the controller, so the listener is not called; CCY
     * must be non-null.
     */
    public void setCCY(TravelAppCCY CCY) {
        this.CCY = CCY;
        spinner_currency.setText(CCY.code);
    }

    public void cleanAll() {
        this.CCY = null;
        spinner_currency.setText("");
        et_amount.setText("");
    }
}
