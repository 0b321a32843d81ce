/*
 * A collapsible panel for a claim's purpose and its detail text. init inflates the layout and
 * binds the label, the expanded block and the two text fields. update fills the text and wires the
 * toggle, where tapping the label hides it and shows the expanded block, and tapping the block
 * does the reverse.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class TravelClaimClaimPurposeLayout extends LinearLayout {
    TextView tv_purpose_label;
    RelativeLayout rl_expand;
    ImageView iv_collapse;
    TextView tv_purpose;
    TextView tv_detail;

    public TravelClaimClaimPurposeLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimPurposeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimPurposeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_purpose_layout, this);

        tv_purpose_label = view.findViewById(R.id.tv_purpose_label);
        rl_expand = view.findViewById(R.id.rl_expand);
        iv_collapse = view.findViewById(R.id.iv_collapse);

        tv_purpose = view.findViewById(R.id.tv_purpose);
        tv_detail = view.findViewById(R.id.tv_detail);
    }

    /**
     * Every call sets new click listeners, which replace the ones set by the previous call. The
     * toggle does nothing until update has run once.
     */
    public void update(String purpose, String detail) {
        tv_purpose_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the label and the expanded block is visible after a tap, because
                // each handler sets the other view to the opposite state.
                tv_purpose_label.setVisibility(GONE);
                rl_expand.setVisibility(VISIBLE);
            }
        });

        rl_expand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_purpose_label.setVisibility(VISIBLE);
                rl_expand.setVisibility(GONE);
            }
        });

        tv_purpose.setText(purpose);

        tv_detail.setText(detail);
    }

}
