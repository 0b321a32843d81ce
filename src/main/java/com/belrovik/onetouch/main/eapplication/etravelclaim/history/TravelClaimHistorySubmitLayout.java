/*
 * Shows a void action and, when the claim is editable, a submit action, and reports taps to an
 * OnUpdatedListener. Unlike the sibling layouts, the constructors inflate nothing. init must run
 * once, before update and before any tap, to inflate the children, store the listener and attach
 * both click handlers.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimHistorySubmitLayout extends LinearLayout {
    TextView
        tv_void,
        tv_submit;

    /**
     * Callbacks fired when the void or the submit text is tapped.
     */
    public interface OnUpdatedListener {
        public void OnVoid();
        public void OnSubmit();
    }

    OnUpdatedListener onUpdatedListener;

    public TravelClaimHistorySubmitLayout(Context context) {
        super(context);
    }

    public TravelClaimHistorySubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TravelClaimHistorySubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(OnUpdatedListener listener) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_submit_layout, this);
        tv_void = (TextView) layout.findViewById(R.id.tv_void);
        tv_submit = (TextView) layout.findViewById(R.id.tv_submit);

        onUpdatedListener = listener;

        // Always show [void]; update() later shows [submit] or hides the whole layout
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
    }

    /**
     * When isEditable is true, submit is shown. When isEditable is false and withdraw is false,
     * the whole layout is hidden. When isEditable is false and withdraw is true, nothing changes,
     * so void stays visible and submit keeps its inflated visibility. No branch makes a hidden
     * view visible again.
     */
    public void update(boolean isEditable, boolean withdraw) {
        if (isEditable) {
            tv_submit.setVisibility(View.VISIBLE);
        } else if(!withdraw) {
            setVisibility(View.GONE);
        }
    }
}
