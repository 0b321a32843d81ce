/*
 * Holds a video's source string, its thumbnail and its title.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Video implements Serializable {
	public String video;
	public String thumbnail;
	public String title;
}
