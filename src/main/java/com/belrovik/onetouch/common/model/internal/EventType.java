/*
 * Holds an event type's key, name, icon reference and color, plus a decoded icon bitmap.
 */
package com.belrovik.onetouch.common.model.internal;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class EventType implements Serializable {
	public String key;
	public String name;
	public String icon;
	public String color;
	/**
	 * Jackson skips the bitmap, so it is left unset by JSON parsing.
	 */
	@JsonIgnore
	public Bitmap icon_bitmap;
}
