/*
 * Serializable submit reply with an error code and message, plus an excess-expense message and a
 * TravelClaimExcessExpList object.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.TravelClaimExcessExpList;

import java.io.Serializable;

public class SubmitEtravelClaimResponse implements Serializable
{
    public String error_code;
    public String error_msg;
    public String excess_exp_msg;
    public TravelClaimExcessExpList excess_exp_list;

}
