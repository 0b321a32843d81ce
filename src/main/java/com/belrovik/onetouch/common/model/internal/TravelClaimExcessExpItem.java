/*
 * Serializable record, all strings, for one city whose meal spending passed its daily limit.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelClaimExcessExpItem implements Serializable {
	public String seq; // 這一筆城市的序號
	public String cityname; // 城市名稱
	public String exp_limit; // 每日的餐飲費上限
	public String exp_cur; // 每日的餐飲費幣別
	public String exp_amt; // 總計的餐飲費金額
}
