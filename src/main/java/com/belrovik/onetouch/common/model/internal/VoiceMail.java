/*
 * Describes one voice mail message with caller, time, size, duration and avatar data. isSelected
 * starts false and is kept separately from read.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class VoiceMail implements Serializable {
	public String messageId;
	public String caller_number;
	public String caller_name;
	public String display_time;
	public String size;
	public String duration;
	public String avatar_url;
	public String avatarId;
	public boolean read;

	public boolean isSelected = false;
}
