/*
 * Serializable profile details: about-me text, interests, grouped skill experience and a contact
 * list.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileDetail implements Serializable {
	
	public String aboutMe;
	public String myInterest;
	public ArrayList<SkillExperienceGroup> experience;
	public ArrayList<Contact> contactList;
	
}
