/*
 * Holds a destination code and name; toString yields name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class GeneralClaimE1Destination implements Serializable {

	public String code;
	public String name;

	@Override
	public String toString() {
		return name;
	}

}
