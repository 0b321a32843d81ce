/*
 * Serializable time-zone option: name, value, timezone, timezone_name and abbreviation, all
 * strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class BridgeTimeZone implements Serializable{
    public String name;
    public String value;
    public String timezone;
    public String timezone_name;
    public String abbreviation;
}
