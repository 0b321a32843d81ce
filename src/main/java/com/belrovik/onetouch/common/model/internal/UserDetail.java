/*
 * Holds one user's profile: identifiers, name and job details, and office data both as an Office
 * object and as codes. It also carries image ids, status text, relationship and favourite flags,
 * weekly movement groups, timezone, an unread count and vcard fields. Because the class is
 * serializable, the objects it holds, including Office and each WeeklyMovement, must also be
 * serializable for the whole object to serialize.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class UserDetail implements Serializable {
	public Office        officeDetail;
	public String		 office_code;
	public String        hub_office_code;
	public String        country_code;
	public String        userId;
	public String	     staffId;
	public String        vmUserId;
	public String        mycard;
	public String        name;
	public String        jobTitle;
	public String        office;
	public String		 companyName;
	public String        avatarId;
	public String        backgroundId;
	public boolean       isSubordinate;
	public boolean       isDirectSubordinate;
	public boolean       forceUpdateOfficeAddress;
	public String        personalStatus;
	public String 		 personalStatusUpdateTime;
	public boolean       isFavourite;
	/**
	 * Not initialized here, so it stays null until assigned.
	 */
	public ArrayList<WeeklyMovement> weekly_movement;

	public String		timezone;
	public int			ceoDashboardUnreadCount;
	public String		vcard_address;
	public String		vcard_company;

   public String                  last_update_time;
}
