/*
 * Serializable contact row: a boolean edit flag plus name, value, icon link, type, action and dial
 * value as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Contact implements Serializable {
    public boolean canEdit;
    public String name;
    public String value;
    public String icon_link;
    public String type;
    public String action;
    public String dial_value;
}
