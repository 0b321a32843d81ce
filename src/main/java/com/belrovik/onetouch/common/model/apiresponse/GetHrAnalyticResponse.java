/*
 * Holds one analytic data set: category, group and color string lists, a name, a single data
 * string and a list of AnalyticLegend records, all public with no logic.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.AnalyticLegend;

import java.io.Serializable;
import java.util.List;

public class GetHrAnalyticResponse implements Serializable{



    /** Variable -------------------------------------------------------------------------------- */

    public List<String> category;
    public String name;
    public String data;
    public List<AnalyticLegend> legends;

    public List<String> group;
    public List<String> color;
}
