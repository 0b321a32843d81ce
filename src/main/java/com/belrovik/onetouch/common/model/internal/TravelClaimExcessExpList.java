/*
 * Serializable wrapper holding the per-city meal-limit warnings as one list.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class TravelClaimExcessExpList implements Serializable {
	public List<TravelClaimExcessExpItem> excess_exp_item; // 超出餐飲費上限的警告訊息，若值為空集合代表無資料
}
