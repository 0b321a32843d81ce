/*
 * Serializable holder for one list of Background records; the list stays null until something
 * assigns it.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Background;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBackgroundListResponse implements Serializable {



    //<editor-fold desc="Variable">

    public ArrayList<Background> list;

    //</editor-fold>
}
