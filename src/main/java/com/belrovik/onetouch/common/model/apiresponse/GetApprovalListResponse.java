/*
 * Pairs a count with a list of Approval records; nothing in the class ties the count to the list's
 * size.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Approval;

import java.io.Serializable;
import java.util.ArrayList;

public class GetApprovalListResponse implements Serializable {



    //<editor-fold desc="Variable">

    public int count;
    public ArrayList<Approval> list;

    //</editor-fold>
}
