/*
 * Serializable travel application settings: message texts, a project-needed flag with project code
 * and name, location and company codes, and defaults for departure country and city, project,
 * advance-cash company, approval path, and charge-to division and country.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

/**
 * INTERNAL
 */
public class TravelAppSetting implements Serializable {
    public String no_claim_message;
    public String adv_cash_message;
    public String adv_cash_exceed_message;
    public String adv_cash_exceed_placeholder;
    public String need_fg_project;
    public String fg_project_code;
    public String fg_project_name;
    public String loc_id;
    public String co_code;
    public Country def_depart_country;
    public City def_depart_city;
    public Company def_fg_project;
    public ApplicationCashCompany def_adv_cash_company;
    public ETravelApproverList approval_path;
    public ChargeToDivision def_charge_to_ou;
    public ChargeToCountry def_charge_to_hb;

}
