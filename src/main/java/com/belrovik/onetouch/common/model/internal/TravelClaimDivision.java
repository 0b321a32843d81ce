/*
 * Models one charge split line of a travel claim, charged either to a division and location
 * inherited from TravelDivision or to a free-text "others" target, with optional customer and
 * project. getDivision and getJson both branch on type, compared case-insensitively with
 * "division", so type must be non-null. The static getJson numbers lines from 1 in list order.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;

import com.belrovik.onetouch.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelClaimDivision extends TravelDivision {
	public ProjectID projectID;
	public String type;
	public String others;
	public String stream;
	public E1_customer customer;

	public String getDivision() {
		// Any type other than "division" shows the free-text others value.
		return type.equalsIgnoreCase("division") ? super.getDivision() : others;
	}
	
	public String getCustomer(Context context) {
		// Returns "" with no customer; otherwise a leading newline puts the customer label on its
		// own line.
		if(this.customer == null || this.customer.toString().isEmpty()){
			return "";
		}
		return "\n"+context.getString(R.string.travel_divisions_item_customer) +" - "+ this.customer.toString();
	}

	@Override
	public TravelClaimDivision clone() {
		return (TravelClaimDivision) super.clone();
	}

	public JSONObject getJson(int pos) {
		JSONObject json = new JSONObject();
		try {
			json.put("seq", "" + pos);
			json.put("charge_type", type);
			// Division lines send division and location from the inherited ou_code and hb_code,
			// which must then be non-null; other lines send only others.
			if (type.equalsIgnoreCase("division")) {
			json.put("division", this.ou_code.division_id);
			json.put("location", this.hb_code.homebase_code);
			}else{
				json.put("others", this.others);
			}
			if (customer != null)
				json.put("customer_code", customer.key);
			// Percent and amount are sent as strings by concatenation.
			json.put("percent", "" + this.percentage);
			json.put("amount", "" + this.amount);
			// project_code is sent only when a project and its code are both set.
			if(projectID!=null&&projectID.code!=null){
				json.put("project_code", projectID.code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray getJson(List<TravelClaimDivision> divisions) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < divisions.size(); i++) {
			TravelClaimDivision claim = divisions.get(i);
			json.put(claim.getJson(i + 1));
		}
		return json;
	}
}
