/*
 * Holds an expense category as a code and name; getJson sends only the code.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ExpenseCategory implements Serializable {
	public String code;
	public String name;
}
