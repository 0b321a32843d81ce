/*
 * Serializable name-value row with optional expand text. The constructor starts it with
 * isExpanding false.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Summary  implements Serializable {
	public String name;
	public String value;
	public String expand;
	public boolean isExpanding;
	
	public Summary(){
		isExpanding = false;
	}
	
}
