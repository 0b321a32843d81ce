/*
 * Holds the detail of one leave record: name and value pairs for its items and additional fields,
 * history, charge-to and attachment lists, return-from-leave data and two permission flags.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.ApplicationAttachment;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryChargeTo;
import com.belrovik.onetouch.common.model.internal.ApprovalHistory;
import com.belrovik.onetouch.common.model.internal.HistoryDetailReturnFromLeave;
import com.belrovik.onetouch.common.model.internal.NameValuePair;

import java.util.List;

public class GetLeaveHistoryDetailResponse {



    //<editor-fold desc="Variable">

    public List<NameValuePair> item;
    /**
     * allow_void and allow_return are strings, so checks on them compare text.
     */
    public String allow_void;
    public String allow_return;
    public List<ApprovalHistory> approval_history;
    public List<ApplicationHistoryChargeTo> charge_to_list;
    public List<ApplicationAttachment> attachment_list;
    public List<NameValuePair> additional_fields;
    public HistoryDetailReturnFromLeave return_from_leave;

    //</editor-fold>
}
