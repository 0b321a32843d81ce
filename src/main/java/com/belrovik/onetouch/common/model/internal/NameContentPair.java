/*
 * Holds a name and content string pair.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class NameContentPair implements Serializable {
	public String name;
	public String content;
}
