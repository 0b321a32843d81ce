/*
 * Serializable background choice: id, name and image, all plain strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Background implements Serializable {
	public String id;
	public String name;
	public String image;
}
