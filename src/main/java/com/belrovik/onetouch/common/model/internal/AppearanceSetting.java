/*
 * Four public strings for the background images and the label and heading colours.
 */
package com.belrovik.onetouch.common.model.internal;

public class AppearanceSetting {
	public String profileBackgroundImage;
	public String loginBackgroundImage;
	public String labelColor;
	public String headingColor;
}
