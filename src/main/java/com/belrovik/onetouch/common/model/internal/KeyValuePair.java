/*
 * Holds a string key and value; toString yields the value.
 */
package com.belrovik.onetouch.common.model.internal;

public class KeyValuePair {
    public String key;
    public String value;

    @Override
    public String toString() {
        return value;
    }
}
