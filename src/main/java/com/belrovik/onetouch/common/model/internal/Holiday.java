/*
 * Holds one holiday's date string, name and country.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Holiday implements Serializable {
    public String date;
    public String name;
    public String country;
}
