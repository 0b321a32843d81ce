/*
 * Wraps the remarks title and text box for a leave application, reporting each text edit through
 * an optional OnUpdatedListener. setRemarks loads text from elsewhere without firing that
 * listener, and setRemarksTitle chooses the title and records whether remarks are optional.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.application;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;

public class LeaveRemarkLayout extends LinearLayout {

    TextView tv_remarkstitle;
    EditText et_remarks;
    OnUpdatedListener onUpdatedListener;
    /**
     * Boxed Boolean starting at false; it stays false until setRemarksTitle sets it, and
     * getOptional returns it unchanged.
     */
    Boolean optional = false;

    public LeaveRemarkLayout(Context context) {
        super(context);
        init();
    }

    public LeaveRemarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeaveRemarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.leave_application_remark_layout, this);
        tv_remarkstitle = (TextView) view.findViewById(R.id.tv_remarkstitle);
        et_remarks = (EditText) view.findViewById(R.id.et_remarks);

        et_remarks.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (onUpdatedListener != null) {
                    onUpdatedListener.onUpdated();
                }
            }
        });
    }

    public void setRemarksTitle(Context context, boolean optional) {
        this.optional = optional;
        // true selects the leaveapplication_tv_remark string, false the
        // leaveapplication_remarks_title string; the flag changes only the text and is kept for
        // callers through getOptional.
        if (optional) {
            tv_remarkstitle.setText(context.getString(R.string.leaveapplication_tv_remark));
        } else {
            tv_remarkstitle.setText(context.getString(R.string.leaveapplication_remarks_title));

        }
    }

    public void setRemarks(String s) {
        OnUpdatedListener tmp = onUpdatedListener;
        // Detaching the listener during setText stops the afterTextChanged watcher from reporting
        // a programmatic load as a user edit; the saved listener is put back afterwards.
        onUpdatedListener = null;

        // Decodes first, then replaces emoji codes, so the emoji replacement works on the decoded
        // text.
        s = OneTouchHelper.decodeUTF8String(s);
        s = EmojiMapUtil.replaceCheatSheetEmojis(s);

        et_remarks.setText(s);
        onUpdatedListener = tmp;
    }

    public String getRemarks() {
        return et_remarks.getText().toString();
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    public interface OnUpdatedListener {
        void onUpdated();
    }

    public Boolean getOptional() {
        return optional;
    }
}
