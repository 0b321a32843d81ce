/*
 * A bar with Return and Void actions for a leave record; each tap is forwarded to an
 * OnUpdatedListener. The constructors inflate nothing, so init must be called before update or any
 * click, and update then shows or hides each action independently.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class LeaveSubmitLayout extends LinearLayout {

    OnUpdatedListener onUpdatedListener;
    TextView tv_return;
    TextView tv_void;

    public LeaveSubmitLayout(Context context) {
        super(context);
    }

    public LeaveSubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaveSubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(boolean removable, OnUpdatedListener onUpdatedListener) {
        // Inflates with this layout as the root, so the actions are attached directly to it; each
        // call to init attaches another copy of the layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.leave_submit_layout, this);
        tv_return = (TextView) view.findViewById(R.id.tv_return);
        tv_void = (TextView) view.findViewById(R.id.tv_void);

        this.onUpdatedListener = onUpdatedListener;

        initView();
    }

    protected void initView() {

        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is not null-checked here, so init needs a non-null listener.
                onUpdatedListener.OnReturn();

            }
        });

        tv_void.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onUpdatedListener.OnVoid();

            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden action frees its space; for example update(true,
     * false) shows only Return.
     */
    public void update(boolean returnable, boolean removable) {
        if (returnable) {
            tv_return.setVisibility(VISIBLE);
        } else {
            tv_return.setVisibility(GONE);
        }

        if (removable) {
            tv_void.setVisibility(VISIBLE);
        } else {
            tv_void.setVisibility(GONE);
        }
    }

    public interface OnUpdatedListener {
        void OnReturn();

        void OnVoid();
    }
}
