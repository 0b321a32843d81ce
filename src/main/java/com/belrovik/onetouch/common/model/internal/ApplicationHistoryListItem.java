/*
 * Summary row of an application history list: several id fields, title and status, plus extra
 * display entries as NameValuePair items.
 */
package com.belrovik.onetouch.common.model.internal;

import java.util.List;

public class ApplicationHistoryListItem{
    public String travel_app_id;
    public String travel_id;
    public String title;
    public String claim_id;
    public String appID;
    public String status;
    public List<NameValuePair> item;
}
