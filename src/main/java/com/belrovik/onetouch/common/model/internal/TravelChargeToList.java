/*
 * One charge-to line with a sequence number, hb, ou and project codes and names, other text, a
 * percent String and a charge type.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

/**
 * INTERNAL
 */
public class TravelChargeToList implements Serializable, Cloneable {
    public String seq;
    public String hb_code;
    public String hb_name;
    public String ou_code;
    public String ou_name;
    public String fg_project_code;
    public String fg_project_name;
    public String others;
    public String percent;
    public String charge_type;

    /**
     * Every field is a String, so the shallow super.clone() yields a copy whose fields can be
     * reassigned without touching the source. Null is returned only if cloning is unsupported.
     */
    @Override
    public TravelChargeToList clone() {
        try {
            return (TravelChargeToList) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

}
