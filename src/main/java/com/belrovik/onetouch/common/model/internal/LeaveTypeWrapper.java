/*
 * Wraps leave types under the key data.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveTypeWrapper implements Serializable {

	public ArrayList<LeaveType> data;
}
