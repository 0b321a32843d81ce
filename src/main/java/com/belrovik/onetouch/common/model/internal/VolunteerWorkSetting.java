/*
 * Holds a volunteer work setting's name, content and lf_sponsor as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class VolunteerWorkSetting implements Serializable{
    public String name;
    public String content;
    public String lf_sponsor;
}
