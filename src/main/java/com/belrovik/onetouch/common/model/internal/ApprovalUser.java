/*
 * Serializable applicant summary: avatar id, name, job title, company and staff code as strings.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class ApprovalUser implements Serializable{
	public String avatarId;
	public String applicant;
	public String jobTitle;
	public String company;
	public String staffCode;
}
