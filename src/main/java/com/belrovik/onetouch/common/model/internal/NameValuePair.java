package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

/**
 * A name string paired with a value string.
 */
public class NameValuePair implements Serializable {
    public String name;
    public String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
