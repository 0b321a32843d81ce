/*
 * Serializable holder for a single user code string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TrackingInfo implements Serializable {
    public String user_code;
}
