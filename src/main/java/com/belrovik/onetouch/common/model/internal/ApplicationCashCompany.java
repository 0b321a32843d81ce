/*
 * Serializable company entry; toString returns name, so code that renders items as text shows only
 * the name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ApplicationCashCompany implements Serializable{

    public String id;
    public String code;
    public String name;
    public String key;
    public String value;

    @Override
    public String toString() {
        return name;
    }
}
