/*
 * Adapter over the caller's tag list for a suggestion dropdown. Each row reads the tag at its
 * position, so the count and contents follow the shared list at draw time.
 */
package com.belrovik.onetouch.main.activityfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Tag;

import java.util.List;

/**
 * Hashtag suggestion rows shown while typing a #tag. The list is kept by reference, so the caller
 * refills it in place and then calls notifyDataSetChanged.
 */
public class HashTagChoiceAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<Tag> tagList;

    public HashTagChoiceAdapter(Context context, List<Tag> tagList) {
        inflater = LayoutInflater.from(context);
        this.tagList = tagList;
    }

    @Override
    public int getCount() {
        return tagList.size();
    }

    @Override
    public Object getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused and only its text is reset. A new row is inflated without a
            // parent.
            convertView = inflater.inflate(R.layout.hashtag_choice_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hashtag_item_name);
        // A tag named "travel" shows as "#travel", and a null name shows as "#null".
        name.setText("#" + tagList.get(position).name);
        return convertView;
    }
}
