/*
 * Adapter for the office list of EditOfficeFragment. Each row shows the property address, plus a
 * second line with the local-language address when there is one. The row whose position equals
 * selectedId gets a selected tick and a red building name. The selection is held per instance and
 * changed only through setSelectedId. The caller must then call notifyDataSetChanged for the rows
 * to redraw.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;

import java.util.List;

public class EditOfficeListAdapter extends BaseAdapter {

    private List<Office> _list;
    private Context _Context;
    private LayoutInflater _LayoutInflater;
    /**
     * With the two-argument constructor this stays 0, so the first row shows as selected.
     */
    private int selectedId = 0;

    public EditOfficeListAdapter(Context context, List<Office> list) {
        this._Context = context;
        this._list = list;
        this._LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * This constructor sets the starting selection. EditOfficeFragment passes the index of the
     * office flagged as selected.
     */
    public EditOfficeListAdapter(Context context, List<Office> list, int selectedId) {
        this._Context = context;
        this._list = list;
        this._LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int idx) {
        return 0;
    }

    private class ViewHolder {
        public TextView building_item_name;
        public TextView office_item_name;
        public ImageView office_item_tick;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A row view is inflated once, and its three child views are cached in the tag for
            // reuse by recycled rows.
            view = _LayoutInflater.inflate(R.layout.edit_office_listview_item, null, false);
            ViewHolder hde = new ViewHolder();

            hde.building_item_name = (TextView) view.findViewById(R.id.building_item_name);
            hde.office_item_name = (TextView) view.findViewById(R.id.office_item_name);
            hde.office_item_tick = (ImageView) view.findViewById(R.id.office_item_tick);
            view.setTag(hde);

        }

        ViewHolder holder = (ViewHolder) view.getTag();
        Office office = _list.get(position);
        holder.building_item_name.setText(office.property_address);
        // For a null or empty local address, the second line is set to GONE and takes no space.
        // Visibility is set on every bind because a recycled row may still hold the previous
        // state.
        if(office.local_language_address != null && office.local_language_address.length() != 0) {
            holder.office_item_name.setVisibility(View.VISIBLE);
            holder.office_item_name.setText(office.local_language_address);
        } else {
            holder.office_item_name.setVisibility(View.GONE);
        }

        // Only the tick and the building name change for the selected row. For example, selectedId
        // 1 turns the second row red (200,0,0), and all other rows are reset to black.
        if (selectedId == position) {
            holder.office_item_tick.setSelected(true);
            holder.building_item_name.setTextColor(Color.rgb(200, 0, 0));
            holder.building_item_name.setTextColor(Color.rgb(200, 0, 0));
        } else {
            holder.office_item_tick.setSelected(false);
            holder.building_item_name.setTextColor(Color.rgb(0, 0, 0));
            holder.building_item_name.setTextColor(Color.rgb(0, 0, 0));
        }

        return view;
    }

    /**
     * This does not redraw the list. A value outside 0 to count-1 leaves no row ticked, and the
     * Next handler then ignores it.
     */
    public void setSelectedId(int id) {
        selectedId = id;
    }
    
    public int getSelectedId() {
        return selectedId;
    }
}
