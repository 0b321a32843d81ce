/*
 * Serializable comment entry with its id, type, timestamp and text, plus the commenter's name,
 * staff id and avatar id.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class OneFamilyComment implements Serializable {
	
	public String cid;
	public String type;
	public String activity_datetime;
	public String comment;
	public String name;
	public String staffId;
	public String avatarId;

}
