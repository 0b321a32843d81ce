/*
 * Wraps one PO value as a public String with no behaviour.
 */
package com.belrovik.onetouch.common.model.internal;

public class OTSPO {
	
	public String po;

}
