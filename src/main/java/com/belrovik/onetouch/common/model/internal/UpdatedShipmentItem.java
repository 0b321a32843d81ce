/*
 * Carries an event id with its plan and actual dates, both null by default.
 */
package com.belrovik.onetouch.common.model.internal;

public class UpdatedShipmentItem {
	public String event_id;
	public String plan_date = null;
	public String actual_date = null;
}
