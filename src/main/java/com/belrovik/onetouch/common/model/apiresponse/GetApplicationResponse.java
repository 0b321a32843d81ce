/*
 * Wraps a single list of OtherApp records in a public field with no other members.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.OtherApp;

import java.util.ArrayList;

public class GetApplicationResponse {



    //<editor-fold desc="Variable">

    public ArrayList<OtherApp> list;

    //</editor-fold>
}
