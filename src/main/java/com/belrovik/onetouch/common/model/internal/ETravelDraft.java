/*
 * Holds a travel draft summary; the constructor gives it an empty calendar, so calendar_apply is
 * never null on a new instance.
 */
package com.belrovik.onetouch.common.model.internal;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ETravelDraft {
	public ETravelDraft() {
		calendar_apply = new TravelClaimCalendar();
	}
	public String travelId;
	public String expense_type;
	public String claim_total;
	/**
	 * Jackson skips this calendar, so it must be filled in after parsing.
	 */
	@JsonIgnore
	public TravelClaimCalendar calendar_apply;
}
