/*
 * Serializable office record with address, contact, headcount, coordinates, media and a list of
 * floors. Its natural order follows the property address, ignoring case.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class Office  implements Serializable, Comparable<Office> {

    public String id ;
    public String status ;
    public String property_type ;
    public String property_address ;
    public String local_language_address;
    public String office_name ;
    public String office_tel ;
    public String staff_floors ;
    public String country_code ;
    public String country_desc ;
    public String batch_ref ;
    public String created_by ;
    public String create_time ;
    public String updated_by ;
    public String update_time ;
    public int  country_headcount ;
    public List<OfficeFloor> office_floors;
    public float latitude;
    public float longitude;
    public String image;
    public String video;
    public String image_latitude;
    public String image_longitude;
    public String local_time;
    public String local_dt;
    public int selected ;

    /**
     * Both addresses are lowercased before comparing, so "A Road" sorts before "b street". A null
     * property_address on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Office another) {
        return (this.property_address.toLowerCase().compareTo(another.property_address.toLowerCase()));
    }

}
