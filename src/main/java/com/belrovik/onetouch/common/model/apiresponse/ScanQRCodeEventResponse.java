/*
 * Serializable holder of an event code, name and EventForQR list, plus success and fail counts
 * stored as Strings, which getSuccessNum and getFailNum turn into ints.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.EventForQR;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanQRCodeEventResponse implements Serializable
{
    public String event_code;
    public String event_name;
    public ArrayList<EventForQR> events;

    public String success;
    public String fail;

    /**
     * Parses success as a decimal int, so "3" gives 3; a null or non-numeric value throws
     * NumberFormatException, which is printed and turned into 0.
     */
    public int getSuccessNum()
    {
        try
        {
            return Integer.parseInt(success);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Works like getSuccessNum on fail, so a null or non-numeric value also yields 0.
     */
    public int getFailNum()
    {
        try
        {
            return Integer.parseInt(fail);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Declared after the methods but still a plain public field; its position has no effect.
     */
    public String division_code;
}
