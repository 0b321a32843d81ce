/*
 * Groups one tracked colour of a shipment item: PO, delivery date, article, customer, colour name
 * and id, with that colour's event list.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class TrackingColor {
	
	public List<ShipmentItemEvent> events;
	public String po ;
	public String delivery_date ;
	public String article_number ;
	public String customer;
	public String color;
	public String color_id;

	public TrackingColor(){
	}
}
