/*
 * Holds a password-change reply: success as text, plus title, content and error messages.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class ChangePasswordResponse implements Serializable {

    public String success;

    public String title;
    public String content;
    public String error;
}
