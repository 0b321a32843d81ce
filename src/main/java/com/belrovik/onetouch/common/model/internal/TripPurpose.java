/*
 * Describes a trip purpose by id, code and name, with batch_ref and sequence kept as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TripPurpose implements Serializable {
    public String id;
    public String trip_purpose_code;
    public String trip_purpose_name;
    public String batch_ref;
    public String sequence;
}
