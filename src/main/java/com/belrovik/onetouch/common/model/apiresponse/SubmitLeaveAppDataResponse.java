/*
 * Serializable reply of four Strings: error message, error code, success message and duration.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class SubmitLeaveAppDataResponse implements Serializable
{
    public String error_msg;
    public String error_code;
    public String success_msg;
    public String duration;

}
