/*
 * One row per event type in mapType, showing the type's name, its icon once loaded, and the detail
 * image. Rows are read by position, so counts and taps follow the map as it stands when the list
 * is drawn.
 */
package com.belrovik.onetouch.main.calendar;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;

/**
 * Event type rows for the category dialog, in the insertion order of the map. Tapping a row hands
 * its position, as an Integer, to the listener.
 */
public class EventCalendarTypeAdapter extends BaseAdapter {

    LayoutInflater inflater;
    OnStatusChangedListener onStatusChangedListener;
    IndexedLinkedHashMap<String, EventType> mapType;

    public EventCalendarTypeAdapter(FragmentActivity activity, OnStatusChangedListener listener, IndexedLinkedHashMap<String, EventType> mapType) {
        this.inflater = LayoutInflater.from(activity);
        this.onStatusChangedListener = listener;
        this.mapType = mapType;
    }

    @Override
    public int getCount() {
        return mapType.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getView read the same positional value, so the position handed to the
        // listener indexes this map.
        return mapType.getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view set below is reset on each bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.calendar_info_list_layout, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.calendar_info_item_icon);
        TextView textView = (TextView) convertView.findViewById(R.id.calendar_info_item_name);
        ImageView imageDetail = (ImageView) convertView.findViewById(R.id.iv_detail);

        EventType type = mapType.getValue(position);
        textView.setText(type.name);
        // The icon arrives asynchronously, so it may still be missing.
        if (type.icon_bitmap != null) {
            imageView.setImageBitmap(type.icon_bitmap);
        } else {
            // Clearing the image stops a recycled row from showing the previous type's icon.
            imageView.setImageDrawable(null);
        }
        imageDetail.setVisibility(View.VISIBLE);

        // A new listener replaces the old one on each bind. It captures this call's final
        // position, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so one must be passed to the
                // constructor.
                onStatusChangedListener.OnSuccess(position);
            }
        });

        return convertView;
    }
}
