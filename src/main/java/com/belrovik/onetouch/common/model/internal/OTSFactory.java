/*
 * Pairs a factory code with its name as two public Strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class OTSFactory {
	
	public String factory_code;
	public String factory_name;

}
