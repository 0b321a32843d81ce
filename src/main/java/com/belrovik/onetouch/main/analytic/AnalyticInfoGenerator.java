/*
 * Builds fixed HTML explanation text for each analytics chart, for display in the info WebView.
 * Each method concatenates a heading and an ordered list of list items from the shared tag
 * strings, and returns identical text on each call. get_age and get_gender add a second
 * "Computation Guide" heading with its own list. The drill-down variants keep the same heading but
 * describe the breakdown inside a selected group.
 */
package com.belrovik.onetouch.main.analytic;

public class AnalyticInfoGenerator {

    private static String li_start = "<li>";
    private static String li_end = "</li>";
    /**
     * Ordered lists get left padding so their numbers are indented inside the WebView.
     */
    private static String ol_start = "<ol style=\"padding-left:25\">";
    private static String ol_end = "</ol>";

    /**
     * Every heading is emitted as an h3 element.
     */
    private static String h2_start = "<h3>";
    private static String h2_end = "</h3>";




    /**
     * Output shape: "<h3>Headcount by Operating Group</h3>" followed by an ol with four li items.
     */
    public static String get_headcount_by_og() {
        String buff="";

        buff+=h2_start + "Headcount by Operating Group" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Operating Group" + li_end;
        buff+=li_start + "Total = sum of all the staff  operating group headcount as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;
        buff+=li_start + "Grade = All by default" + li_end;

        buff+=ol_end;
        return buff;
    }

    /**
     * Describes the stream breakdown shown after drilling into one operating group.
     */
    public static String get_headcount_by_og_with_drill_down() {
        String buff="";

        buff+=h2_start + "Headcount by Operating Group" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Stream " +
                " based on selected target population (eg Operating Group\u2013OSG, LF Asia)" + li_end;
        buff+=li_start + "Total = sum of all the staff stream headcount based on selected operating group as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;
        buff+=li_start + "Grade = All by default" + li_end;

        buff+=ol_end;
        return buff;
    }

    /**
     * Same four-item shape as get_headcount_by_og, worded for grade groups.
     */
    public static String get_headcount_by_grg() {
        String buff="";

        buff+=h2_start + "Headcount by Grade Group" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Grade Group" + li_end;
        buff+=li_start + "Total = sum of all the staff  Grade Group headcount as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;
        buff+=li_start + "Grade = All by default" + li_end;

        buff+=ol_end;
        return buff;
    }

    /**
     * This variant has three items; it has no "Grade = All by default" line.
     */
    public static String get_headcount_by_grg_with_drill_down() {
        String buff="";

        buff+=h2_start + "Headcount by Grade Group" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Grade " +
                " based on selected target population (eg Grade Group\u2013G2 & above, G3-G8)" + li_end;
        buff+=li_start + "Total = sum of all the staff Grade headcount based on selected Grade Group as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;

        buff+=ol_end;

        return buff;
    }

    /**
     * Same four-item shape, worded for hub offices.
     */
    public static String get_headcount_by_hub() {
        String buff="";

        buff+=h2_start + "Headcount by Hub Office" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Hub Office" + li_end;
        buff+=li_start + "Total = sum of all the staff  Hub Office headcount as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;
        buff+=li_start + "Grade = All by default" + li_end;

        buff+=ol_end;
        return buff;
    }

    /**
     * Describes the country breakdown shown after drilling into one hub office.
     */
    public static String get_headcount_by_hub_with_drill_down() {
        String buff="";

        buff+=h2_start + "Headcount by Hub Office" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine headcount and percentage of active employees by Country " +
                " based on selected target population (eg Hub Office \u2013Hong Kong, ShenZhen)" + li_end;
        buff+=li_start + "Total = sum of all the staff Country headcount based on selected Hub Office as shown" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary (Ex. ATO by default)" + li_end;
        buff+=li_start + "Grade = All by default" + li_end;

        buff+=ol_end;

        return buff;
    }

    /**
     * Two sections: the definition list, then a one-item computation guide.
     */
    public static String get_age() {
        String buff="";

        buff+=h2_start + "Median, Min, Max Age by Grade" + h2_end;

        buff+=ol_start;
        // The "\n" after this item adds only whitespace between list items, which HTML collapses
        // when rendering.
        buff+=li_start + "Determine the median, minimum and maximum age of active employees by staff grade based on selected target population (eg staff grade groups - G2 & above, G3-G8, ATO) in the selected report" + li_end + "\n";
        buff+=li_start + "Staff grade are arranged in ascending order from S-grade, through to G8 and ATO" + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary" + li_end;
        buff+=ol_end;

        buff+=h2_start + "Computation Guide: (sample)" + h2_end;
        buff+=ol_start;
        buff+=li_start + "Median, Min, Max age by grade " + li_end;
        buff+=ol_end;

        return buff;
    }

    /**
     * Two sections: a three-item definition list and a one-item computation guide.
     */
    public static String get_gender() {
        String buff="";

        buff+=h2_start + "Gender Diversity" + h2_end;

        buff+=ol_start;
        buff+=li_start + "Determine gender number of active employees by staff Grade Group " + li_end;
        buff+=li_start + "Staff type = permanent, contract, temporary" + li_end;
        buff+=li_start + "Graded staff only" + li_end;

        buff+=ol_end;

        buff+=h2_start + "Computation Guide: (sample)" + h2_end;
        buff+=ol_start;
        buff+=li_start + "Male / Female dissected by G2+ and G3 \u2013 G8" + li_end;
        buff+=ol_end;

        return buff;
    }


}
