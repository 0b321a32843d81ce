/*
 * Serializable holder for a list of Office records, a list of Country records in a field named
 * video, and headcount data.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Office;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOfficeAddressListResponse implements Serializable{




    //<editor-fold desc="Variable">

    public ArrayList<Office> list;
    public ArrayList<Country> video;
    public String total_headcount;
    /**
     * A primitive boolean, so it reads false when never set.
     */
    public boolean showHeadcount;

    //</editor-fold>
}
