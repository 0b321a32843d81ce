/*
 * Models a non-hotel expense line: one date, an expense type, an amount, remarks, a staff list,
 * and extra field values keyed by field id. The total is the raw amount, not clamped the way hotel
 * charges are. getJson sends the core fields and, when any extra values exist, an
 * additional_fields array. The static getJson picks the "other" items out of a mixed expense list
 * and numbers them.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;

import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationOtherExpenseFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.claim.GeneralClaimClaimFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelClaimExpenseOther extends TravelClaimExpense implements
		Cloneable {
	@JsonIgnore
	public TravelClaimCalendar calendar;
	public String attachment_no;
	public TravelClaimExpenseType type;
	public String remarks;
	public double amount;
	public List<Favourite> list_staff;
	/**
	 * Maps an additional field id to a pair; only the pair's second value is sent in JSON.
	 */
	public Map<String, Pair<String,String>> map_id_value_pair = new HashMap<String, Pair<String,String>>();
	
	public TravelClaimExpenseOther() {
		// The date defaults to today with the time cleared.
		calendar = new TravelClaimCalendar();
	}

	@Override
	public void edit(Context context, OnStatusChangedListener listener,
			TravelClaim travelClaim, TravelClaimDestination destination,
			TravelClaimClaimDestinationFragment.MODE mode) {
		Fragment fragment = TravelClaimClaimDestinationOtherExpenseFragment
				.newInstance(listener, travelClaim, destination, this, mode);
		FragmentHelper.startChildFragment((FragmentActivity) context, fragment);
	}

	public String getTitle_string() {
		// type must be non-null here and in getJson.
		return this.type.name;
	}

	public String getDate_string() {
		return this.calendar.get_date_string();
	}

	public long getCompareTimeInMillis() {
		return this.calendar.getTimeInMillis();
	}

	public String getCompareType() {
		return "Other";
	}

	public double getTotal() {
		// Returned as is, so a negative amount lowers the per-currency totals.
		return amount;
	}

	public String getAmount() {
		return ApplicationUtil.getFormattedAmount(amount);
	}

	@Override
	public TravelClaimExpenseOther clone() {
		TravelClaimExpenseOther claim;
		try {
			// Shallow copy: calendar, type and map_id_value_pair are shared with the original, so
			// date or field edits on the copy change it too.
			claim = (TravelClaimExpenseOther) super.clone();
			if (this.list_staff != null) {
				// A new staff list holding the same Favourite objects, so adding or removing staff
				// on the copy leaves the original alone.
				claim.list_staff = new ArrayList<Favourite>();
				claim.list_staff.addAll(this.list_staff);
			}
			return claim;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONObject getJson(int pos) {
		JSONObject json = new JSONObject();
		try {
			json.put("seq", "" + pos);
			json.put("date", this.calendar.get_date_json());
			json.put("type", this.type.id);
			json.put("currency", this.currency.code);
			json.put("amount", this.getAmount());
			// With org.json, putting a null remarks drops the key instead of sending a null.
			json.put("remarks", this.remarks);			
			json.put("attach_no", this.attachment_no != null ? this.attachment_no:"");
			json.put("vat_amount",
					(vat_amount < 0) ? 0 : this.getVatAmount());
			
			// Sent only when at least one extra value exists. Because the map is a HashMap, seq
			// follows its iteration order, not the order entries were added.
			if (this.map_id_value_pair.size() > 0) {
				JSONArray json_additional_fields = new JSONArray();
				Iterator<String> iter = this.map_id_value_pair.keySet().iterator();
				int add_pos = 1;
				while (iter.hasNext()) {
					String id = iter.next();
					Pair<String, String> value_pair = this.map_id_value_pair.get(id);
					JSONObject json_additional_field = new JSONObject();
					json_additional_field.put("seq", add_pos++);
					json_additional_field.put("id", id);
					// A null second value is sent as an empty string.
					json_additional_field.put("value", GeneralClaimClaimFragment.replace_json_char(value_pair.second != null ? value_pair.second:""));
					json_additional_fields.put(json_additional_field);
				}
				json.put("additional_fields", json_additional_fields);
			}
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Only "other" items are kept and numbered among themselves from 1.
	 */
	public static JSONArray getJson(List<TravelClaimExpense> data) {
		JSONArray json = new JSONArray();
		int pos = 1;
		for (int i = 0; i < data.size(); i++) {
			TravelClaimExpense item = data.get(i);
			if (item instanceof TravelClaimExpenseOther) {
				json.put(item.getJson(pos));
				pos += 1;
			}
		}
		return json;
	}
}
