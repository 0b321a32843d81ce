/*
 * Not Serializable: a showHeadcount flag, false until set, and a list of NameValuePair entries.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.NameValuePair;

import java.util.List;

public class getHeadCountResponse {
    public boolean showHeadcount;
    public List<NameValuePair> list;
}
