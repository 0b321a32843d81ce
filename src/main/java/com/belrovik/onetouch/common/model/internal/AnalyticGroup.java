/*
 * Key and value string pair; its only constructor takes both.
 */
package com.belrovik.onetouch.common.model.internal;

public class AnalyticGroup {
	public String key;
	public String value;

	public AnalyticGroup(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
