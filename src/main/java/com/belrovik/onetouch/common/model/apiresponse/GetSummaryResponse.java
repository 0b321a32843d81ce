/*
 * Serializable holder whose only field, named separator, is an ArrayList of Summary items.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.Summary;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSummaryResponse implements Serializable
{
    public ArrayList<Summary> separator;

}
