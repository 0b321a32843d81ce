/*
 * Serializable code and description pair kept as two public strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class AdditionalFieldDropdown implements Serializable{
	public String code;
	public String description;
}
