/*
 * Holds a phone number in parts and joins them for display.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Mobile implements Serializable {
    public String mobile, country_code, area_code;

    @Override
    public String toString() {
        // A non-empty country_code adds "+" with country and area, so "1","2","345" gives
        // "+12345"; a null country_code throws.
        return (!country_code.isEmpty() ? "+" + country_code + area_code : "") + mobile;
    }
}
