/*
 * Holds one url string in a public field, null until set.
 */
package com.belrovik.onetouch.common.model.apiresponse;

public class GetChatBotUrlResponse {



    //<editor-fold desc="Variable">

    public String url;

    //</editor-fold>
}
