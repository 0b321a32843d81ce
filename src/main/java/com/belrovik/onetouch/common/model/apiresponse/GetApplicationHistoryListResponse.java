/*
 * Holds application history results: a count as text, the history items, and lists of status and
 * filter strings.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;

import java.util.List;

public class GetApplicationHistoryListResponse {

    public String app_count;
    public List<ApplicationHistoryListItem> app_history;
    public List<String> status_list;
    public List<String> filter_list;

}
