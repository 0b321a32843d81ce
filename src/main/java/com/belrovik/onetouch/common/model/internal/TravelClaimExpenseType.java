/*
 * Describes a serializable expense type by id and name, with string-valued settings
 * has_additional_field, att_num_is_mandatory, remark_is_mandatory and addtlremark.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class TravelClaimExpenseType implements Serializable {
  public String id;
  public String name;
  public String has_additional_field;
  public String att_num_is_mandatory;
  public String remark_is_mandatory;
  public String addtlremark;
}
