/*
 * Serializable bridge option: name, key, display value and value, all strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ConferenceBridge implements Serializable{
    public String name;
    public String key;
    public String display_value;
    public String value;

}
