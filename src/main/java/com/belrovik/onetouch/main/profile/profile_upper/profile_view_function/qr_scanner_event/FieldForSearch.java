/*
 * Serializable search field with a code, display name, value, value description and option marker;
 * FreeTextFragment takes it as an argument.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;

public class FieldForSearch implements Serializable {
    public String value;
    public String code;
    public String value_description;
    public String has_option;
    public String name;
}
