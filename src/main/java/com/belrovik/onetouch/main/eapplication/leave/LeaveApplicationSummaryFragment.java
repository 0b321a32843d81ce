/*
 * Shows a read-only summary of a leave application before it is confirmed: a list of label/value
 * pairs and, when there are any, the attachments. All of its data comes from newInstance, which
 * sets fields directly instead of using arguments. The fragment must therefore be created through
 * newInstance, and list_attachment must not be null, because init_view calls isEmpty on it.
 * Tapping confirm reports success to the listener and does nothing else.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationAttachmentLayout;

import java.util.List;

public class LeaveApplicationSummaryFragment extends _AbstractMainFragment{
    /**
     * The lists are stored by reference, not copied. The adapter can later rewrite entries in
     * list_key_value.
     */
    public static Fragment newInstance(OnStatusChangedListener l, String leave_balance, List<Pair<String, String>> list_key_value, List<Attachment> list_attachment) {

        LeaveApplicationSummaryFragment fragment = new LeaveApplicationSummaryFragment();
        fragment.listener = l;
        fragment.leave_balance = leave_balance;
        fragment.list_key_value = list_key_value;
        fragment.list_attachment = list_attachment;
        return fragment;
    }

    ApplicationAttachmentLayout layout_attachment;
    ListView lv_key_value;
    TextView tv_confirm;
    LinearLayout ll_attachment;

    LeaveApplicationSummaryListviewAdapter listviewAdapter;
    OnStatusChangedListener listener;
    String leave_balance;
    List<Pair<String, String>> list_key_value;
    List<Favourite> list_approval;
    List<Attachment> list_attachment;

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.leave_application_summary_fragment, null);
        findViewById(v);
        init_view();
        init_data();
        return v;
    }

    protected void findViewById(ViewGroup v)
    {
        tv_confirm = (TextView)v.findViewById(R.id.tv_confirm);
        ll_attachment = (LinearLayout)v.findViewById(R.id.ll_attachment);
        lv_key_value = (ListView)v.findViewById(R.id.lv_key_value);
        layout_attachment = (ApplicationAttachmentLayout)v.findViewById(R.id.layout_attachment);
        // Set to read-only here, before init_view gives it the list, so the summary shows
        // attachments without editing controls.
        layout_attachment.setIsReadOnly(true);
    }

    protected void init_view()
    {
        listviewAdapter = new LeaveApplicationSummaryListviewAdapter(getActivity(), list_key_value);

        // With no attachments, the whole attachment section is hidden rather than shown empty.
        if(!list_attachment.isEmpty())
        {
            ll_attachment.setVisibility(View.VISIBLE);
            layout_attachment.setList(list_attachment);
        }
        else
        {
            ll_attachment.setVisibility(View.GONE);
        }

        lv_key_value.setAdapter(listviewAdapter);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_confirm_onclick();
            }
        });
    }

    protected void tv_confirm_onclick() {
        // Passes null as the success payload; what happens next is up to the listener the caller
        // supplied.
        listener.OnSuccess(null);
    }

    /**
     * Intentionally empty: everything shown arrives through newInstance.
     */
    protected void init_data()
    {

    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }
}
