/*
 * Holds a list of Delegation records together with several display texts and two date strings, all
 * as public fields with no logic.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Delegation;

import java.util.List;

public class GetDelegationHistoryListResponse {



    //<editor-fold desc="Variable">

    public List<Delegation> delegation;
    public String detail_text;
    public String no_delegation_text;
    public String list_text;
    public String renew_date;
    public String today_date;
    //</editor-fold>
}
