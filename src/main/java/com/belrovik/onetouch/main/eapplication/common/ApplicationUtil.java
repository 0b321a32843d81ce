/*
 * Formatting helpers for application amounts and approval status, plus string constants and two
 * static flags. getTotalAmountString joins per-key totals using getFormattedAmount, and getStatus
 * wraps a status word in coloured HTML.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.Map;

public class ApplicationUtil {
    /**
     * This inner class is not static, but its static final fields can still be read as
     * ApplicationUtil.WF_NAME.TRAVEL_APP without an instance.
     */
    public class WF_NAME{
        public static final String TRAVEL_APP = "eTravelApp";
        public static final String TRAVEL_CLAIM = "eTravelClaim";
        public static final String GENERAL_CLAIM = "GeneralClaim";
        public static final String PETTY_CASH = "PettyCashClaim";
    }

    /**
     * Static, so each flag holds one value shared by the whole process.
     */
    public static boolean notGoDefPage = false;
    public static boolean isCheckAddress = false;

    //if < 0 then get all, if 0 then get none
    public static String getTotalAmountString(Map<String,Double> map, int maxShow){
        String result = "";
        int checkLimitCount = 0;
        // Keys follow the map's iteration order. With three entries and maxShow 2, counts 0 and 1
        // pass and the third is skipped, giving for example "A 1,234.50 + B 10.00".
        for(String key : map.keySet()){
            if(maxShow>0){
                if(checkLimitCount++ >= maxShow){
                    continue;
                }
            }else if(maxShow==0){
                continue;
            }

            double am = map.get(key);
            result += " + "+key+" "+ApplicationUtil.getFormattedAmount(am,true);
        }

        if(!result.isEmpty()){
            //remove first " + "
            result = result.substring(" + ".length());
        }

        return result;
    }

    public static String getFormattedAmount(double value){
        return getFormattedAmount(value,false);
    }
    /**
     * Always prints two decimals, and the '#' integer pattern drops a leading zero: 0.5 becomes
     * ".50", and 1234.5 with separators becomes "1,234.50".
     */
    public static String getFormattedAmount(double value, boolean separateThousand){
        DecimalFormat df;
        if(separateThousand)
         df = new DecimalFormat("#,###.00");
        else
         df = new DecimalFormat("#.00");
        return df.format(value);
    }

    /**
     * The action must not be null, since equalsIgnoreCase is called on it. Known statuses get a
     * fixed colour, and any other text is parsed as HTML unchanged.
     */
    public static Spanned getStatus(String action) {
        if (action.equalsIgnoreCase("Pending")) {
            return Html.fromHtml("<font color='#FBB03B'>" + action + "</font>");
        } else if (action.equalsIgnoreCase("Approved")) {
            return Html.fromHtml("<font color='#61C427'>" + action + "</font>");
        } else if (action.equalsIgnoreCase("Rejected")) {
            return Html.fromHtml("<font color='#ef4628'>" + action + "</font>");
        } else {
            return Html.fromHtml(action);
        }
    }

}
