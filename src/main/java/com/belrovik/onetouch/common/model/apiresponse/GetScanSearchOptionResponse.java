/*
 * Holds a list of ScanSearchOption records, a type from the profile feature's QR scanner package
 * rather than the common model.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.ScanSearchOption;

import java.util.List;

public class GetScanSearchOptionResponse {



    //<editor-fold desc="Variable">

    public List<ScanSearchOption> lookups;

    //</editor-fold>
}
