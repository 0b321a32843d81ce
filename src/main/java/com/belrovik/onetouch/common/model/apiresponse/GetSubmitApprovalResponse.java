/*
 * Serializable submit result: a success flag plus a short message and a detailed message.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetSubmitApprovalResponse implements Serializable
{
    public boolean is_success;
    public String message;
    public String detailMessage;

}
