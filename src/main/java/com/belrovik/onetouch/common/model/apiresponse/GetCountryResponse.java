/*
 * Serializable holder for one list of Country records, exposed as a public ArrayList field.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Country;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCountryResponse implements Serializable {



    //<editor-fold desc="Variable">

    public ArrayList<Country> list;

    //</editor-fold>
}
