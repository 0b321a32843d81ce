/*
 * Code and name pair with public fields and plain getters that return them unchanged.
 */
package com.belrovik.onetouch.common.model.internal;

public class CodeNamePair {
    public String name;
    public String code;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
