/*
 * Serializable id and value pair, both plain strings with no checks.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class AdditionalField implements Serializable{

	public String id;
	public String value;

}
