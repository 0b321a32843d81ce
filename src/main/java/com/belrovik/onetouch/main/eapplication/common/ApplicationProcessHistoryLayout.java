/*
 * Lists the approval steps of an application as rows of a WrapHeightDynamicListView. Callers pass
 * ApprovalHistory items to updateList, which copies them into the layout's own list and tells the
 * inner adapter to rebuild. The adapter then binds each item to a freshly inflated row showing
 * avatar, name, optional proxy, role, coloured status, date and remarks. The hosting context must
 * be MainActivity, because init casts it and the adapter uses its token to build avatar URLs.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.WrapHeightDynamicListView;
import com.belrovik.onetouch.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplicationProcessHistoryLayout extends LinearLayout {

    /**
     * Set in init from the context and used only for its session token when avatars are loaded.
     */
    MainActivity mainActivity;

    public static String[] SORTING = new String[]{"First","Second","Third","Fourth","Fifth","Final"};

    WrapHeightDynamicListView lv_detail;
    Adapter adapter = new Adapter();
    /**
     * Owned by the layout: updateList copies into it, so later changes to the caller's list do not
     * appear until updateList is called again.
     */
    List<ApprovalHistory> list = new ArrayList<ApprovalHistory>();


    public ApplicationProcessHistoryLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public ApplicationProcessHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationProcessHistoryLayout(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Throws ClassCastException if this view is inflated under any context other than
        // MainActivity.
        mainActivity = (MainActivity)getContext();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.application_approval_history_layout, this);
        lv_detail = (WrapHeightDynamicListView)view.findViewById(R.id.lv_detail);
        lv_detail.setAdapter(adapter);
    }


    /**
     * Clearing before adding makes each call a full replacement, and passing an empty list empties
     * the view.
     */
    public void updateList(List<ApprovalHistory> list){
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter{

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount(){
            return list.size();
        }

        @Override
        public Object getItem(int position){
            return list.get(position);
        }

        @Override
        public long getItemId(int position){
            return getItem(position).hashCode();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            final ApprovalHistory ah = list.get(position);

            // A new row is inflated for every position instead of reusing convertView, so no
            // visibility or text from an earlier row carries over.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_process_history_layout_lv_item, null);

            ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
            TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
            TextView tv_action = (TextView) view.findViewById(R.id.tv_action);
            TextView tv_priority = (TextView) view.findViewById(R.id.tv_priority);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout ll_remarks = (LinearLayout) view.findViewById(R.id.ll_remarks);
            LinearLayout ll_action = (LinearLayout) view.findViewById(R.id.ll_action);
            TextView tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);

            // The avatar URL is built from the session token and staff code, and the default
            // profile icon is given as the placeholder drawable.
            UrlImageViewHelper.setUrlDrawable(iv_profile, APIService.getAvatarUrl(mainActivity.getToken(), ah.staff_code), Constants.PROFILE_ICON_DEFAULT);
            tv_name.setText(ah.staff_name);

            // The proxy row appears only when both the proxy name and the proxy code are
            // non-empty; a name without a code hides it.
            if(!TextUtils.isEmpty(ah.proxy_staff_name) && !TextUtils.isEmpty(ah.proxy_staff_code)) {
                tv_action.setText(ah.proxy_staff_name);
                ll_action.setVisibility(View.VISIBLE);
            }else {
                ll_action.setVisibility(View.GONE);
            }

            // An empty role shows a dash, so that field is never blank.
            if(AppHelper.isStringEmpty(ah.approval_role)){
                tv_priority.setText("-");
            }else {
                tv_priority.setText(ah.approval_role);
            }
            // The status text and colour come from ApplicationUtil.getStatus, which matches the
            // action without regard to case.
            tv_status.setText(ApplicationUtil.getStatus(ah.action));
            if(!AppHelper.isStringEmpty(ah.action_date)) {
                tv_date.setVisibility(View.VISIBLE);
                tv_date.setText(ah.action_date);
            }else{
                tv_date.setVisibility(View.GONE);
            }

            // A remark is first UTF-8-decoded through OneTouchHelper and then passed through
            // EmojiMapUtil.replaceCheatSheetEmojis; an empty remark hides the whole remarks block.
            if(!AppHelper.isStringEmpty(ah.remark)) {
                ll_remarks.setVisibility(View.VISIBLE);
                String content = OneTouchHelper.decodeUTF8String(ah.remark);
                tv_remarks.setText(EmojiMapUtil.replaceCheatSheetEmojis(content));

            }else{
                ll_remarks.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
