/*
 * Serializable holder for a return code, an error message and leave settings: a balance summary,
 * leave types, an approval path and a message list.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.LeaveApproverWrapper;
import com.belrovik.onetouch.common.model.internal.LeaveTypeWrapper;
import com.belrovik.onetouch.common.model.internal.Summary;

import java.io.Serializable;

public class GetLeaveAppSettingResponse implements Serializable {




    //<editor-fold desc="Variable">

    public String return_code;
    public String error_msg;
    public Summary leave_bal_info;
    public LeaveTypeWrapper leave_type;
    public LeaveApproverWrapper approval_path;
    public MessageList message_list;

    /**
     * MessageList is a non-static inner class, so each instance holds a reference to an enclosing
     * response and must be created through one.
     */
    public class MessageList implements Serializable{
        public String message;
    }

    //</editor-fold>

}
