/*
 * Serializable country with several id and name fields, a short code, and lists of videos and
 * cities. toString shows only name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable, Comparable<Country> {

    public String id;
    public String key;
    public String value;
    public String batch_ref;
    public String country_id;
    public String name;
    public String country_name;
    public String country_code;
    public String filename;
    public ArrayList<Video> videos;
    public ArrayList<City> city;
    public String shortcode;

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders by name with case-sensitive String.compareTo, so "Zambia" sorts before "angola"; name
     * must be non-null in both objects.
     */
    @Override
    public int compareTo(Country country) {
        return this.name.compareTo(country.name);
    }
}
