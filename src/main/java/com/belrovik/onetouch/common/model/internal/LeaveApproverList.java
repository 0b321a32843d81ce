/*
 * Wraps approvers under the key approver for parsing.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveApproverList implements Serializable {
	public ArrayList<LeaveApprover> approver;
}
