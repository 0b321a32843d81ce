/*
 * Serializable summary row of a service ticket: id, number, type, creation date, short
 * description, state, sub-category and urgency.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class OneServiceListItem implements Serializable {
	
	public String ticket_id;
	public String ticket_number;
	public String type;
	public String create_date;
	public String short_description;
	public String state;
	public String sub_category;
	public String urgency;
	

}
