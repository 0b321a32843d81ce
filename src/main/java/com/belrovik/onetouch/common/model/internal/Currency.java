/*
 * Serializable currency: code, name, key and value, with the rate also kept as a string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Currency implements Serializable{
    public String code;
    public String name;
    public String rate;
    public String key;
    public String value;
}
