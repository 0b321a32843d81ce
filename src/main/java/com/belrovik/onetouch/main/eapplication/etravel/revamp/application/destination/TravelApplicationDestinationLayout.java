/*
 * Shows a list of travel destinations in an inflated list view and turns that list into the JSON
 * string sent as the destination list. A host fills the rows with updateList, may switch to
 * read-only or edit-date-only mode, and registers callbacks. The inner adapter reads the shared
 * list and mode flags on every redraw. Taps on the add label, a row or a row's delete icon go out
 * to those callbacks, with the row position where there is one.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 這是展開的Layout 不是BottomSheet
 */
public class TravelApplicationDestinationLayout extends LinearLayout {

	ListView lv_detail;
	TextView tv_add;
	OnLongClickTextListener longClickListener;

	/**
	 * Field initializers run before the constructor bodies call init(), so the adapter already
	 * exists when init() attaches it to the list view.
	 */
	Adapter adapter = new Adapter();

	/**
	 * Owned by this view: updateList copies the caller's elements into it, so later changes to the
	 * caller's list show only after the next updateList.
	 */
	List<Destination> list = new ArrayList<>();
	/**
	 * The two setters keep these flags exclusive: setting either one clears the other.
	 */
	boolean isReadOnly = false;
	boolean isEditDateOnly = false;
	public String layoutFullText = "";

	public TravelApplicationDestinationLayout(Context context) {
		super(context);
		init();
	}

	public TravelApplicationDestinationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TravelApplicationDestinationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public interface OnLongClickTextListener {
		void onLongCilk(View v, String text);
	}

	public void setLongClickCallback(OnLongClickTextListener listener) {
		longClickListener = listener;
	}

	OnItemAddedListener onItemAddedListener;

	public void setOnItemAddedListener(OnItemAddedListener onItemAddedListener) {
		this.onItemAddedListener = onItemAddedListener;
	}

	public interface OnItemAddedListener {
		void OnAdded();
	}

	OnDetailClickListener onDetailClickListener;

	public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
		this.onDetailClickListener = onDetailClickListener;
	}

	public interface OnDetailClickListener {
		void OnClick(int position);
	}

	OnItemDeletedListener onItemDeletedListener;

	public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener) {
		this.onItemDeletedListener = onItemDeletedListener;
	}

	public interface OnItemDeletedListener {
		void OnDeleted(int position);
	}

	private void init() {
		// Passing this as the parent attaches the inflated children directly to this layout, so
		// root is this view.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.application_destination_layout, this);
		this.lv_detail = (ListView) root.findViewById(R.id.lv_detail);
		this.tv_add = (TextView) root.findViewById(R.id.tv_add);

		lv_detail.setAdapter(adapter);
		tv_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Called without a null check, so an add listener must be set before the add label
				// can be tapped.
				onItemAddedListener.OnAdded();
			}
		});
	}

	public void updateList(List<Destination> list) {
		this.list.clear();
		this.list.addAll(list);
		// Redraws every row from the refreshed list.
		adapter.notifyDataSetChanged();
	}

	public void setIsReadOnly(boolean enable) {
		this.isReadOnly = enable;
		this.isEditDateOnly = false;
		// Only hides the add label; turning the mode off does not make it visible again.
		if(enable){
			tv_add.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	public void setisEditDateOnly(boolean enable) {
		this.isEditDateOnly = enable;
		this.isReadOnly = false;
		if(enable){
			tv_add.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	// "destination_list": "[{\"country_code\": \"MY\", \"seq\": 1, \"end_date\":
	// \"20180528\", \"city_name_other\": \"\", \"city_code\": \"01MY\",
	// \"start_date\": \"20180523\"}]",
	public String getDestinationListJson() {
		try {
			JSONArray arr = new JSONArray();
			int index = 1;
			for (Destination d : list) {
				JSONObject obj = new JSONObject();
				obj.put("country_code", d.country.country_id);
				obj.put("seq", index);
				obj.put("end_date", d.calendar_end.get_date_json());

				// With a city id, the free-text city name is sent only for the other-city code,
				// and city_code is the id itself.
				if (d.city.city_id != null) {

					if (d.city.city_id.equals(Constants.CITY_OTHER_CODE)) {
						obj.put("city_name_other", d.city.city_name_other);
					} else {
						obj.put("city_name_other", "");
					}
					obj.put("city_code", d.city.city_id);

				} else { // 無CITY_ID ex:Country = Other

					// 判斷若為COUNTRY OTHER
					if (d.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
						obj.put("city_name_other", d.city.city_name_other);
					} else {
						obj.put("city_name_other", "");
					}
					obj.put("city_code", Constants.CITY_OTHER_CODE);
				}

				obj.put("start_date", d.calendar_start.get_date_json());
				arr.put(obj);

				index++;
			}

			return arr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Each getView call inflates a fresh row and ignores convertView, so rows are never recycled.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 使用Hash 當成唯一識別
		 */
		@Override
		public long getItemId(int position) {
			// Two destinations with the same hash get the same row id.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View root = LayoutInflater.from(getContext()).inflate(R.layout.application_destination_layout_item, null);

			ImageView img_delete = (ImageView) root.findViewById(R.id.img_delete);
			ImageView img_detail = (ImageView) root.findViewById(R.id.img_detail);

			TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
			TextView tv_start_date = (TextView) root.findViewById(R.id.tv_start_date);
			TextView tv_end_date = (TextView) root.findViewById(R.id.tv_end_date);
			TextView tv_total = (TextView) root.findViewById(R.id.tv_total);

			Destination d = list.get(position);

			// The free-text city name is shown when the city is the other-city code or the country
			// is the other-country code; otherwise the listed city name is shown.
			if (d.city.city_name_other != null && d.city.city_id != null && d.city.city_id.equals(Constants.CITY_OTHER_CODE)) {
				tv_title.setText(d.city.city_name_other + ", " + d.country.country_name);
			} else {
				// 判斷若country為Other
				if (d.country.country_id != null && d.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
					tv_title.setText(d.city.city_name_other + ", " + d.country.country_name);
				} else {
					tv_title.setText(d.city.city_name + ", " + d.country.country_name);
				}
			}
			tv_start_date.setText(d.calendar_start.get_date_string());
			tv_end_date.setText(d.calendar_end.get_date_string());
			tv_total.setText(d.displayAmount);

			// Read-only hides both icons and attaches neither click listener; edit-date-only keeps
			// the detail icon but hides delete.
			if (isReadOnly) {
				img_detail.setVisibility(View.GONE);
				img_delete.setVisibility(View.GONE);
			} else {
				img_detail.setVisibility(View.VISIBLE);
				if (isEditDateOnly) {
					img_delete.setVisibility(View.GONE);
				} else {
					img_delete.setVisibility(View.VISIBLE);
				}
				// Attached even when the delete icon is hidden in edit-date-only mode; it is
				// called without a null check.
				img_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onItemDeletedListener.OnDeleted(position);
					}
				});
			}

			// Row taps reach the detail callback only outside read-only mode, and only when a
			// detail listener is set.
			if(!isReadOnly){
				root.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onDetailClickListener != null) {
							onDetailClickListener.OnClick(position);
						}
					}
				});
			}

			return root;
		}

	}

}
