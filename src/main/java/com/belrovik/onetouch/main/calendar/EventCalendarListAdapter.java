/*
 * Builds agenda rows for an ExpandableListView from a list of DailyEvent groups. Each group row
 * shows the day number, the month and year, and the weekday. Each child row shows one event's
 * name, location and start-to-end time. When enabled, it also shows an icon found by looking up
 * the event's category in mapType.
 */
package com.belrovik.onetouch.main.calendar;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.EventSchedule;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Locale;

/**
 * Agenda list: one group per DailyEvent, with that day's events as its children. The lists are
 * kept by reference, so the caller refills them in place and calls notifyDataSetChanged.
 */
public class EventCalendarListAdapter extends BaseExpandableListAdapter {

    /**
     * date4j pattern: two-digit day, short month name, four-digit year, 12-hour clock and AM/PM
     * marker. The rendered text is lowercased, so times end in "am" or "pm".
     */
    static final String EVENT_TIME_FORMAT = "DD MMM YYYY hh12:mm a";

    LayoutInflater inflater;
    List<DailyEvent> _list;
    IndexedLinkedHashMap<String, EventType> mapType;
    /**
     * When set, each event row shows its category icon.
     */
    boolean showTypeIcon;

    public EventCalendarListAdapter(FragmentActivity activity, List<DailyEvent> list, IndexedLinkedHashMap<String, EventType> mapType, boolean showTypeIcon) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this._list = list;
        this.mapType = mapType;
        this.showTypeIcon = showTypeIcon;
    }

    @Override
    public int getGroupCount() {
        return _list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each DailyEvent's eventList must be non-null, or this throws.
        return _list.get(groupPosition).eventList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _list.get(groupPosition).eventList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and not stable, so rows are not tied to items across a refill.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DailyEvent item = _list.get(groupPosition);
        // Every call inflates a fresh row and ignores convertView, so no recycled row can carry
        // over another group's text.
        convertView = inflater.inflate(R.layout.team_movement_calendar_listview_adapter_group, null);

        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_weekday = (TextView) convertView.findViewById(R.id.tv_weekday);

        tv_day.setText(item.dt.format("DD"));
        // The English locale keeps month and weekday names in English whatever the device language
        // is.
        tv_date.setText(item.dt.format("MMM YYYY", Locale.ENGLISH));
        tv_weekday.setText(item.dt.format("WWWW", Locale.ENGLISH));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EventSchedule schedule = _list.get(groupPosition).eventList.get(childPosition);
        convertView = inflater.inflate(R.layout.eventcalendar_list_child_item, null);

        ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_location = (TextView) convertView.findViewById(R.id.tv_location);

        tv_name.setText(schedule.event_name);
        tv_location.setText(schedule.location);

        // Unparseable dates leave the time line blank.
        if (schedule.start_date != null && schedule.end_date != null
                && DateTime.isParseable(schedule.start_date) && DateTime.isParseable(schedule.end_date)) {
            DateTime start = new DateTime(schedule.start_date);
            DateTime end = new DateTime(schedule.end_date);
            // Start and end get the same format and are joined with " - ".
            tv_time.setText(start.format(EVENT_TIME_FORMAT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH)
                    + " - " + end.format(EVENT_TIME_FORMAT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH));
        } else {
            tv_time.setText("");
        }

        // With icons off, no lookup is made and the icon is removed from the layout (GONE). With
        // icons on but no matching type or no loaded bitmap, the icon is hidden but keeps its
        // space (INVISIBLE), so event names stay aligned.
        EventType type = showTypeIcon ? findType(schedule.event_category) : null;
        if (type != null && type.icon_bitmap != null) {
            iv_type.setImageBitmap(type.icon_bitmap);
            iv_type.setVisibility(View.VISIBLE);
        } else {
            iv_type.setVisibility(showTypeIcon ? View.INVISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Only the text before the first comma of event_category counts, as on the calendar grid. It
     * is matched against the type keys first and then the type names.
     */
    private EventType findType(String category) {
        if (category == null) {
            return null;
        }
        // "a,b" gives "a". A category with no comma is used whole, and "" stays "".
        String first = category.split(",")[0];
        // A key match wins over a name match. Among names, the first type in map order with an
        // equal name is returned.
        if (mapType.containsKey(first)) {
            return mapType.get(first);
        }
        for (EventType type : mapType.values()) {
            if (first.equals(type.name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
