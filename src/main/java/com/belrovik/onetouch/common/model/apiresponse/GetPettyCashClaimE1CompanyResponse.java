/*
 * Serializable holder for an error code, an error message and a list of Company records, matching
 * the other company responses field for field.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Company;

import java.io.Serializable;
import java.util.List;

public class GetPettyCashClaimE1CompanyResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String error_code;
    public String error_msg;
    public List<Company> list;

    //</editor-fold>




}
