/*
 * Holds the menu layout as three MenuItem lists, front, defaultFront and more, plus a home string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;
import java.util.ArrayList;

public class UserMenu implements Serializable {
	public ArrayList<MenuItem> front;
	public ArrayList<MenuItem> defaultFront;
	public ArrayList<MenuItem> more;
	public String              home;
}
