/*
 * Holds one feature item: id, title, content, start time string, image list and a read flag.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class Feature implements Serializable {
	public int id;
	public String title;
	public String content;
	public String start_time;
	public ArrayList<String> images;
	public boolean read;
}
