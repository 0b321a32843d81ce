/*
 * Serializable holder for a single code string, null until set.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetDataResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String code;

    //</editor-fold>
}
