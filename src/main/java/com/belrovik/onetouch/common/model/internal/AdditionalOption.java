/*
 * Serializable code and description pair used as one entry in AdditionalFields options.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class AdditionalOption implements Serializable {
	public String  code;
	public String  desc;
}
