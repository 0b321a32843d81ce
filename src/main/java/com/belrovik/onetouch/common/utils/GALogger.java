/*
 * Sends analytics to Firebase: screen views, the signed-in user id and custom events, along with
 * string constants that name the app's screens. Each of the three methods gets the
 * FirebaseAnalytics instance from the activity's application, which it casts to
 * OneTouchApplication. It then writes a debug line to logcat under the tag "GALogger" and makes
 * one Firebase call. The class keeps no state of its own, so the methods can be called in any
 * order.
 */
package com.belrovik.onetouch.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belrovik.onetouch.OneTouchApplication;

public class GALogger {
    /**
     * The string value, not the constant name, is what shows up as the screen name in analytics.
     * Renaming a constant changes nothing in reports, while editing a value starts a new screen
     * name there; for example SCREEN_HELP_DESK reports as "Information" and SCREEN_MY_APPROVAL as
     * "Approval".
     */
    public static final String SCREEN_APPROVAL_DETAILS = "ApprovalDetails";
    /**
     * Screens for a form that also has draft and history lists share a prefix and add
     * "_Application", "_Draft" or "_History", as in TravelAPP_Application, TravelAPP_Draft and
     * TravelAPP_History.
     */
    public static final String SCREEN_TRAVEL_APPLICATION = "TravelAPP_Application";
    public static final String SCREEN_TRAVEL_DRAFT = "TravelAPP_Draft";
    public static final String SCREEN_TRAVEL_HISTORY = "TravelAPP_History";
    public static final String SCREEN_TRAVEL_CLAIM = "TravelClaim_Application";
    public static final String SCREEN_TRAVEL_CLAIM_DRAFT = "TravelClaim_Draft";
    public static final String SCREEN_TRAVEL_CLAIM_HISTORY = "TravelClaim_History";
    public static final String SCREEN_PETTY_CASH_CLAIM = "PettyCashClaim_Application";
    public static final String SCREEN_PETTY_CASH_CLAIM_DRAFT = "PettyCashClaim_Draft";
    public static final String SCREEN_PETTY_CASH_CLAIM_HISTORY = "PettyCashClaim_History";
    public static final String SCREEN_GENERAL_CLAIM = "GeneralClaim_Application";
    public static final String SCREEN_GENERAL_CLAIM_DRAFT = "GeneralClaim_Draft";
    public static final String SCREEN_GENERAL_CLAIM_HISTORY = "GeneralClaim_History";
    public static final String SCREEN_HOME = "Home";
    public static final String SCREEN_HELP_DESK = "Information";
    public static final String SCREEN_SETTING = "Setting";
    public static final String SCREEN_EXPENSES = "Expenses";
    public static final String SCREEN_SIGN_IN = "Signin";
    public static final String SCREEN_MY_PROFILE = "MyProfile";
    public static final String SCREEN_HOTEL_EXPENSE = "HotelExpense";
    public static final String SCREEN_OTHER_EXPENSE = "OtherExpense";
    public static final String SCREEN_NEW_EXPENSES = "NewExpenses";
    public static final String SCREEN_SEARCH = "Search";
    public static final String SCREEN_ADVANCE_SEARCH = "AdvanceSearch";
    public static final String SCREEN_NOTIFICATION = "NotificationMessage";
    public static final String SCREEN_EXPENSES_DETAIL = "ExpenseDetail";
    public static final String SCREEN_LEAVE_APPLICATION = "LeaveApplication";
    public static final String SCREEN_LEAVE_APPLICATION_HISTORY = "LeaveApplication_History";
    public static final String SCREEN_DPI = "DigitalPlatform";
    public static final String SCREEN_SETTING_CHANGE_PASSWORD = "ChangePassword";
    public static final String SCREEN_ITS = "TechnologyTips";
    public static final String SCREEN_STRATEHIC = "StrategicInitiatives";
    public static final String SCREEN_ONEFAMILY_NEW = "OneFamilyNews";
    public static final String SCREEN_ONE_SERVICE = "OneService";
    public static final String SCREEN_ONE_SERVICE_DETAIL = "OneService_Detail";
    public static final String SCREEN_FAVOURITE_CONTACT = "FavouriteContact";
    public static final String SCREEN_ORG_UNIT_SEARCH = "ORGUnitSearch";
    public static final String SCREEN_VOLUNTEER_WORK = "VolunteerWork";
    public static final String SCREEN_TEAM_MOVEMENT = "TeamMovement";
    public static final String SCREEN_APPROVAL_HISTORY = "ApprovalHistory";
    public static final String SCREEN_WEEKLY_MOVEMENT = "WeeklyMovement";
    public static final String SCREEN_LF_FEED_COMMENTS = "LFFeed_Comments";
    public static final String SCREEN_LF_FEED = "LFFeed";
    /**
     * Unlike LFFeed and LFFeed_Comments around it, this value and the one for editing a post carry
     * no LFFeed prefix, so they report as "NewFeed" and "EditPost".
     */
    public static final String SCREEN_LF_FEED_NEW_Feed = "NewFeed";
    public static final String SCREEN_LF_FEED_EDITPOST = "EditPost";
    public static final String SCREEN_LF_FEED_HASH_TAG = "LFFeed_HashTag";
    public static final String SCREEN_VATINFO = "VatInfo";
    public static final String SCREEN_WEBEX_CREATION = "WebexCreation";
    public static final String SCREEN_QRCODE_SCAN = "QRCodeScan";
    public static final String SCREEN_TRACKING_SEARCH = "TrackingSearch";
    public static final String SCREEN_VATINFO_DETAIL = "VatInfoDetail";
    public static final String SCREEN_QRCODE_SHOW = "QRCodeShow";
    public static final String SCREEN_BOOKING_CONFIRMATION = "BookingConfirmation";
    public static final String SCREEN_EVENT_CALENDAR = "EventCalendar";
    public static final String SCREEN_EDIT_OFFICE = "EditOffice";
    public static final String SCREEN_EDIT_SKILLS = "EditSkills";
    public static final String SCREEN_EDIT_FLOOR = "EditFloor";
    public static final String SCREEN_OFFICE_ADDRESS = "OfficeAddress";
    public static final String SCREEN_APPROVAL_SSO = "ApprovalSSO";
    public static final String SCREEN_TRACK_QR_SCAN = "TrackQRScan";
    public static final String SCREEN_MY_APPROVAL = "Approval";
    public static final String SCREEN_SAMPLE_SALES = "SampleSales";
    public static final String SCREEN_OTHER_APPS = "OtherApps";
    public static final String SCREEN_SNAP_REVIEW = "SnapReview";
    public static final String SCREEN_USER_DETAILS_MAP = "UserDetailsMap";
    public static final String SCREEN_EDIT_PERSONAL_CONTACT = "EditPersonalContact";
    public static final String SCREEN_ONEFAMILY_NEW_COMMENT = "OneFamilyNews_Comments";
    public static final String SCREEN_VOICE_MAIL = "Voicemail";
    public static final String SCREEN_CUSTOMISE_MENU = "CustomiseMenu";
    public static final String SCREEN_GLOBAL_OFFICE_LIST = "GlobalOfficesList";
    public static final String SCREEN_GLOBAL_OFFICE_MAP = "GlobalOfficesMap";
    public static final String SCREEN_GLOBAL_OFFICE_COUNTRY = "GlobalOfficesCountry";
    public static final String SCREEN_EXECUTIVE_DASHBOARD = "ExecutiveDashboard";
    public static final String SCREEN_DELEGATION = "Delegation";
    public static final String SCREEN_STAFF_CARD_WIDGET = "StaffCardWidget";
    public static final String SCREEN_SUMMARY = "Summary";
    public static final String SCREEN_HR_DASHBOARD = "HRDashboard";
    public static final String SCREEN_FEATURES = "Features";
    public static final String SCREEN_STAFF_CARD = "StaffCard";
    public static final String SCREEN_CONFERENCE_BRIDGE = "ConferenceBridge";
    public static final String SCREEN_CREATE_CONFERENCE_BRIDGE = "CreateConferenceBridge";
    public static final String SCREEN_VIDEO_CONFERENCE = "VideoConference";
    public static final String SCREEN_LF_LOGISTICS_NET = "LFLogistics";
    public static final String SCREEN_CEO_DASHBOARD = "CEODashboard";

    /**
     * Tells Firebase which screen is showing for activity, using screenName in reports; null as
     * the third argument keeps the activity's own class as the screen class. The activity's
     * application must be a OneTouchApplication, or the cast throws ClassCastException before
     * anything is sent. Callers pass one of the SCREEN_ constants so names stay consistent.
     */
    public static void logScreenName(Activity activity, String screenName) {
        Log.d("GALogger", "logScreenName:" + screenName);
        FirebaseAnalytics firebaseAnalytics = ((OneTouchApplication) activity.getApplication()).getFirebaseAnalytics();
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * Stores userID as the analytics user id, so events logged after this call carry it.
     */
    public static void onUserSignIn(Activity activity, String userID) {
        Log.d("GALogger", "onUserSignIn: " + userID);
        FirebaseAnalytics firebaseAnalytics = ((OneTouchApplication) activity.getApplication()).getFirebaseAnalytics();
        // Passing null to setUserId clears the stored id, so the same call can also serve
        // sign-out.
        firebaseAnalytics.setUserId(userID);
    }

    /**
     * Logs one custom event whose Firebase event name is category, with action and label carried
     * as the string parameters "action" and "label". For example, logEventName(a, "Menu", "Click",
     * "Home") sends event "Menu" with action=Click and label=Home. Because category becomes the
     * event name, it has to meet Firebase's event-name rules.
     */
    public static void logEventName(Activity activity, String category, String action, String label) {
        Log.d("GALogger", "logEventName: " + category + "," + action + "," + label);
        FirebaseAnalytics firebaseAnalytics = ((OneTouchApplication) activity.getApplication()).getFirebaseAnalytics();
        // Bundle.putString accepts null, so a null action or label is stored as null rather than
        // raising an error here.
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        firebaseAnalytics.logEvent(category, params);
    }
}
