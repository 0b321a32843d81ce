/*
 * Pairs an additional field's identifier with its value, both kept as strings.
 */
package com.belrovik.onetouch.common.model.internal;

public class TravelClaimExpenseOtherFromAPIAdditionField {
  public String add_field_id;
  public String add_field_value;
}
