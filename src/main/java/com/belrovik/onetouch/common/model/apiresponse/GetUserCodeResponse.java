/*
 * Serializable holder of a single user_code String, null until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetUserCodeResponse implements Serializable
{
    public String user_code;

}
