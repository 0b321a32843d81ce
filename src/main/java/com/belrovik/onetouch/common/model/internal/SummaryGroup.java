/*
 * Serializable list of Summary rows with a separator string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class SummaryGroup  implements Serializable {
	public ArrayList<Summary> list;
	public String separator;
	
}
