/*
 * Holds an event's editable data: its code and name, and lists of additional and QR fields. It
 * also carries the actual, planned, original planned and alert dates. Flags mark the actual and
 * planned dates as read-only.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.FieldForAdditional;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.FieldForQR;

import java.io.Serializable;
import java.util.List;

public class EditEventResponse implements Serializable {

    public String event_code;
    public String event_name;

    public List<FieldForAdditional> additional_fields;
    public String actual_date;
    public boolean actual_date_read_only;

    public String plan_date;
    public String original_plan_date;
    public boolean plan_date_read_only;
    public List<FieldForQR> fields;
    public String alert_date;
}
