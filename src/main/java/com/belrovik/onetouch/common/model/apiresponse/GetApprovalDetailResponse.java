/*
 * Wraps a single Approval record in a Serializable holder with one public field.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Approval;

import java.io.Serializable;

public class GetApprovalDetailResponse implements Serializable {



    //<editor-fold desc="Variable">

    public Approval approval;

    //</editor-fold>
}
