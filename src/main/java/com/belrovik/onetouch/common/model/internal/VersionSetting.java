/*
 * Pairs the MobileVersion settings for iOS and Android.
 */
package com.belrovik.onetouch.common.model.internal;

public class VersionSetting {
	public MobileVersion ios;
	public MobileVersion android;
}
