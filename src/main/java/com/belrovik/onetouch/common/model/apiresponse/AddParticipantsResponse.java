/*
 * Holds one participant entry from the server: name, country, staff id and time, all text.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class AddParticipantsResponse implements Serializable {

    public String name;
    public String country;
    public String staff_id;
    public String time;
}
