/*
 * Holds a customer key and value pair whose toString yields the value.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class E1_customer implements Serializable {
	public String key;
	public String value;

	@Override
	public String toString() {
		return value;
	}
}
