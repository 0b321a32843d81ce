/*
 * Shows the details of a leave return in a LinearLayout that inflates its own layout. Each
 * constructor inflates the same layout into this view and caches its child views, and callers then
 * push values in through the setters. The first-back and actual-day texts are shown as given.
 * Remarks are decoded and passed through the emoji mapping before display, and the attachment
 * section is hidden or filled according to the list it is given.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachment_noEditLayout;

import java.util.List;

public class LeaveHistoryReturnLayout extends LinearLayout
{
    private ApplicationAttachment_noEditLayout layout_attachment;
    private TextView tv_first_back;
    private TextView tv_actual_day;
    private TextView tv_remark;
    private LinearLayout ll_attachment;

    public LeaveHistoryReturnLayout(Context context)
    {
        super(context);
        init();
    }

    public LeaveHistoryReturnLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LeaveHistoryReturnLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the child fields are set before any setter runs; the
     * setters assume the inflated layout contains all five ids.
     */
    private void init()
    {
        inflate(getContext(), R.layout.leave_history_return_layout, this);
        layout_attachment = (ApplicationAttachment_noEditLayout) findViewById(R.id.layout_attachment_no_edit);
        tv_first_back = (TextView) findViewById(R.id.tv_first_back);
        tv_actual_day = (TextView) findViewById(R.id.tv_actual_day);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
    }

    public void setFirstDay(String s_times)
    {
        tv_first_back.setText(s_times);
    }

    public void setActualDay(String actualDay)
    {
        tv_actual_day.setText(actualDay);
    }

    public void setRemark(String remarks)
    {
        // Null or empty remarks show the placeholder "- -" instead of a blank line and skip
        // decoding entirely.
        if (TextUtils.isEmpty(remarks))
        {
            tv_remark.setText("- -");
        }
        else
        {
            remarks =  EmojiMapUtil.replaceCheatSheetEmojis(OneTouchHelper.decodeUTF8String(remarks));
            tv_remark.setText(remarks);
        }
    }

    public void setAttachment(List<ApplicationAttachment> list)
    {
        // The list must be non-null; an empty list hides the whole attachment row rather than
        // handing nothing to the attachment view.
        if (list.isEmpty())
        {
            ll_attachment.setVisibility(GONE);
        }
        else
        {
            ll_attachment.setVisibility(VISIBLE);
            layout_attachment.setList(list);
        }
    }
}
