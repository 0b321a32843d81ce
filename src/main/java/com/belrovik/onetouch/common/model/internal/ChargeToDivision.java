/*
 * Division entry whose fields start as empty strings rather than null; toString gives
 * division_name, so a fresh instance renders as empty text.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ChargeToDivision implements Serializable {
    public String id = "";
    public String division_id = "";
    public String division_name = "";
    public String division = "";
    public String batch_ref = "";
    public String key = "";
    public String value = "";

    @Override
    public String toString() {
        return division_name;
    }

}
