/*
 * Serializable holder for a list of ScanSearchResultField records; Java serialization of it
 * succeeds only if those elements are serializable too.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.ScanSearchResultField;

import java.io.Serializable;
import java.util.List;

public class GetScanSearchResultResponse implements Serializable {



    //<editor-fold desc="Variable">
    public List<ScanSearchResultField> result;
    //</editor-fold>
}
