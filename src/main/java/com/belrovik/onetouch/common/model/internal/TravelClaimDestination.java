/*
 * Models one destination leg of a travel claim: country, city, travel dates and the expenses
 * entered for it. Dates exist twice, as strings for Jackson and as calendars that Jackson skips;
 * duration, ordering and request JSON all read the calendars. getJson turns the leg into a request
 * object, and the expense classes' static filters split list_expense into separate "other" and
 * "hotel" arrays. compareTo orders legs by start date, then end date, then city name.
 * getTotalString adds up expense totals per currency across every leg.
 */
package com.belrovik.onetouch.common.model.internal;

import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelClaimDestination implements Serializable, Cloneable,
		Comparable<TravelClaimDestination> {
	// 順序
	public String seq;
	// 國家
	public String country_id;
	public String country_name;
	// 城市
	public String city_id;
	public String city_name;
	public String city_other_name;
	public String currency_code;
	public String show_vat;
	// 出發日期
	public String start_date;
	/**
	 * Skipped by Jackson, so start_date and this calendar are kept apart; getDuration, compareTo
	 * and getJson read only the calendar.
	 */
	@JsonIgnore
	public TravelClaimCalendar calendar_start;
	// 回程日期
	public String end_date;
	@JsonIgnore
	public TravelClaimCalendar calendar_end;

	/**
	 * These API lists are not read by getJson, which builds both expense arrays from list_expense
	 * instead.
	 */
	public List<TravelClaimExpenseOtherFromAPI> other_expense_list;
	public List<TravelClaimExpenseHotelFromAPI> hotel_expense_list;

	/**
	 * Starts as an empty list so getTotalString and getJson can iterate a new leg without a null
	 * check.
	 */
	public List<TravelClaimExpense> list_expense = new ArrayList<TravelClaimExpense>();
	public String duration;

	/**
	 * Both calendars start at today's date with the time cleared, so a new leg has a duration of 0
	 * and compares equal on dates.
	 */
	public TravelClaimDestination() {
		calendar_start = new TravelClaimCalendar();
		calendar_end = new TravelClaimCalendar();
	}

	/**
	 * Whole days from start to end, e.g. start on the 1st and end on the 4th gives 3; returns 0 if
	 * either calendar is null.
	 */
	public long getDuration() {
		if (calendar_start != null && calendar_end != null) {
			return calendar_start.daysUntil(calendar_end);
		}
		return 0;
	}

	@Override
	public TravelClaimDestination clone() {
		try {
			// super.clone copies fields shallowly, so the calendars are cloned next; otherwise
			// moving a date on the copy would move the original's.
			TravelClaimDestination claim = (TravelClaimDestination) super
					.clone();
			claim.calendar_start = (TravelClaimCalendar) calendar_start.clone();
			claim.calendar_end = (TravelClaimCalendar) calendar_end.clone();

			// new list holding the same expense entries
			claim.list_expense = new ArrayList<TravelClaimExpense>();
			if (this.list_expense != null)
				claim.list_expense.addAll(list_expense);
			return claim;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sums per currency code in first-seen order; legs holding USD 10, EUR 5 and USD 20 give USD
	 * 30 then EUR 5. Each expense's currency must be non-null.
	 */
	public static String getTotalString(List<TravelClaimDestination> data,
			int regex_pos) {
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for (TravelClaimDestination destination : data) {
			for (TravelClaimExpense item : destination.list_expense) {
				Double value = map.get(item.currency.code);
				if (value != null) {
					map.put(item.currency.code, value + item.getTotal());
				} else {
					map.put(item.currency.code, item.getTotal());
				}
			}
		}
		return ApplicationUtil.getTotalAmountString(map, regex_pos);
	}

	public JSONObject getJson(int pos) {
		JSONObject json = new JSONObject();
		try {
			// seq is the position passed in, not the seq field.
			json.put("seq", "" + pos);
			json.put("country_id", country_id);
			// country_id must be non-null here. For the other-country code, city_id is sent as
			// "-1" and the typed city_name goes out as city_other_name.
			if (country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
				json.put("city_id", "" + -1);
				json.put("city_other_name", city_name);
			} else {
				json.put("city_id", city_id);
				// city_id must be non-null; only the other-city code adds city_other_name.
				if (city_id.equals(Constants.CITY_OTHER_CODE))
					json.put("city_other_name", city_name);
			}
			json.put("start_date", calendar_start.get_date_json());
			json.put("end_date", calendar_end.get_date_json());
			// The other and hotel arrays each number their own entries from 1.
			json.put("other_expense_list",
					TravelClaimExpenseOther.getJson(list_expense));
			json.put("hotel_expense_list",
					TravelClaimExpenseHotel.getJson(list_expense));
		} catch (JSONException e) {
			// On a JSONException the object is returned with only the keys put before the failure.
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray getJson(List<TravelClaimDestination> claims) {
		JSONArray json = new JSONArray();
		int pos = 1;
		// Legs are numbered from 1 in list order, ignoring their own seq fields.
		for (int i = 0; i < claims.size(); i++) {
			TravelClaimDestination claim = claims.get(i);
			json.put(claim.getJson(pos));
			pos += 1;
		}
		return json;
	}

	@Override
	public int compareTo(TravelClaimDestination another) {
		long time_diff = 0l;
		// Only the sign of the long difference is used, so no cast to int can overflow.
		time_diff = calendar_start.getTimeInMillis()
				- another.calendar_start.getTimeInMillis();
		if (time_diff < 0)
			return -1;
		if (time_diff > 0)
			return 1;
		time_diff = calendar_end.getTimeInMillis()
				- another.calendar_end.getTimeInMillis();
		if (time_diff < 0)
			return -1;
		if (time_diff > 0)
			return 1;

		// Same start and end fall back to city_name, which must then be non-null.
		return city_name.compareTo(another.city_name);
	}
}
