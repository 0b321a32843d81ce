/*
 * Serializable holder for an application id, leave type and message.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ReturnFromLeave implements Serializable {

    public String application_id;
    public String leave_type;
    public String message;

}
