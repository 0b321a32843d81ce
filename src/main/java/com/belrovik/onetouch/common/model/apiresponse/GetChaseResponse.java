/*
 * Serializable holder for a single message string, null until assigned.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;

public class GetChaseResponse implements Serializable {



    //<editor-fold desc="Variable">

    public String message;

    //</editor-fold>
}
