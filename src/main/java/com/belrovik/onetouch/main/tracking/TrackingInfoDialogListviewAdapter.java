/*
 * Binds a list of event statuses to list rows, each showing the event description beside a
 * switch-style icon tinted with the event's color. Rows are recycled: a row view is inflated only
 * when none is offered for reuse.
 */
package com.belrovik.onetouch.main.tracking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.EventStatus;

import java.util.List;

public class TrackingInfoDialogListviewAdapter extends BaseAdapter {
    private List<EventStatus> event_status;


    LayoutInflater inflater;

    public TrackingInfoDialogListviewAdapter(Context context, List<EventStatus> items) {
        this.event_status = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int index, View view, ViewGroup arg2) {

        if (view == null) {
            view = inflater.inflate(R.layout.tracking_info_list_layout, null);
        } // end if

        ImageView icon = (ImageView) view.findViewById(R.id.calendar_info_item_icon);
        TextView name = (TextView) view.findViewById(R.id.calendar_info_item_name);
        ImageView iv_detail = (ImageView) view.findViewById(R.id.iv_detail);

        EventStatus saved_calendar_events = event_status.get(index);
        name.setText(saved_calendar_events.event_description);

        icon.setImageResource(R.drawable.abc_btn_switch_to_on_mtrl_00001);
        // event_color must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB; any
        // other text makes it throw IllegalArgumentException.
        icon.setColorFilter(Color.parseColor(saved_calendar_events.event_color));
        // INVISIBLE rather than GONE hides the detail image while keeping its space in the row
        // layout.
        iv_detail.setVisibility(View.INVISIBLE);
        
        return view;
    } // end getView()

    @Override
    public int getCount() {
        // The count follows the list passed to the constructor, which is held by reference.
        return event_status.size();

    } // end getCount()

    @Override
    public Object getItem(int position) {
        return null;

    } // end getItem()

    @Override
    public long getItemId(int position) {
        return 0;

    } // end getItemId()

} // end Adapter class
