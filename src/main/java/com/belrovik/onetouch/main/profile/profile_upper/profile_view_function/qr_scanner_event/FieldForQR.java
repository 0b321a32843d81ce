/*
 * Serializable name-value pair, also used for dropdown choices.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;

public class FieldForQR implements Serializable {
    public String name;
    public String value;
}
