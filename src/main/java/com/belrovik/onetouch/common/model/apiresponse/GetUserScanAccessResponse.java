/*
 * Non-serializable holder of one boolean, allowOTSScan, which is false until set.
 */
package com.belrovik.onetouch.common.model.apiresponse;

public class GetUserScanAccessResponse {

    public boolean allowOTSScan;
}
