/*
 * Action bar for a claim form with save, submit, delete and transfer buttons that each forward to
 * one OnUpdatedListener method. The constructors inflate nothing; init must be called before the
 * view is used, and it inflates the layout, picks the button group for a new or an existing claim,
 * and attaches click handlers. A new claim shows ll_new with save and submit; an existing one
 * shows ll_edit with save, submit and delete, plus the second transfer button. The first transfer
 * button is shown in both cases.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class PettyCashClaimSubmitLayout extends LinearLayout {
    OnUpdatedListener onUpdatedListener;
    LinearLayout ll_new;
    TextView tv_save_as_draft, tv_submit, tv_transfer, tv_transfer2;
    LinearLayout ll_edit;
    TextView tv_save_as_draft_2, tv_submit_2, tv_delete;

    /**
     * No views exist until init runs, so the view fields stay null up to then.
     */
    public PettyCashClaimSubmitLayout(Context context) {
        super(context);
    }

    public PettyCashClaimSubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PettyCashClaimSubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(boolean isUpdate, OnUpdatedListener onUpdatedListener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_submit_layout, this);
        ll_new = (LinearLayout) view.findViewById(R.id.ll_new);
        tv_save_as_draft = (TextView) view.findViewById(R.id.tv_save_as_draft);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tv_transfer = (TextView) view.findViewById(R.id.tv_transfer);
        tv_transfer2 = (TextView) view.findViewById(R.id.tv_transfer2);
        ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
        tv_save_as_draft_2 = (TextView) view.findViewById(R.id.tv_save_as_draft_2);
        tv_submit_2 = (TextView) view.findViewById(R.id.tv_submit_2);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        // isUpdate picks exactly one of the two button groups to show.
        if(isUpdate) {
            ll_new.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            // tv_transfer2 is made visible only here; for a new claim its visibility is whatever
            // the layout file gives it.
            tv_transfer2.setVisibility(View.VISIBLE);
        }
        else {
            ll_new.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
        }
        tv_transfer.setVisibility(View.VISIBLE);

        // Handlers read this field at click time, so a null listener does not fail here but throws
        // when a button is tapped.
        this.onUpdatedListener = onUpdatedListener;
        initView();
    }

    /**
     * Both save buttons call OnSave, both submit buttons call OnSubmit and both transfer buttons
     * call OnTransfer, so the owner does not need to know which group was tapped.
     */
    protected void initView() {
        tv_save_as_draft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnSave();
            }
        });
        tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnSubmit();
            }
        });
        tv_save_as_draft_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnSave();
            }
        });
        tv_submit_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnSubmit();
            }
        });
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnDelete();
            }
        });

        tv_transfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnTransfer();
            }
        });

        tv_transfer2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdatedListener.OnTransfer();
            }
        });
    }

    public interface OnUpdatedListener{
        public void OnSave();
        public void OnSubmit();
        public void OnDelete();
        public void OnTransfer();
    }
}
