/*
 * Carries the session id, mobile prefix and user id returned by an email check.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class ChangePasswordCheckEmailResponse implements Serializable {
    public String session_id;
    public String mobile_prefix;
    public String userId;
}
