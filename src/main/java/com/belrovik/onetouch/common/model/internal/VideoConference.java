/*
 * Describes a video conference entry as strings: ext, location, filename, url, external_ip and
 * vc_code.
 */
package com.belrovik.onetouch.common.model.internal;

public class VideoConference {
	public String ext;
	public String location;
	public String filename;
	public String url;
	public String external_ip;
	public String vc_code;

}
