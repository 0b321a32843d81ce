/*
 * Backs an ExpandableListView in which each group is one day from a list of TeamMovementByDateTime
 * and each child is one TeamMovement on that day. Groups are force-expanded each time they are
 * drawn, so the list always shows every entry. A child row is coloured by its leave or travel
 * type, can toggle an extra detail block through the isExpanding flag stored on the model, and
 * opens the staff member's summary screen when tapped.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TeamMovement;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.main.profile.profile_detail.SummaryFragment;

import java.util.List;
import java.util.Locale;

public class TeamMovementCalendarListViewAdapter extends BaseExpandableListAdapter {

    Context _context;
    List<TeamMovementByDateTime> _list;
    LayoutInflater inflater;

    public TeamMovementCalendarListViewAdapter(Context context, List<TeamMovementByDateTime> list) {
        super();
        this._context = context;
        this.inflater = LayoutInflater.from(context);
        this._list = list;
    }

    @Override
    public int getGroupCount() {
        return this._list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of that day's own list, so a day with an empty list
        // shows only its header.
        return this._list.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The item and ID methods return null or 0 because the views read _list directly by
        // position instead of going through these accessors.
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
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {

        // Expanding inside getGroupView keeps every group open. The cast requires this adapter to
        // be attached to an ExpandableListView.
        ExpandableListView listview = (ExpandableListView) viewGroup;
        listview.expandGroup(groupPosition);

        final TeamMovementByDateTime item = this._list.get(groupPosition);
        convertView = inflater.inflate(R.layout.team_movement_calendar_listview_adapter_group, null);

        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        TextView tv_date= (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_weekday= (TextView) convertView.findViewById(R.id.tv_weekday);

        // Day, month-year and full weekday name are shown separately. The last two use
        // Locale.ENGLISH so the names do not change with the device language.
        tv_day.setText(item.dateTime.format("DD"));
        tv_date.setText(item.dateTime.format("MMM YYYY",Locale.ENGLISH));
        tv_weekday.setText(item.dateTime.format("WWWW",Locale.ENGLISH));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {

        final TeamMovement teamMovement = this._list.get(groupPosition).list.get(childPosition);

        convertView = inflater.inflate(R.layout.team_movement_calendar_listview_adapter_child, null);

        ImageView view_color = (ImageView) convertView.findViewById(R.id.view_color);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
        TextView tv_expand = (TextView) convertView.findViewById(R.id.tv_expand);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        // The type match ignores case. Any type other than eleave or etravel keeps the white
        // swatch.
        if (teamMovement.type.equalsIgnoreCase("eleave")) {

            colorDrawable = new ColorDrawable(TeamMovementCalendarFragment.ELEAVE_COLOR);
        } else if (teamMovement.type.equalsIgnoreCase("etravel")) {

            colorDrawable = new ColorDrawable(TeamMovementCalendarFragment.ETRAVEL_COLOR);
        }

        view_color.setImageDrawable(colorDrawable);
        tv_content.setText(teamMovement.staff.name + "\n" + teamMovement.display.data);

        // Rows with no expand data hide both the toggle icon and the detail text.
        if (teamMovement.expand != null) {
            iv_expand.setVisibility(View.VISIBLE);
            iv_expand.setSelected(teamMovement.isExpanding);
            iv_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag stored on the model object rather than on the view, so the
                    // state survives redraws. notifyDataSetChanged then rebuilds the row, showing
                    // or hiding tv_expand.
                    _list.get(groupPosition).list.get(childPosition).isExpanding = ! _list.get(groupPosition).list.get(childPosition).isExpanding;
                    notifyDataSetChanged();
                }
            });

            // The label is shown in bold above its data. Both strings are passed through
            // Html.fromHtml, so any markup they contain is rendered.
            tv_expand.setText(Html.fromHtml("<b>" + teamMovement.expand.label + "</b>" + "<br/>" + teamMovement.expand.data));

            if (teamMovement.isExpanding) {
                tv_expand.setVisibility(View.VISIBLE);
            } else {
                tv_expand.setVisibility(View.GONE);
            }
        } else {
            iv_expand.setVisibility(View.GONE);
            tv_expand.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast requires the adapter's context to be a FragmentActivity, or the tap
                // throws a ClassCastException.
                FragmentHelper.startChildFragment((FragmentActivity) _context, SummaryFragment.newInstance(teamMovement.staff.id));

            }
        });

        // Giving tv_expand its own click listener makes it clickable, so taps on the detail text
        // are handled there and do not reach the row listener that opens the summary.
        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, so taps on them are handled only by the
        // click listeners set in getChildView.
        return false;
    }
}
