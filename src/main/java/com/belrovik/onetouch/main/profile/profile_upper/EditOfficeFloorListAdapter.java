/*
 * Adapter for the floor list of EditOfficeFloorFragment. The selected row is not stored here. Each
 * bind compares the position with the fragment's static selectedIdx, and a row tap writes that
 * field and redraws every row, so only one row ever shows the tick.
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
import com.belrovik.onetouch.common.model.internal.OfficeFloor;

import java.util.List;

public class EditOfficeFloorListAdapter extends BaseAdapter {

	/**
	 * The list is held by reference. The fragment passes office.office_floors itself.
	 */
	private List<OfficeFloor> _list;
	private Context _Context;
	private LayoutInflater _LayoutInflater;

	public EditOfficeFloorListAdapter(Context context, List<OfficeFloor> list) {
		this._Context = context;
		this._list = list;
		this._LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		public TextView office_floor_name;
		public ImageView office_floor_item_tick;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A row view is inflated once, and its child views are cached in the tag. A recycled
		// convertView skips the lookups.
		if (view == null) {
			view = _LayoutInflater.inflate(R.layout.edit_office_floor_listview_item, null, false);
			ViewHolder hde = new ViewHolder();

			hde.office_floor_name = (TextView) view.findViewById(R.id.office_floor_name);
			hde.office_floor_item_tick = (ImageView) view.findViewById(R.id.office_floor_item_tick);
			view.setTag(hde);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		OfficeFloor office = _list.get(position);
		holder.office_floor_name.setText(office.floor);
		// With selectedIdx 2, the third row gets a selected tick and red text (200,0,0), and every
		// other row is reset to black. The reset matters because rows are recycled.
		if (EditOfficeFloorFragment.selectedIdx == position) {
			holder.office_floor_item_tick.setSelected(true);
			holder.office_floor_name.setTextColor(Color.rgb(200, 0, 0));
		} else {
			holder.office_floor_item_tick.setSelected(false);
			holder.office_floor_name.setTextColor(Color.rgb(0, 0, 0));
		}

		// The listener is set again on each bind because it captures this row's position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditOfficeFloorFragment.selectedIdx = position;
				notifyDataSetChanged();

			}
		});

		return view;
	}

	/**
	 * This swaps the reference without copying the list, then redraws.
	 */
	public void updateList(List<OfficeFloor> officelist) {
		_list = officelist;
		notifyDataSetChanged();
	}
}
