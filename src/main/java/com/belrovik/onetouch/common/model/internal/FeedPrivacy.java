/*
 * Holds a privacy option: its text value plus two icon resource ids, with toString returning the
 * value.
 */
package com.belrovik.onetouch.common.model.internal;

public class FeedPrivacy {

	public String value;
	public int icon;
	public int icon_list;
	
	public FeedPrivacy (String value, int icon, int icon_list){
		this.value = value;
		this.icon = icon;
		this.icon_list = icon_list;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
}
