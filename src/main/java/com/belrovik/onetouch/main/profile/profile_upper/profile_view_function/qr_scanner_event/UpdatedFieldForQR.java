/*
 * Serializable holder of three public strings: name, value and newline.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import java.io.Serializable;

public class UpdatedFieldForQR  implements Serializable{
	public String name;
	public String value;
	public String newline;
}
