/*
 * Base for the expense lines held by a travel claim destination. Subclasses supply the title, date
 * text, sort type, sort time, total, editor and JSON. The base holds currency and VAT, formats the
 * total, sums lists per currency, and numbers a mixed list into JSON. compareTo sorts by time,
 * then type name, then title, then currency code, then larger total first, so equal items compare
 * as 0.
 */
package com.belrovik.onetouch.common.model.internal;

import android.content.Context;

import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDestinationFragment;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class TravelClaimExpense implements Serializable,
		Comparable<TravelClaimExpense> {
	abstract public String getTitle_string();

	abstract public String getDate_string();

	abstract public String getCompareType();

	abstract public long getCompareTimeInMillis();

	abstract public double getTotal();

	/**
	 * The subclasses shown cast context to FragmentActivity to push their editor, so callers must
	 * pass one.
	 */
	abstract public void edit(Context context,
			OnStatusChangedListener listener, TravelClaim travelClaim,
			TravelClaimDestination destination,
			TravelClaimClaimDestinationFragment.MODE mode);

	/**
	 * Must be set before getTotal_string, getTotalString or compareTo, which all read
	 * currency.code.
	 */
	public Currency currency;
	public double vat_amount;

	/**
	 * Currency code, a space, then the formatted total.
	 */
	public String getTotal_string() {
		return this.currency.code + " "
				+ ApplicationUtil.getFormattedAmount(getTotal(), true);
	}

	public String getVatAmount() {
		return ApplicationUtil.getFormattedAmount(vat_amount);
	}

	abstract public JSONObject getJson(int pos);

	/**
	 * An empty list gives "" without calling ApplicationUtil. Otherwise totals add up per currency
	 * in first-seen order, as in the destination version.
	 */
	public static String getTotalString(List<TravelClaimExpense> data, int pos) {
		if (data.size() == 0)
			return "";

		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for (TravelClaimExpense item : data) {
			Double value = map.get(item.currency.code);
			if (value != null) {
				map.put(item.currency.code, value + item.getTotal());
			} else {
				map.put(item.currency.code, item.getTotal());
			}
		}
		return ApplicationUtil.getTotalAmountString(map, pos);
	}

	/**
	 * Numbers every item from 1 whatever its subtype, unlike the subclass versions, which filter
	 * by type.
	 */
	public static JSONArray getJson(List<TravelClaimExpense> data) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < data.size(); i++) {
			TravelClaimExpense item = data.get(i);
			json.put(item.getJson(i + 1));
		}
		return json;
	}

	public int compareTo(TravelClaimExpense another) {

		long time_diff = 0l;
		// Only the sign of the long difference is used, so no cast to int can overflow.
		time_diff = this.getCompareTimeInMillis()
				- another.getCompareTimeInMillis();

		if (time_diff < 0)
			return -1;
		if (time_diff > 0)
			return 1;
		int result = 0;
		// At equal times, "Hotel" sorts before "Other" because 'H' comes before 'O'.
		result = this.getCompareType().compareTo(another.getCompareType());
		if (result != 0) {
			return result;
		}
		result = this.getTitle_string().compareTo(another.getTitle_string());
		if (result != 0) {
			return result;
		}

		result = this.currency.code.compareTo(another.currency.code);
		if (result != 0) {
			return result;
		}

		// Final tie-break puts the larger total first. Items with equal totals compare as
		// equal.
		return Double.compare(another.getTotal(), this.getTotal());
	}

}
