/*
 * Serializable holder for one list of Favourite records in a public ArrayList field.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Favourite;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFavouriteResponse implements Serializable {



    //<editor-fold desc="Variable">

    public ArrayList<Favourite> list;

    //</editor-fold>
}
