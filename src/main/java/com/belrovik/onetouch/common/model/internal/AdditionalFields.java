/*
 * Describes one extra form field by id, type, name, description and required flag, all strings,
 * plus its selectable options.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class AdditionalFields implements Serializable {

	public String  additional_field_id;
	public String  additional_field_Type;
	public String  additional_field_name;
	public String  additional_field_desc;
	public String  require_additional_field;
	public List<AdditionalOption> options;
}
