/*
 * Describes a hotel reason by code and name, with a show_other_reason flag kept as a string.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelClaimHotelReason implements Serializable {
  public String code;
  public String name;
  public String show_other_reason;
}
