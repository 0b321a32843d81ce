/*
 * Describes a travel mode by id, code and name, with batch_ref and sequence kept as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelMode implements Serializable {
    public String id;
    public String travel_mode_code;
    public String travel_mode_name;
    public String batch_ref;
    public String sequence;
}
