/*
 * Carries an isMaintenance String plus a general message and a maintenance message.
 */
package com.belrovik.onetouch.common.model.internal;

public class SystemMessage {
	
	public String isMaintenance ;
	public String message ;
	public String maintenanceMessage;
	
}
