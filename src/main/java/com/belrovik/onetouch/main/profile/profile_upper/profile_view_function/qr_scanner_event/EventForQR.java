/*
 * Holds one scanned event's result: a success flag of 1 or 0, a message, its id, the fields shown
 * and the updated fields.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;
import java.util.ArrayList;

public class EventForQR implements Serializable {
    public int success;
    public String message;
    public String event_id;

    public ArrayList<FieldForQR> fields;

    public ArrayList<UpdatedFieldForQR> updated_fields;
}
