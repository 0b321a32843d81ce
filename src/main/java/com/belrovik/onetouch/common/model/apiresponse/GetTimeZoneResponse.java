/*
 * Holds one selected BridgeTimeZone and an ArrayList of them; unlike most classes here, it does
 * not implement Serializable.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.BridgeTimeZone;

import java.util.ArrayList;

public class GetTimeZoneResponse {

    public BridgeTimeZone selected;
    public ArrayList<BridgeTimeZone> timezone;
}
