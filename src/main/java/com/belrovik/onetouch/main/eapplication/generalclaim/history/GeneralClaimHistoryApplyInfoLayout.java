/*
 * Compound LinearLayout that inflates the apply-info layout into itself and shows the apply date
 * passed to update. All three constructors call init, so the child views exist however the view is
 * created. A long press on the date is passed on to the listener given to setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class GeneralClaimHistoryApplyInfoLayout extends LinearLayout {

    TextView tv_apply_date;
    TextView tv_claim_no;

    /**
     * Read only when the date is long-pressed, so setLongClickCallback must be called before the
     * user can do that.
     */
    OnLongClickListener longClickListener;

    public void setLongClickCallback(OnLongClickListener myLongClickListener) {
        this.longClickListener = myLongClickListener;
    }


    public GeneralClaimHistoryApplyInfoLayout(Context context) {

        super(context);

        init();
    }

    public GeneralClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public GeneralClaimHistoryApplyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        // Passing this as the root attaches the inflated views as children of this layout, which
        // lets the lookup below find them.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.general_claim_history_apply_info_layout, this);

        tv_apply_date = (TextView) viewGroup.findViewById(R.id.tv_apply_date);

        tv_apply_date.setLongClickable(true);
        tv_apply_date.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(v);
                // Returns true no matter what the forwarded listener returns, so the long press is
                // always consumed.
                return true;
            }
        });
    }

    public void update(String apply_date) {

        tv_apply_date.setText(apply_date);
    }
}
