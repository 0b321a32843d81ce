/*
 * Holds login results: a session expiry in hours, a token and an error log list.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class LoginDetail implements Serializable {
    public int sessionExpiryHour;
    public String token;
    public List<String> errorLog;
}
