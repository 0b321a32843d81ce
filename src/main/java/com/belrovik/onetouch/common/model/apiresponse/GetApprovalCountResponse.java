/*
 * Holds one count as a public int, which reads 0 until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetApprovalCountResponse implements Serializable{



    //<editor-fold desc="Variable">

    public int count;

    //</editor-fold>
}
