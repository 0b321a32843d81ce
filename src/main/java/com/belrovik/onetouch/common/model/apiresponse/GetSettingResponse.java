/*
 * Holds app-wide settings as public fields: timezone, support and feedback contacts, URLs, session
 * expiry, password options and nested message, info, version, wifi and appearance objects.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.AppearanceSetting;
import com.belrovik.onetouch.common.model.internal.GuestWifi;
import com.belrovik.onetouch.common.model.internal.SystemMessage;
import com.belrovik.onetouch.common.model.internal.UsefulInfo;
import com.belrovik.onetouch.common.model.internal.VersionSetting;

public class GetSettingResponse {



    //<editor-fold desc="Variable">

    public String defaultTimezone;
    public String supportTel;
    public String supportEmail;
    public String feedbackEmail;
    public String conferenceBridge;
    public String volunteerOpportunity;
    /**
     * sessionExpiryHour is a primitive int, so it reads 0 if never set.
     */
    public int sessionExpiryHour;
    public String hrWorkdayEmail;
    /**
     * These switches are Boolean objects, so each can be null as well as true or false, and
     * unboxing a null one throws NullPointerException.
     */
    public Boolean resetPasswordEnable;
    public Boolean changePasswordEnable;
    public String changePasswordUrl;
    public String resetPasswordUrl;
    public SystemMessage systemMessage;
    public UsefulInfo usefulInfoLabel;
    public VersionSetting version;
    public GuestWifi guestWifi;
    public AppearanceSetting appearance;
    public Boolean allowDeleteUser;

    //</editor-fold>
}
