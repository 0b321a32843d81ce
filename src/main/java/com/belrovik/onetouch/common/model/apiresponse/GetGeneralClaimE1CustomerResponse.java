/*
 * Serializable holder for an error code and message plus a list of E1_customer records, in a field
 * that shares its element type's name.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.E1_customer;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGeneralClaimE1CustomerResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String error_code;
    public String error_msg;
    public ArrayList<E1_customer> E1_customer;

    //</editor-fold>
}
