/*
 * Describes one share of a split charge: a percentage and an amount, plus either a division and
 * home base or a free-text others value. Which one applies depends on type. A null type, or
 * "division" in any case, selects the ou_code and hb_code pair. Any other type selects others,
 * which is what otherType reports. The formatting getters print whole numbers without decimals.
 * clone uses Object.clone, so the copy shares ou_code, hb_code and projectID with the original.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelDivision implements Serializable, Cloneable {
  public double percentage;
  public double amount;
  public String others;
  public String type;
  public ChargeToDivision ou_code;
  public ChargeToCountry hb_code;
  public ProjectID projectID;

  /**
   * In the division case ou_code and hb_code must be non-null, because their names are read and
   * overwritten in place; for example, names "Sales" and null give "Sales\n". Otherwise others is
   * returned as is, even when null.
   */
  public String getDivision() {
    if (type == null || type.equalsIgnoreCase("division")) {
      // missing names are stored as empty strings
      if (ou_code.division_name == null) ou_code.division_name = "";
      if (hb_code.homebase_name == null) hb_code.homebase_name = "";
    }
    return (type == null || type.equalsIgnoreCase("division")) ? (ou_code.division_name + "\n" + hb_code.homebase_name) : (others);
  }

  public boolean otherType() {
    return (type != null && !type.equalsIgnoreCase("division"));
  }

  public String getPercentage() {
    return getPercentage(2);
  }

  /**
   * Whole values drop the decimals, so 50.0 gives "50", while 33.333 with decimal 2 gives "33.33".
   */
  public String getPercentage(int decimal) {
    int decimal2;
    decimal2 = (percentage % 1 == 0) ? 0 : decimal;
    return String.format("%." + decimal2 + "f", percentage);
  }

  /**
   * Returns null when hb_code is unset, unlike getHb_code, which substitutes an empty object.
   */
  public String getHBCode() {
    return hb_code == null ? null : hb_code.IdtoString();
  }

  /**
   * Fixed at two decimals unless whole: 100.0 gives "100" and 99.5 gives "99.50".
   */
  public String getAmount() {
    int decimal = (amount % 1 == 0) ? 0 : 2;
    return String.format("%." + decimal + "f", amount);
  }

  @Override
  public TravelDivision clone() {
    try {
      return (TravelDivision) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The substitute object is not stored, so ou_code stays null afterwards; getHb_code below
   * behaves the same way.
   */
  public ChargeToDivision getOu_code(){
    return ou_code == null ? new ChargeToDivision() : ou_code;
  }

  public ChargeToCountry getHb_code(){
    return hb_code == null ? new ChargeToCountry() : hb_code;
  }
}
