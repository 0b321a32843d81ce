/*
 * Holds the single verification string returned by the mobile and birthday check.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class ForgetPasswordCheckMobileBirthdayResponse implements Serializable {

    public String verification;
}
