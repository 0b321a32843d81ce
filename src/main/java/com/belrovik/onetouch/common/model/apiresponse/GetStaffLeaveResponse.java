/*
 * Serializable holder of a message and an int is_leave, which is 0 until set.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetStaffLeaveResponse implements Serializable
{
    public String message;
    public int is_leave;

}
