/*
 * Wraps an approver list under the key approver.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveApproverWrapper implements Serializable {
	public ArrayList<LeaveApprover> approver;
}
