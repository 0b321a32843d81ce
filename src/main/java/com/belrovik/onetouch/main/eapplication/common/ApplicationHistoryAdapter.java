/*
 * Builds rows for a history list: each row shows an item's title, then one key/value line for each
 * of the item's name/value pairs, appended to the row's root view. The adapter reads the list
 * passed to its constructor directly, so changes to that list show after the owner calls
 * notifyDataSetChanged.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.NameValuePair;

import java.util.List;

public class ApplicationHistoryAdapter extends BaseAdapter {

    List<ApplicationHistoryListItem> _list;
    LayoutInflater layoutInflater;

    public ApplicationHistoryAdapter(Context context, List<ApplicationHistoryListItem> list) {
        layoutInflater = LayoutInflater.from(context);
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and getItemId always returns 0, so callers must look items up in
        // the constructor's list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationHistoryListItem item = _list.get(position);

        // A fresh row is inflated on every call, so pair lines from a previously shown item never
        // carry over. Its root must be a ViewGroup, because the pair lines are added to it below.
        View view = layoutInflater.inflate(R.layout.application_history_lv_item,null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(item.title);

        for(NameValuePair pair:item.item){
            View v = layoutInflater.inflate(R.layout.key_red_value_pair_layout,null);
            TextView tv_key = (TextView) v.findViewById(R.id.tv_key);
            TextView tv_value = (TextView) v.findViewById(R.id.tv_value);
            tv_key.setText(pair.name);
            tv_value.setText(pair.value);
            ViewGroup vg = (ViewGroup) view;
            vg.addView(v);
        }

        return view;
    }
}
