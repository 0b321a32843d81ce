/*
 * Groups four plain strings: hrHelpdesk, onetouchFeedback, itsHelpdesk and information.
 */
package com.belrovik.onetouch.common.model.internal;

public class UsefulInfo {
	public String hrHelpdesk;
	public String onetouchFeedback;
	public String itsHelpdesk;
	public String information;

}
