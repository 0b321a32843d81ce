/*
 * Holds a booking reply: a message, the meeting id and password, and a join URL.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class CreateBookingResponse implements Serializable {

    public String meeting_msg;

    public String meeting_id;
    public String meeting_pw;

    public String joinUrl;
}
