/*
 * Serializable photo entry with id, user name, timestamp, content, title, image and bitmap, all
 * held as Strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Photo implements Serializable {
	
	public String id;
	public String userName;
	public String date_time;
	public String content;
	public String title;
	public String image;
	public String bitmap;
	
}
