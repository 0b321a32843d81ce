/*
 * Flat record of one shipment item: id, PO, delivery date, article number and customer, all as
 * Strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class OTSShipmentItem {
	
	public String shipment_item_id ;
	public String po ;
	public String delivery_date ;
	public String article_number ;
	public String customer;

}
