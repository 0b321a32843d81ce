/*
 * Holds a label string with its data string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class LabelDataPair implements Serializable {
	
	public String label;
	public String data;

}
