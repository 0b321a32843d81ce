/*
 * Shows the push notification history as an expandable list. Each message is a group whose header
 * shows its send time and whose single child shows its content. initData clears the static
 * runAtStart flag and requests the history. The response refills list_msg, attaches a new wrapped
 * adapter, then expands every group in a posted task so that each message shows already open.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.NotificationMessage;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationMessageFragment extends _AbstractMainFragment {
    /**
     * Public static, so one value is shared by every instance and readable from other classes.
     * This screen only ever sets it to false, each time it loads its data.
     */
    public static boolean runAtStart = false;
    FloatingGroupExpandableListView lv_detail;
    /**
     * Read by DetailAdapter by group position; each message is one group.
     */
    List<NotificationMessage> list_msg = new ArrayList<>();
    public static Fragment newInstance() {
        NotificationMessageFragment fragment = new NotificationMessageFragment();
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "NotificationMessage");
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.notification_message_fragment, null);
        findViewById(parentView);
        initView();
        initData();
        return parentView;
    }
    protected void findViewById(ViewGroup parentView) {
        lv_detail = (FloatingGroupExpandableListView) parentView.findViewById(R.id.lv_detail);
    }

    protected void initView(){

    }
    protected void initData(){
        // Reset before the request goes out, so the flag is cleared even if the request later
        // fails.
        runAtStart =false;
        getPushHistory();

    }

    private void getPushHistory(){
        APIService.getPushHistory(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object resp, String serialNo) {
                // Cleared and refilled in place because the adapter indexes this same list.
                list_msg.clear();
                List<NotificationMessage> data = (List< NotificationMessage >) resp;
                list_msg.addAll(data);
                // A new adapter is built on every response. The floating-group list view takes it
                // wrapped in WrapperExpandableListAdapter.
                lv_detail.setAdapter(new WrapperExpandableListAdapter(new DetailAdapter()));

                // Expansion is queued on the current thread's looper so that it runs after
                // setAdapter has returned, rather than inside the same call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Expands every group, one per message, so each message's content is
                        // visible without a tap.
                        for (int i = 0; i < list_msg.size(); i++) {
                            lv_detail.expandGroup(i);
                        }
                    }
                });
            }
        }), getToken());
    }


    class DetailAdapter extends BaseExpandableListAdapter{


        @Override
        public int getGroupCount() {
            return list_msg.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each message has exactly one child, the row holding its content.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable because getGroupId and getChildId return 0 for every position.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final NotificationMessage item = list_msg.get(groupPosition);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.features_header, parent, false);
            TextView features_header_date = (TextView) view.findViewById(R.id.features_header_date);
            TextView features_header_month = (TextView) view.findViewById(R.id.features_header_month);
            TextView features_header_day = (TextView) view.findViewById(R.id.features_header_day);

            // The header is filled only when push_datetime is present and date4j can parse it;
            // otherwise the layout's own text stays. The formats give a two-digit day, an
            // upper-cased "MMM YYYY", and a lower-cased 12-hour time, so a message sent at half
            // past two in the afternoon shows "02:30 pm".
            if(item.push_datetime != null && DateTime.isParseable(item.push_datetime)){
                DateTime temp= new DateTime(item.push_datetime);
                features_header_date.setText(temp.format("DD", Locale.ENGLISH));
                features_header_month.setText(temp.format("MMM YYYY", Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
                features_header_day.setText(temp.format("hh12:mm a", Locale.ENGLISH).toLowerCase());
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
           final NotificationMessage item = list_msg.get(groupPosition);
            // The child reuses the interest item layout and writes the message into its EditText
            // field.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item_interest,null);
            EditText et_content = (EditText) view.findViewById(R.id.myprofile_child_key);
            et_content.setText(item.content);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
