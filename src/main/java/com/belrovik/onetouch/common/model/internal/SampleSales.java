/*
 * Serializable record of one sample sales listing: id, dates, title, country, region, perks text,
 * attachments and a thumbnail link, all held as Strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class SampleSales implements Serializable {

    public String nid;
    public String created_date;
    public String updated_date;
    public String title;
    public String country;
    public String region;
    public String perks;
    public String perks_body;
    public String field_last_update_date_value; //Last Update Date
    public String file_attachments;
    public String thumbnail_direct_link;

}
