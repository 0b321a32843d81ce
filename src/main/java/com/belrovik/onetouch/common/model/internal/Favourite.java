/*
 * Holds a staff entry with name, avatar, office, job, company and ids; toString yields name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class Favourite implements Serializable {
	public String name;
	public String avatarId;
	public String office;
	public String jobTitle;
	public String companyName;
	public String userId;
	public String staffId;
	/**
	 * New entries start editable unless set otherwise.
	 */
	public boolean allowEdit = true;

	@Override
	public String toString() {
		return name;
	}
}
