/*
 * Holds a profile's contacts and mobiles and lets callers pick one contact by its type tag. Each
 * getter scans contactList in order and returns the first entry whose type equals a fixed tag. It
 * returns null when the list is null or nothing matches. mobileList is never read here.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.ArrayList;

public class ProfileContact {

	public ArrayList<Contact> contactList;
	public ArrayList<Mobile> mobileList;
	
	/**
	 * Matching is exact and case-sensitive, so "IPPhone" does not match. A null element or a null
	 * type in the list throws NullPointerException. With two ipPhone entries, only the first is
	 * returned.
	 */
	public Contact getIpPhone() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("ipPhone")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same scan for the tag "office", with the same null handling and first-match rule as
	 * getIpPhone.
	 */
	public Contact getOffice() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("office")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	/**
	 * Looks only for the "defaultMobile" tag in contactList; entries in mobileList are not
	 * consulted.
	 */
	public Contact getDefaultMobile() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("defaultMobile")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	/**
	 * Because equals compares the whole string, a "personalEmail" entry never matches the "email"
	 * tag here.
	 */
	public Contact getEmail() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("email")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	public Contact getPersonalEmail() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("personalEmail")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	public Contact getWhatsapp() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("whatsapp")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	public Contact getWechat() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("wechat")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	public Contact getQQ() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("qq")) {
					return contact;
				}
			}
		}
		return null;
	}
	
	/**
	 * The tag is all lowercase "facetime", so an entry typed "FaceTime" is not found.
	 */
	public Contact getFaceTime() {
		if (contactList == null) {
			return null;
		} else {
			for (Contact contact : contactList) {
				if (contact.type.equals("facetime")) {
					return contact;
				}
			}
		}
		return null;
	}

}
