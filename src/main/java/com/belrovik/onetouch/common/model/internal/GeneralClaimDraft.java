/*
 * Holds a general-claim draft summary; the constructor gives it an empty calendar, so
 * calendar_apply starts non-null.
 */
package com.belrovik.onetouch.common.model.internal;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GeneralClaimDraft {
	public GeneralClaimDraft() {
		calendar_apply = new TravelClaimCalendar();
	}
	public String claimId;
	public String expense_type;
	public String claim_total;
	/**
	 * Jackson skips this calendar; it must be set separately from parsed data.
	 */
	@JsonIgnore
	public TravelClaimCalendar calendar_apply;
}
