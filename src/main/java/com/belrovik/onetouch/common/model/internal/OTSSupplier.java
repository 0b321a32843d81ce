/*
 * Pairs a supplier code with its name as two public Strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class OTSSupplier {

	public String supplier_code;
	public String supplier_name;
}
