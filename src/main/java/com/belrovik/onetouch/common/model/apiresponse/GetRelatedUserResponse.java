/*
 * Serializable holder for one list of RelatedUser records in a public ArrayList field, null until
 * assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.RelatedUser;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRelatedUserResponse implements Serializable {




    //<editor-fold desc="Variable">

    public ArrayList<RelatedUser> list;

    //</editor-fold>
}
