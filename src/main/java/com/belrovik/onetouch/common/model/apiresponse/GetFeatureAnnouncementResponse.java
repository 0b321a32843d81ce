/*
 * Holds a list of Feature records with unread and read counts as ints, which read 0 when never
 * set.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Feature;

import java.util.ArrayList;

public class GetFeatureAnnouncementResponse {



    //<editor-fold desc="Variable">

    public ArrayList<Feature> list;
    public int unread_count;
    public int read_count;

    //</editor-fold>
}
