/*
 * Serializable staff card holder: a logo String, an is_LFT_employee flag, a front object and a
 * back list of key-value pairs.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.GetStaffCardFront;
import com.belrovik.onetouch.common.model.internal.KeyValuePair;

import java.io.Serializable;
import java.util.List;

public class GetStaffCardResponse implements Serializable
{
    public String logo;
    public boolean is_LFT_employee;
    public GetStaffCardFront front;
    public List<KeyValuePair> back;

}
