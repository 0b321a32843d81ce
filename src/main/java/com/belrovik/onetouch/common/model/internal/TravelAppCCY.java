/*
 * Currency code with its USD exchange rate held as a String.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelAppCCY {
    public String code;
    public String usd_ex_rate;
}
