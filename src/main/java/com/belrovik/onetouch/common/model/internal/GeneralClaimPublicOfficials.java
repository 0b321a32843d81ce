/*
 * Holds a public-officials option; toString yields name rather than value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimPublicOfficials implements Serializable {
    public String name;
    public String value;

    @Override
    public String toString() {
        return name;
    }
}
