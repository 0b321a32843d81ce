/*
 * Describes a leave type and its form needs. Each require_ flag is a string, not a boolean, and
 * may come with extra fields.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class LeaveType implements Serializable {
	public String key;
	public String value;
	public String type;
	public String leave_category;

	public String require_ampm;
	public String require_attachment;
	public String require_remark;
	public String require_timeperiod;
	public List<AdditionalFields> additional_fields;
}
