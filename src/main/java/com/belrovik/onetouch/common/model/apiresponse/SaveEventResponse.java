/*
 * Not Serializable: holds a success flag, an event id, a message and an ArrayList of FieldForQR
 * taken from the QR scanner event package.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.FieldForQR;

import java.util.ArrayList;

public class SaveEventResponse {

    public boolean success;
    public String event_id;
    public String message;
    public ArrayList<FieldForQR> fields;
}
