/*
 * Serializable extra event field: data type, read-only flag, code, label, current value and
 * dropdown choices given as name-value pairs.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;
import java.util.List;

public class FieldForAdditional implements Serializable {
    public String data_type;
    public boolean read_only;
    public String additional_field_Code;
    public String additional_field_description;
    public String value;
    public List<FieldForQR> additional_field_dropdown;
}
