/*
 * Holds one acquisition line item as nine public String fields set by the constructor; price,
 * quantity, total and date stay unparsed text, with no checks.
 */
package com.belrovik.onetouch.main.eapplication.approval;

public class AcquisitionDetail {
	public String item, itemDescription, unitPrice, quote, quantity, total, std, kog, commitmentDate;
	
	public AcquisitionDetail(String item, String itemDescription, String unitPrice, String quote, String quantity, String total, String std, String kog, String commitmentDate) {
		this.item = item;
		this.itemDescription = itemDescription;
		this.unitPrice = unitPrice;
		this.quote = quote;
		this.quantity = quantity;
		this.total = total;
		this.std = std;
		this.kog = kog;
		this.commitmentDate = commitmentDate;
	}
}
