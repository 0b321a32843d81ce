/*
 * Holds an expense type's code, name and sign string; getJson sends only code.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ExpenseType implements Serializable {
	public String code;
	public String name;
	public String sign;
}
