/*
 * Holds three default strings: a currency, a VAT display flag kept as text, and a VAT type.
 */
package com.belrovik.onetouch.common.model.apiresponse;

public class GetDestinationDefaultValuesResponse{



    //<editor-fold desc="Variable">

    public String default_currency;
    public String show_vat;
    public String vat_type;

    //</editor-fold>
}
