/*
 * Wraps one list of TravelAppCCY records in a public field; the class is not marked Serializable.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.TravelAppCCY;

import java.util.ArrayList;

public class GetCashInAdvanceCCYResponse {



    //<editor-fold desc="Variable">

    public ArrayList<TravelAppCCY> cash_in_adv_ccy;

    //</editor-fold>
}
