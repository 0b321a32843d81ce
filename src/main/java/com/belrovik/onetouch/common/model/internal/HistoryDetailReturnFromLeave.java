/*
 * Holds return-from-leave details: last absent day, first day back, remarks and attachments.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.List;

public class HistoryDetailReturnFromLeave implements Serializable {
    public String actual_last_day_of_absence;
    public String first_day_back_at_work;
    public String remarks;
    public List<ApplicationAttachment> attachment_list;
}
