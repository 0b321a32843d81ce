/*
 * Holds two lists of DelegationType records, one under application and one under approval, sharing
 * the same element type.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.DelegationType;

import java.util.List;

public class GetDelegationItemListResponse {



    //<editor-fold desc="Variable">

    public List<DelegationType> application;
    public List<DelegationType> approval;

    //</editor-fold>
}
