/*
 * Holds a tip entry's name, display time, type, extension, file name and URL.
 */
package com.belrovik.onetouch.common.model.internal;

public class ItsTips {

	public String name;
	public String display_time;
	public String type;
	public String ext;
	public String filename;
	public String url;
	
}
