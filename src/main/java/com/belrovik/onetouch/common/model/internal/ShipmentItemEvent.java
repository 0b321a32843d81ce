/*
 * Editable state of one shipment-item event. It holds plan and actual dates with before and new
 * copies and change flags, an optional additional field with its data type, dropdown options and
 * original value, and read-only markers. By default the empyt flags start true, the change and
 * update flags start false, the before and new dates start empty, and expanding starts at -1.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class ShipmentItemEvent {

	public String shipment_item_detail_id;
	public String event_id;
	public String event_description;
	/**
	 * Boolean wrapper fields without an initializer start null. Unboxing one in a condition before
	 * it is set throws NullPointerException.
	 */
	public Boolean is_additional_field;
	public String additional_field_description;
	public Boolean plan_date_read_only;
	public Boolean actual_date_read_only;
	public Boolean empytPlan = true;
	public Boolean empytActual = true;
	public Boolean planChanged = false;
	public Boolean actualChanged = false;
	public String before_plan_date = "";
	public String before_actual_date = "";
	public String new_plan_date = "";
	public String new_actual_date = "";
	public Boolean planNeedUpdate = false;
	public Boolean actualNeedUpdate = false;
	public String additional_field_Code;
	public String data_type;
	public int expanding = -1;
	public Boolean read_only;
	public Boolean valueChanged = false;
	public String org_value = null;
	public Boolean is_completed;
	public List<AdditionalFieldDropdown> additional_field_dropdown;
	public String plan_date;
	public String original_plan_date;
	public String actual_date;
	public String value;
	public String level_code;
	public String status;
	public String event_code;

}
