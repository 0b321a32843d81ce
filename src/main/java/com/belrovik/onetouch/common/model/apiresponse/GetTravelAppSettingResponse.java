/*
 * Serializable holder of an error message and an error code, both Strings, alongside one
 * TravelAppSetting object.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.TravelAppSetting;

import java.io.Serializable;

public class GetTravelAppSettingResponse implements Serializable
{
    public String error_msg;
    public String error_code;
    public TravelAppSetting app_setting;
}
