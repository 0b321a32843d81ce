/*
 * Holds one claim expense line and turns it into the JSON sent for submission. A line covers
 * currency, date calendar, category, type, amount, VAT, particulars, charge-to splits, staff and
 * additional-field values. clone copies the division list entry by entry, while the staff list
 * gets a new list holding the same staff objects. getJson(int) writes one item, and the static
 * getJson(List) numbers the items from one.
 */
package com.belrovik.onetouch.common.model.internal;

import android.util.Pair;

import com.belrovik.onetouch.common.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expense implements Serializable, Cloneable {

	public Currency currency;
	public Double vat_amount;
	@JsonIgnore
	public TravelClaimCalendar calendar;
	public ExpenseCategory category;
	public ExpenseType type;

	public Double amount;
	public String particulars;

	/**
	 * The default is the percentage charge mode; the value is written unchanged as charge_by.
	 */
	public String charge_by = Constants.DIVISION_CHARGE_BY_PERCENT;
	public List<Favourite> list_staff;
	public List<TravelClaimDivision> list_division;
	/**
	 * Maps additional-field id to a pair; getJson sends only pair.second, and an empty map leaves
	 * out additional_fields entirely.
	 */
	public Map<String, Pair<String,String>> map_id_value_pair = new HashMap<String, Pair<String,String>>();

	public Expense clone() {
		Expense dup = null;
		try {
			dup = (Expense) super.clone();
			// Precondition: list_division must be non-null, since the loop runs over it unguarded
			// and a NullPointerException is not caught here.
			dup.list_division = new ArrayList<TravelClaimDivision>();
			for (TravelClaimDivision item : list_division)
				dup.list_division.add(item.clone());
			if (list_staff != null) {
				// The new list holds the same Favourite objects, so staff entries stay shared with
				// the original.
				dup.list_staff = new ArrayList<Favourite>();
				dup.list_staff.addAll(list_staff);
			}

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return dup;
	}

	/**
	 * calendar, category, type and currency must be non-null, since a NullPointerException is not
	 * caught; only JSONException is.
	 */
	public JSONObject getJson(int seq) {
		JSONObject json = new JSONObject();
		try {
			// seq is written as a string, so 3 becomes "3".
			json.put("seq", "" + seq);
			json.put("date", calendar.get_date_json());
			json.put("category", category.code);
			json.put("type", type.code);
			json.put("particulars", particulars);
			json.put("currency", currency.code);
			json.put("amount", amount);

			json.put("charge_by", charge_by);
			json.put("charge_to", TravelClaimDivision.getJson(list_division));
			
			// A missing or negative VAT is sent as 0.0, so -2.5 becomes 0.0 and 4.0 stays 4.0.
			json.put("vat_amount", (vat_amount == null || vat_amount < 0) ? Double.valueOf(0.0) : vat_amount);

			if (map_id_value_pair.size() > 0) {
				JSONArray jArr = new JSONArray();
				// Numbering starts at 1 and follows HashMap iteration order, not insertion order.
				int addtl_seq = 1;
				for (String id : map_id_value_pair.keySet()) {
					Pair<String,String> pair = map_id_value_pair.get(id);
					
					JSONObject jObj = new JSONObject();
					jObj.put("seq", addtl_seq++);
					jObj.put("id", id);	
					// A null value is sent as an empty string so the value key is always present.
					jObj.put("value", pair.second != null ? pair.second : "");
					
					jArr.put(jObj);
				}
				json.put("additional_fields", jArr);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The pre-increment numbers the items from 1, so three expenses get seq 1, 2 and 3 in list
	 * order.
	 */
	public static JSONArray getJson(List<Expense> list) {
		JSONArray jArr = new JSONArray();
		int count = 0;
		for (Expense expense : list) {
			jArr.put(expense.getJson(++count));
		}
		return jArr;
	}
}
