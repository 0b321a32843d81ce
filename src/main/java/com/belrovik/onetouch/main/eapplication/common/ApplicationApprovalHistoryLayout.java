/*
 * Shows a read-only list of approval history entries, one row per ApprovalHistory, in a list view
 * that wraps its height. The owner passes entries to updateList, which replaces the layout's own
 * list and tells the inner Adapter to redraw. The Adapter reads that same list for its count, its
 * items and its rows. Each row loads the staff avatar using the session token from the hosting
 * MainActivity, so the view must live inside that activity.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.WrapHeightDynamicListView;
import com.belrovik.onetouch.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplicationApprovalHistoryLayout extends LinearLayout {
    Adapter adapter = new Adapter();
    WrapHeightDynamicListView lv_detail;
    /**
     * Backing store read by the Adapter; only updateList changes it.
     */
    List<ApprovalHistory> list = new ArrayList<>();
    MainActivity mainActivity;

    public ApplicationApprovalHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ApplicationApprovalHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationApprovalHistoryLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The cast throws ClassCastException unless the view is inflated with a MainActivity as
        // its context; the activity is kept for the token used when loading avatars.
        mainActivity = (MainActivity) getContext();
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // lookups on the returned view find lv_detail.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.application_approval_history_layout, this);
        lv_detail = (WrapHeightDynamicListView) view.findViewById(R.id.lv_detail);
        lv_detail.setAdapter(adapter);
    }

    public static String[] SORTING = {"First", "Second", "Third", "Fourth", "Fifth", "Final"};

    /**
     * Copies the entries into the layout's own list instead of keeping the caller's list, then
     * notifies so the list view re-reads its count and rows; an empty list leaves no rows.
     */
    public void updateList(List<ApprovalHistory> list){
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the entry's hashCode, so they follow whatever ApprovalHistory's
            // hashCode returns.
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ApprovalHistory item = list.get(position);
            // A new row is inflated on every call and convertView is not reused, so no state from
            // an earlier row can carry over.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_approval_history_layout_lv_item, null);
            ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_priority = (TextView) view.findViewById(R.id.tv_priority);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout ll_remarks = (LinearLayout) view.findViewById(R.id.ll_remarks);
            TextView tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);

            // The avatar is looked up by staff code, and the default profile icon is passed so
            // there is an image while the avatar loads or if it fails.
            UrlImageViewHelper.setUrlDrawable(iv_profile, APIService.getAvatarUrl(mainActivity.getToken(), item.staff_code), Constants.PROFILE_ICON_DEFAULT);

            tv_name.setText(item.staff_name);
            // An empty or missing role shows "-", so the priority column is never blank.
            if (AppHelper.isStringEmpty(item.approval_role))
                tv_priority.setText("-");
            else
                tv_priority.setText(item.approval_role);
            tv_status.setText(ApplicationUtil.getStatus(item.action));
            // Both branches set visibility explicitly, so the result does not depend on the row
            // layout's default; GONE also frees the space the date would take.
            if (AppHelper.isStringEmpty(item.action_date))
                tv_date.setVisibility(View.GONE);
            else {
                tv_date.setVisibility(View.VISIBLE);
                tv_date.setText(item.action_date);
            }

            // The remarks block appears only when a remark is present; a null or empty remark
            // hides the whole block rather than showing an empty label.
            if (!AppHelper.isStringEmpty(item.remark)){
                ll_remarks.setVisibility(VISIBLE);
                tv_remarks.setText(item.remark);
            } else {
                ll_remarks.setVisibility(GONE);
            }

            return view;
        }
    }
}
