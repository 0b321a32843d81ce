/*
 * Wraps one list of TravelAppStaff records in a public field; the class is not marked
 * Serializable.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.TravelAppStaff;

import java.util.ArrayList;

public class GetCashInAdvanceStaffResponse {



    //<editor-fold desc="Variable">

    public ArrayList<TravelAppStaff> cash_in_adv_staff;

    //</editor-fold>
}
