/*
 * Describes an additional claim field: its length, type, id, display name and current value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimAdditionalField implements Serializable {

	public int length;
	public String field_type;
	public String field_id;
	public String field_name;
	public String value;
}
