/*
 * Wraps a single group string for a weekly movement.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class WeeklyMovement implements Serializable {
	public String group;
}
