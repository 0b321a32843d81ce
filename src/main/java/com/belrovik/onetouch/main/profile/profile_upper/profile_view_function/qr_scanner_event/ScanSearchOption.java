/*
 * Serializable search option holding a display name and a code.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;

public class ScanSearchOption implements Serializable {
    public String name;
    public String code;
}
