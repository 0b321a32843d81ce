/*
 * Serializable result row: an event detail id with its name-value fields, shown by
 * SearchResultAdapter.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.util.List;

public class ScanSearchResultField implements java.io.Serializable {
    public String event_detail_id;
    public List<FieldForQR> fields;

    //for the selection result list
}
