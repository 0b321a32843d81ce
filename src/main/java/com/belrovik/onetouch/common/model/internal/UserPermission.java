/*
 * Collects the user's feature switches as boolean fields with no logic. The fields are primitives,
 * so any switch not set after construction reads false, and the feature stays off unless
 * explicitly enabled. The class is serializable, so the whole set can be stored or passed as one
 * object.
 */
package com.belrovik.onetouch.common.model.internal;

import java.io.Serializable;

public class UserPermission implements Serializable {
  /**
   * Some has and allow fields sit side by side, such as hasTeamMovement and allowTeamMovement, or
   * hasSummary and allowSummary; each is an independent switch.
   */
  public boolean hasTeamMovement;
  public boolean hasSummary;
  public boolean hasDigitalStaffCard;
  public boolean isHRMS;
  public boolean hasSnapReview;
  public boolean allowSampleSales;
  public boolean allowConferenceBridge;
  public boolean allowDeleteUser;
  public boolean allowFavouriteContact;
  public boolean allowSearch;
  public boolean allowVideoConference;
  public boolean allowVcard;
  public boolean allowLogistics;
  public boolean allowOffice;
  public boolean allowProfile;
  public boolean allowOneService;
  public boolean allowInformation;
  public boolean allowTechTips;
  public boolean allowVatInfo;
  public boolean allowTeamMovement;
  public boolean allowSummary;
  public boolean allowClaim;
public boolean allowETravelApp;
public boolean allowETravelClaim;
public boolean allowELeave;
public boolean allowGeneralClaim;
public boolean allowPettyCashClaim;
public boolean allowApplication;
public boolean allowDelegation;
public boolean allowApproval;
public boolean allowEventCalendar;
public boolean allowWebexCreate;
public boolean allowVoiceMail;
public boolean allowOfNews;
public boolean allowCEODashboard;
public boolean allowHRAnalytic;
public boolean allowFeed;
public boolean allowExecutiveDashboard;
public boolean allowVolunteerOp;
public boolean allowOTS;
public boolean allowOTSScan;
public boolean allowCtChatbot;
public boolean allowOtherApps;
public boolean allowGuestWifi;

}
