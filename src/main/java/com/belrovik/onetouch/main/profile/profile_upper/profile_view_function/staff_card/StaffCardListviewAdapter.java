/*
 * Adapts a list of key/value pairs to a list view: getCount and getItem read the held list
 * directly, and getView fills a row, inflated only when no recycled one is given, with the key and
 * value of the pair at that position.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.KeyValuePair;

import java.util.List;

/**
 * Binds the back of the staff card: one key/value row per entry.
 */
public class StaffCardListviewAdapter extends BaseAdapter {

    private List<KeyValuePair> mList;
    LayoutInflater inflater;

    public StaffCardListviewAdapter(Context context, List<KeyValuePair> list) {
        // The list is kept by reference, and getCount reads its current size.
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both text views are set again on every call, so
        // no earlier row's text carries over.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.staff_card_listview_item, null);
        TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
        TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);

        KeyValuePair item = mList.get(position);
        tv_key.setText(item.key);
        tv_value.setText(item.value);

        return convertView;
    }
}
