/*
 * The button bar at the bottom of a claim form. It has one row for a new claim with save and
 * submit, and one row for an existing claim with save, submit and delete. The constructors inflate
 * nothing, so init must be called first. It inflates the layout, shows one row and hides the other
 * based on isEdit, stores the listener and wires every button to it. Both rows send save and
 * submit to the same listener methods.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimClaimSubmitLayout extends LinearLayout {
    LinearLayout ll_new;
    TextView tv_save_as_draft;
    TextView tv_submit;

    LinearLayout ll_edit;
    TextView tv_save_as_draft_2;
    TextView tv_submit_2;
    TextView tv_delete;

    public TravelClaimClaimSubmitLayout(Context context) {
        super(context);
    }

    public TravelClaimClaimSubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TravelClaimClaimSubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnUpdatedListener {
        void OnDelete();

        void OnSave();

        void OnSubmit();
    }

    OnUpdatedListener onUpdatedListener;

    /**
     * Precondition for any click: the listener must be non-null, because each handler calls it
     * without a check.
     */
    public void init(boolean isEdit, OnUpdatedListener onUpdatedListener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_submit_layout, this);
        ll_new = view.findViewById(R.id.ll_new);
        tv_save_as_draft = view.findViewById(R.id.tv_save_as_draft);
        tv_submit = view.findViewById(R.id.tv_submit);

        ll_edit = view.findViewById(R.id.ll_edit);
        tv_save_as_draft_2 = view.findViewById(R.id.tv_save_as_draft_2);
        tv_submit_2 = view.findViewById(R.id.tv_submit_2);
        tv_delete = view.findViewById(R.id.tv_delete);

        // Edit mode shows ll_edit, which is the only row with delete. New mode shows ll_new.
        if (isEdit) {
            ll_new.setVisibility(GONE);
            ll_edit.setVisibility(VISIBLE);

        } else {
            ll_new.setVisibility(VISIBLE);
            ll_edit.setVisibility(GONE);
        }

        this.onUpdatedListener = onUpdatedListener;
        initView();
    }

    /**
     * Wires all five buttons, including those in the hidden row, so both rows work whichever one
     * is shown.
     */
    protected void initView() {
        tv_save_as_draft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnSave();
            }
        });

        tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnSubmit();
            }
        });

        tv_save_as_draft_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnSave();
            }
        });

        tv_submit_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnSubmit();
            }
        });

        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdatedListener.OnDelete();
            }
        });
    }
}
