/*
 * Serializable holder for an error code, an error message and one GeneralClaimAppSetting object,
 * which must itself be serializable for that to work.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.GeneralClaimAppSetting;

import java.io.Serializable;

public class GetGeneralClaimAppSettingResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String error_code;
    public String error_msg;
    public GeneralClaimAppSetting app_setting;

    //</editor-fold>
}
