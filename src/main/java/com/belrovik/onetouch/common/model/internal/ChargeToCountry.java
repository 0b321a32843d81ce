/*
 * Home-base entry whose fields all start as empty strings, not null. toString returns
 * homebase_name, while IdtoString returns id.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ChargeToCountry implements Serializable {
    public String id = "";
    public String homebase_code = "";
    public String homebase_name = "";
    public String batch_ref = "";
    public String key = "";
    public String value = "";

    @Override
    public String toString() {
        return homebase_name;
    }

    public String IdtoString() {
        return id;
    }
}
