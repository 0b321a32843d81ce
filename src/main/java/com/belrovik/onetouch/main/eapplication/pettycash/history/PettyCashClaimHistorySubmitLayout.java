package com.belrovik.onetouch.main.eapplication.pettycash.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

/**
 * Void/submit/transfer action bar. The constructors inflate nothing, so init must run before
 * setTransfer, update or any view access.
 */
public class PettyCashClaimHistorySubmitLayout extends LinearLayout {
    TextView
        tv_void,
        tv_submit,
        tv_transfer;

    public interface OnUpdatedListener {
        public void OnVoid();
        public void OnSubmit();
        public void OnTransfer();
    }

    OnUpdatedListener onUpdatedListener;

    /**
     * Set by setTransfer and never cleared.
     */
    boolean transfer = false;

    public PettyCashClaimHistorySubmitLayout(Context context) {
        super(context);
    }

    public PettyCashClaimHistorySubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PettyCashClaimHistorySubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(OnUpdatedListener listener) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.petty_cash_claim_history_submit_layout, this);
        tv_void = (TextView) layout.findViewById(R.id.tv_void);
        tv_submit = (TextView) layout.findViewById(R.id.tv_submit);
        tv_transfer = (TextView) layout.findViewById(R.id.tv_transfer);

        onUpdatedListener = listener;

        // Always show [void]; setTransfer() shows [transfer], update() later shows [submit] or
        // hides [void] or the whole layout
        tv_void.setVisibility(View.VISIBLE);
        tv_void.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnVoid();
            }
        });

        tv_submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnSubmit();
            }
        });

        tv_transfer.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnTransfer();
            }
        });
    }

    /**
     * Shows [transfer]. Call it before update, so that update keeps the bar for it.
     */
    public void setTransfer() {
        transfer = true;
        tv_transfer.setVisibility(View.VISIBLE);
    }

    /**
     * When editable, [submit] is shown next to [void]. When read-only with withdraw, only [void]
     * stays. When read-only without withdraw, only [transfer] stays if it was set; otherwise the
     * whole bar is gone.
     */
    public void update(boolean isEditable, boolean withdraw) {
        if (isEditable) {
            tv_submit.setVisibility(View.VISIBLE);
        } else if (!withdraw) {
            if (transfer) {
                tv_void.setVisibility(View.GONE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
