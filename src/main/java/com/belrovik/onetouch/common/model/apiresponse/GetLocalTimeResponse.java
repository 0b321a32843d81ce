/*
 * Wraps a single LocalTime record from the internal model package in a field named userDetail.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.LocalTime;

public class GetLocalTimeResponse {



    //<editor-fold desc="Variable">

    public LocalTime userDetail;

    //</editor-fold>
}
