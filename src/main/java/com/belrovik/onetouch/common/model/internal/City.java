package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

/**
 * city_id is the city code; Constants.CITY_OTHER_CODE marks the free-text city held in
 * city_name_other. country_master_id is the id of the country the city belongs to. The travel
 * settings' def_depart_city carries its id in key, and the cities of the search hubs
 * (Country.city) carry their display name in name, which toString and compareTo use, as Country
 * and Hub do.
 */
public class City implements Serializable, Comparable<City> {
    public String city_id;
    public String city_name;
    public String city_name_other;
    public String country_master_id;
    public String key;
    public String name;

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders by name, case-sensitively. A null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(City city) {
        return this.name.compareTo(city.name);
    }
}
