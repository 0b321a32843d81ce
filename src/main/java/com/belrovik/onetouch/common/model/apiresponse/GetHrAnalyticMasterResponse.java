/*
 * Serializable holder for two lists of plain strings, stream and country, with no further
 * structure or checks.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import java.io.Serializable;
import java.util.List;

public class GetHrAnalyticMasterResponse implements Serializable{



    /** Variable -------------------------------------------------------------------------------- */

    public List<String> stream;
    public List<String> country;
}
