/*
 * Models a hotel stay expense: the hotel, check-in and check-out calendars, four charge parts and
 * a stay reason. getTotal adds the parts, counting negative ones as 0. getDay takes nights from
 * the calendars and falls back to the stored day count. getJson builds the request object and
 * sends tax, meal and other charges only when positive. The static getJson picks the hotel items
 * out of a mixed expense list.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationHotelExpenseFragment;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelClaimExpenseHotel extends TravelClaimExpense implements
		Cloneable {
	public TravelClaimHotel hotel;
	public String attachment_no;
	/**
	 * Skipped by Jackson; when either calendar is null, getDay falls back to hotel_total_days and
	 * the date text shows "--".
	 */
	@JsonIgnore
	public TravelClaimCalendar calendar_start;
	@JsonIgnore
	public TravelClaimCalendar calendar_end;
	public TravelClaimHotelReason hotel_reason;
	public String hotel_total_days;
	public double total_room_charge;
	public double total_taxes;
	public double total_food_beverage;
	public double total_other;
	public String hotel_reason_other;

	/**
	 * Clamps a negative charge to 0, so room 100 with tax -5 totals 100.
	 */
	private double check_lt_0(double num) {
		return num < 0 ? 0 : num;
	}

	public String getTotalOther() {
		return ApplicationUtil.getFormattedAmount(total_other);
	}

	public String getTotalFoodBeverage() {
		return ApplicationUtil.getFormattedAmount(total_food_beverage);
	}

	public String getTotalTaxes() {
		return ApplicationUtil.getFormattedAmount(total_taxes);
	}

	public String getTotalRoomCharge() {
		return ApplicationUtil.getFormattedAmount(total_room_charge);
	}

	/**
	 * Nights between the calendars, such as the 1st to the 4th giving 3. Otherwise the parsed
	 * hotel_total_days, which throws NumberFormatException if not numeric. 0 when both are
	 * missing.
	 */
	public long getDay() {
		if (calendar_start != null && calendar_end != null) {
			return calendar_start.daysUntil(calendar_end);
		} else if(hotel_total_days!=null){
			return Long.parseLong(hotel_total_days);
		}
		return 0;
	}

	@Override
	public void edit(Context context, OnStatusChangedListener listener,
			TravelClaim travelClaim, TravelClaimDestination destination,
			TravelClaimClaimDestinationFragment.MODE mode) {
		// Opens the hotel expense editor for this item as a child fragment.
		Fragment fragment = TravelClaimClaimDestinationHotelExpenseFragment
				.newInstance(listener, travelClaim, destination, this, mode);
		FragmentHelper.startChildFragment((FragmentActivity) context, fragment);
	}

	public String getTitle_string() {
		// hotel must be non-null; a non-empty other_name wins over the hotel's name.
		if (!AppHelper.isStringEmpty(hotel.other_name)) {
			return hotel.other_name;
		}
		return this.hotel.name;
	}

	public String getDate_string() {
		// Gives "start - end (N days)", with "--" for a missing calendar.
		return ((this.calendar_start != null) ? this.calendar_start
				.get_date_string() : "--")
				+ " - "
				+ ((this.calendar_end != null) ? this.calendar_end
						.get_date_string() : "--")
				+ " ("
				+ getDay()
				+ " days)";
	}

	public long getCompareTimeInMillis() {
		// A missing check-in sorts as time 0, ahead of dated items.
		return (this.calendar_start == null) ? 0 : this.calendar_start
				.getTimeInMillis();
	}

	public String getCompareType() {
		return "Hotel";
	}

	public double getTotal() {
		return check_lt_0(total_room_charge) + check_lt_0(total_taxes)
				+ check_lt_0(total_food_beverage) + check_lt_0(total_other);
	}

	@Override
	public TravelClaimExpenseHotel clone() {
		TravelClaimExpenseHotel claim;
		try {
			// A shallow copy: hotel, reason and both calendars are the same objects in the copy
			// and the original.
			claim = (TravelClaimExpenseHotel) super.clone();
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
			json.put("code", this.hotel.code);
			if (this.calendar_start != null)
				json.put("hotel_checkin_date",
						this.calendar_start.get_date_json());
			if (this.calendar_end != null)
				json.put("hotel_checkout_date",
						this.calendar_end.get_date_json());
			json.put("attach_no", (attachment_no != null) ? attachment_no : "");
			json.put("currency", this.currency.code);
			long day = getDay();
			// A stay of 0 nights, such as same-day check-in and check-out, is sent as 1 day.
			json.put("days", day == 0 ? 1l : day);

			// The room charge is always sent; tax, meal and other are left out unless above 0.
			json.put("room_chg", getTotalRoomCharge());

			if (this.total_taxes > 0)
				json.put("tax", getTotalTaxes());
			if (this.total_food_beverage > 0)
				json.put("meal", getTotalFoodBeverage());
			if (this.total_other > 0)
				json.put("other_chg", getTotalOther());
			// A negative VAT is sent as the number 0; otherwise the formatted string is sent.
			json.put("vat_amount",
					(vat_amount < 0) ? 0 : this.getVatAmount());
			// The flags count only when equal to "1"; with show_reason set, hotel_reason must be
			// non-null.
			if (hotel.show_other.equalsIgnoreCase("1"))
				json.put("other_name", this.hotel.other_name);
			if (hotel.show_reason.equalsIgnoreCase("1"))
				json.put("reason_code", this.hotel_reason.code);
			if (hotel_reason_other != null)
				json.put("other_reason", hotel_reason_other);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Only hotel items are kept and numbered among themselves, so a list of Other, Hotel, Hotel
	 * gives seq 1 and 2.
	 */
	public static JSONArray getJson(List<TravelClaimExpense> data) {
		JSONArray json = new JSONArray();
		int pos = 1;
		for (int i = 0; i < data.size(); i++) {
			TravelClaimExpense item = data.get(i);
			if (item instanceof TravelClaimExpenseHotel) {
				json.put(item.getJson(pos));
				pos += 1;
			}
		}
		return json;
	}
}
