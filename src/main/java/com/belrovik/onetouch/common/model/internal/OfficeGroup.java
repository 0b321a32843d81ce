/*
 * Bundles a country with its office list and local time strings. Groups order by country name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class OfficeGroup  implements Serializable, Comparable<OfficeGroup> {
    public Country country;
    public ArrayList<Office> officeList;
    public String local_time;
    public String local_dt;

    /**
     * The comparison of country_name is case-sensitive. A null country or country_name on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(OfficeGroup another) {
        return (country.country_name.compareTo(another.country.country_name));
    }

}
