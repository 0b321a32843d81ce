/*
 * Serializable reply of four Strings: error message and code, success message and duration. Its
 * fields match those of SubmitLeaveAppDataResponse.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class SubmitETravelVoidAppDataResponse implements Serializable
{
    public String error_msg;
    public String error_code;
    public String success_msg;
    public String duration;

}
