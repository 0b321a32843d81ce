/*
 * Serializable holder of travel detail defaults: trip purpose, purpose detail, cash-advance amount
 * and status, and a show_vat value, all Strings, plus two Company objects, for the default company
 * and the default project.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.LeaveApproverList;
import com.belrovik.onetouch.common.model.internal.TravelClaimChargeToList;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestinationList;
import com.belrovik.onetouch.common.model.internal.TravelClaimHistory;

import java.io.Serializable;
import java.util.List;

public class getETravelDetailResponse implements Serializable
{
    public String trip_purpose;
    public String purpose_detail;
    public String cash_in_adv;
    public String cash_in_adv_status;
    public String show_vat;
    public Company def_company;
    public Company def_fg_project;
    /**
     * Unlike the bare Lists in GetTravelClaimDraftDetailResponse, approval path, destinations and
     * charge-to use wrapper types here, while claim_history stays a plain List.
     */
    public LeaveApproverList approval_path;
    public TravelClaimDestinationList destination_list;
    public List<TravelClaimHistory> claim_history;
    public TravelClaimChargeToList def_charge_to_list;
}
