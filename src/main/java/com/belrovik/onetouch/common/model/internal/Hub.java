/*
 * Holds a hub's name and countries, ordered by name through compareTo.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class Hub implements Serializable, Comparable<Hub> {

	public String name;
	public ArrayList<Country> country;
	@Override
	public String toString() {
		return name;
	}
	
	public int compareTo(Hub another){
		// The ordering is case-sensitive String order, and a null name on either side throws
		// NullPointerException.
		return this.name.compareTo(another.name);
	}
	
	
}
