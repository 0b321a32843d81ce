/*
 * Describes a hotel choice by id, code and name, with string flags show_other and show_reason and
 * a free-text other_name.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelClaimHotel implements Serializable {
  public String id;
  public String code;
  public String name;
  public String show_other;
  public String show_reason;
  public String other_name;
}
