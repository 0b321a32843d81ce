/*
 * Holds a list of FieldForSearch records, whose type lives in the QR scanner package of the
 * profile feature.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.FieldForSearch;

import java.util.List;

public class GetScanSearchResponse {




    //<editor-fold desc="Variable">

    public List<FieldForSearch> fields;

    //</editor-fold>
}
