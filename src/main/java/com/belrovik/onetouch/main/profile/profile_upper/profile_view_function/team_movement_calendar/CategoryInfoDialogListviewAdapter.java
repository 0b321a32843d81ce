/*
 * Renders each label and icon pair from a list as one row of the calendar info layout. getCount
 * and getView read the list that the dialog passes in, and the row's detail arrow is hidden for
 * every row.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import java.util.List;

public class CategoryInfoDialogListviewAdapter extends BaseAdapter {

    /**
     * This field holds the caller's list reference rather than a copy, and the pairs hold a label
     * string and a drawable resource id.
     */
    private List<Pair<String, Integer>> mCategoryList;
    LayoutInflater inflater;

    public CategoryInfoDialogListviewAdapter(Context context, List<Pair<String, Integer>> categories) {
        mCategoryList = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and a new one is inflated without a parent, so every
        // field below is set again on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.calendar_info_list_layout, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.calendar_info_item_icon);
        TextView textView = (TextView) convertView.findViewById(R.id.calendar_info_item_name);
        ImageView imageDown = (ImageView) convertView.findViewById(R.id.iv_detail);


        // The pair at the row's position supplies the label text and the icon id.
        Pair<String, Integer> pair = mCategoryList.get(position);
        textView.setText(pair.first);
        imageView.setImageResource(pair.second);
        // INVISIBLE keeps the arrow's space in the layout, so text stays aligned with rows that
        // show it elsewhere.
        imageDown.setVisibility(View.INVISIBLE);

        return convertView;
    }
}
