/*
 * Wraps the list of application-history approvers under the key approver.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class ETravelApproverList implements Serializable {
    public ArrayList<ApplicationHistoryApprover> approver;
}
