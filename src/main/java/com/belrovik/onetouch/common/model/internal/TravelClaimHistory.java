/*
 * Holds one past travel claim as strings, plus three calendar objects that JsonIgnore keeps out of
 * JSON. Each calendar starts as a fresh TravelClaimCalendar. date_toString reads only the start
 * and end calendars and duration, not start_date or end_date, so the calendars must be filled
 * before display.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TravelClaimHistory implements Serializable {
  public String application_id;
  public String claim_ref;
  public String claim_date;
  public String claim_no;
  public String start_date;
  public String end_date;
  public String duration;
  public String expense_summary;
  public String status;
  @JsonIgnore
  public TravelClaimCalendar calendar_claim = new TravelClaimCalendar();
  @JsonIgnore
  public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
  @JsonIgnore
  public TravelClaimCalendar calendar_end = new TravelClaimCalendar();

  /**
   * Builds "<start> - <end> (<duration> Days)", taking each date from its calendar's
   * get_date_string; for example, duration "3" ends the text with "(3 Days)".
   */
  public String date_toString() {
    return calendar_start.get_date_string() + " - " + calendar_end.get_date_string() + " (" + duration + " Days)";
  }
}
