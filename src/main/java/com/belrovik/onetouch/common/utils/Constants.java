/*
 * Collects the app's fixed values and a few shared registries in one static class. Each REST
 * endpoint string is API_DOMAIN joined to a fixed path when the class is first initialized.
 * Integer SECTION ids, string MENU, TYPE and OTHERAPPS keys, version-check codes and display
 * labels sit alongside them. Four public collections (MAP_SECTION_FARGMENT, LIST_FEED_PRIVACY,
 * GLOBAL_OFFICES_TYPE_INDEXED_MAP and LIST_DIVISION_CHARGE_BY) stay empty until init is called
 * with a Context, and the isInit flag makes every later call return at once. Because all of this
 * is public static, every screen reads, and can change, the same objects.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.os.Environment;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.internal.FeedPrivacy;
import com.belrovik.onetouch.common.model.internal.GlobalOfficesType;
import com.belrovik.onetouch.common.model.internal.KeyValuePair;
import com.belrovik.onetouch.common.model.internal.MenuItem;
import com.belrovik.onetouch.common.model.internal.Video;
import com.belrovik.onetouch.common.model.internal.VolunteerWork;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedFragment;
import com.belrovik.onetouch.main.analytic.AnalyticCEOFragment;
import com.belrovik.onetouch.main.analytic.AnalyticFragment;
import com.belrovik.onetouch.main.analytic.AnalyticLfFragment;
import com.belrovik.onetouch.main.analytic.ExecutiveDashboardWebFragment;
import com.belrovik.onetouch.main.calendar.EventCalendarFragment;
import com.belrovik.onetouch.main.chatbot.ChatBotFragment;
import com.belrovik.onetouch.main.delegation.DelegationListFragment;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.TravelClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.LeaveMainFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.PettyCashClaimMainFragment;
import com.belrovik.onetouch.main.features.FeaturesFragment;
import com.belrovik.onetouch.main.globaloffices.GlobalOfficesCountryFragment;
import com.belrovik.onetouch.main.onefamily.OneFamilyFragment;
import com.belrovik.onetouch.main.oneservice.OneServiceMainFragment;
import com.belrovik.onetouch.main.profile.ProfileFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share.QRCodeScanFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card.StaffCardFragment;
import com.belrovik.onetouch.main.search.SearchFragment;
import com.belrovik.onetouch.main.setting.SettingFragment;
import com.belrovik.onetouch.main.tracking.TrackingFragment;
import com.belrovik.onetouch.main.useful_info.ConferenceBridgeCreateFragment;
import com.belrovik.onetouch.main.useful_info.OtherAppsFragment;
import com.belrovik.onetouch.main.useful_info.UsefulInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so its values are read through the class name and no instance is
 * needed.
 */
public class Constants {

    /**
     * Kept as text, so ordering versions needs parsing first; compared as plain strings, "3.10"
     * sorts before "3.2" because '1' comes before '2'.
     */
    public static final String OTS_VERSION = "3.2";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Every API_* URL below is built from this string. It is read from the system property
     * onetouch.api.domain, so a run can point the whole app at another portal.
     */
    public static final String API_DOMAIN = System.getProperty("onetouch.api.domain", "https://staffapp.example/portal");

    /**
     * API_DOMAIN comes from a method call, so it is not a compile-time constant. This URL and
     * every other API_ string are therefore computed once, when the class initializes, and are not
     * inlined into callers. API_DOMAIN is declared above them, so its value is already set when
     * they are built. Changing the system property after that point has no effect on any of them.
     * With the property unset, this value is the default domain followed by /api/staff/StaffLogin.
     */
    public static final String API_LOGIN = API_DOMAIN + "/api/staff/StaffLogin";
    public static final String API_CHECK_TOKEN = API_DOMAIN + "/api/staff/checkToken";

    /**
     * Three paths sit under the ForgetPassword prefix and two under the changePassword prefix.
     * Each group has its own submit path, and the two groups share no endpoint.
     */
    public static final String API_FORGOT_PASSWORD_CHECK_MOBILE_BIRTHDAY = API_DOMAIN + "/api/staff/ForgetPasswordCheckMobileBirthday";
    public static final String API_FORGOT_PASSWORD_CHECK_EMAIL = API_DOMAIN + "/api/staff/ForgetPasswordCheckEmail";
    public static final String API_FORGOT_PASSWORD_SUBMIT = API_DOMAIN + "/api/staff/ForgetPasswordSubmit";
    public static final String API_CHANGE_PASSWORD_CHECK_EMAIL = API_DOMAIN + "/api/staff/changePasswordCheckEmail";
    public static final String API_CHANGE_PASSWORD_SUBMIT = API_DOMAIN + "/api/staff/changePassword";

    public static final String API_SEARCH_USER = API_DOMAIN + "/api/staff/searchuser";
    public static final String API_GET_TAG_LIST = API_DOMAIN + "/api/activity/getTagList";

    public static final String API_REG_TOKEN = API_DOMAIN + "/api/staff/regToken";
    public static final String API_LOGOUT = API_DOMAIN + "/api/staff/logout";
    public static final String API_DEL_ACC = API_DOMAIN + "/api/staff/staffDelete";
    public static final String API_GET_PROFILE = API_DOMAIN + "/api/staff/getProfile";
    public static final String API_UPDATE_PROFILE = API_DOMAIN + "/api/staff/updateprofile";
    /**
     * Unlike its neighbours under /api/staff, this path is under /api/workflow.
     */
    public static final String API_DOWNLOAD_ATTACHMENT = API_DOMAIN + "/api/workflow/DownloadAttachment";
    public static final String API_GET_AVATAR = API_DOMAIN + "/api/staff/getavatar";
    public static final String API_GET_CONTACT_VIEW_LOG = API_DOMAIN + "/api/staff/getcontactviewlog";

    public static final String API_GET_GROUP_DETAIL = API_DOMAIN + "/api/staff/getgroupdetail";
    public static final String API_UPDATE_BACKGROUND = API_DOMAIN + "/api/staff/updatebackground";

    public static final String API_GET_POSTS_LIST = API_DOMAIN + "/api/activity/getPostsList";
    public static final String API_GET_POSTS_DETAIL = API_DOMAIN + "/api/activity/getPostsDetail";
    public static final String API_ADD_POSTS = API_DOMAIN + "/api/activity/addPosts";
    public static final String API_POST_UPDATE_POSTS = API_DOMAIN + "/api/activity/updatePosts";
    public static final String API_ADD_POSTS_LIKE = API_DOMAIN + "/api/activity/addPostsLike";
    public static final String API_ADD_POSTS_COMMENT = API_DOMAIN + "/api/activity/addPostsComment";
    public static final String API_POST_UPDATE_COMMENT = API_DOMAIN + "/api/activity/updatePostsComment";

    public static final String API_GET_RELATED_USER = API_DOMAIN + "/api/staff/getrelateduser";

    /**
     * The conference paths span two controllers: adding participants and bridge creation go to
     * ConferenceBridge, and a separate Create path goes to WebEx.
     */
    public static final String API_ADD_PARTICIPANT = API_DOMAIN + "/api/ConferenceBridge/addParticipant";
    public static final String API_CREATE_CONFERENCEBRIDGE = API_DOMAIN + "/api/ConferenceBridge/Create";
    public static final String API_CREATE_WEBEX = API_DOMAIN + "/api/WebEx/Create";

    public static final String API_UPLOAD_PHOTO = API_DOMAIN + "/api/staff/uploadPhoto";

    public static final String API_CHECK_USER = API_DOMAIN + "/api/staff/checkUser";

    public static final String API_GET_STAFF_LIST = API_DOMAIN + "/api/activity/getStaffList";

    public static final String API_GET_QUICK_CONTACT = API_DOMAIN + "/api/staff/getQuickContact";
    public static final String API_GET_SKILL = API_DOMAIN + "/api/staff/getSkill";
    public static final String API_UPDATE_SKILL = API_DOMAIN + "/api/staff/updateSkill";

    public static final String API_GET_ITS_LIST = API_DOMAIN + "/api/Its/getItsList";

    public static final String API_GET_COUNTRY = API_DOMAIN + "/api/calendar/getCountry";
    public static final String API_GET_COUNTRY_ICON = API_DOMAIN + "/api/calendar/getCountryIcon";
    public static final String API_GET_EVENT_SCHEDULE = API_DOMAIN + "/api/calendar/getEventSchedule";
    public static final String API_GET_EVENT_TYPE = API_DOMAIN + "/api/calendar/GetEventType";

    /**
     * Most paths in this block use the default controller. API_GET_TIMEZONE points at
     * ConferenceBridge/getTimezoneList while API_GET_TIMEZONE_LIST points at
     * default/GetTimezoneList, so the two similar names reach different endpoints. The last two
     * lines of the block use workflow.
     */
    public static final String API_GET_SETTING = API_DOMAIN + "/api/default/getSetting";
    public static final String API_GET_FILE = API_DOMAIN + "/api/default/GetFile";
    public static final String API_GET_CALLING_COUNTRY_CODE = API_DOMAIN + "/api/default/GetCallingCountryCode";
    public static final String API_GET_TIMEZONE = API_DOMAIN + "/api/ConferenceBridge/getTimezoneList";
    public static final String API_GET_TIMEZONE_LIST = API_DOMAIN + "/api/default/GetTimezoneList";
    public static final String API_GET_OFFICE_ADDRESS_LIST = API_DOMAIN + "/api/default/GetOfficeAddressList";
    public static final String API_GET_VIDEO_CONFERENCE = API_DOMAIN + "/api/default/GetVideoConferenceList";
    public static final String API_GET_HEAD_COUNT = API_DOMAIN + "/api/default/GetHeadCount";
    public static final String API_GET_CONFERENCE_BRIDGE = API_DOMAIN + "/api/default/GetConferenceBridgeWithDetail";
    public static final String API_GET_FEATURE_ANNOUNCEMENT = API_DOMAIN + "/api/default/GetFeatureAnnouncement";
    public static final String API_READ_FEATURE_ANNOUNCEMENT = API_DOMAIN + "/api/default/ReadFeatureAnnouncement";
    public static final String API_NO_CLAIM_APPLICATION = API_DOMAIN + "/api/workflow/noClaimApplication";
    public static final String API_GET_PUBLIC_OFFICIALS = API_DOMAIN + "/api/workflow/GetPublicOfficials";

    public static final String API_GET_PUSH_HISTORY = API_DOMAIN + "/api/notification/getPushHistory";

    /**
     * Every path in this block and the next shares the /api/ots prefix. The OTS_VERSION string
     * above is a separate value and is not part of any of these URLs.
     */
    public static final String API_GET_OTS_USER_CODE = API_DOMAIN + "/api/ots/getUserCode";
    public static final String API_GET_OTS_FACTORY = API_DOMAIN + "/api/ots/getFactory";
    public static final String API_GET_OTS_ARTICLE_NUMBER = API_DOMAIN + "/api/ots/getArticleNumber";
    public static final String API_GET_OTS_SUPPLIER = API_DOMAIN + "/api/ots/getSupplier";
    public static final String API_GET_OTS_PO = API_DOMAIN + "/api/ots/getPO";
    public static final String API_UPDATE_OTS_SHIPMENT_ITEM_EVENT = API_DOMAIN + "/api/ots/UpdateShipmentItemEvents";
    public static final String API_UPDATE_BYSCAN = API_DOMAIN + "/api/ots/updateByScan";
    public static final String API_SCAN_QRCODE = API_DOMAIN + "/api/ots/scanQRCode";
    public static final String API_GET_USER_SCAN_ACCESS = API_DOMAIN + "/api/ots/getUserScanAccess";
    public static final String API_SAVE_EVENT = API_DOMAIN + "/api/ots/saveEvent";
    public static final String API_EDIT_EVENT = API_DOMAIN + "/api/ots/editEvent";

    public static final String API_GET_OTS_SHIPMENT_ITEM_DETAIL = API_DOMAIN + "/api/ots/getShipmentItemDetail";
    public static final String API_GET_OTS_SHIPMENT_ITEM_COLOR_DETAIL = API_DOMAIN + "/api/ots/getShipmentItemColorDetail";
    public static final String API_SEARCH_OTS_SHIPMENT_ITEM = API_DOMAIN + "/api/ots/searchShipmentItem";
    public static final String API_GET_SCAN_SEARCH = API_DOMAIN + "/api/ots/getScanSearch";
    public static final String API_GET_SCAN_SEARCH_OPTION = API_DOMAIN + "/api/ots/getScanSearchOption";
    public static final String API_GET_SCAN_SEARCH_RESULT = API_DOMAIN + "/api/ots/getScanSearchResult";

    public static final String API_UPDATE_FAVOURITE = API_DOMAIN + "/api/staff/updatefavourite";
    public static final String API_GET_FAVOURITE = API_DOMAIN + "/api/staff/getfavourite";
    public static final String API_GET_USER_GROUP = API_DOMAIN + "/api/staff/getusergroup";
    public static final String API_GET_BACKGROUND_LIST = API_DOMAIN + "/api/default/getbackgroundlist";
    public static final String API_CHECK_STAFF_LEAVE = API_DOMAIN + "/api/staff/checkStaffLeave";
    public static final String API_GET_SUMMARY = API_DOMAIN + "/api/staff/getsummary";
    public static final String API_GET_CONTACT_LIST = API_DOMAIN + "/api/staff/GetContactList";
    public static final String API_SEARCH_ALL_USER_NAME_LIST = API_DOMAIN + "/api/staff/SearchAllUserNameList";
    public static final String API_SEARCH_GET_DIVISON_LIST = API_DOMAIN + "/api/staff/getDivisionList";
    public static final String API_SEARCH_GET_HUB_LIST = API_DOMAIN + "/api/staff/getHubList";
    public static final String API_SEARCH_GET_ORG_UNIT_LIST = API_DOMAIN + "/api/staff/getOrgUnitList";
    public static final String API_GET_LOCAL_TIME = API_DOMAIN + "/api/staff/getLocalTime";
    public static final String API_GET_STAFF_CARD = API_DOMAIN + "/api/staff/getStaffCard";
    public static final String API_GET_STAFF_SNAP_REVIEW = API_DOMAIN + "/api/staff/GetStaffSnapReview";
    public static final String API_UPDATE_STAFF_SNAP_REVIEW_COMMENT = API_DOMAIN + "/api/staff/UpdateStaffSnapReviewComment";
    public static final String API_GET_HR_ANALYTIC = API_DOMAIN + "/api/staff/getHRAnalytic";
    public static final String API_GET_HR_ANALYTIC_MASTER = API_DOMAIN + "/api/staff/getHRAnalyticMaster";
    public static final String API_GET_STAFF_BASE_INFO = API_DOMAIN + "/api/staff/getStaffBaseInfo";
    public static final String API_GET_STAFF_OFFICE = API_DOMAIN + "/api/staff/getStaffOffice";
    public static final String API_UPDATE_STAFF_OFFICE = API_DOMAIN + "/api/staff/updateStaffOffice";
    public static final String API_GET_TEAM_MOVEMENT = API_DOMAIN + "/api/staff/getTeamMovement";
    public static final String API_GET_WEEKLYMOVEMENT = API_DOMAIN + "/api/staff/GetWeeklyMovement";
    public static final String API_UPDARE_MENU = API_DOMAIN + "/api/staff/UpdateMenu";
    /**
     * The five voice mail paths share /api/voiceMail, apart from the staff paths around them.
     */
    public static final String API_GET_VOICE_MAIL_LIST = API_DOMAIN + "/api/voiceMail/GetVoiceMailList";
    public static final String API_GET_VOICE_MAIL_FILE = API_DOMAIN + "/api/voiceMail/GetVoiceMailFile";
    public static final String API_GET_VOICE_MAIL_UNREAD_COUNT = API_DOMAIN + "/api/voiceMail/GetVoiceMailUnreadCount";
    public static final String API_GET_VOICE_MAIL_COUNT = API_DOMAIN + "/api/voiceMail/GetVoiceMailCount";
    public static final String API_DELETE_VOICE_MAIL = API_DOMAIN + "/api/voiceMail/DeleteVoiceMail";
    public static final String API_GET_VOLUNTEER_WORK_SETTING = API_DOMAIN + "/api/staff/GetVolunteerWorkSetting";
    public static final String API_GET_VOLUNTEER_WORK = API_DOMAIN + "/api/staff/getVolunteerWork";
    public static final String API_ADD_VOLUNTEER_WORK = API_DOMAIN + "/api/staff/AddVolunteerWork";
    public static final String API_UPDATE_VOLUNTEER_WORK = API_DOMAIN + "/api/staff/UpdateVolunteerWork";
    public static final String API_GET_TODAY_HOLIDAY = API_DOMAIN + "/api/staff/GetTodayHoliday";

    /**
     * API_GET_SAMPLE_SALES resolves to GetOFPerksList, and API_ONE_FAMILY_DELETE below resolves to
     * OFNewsDeleteComment. When matching a call to a server endpoint, go by these paths and not by
     * the constant names.
     */
    public static final String API_GET_ONE_FAMILY_POST = API_DOMAIN + "/api/activity/GetOFNewsList";
    public static final String API_GET_SAMPLE_SALES = API_DOMAIN + "/api/activity/GetOFPerksList";
    public static final String API_GET_ONE_FAMILY_ACTIVITY = API_DOMAIN + "/api/activity/getOFNewsActivity";
    public static final String API_GET_ONE_FAMILY_SHARE_LIKE = API_DOMAIN + "/api/activity/getOFNewsCommentShareLike";
    public static final String API_GET_ONE_FAMILY_PDF = API_DOMAIN + "/api/activity/getOFNewsPDF";
    public static final String API_ONE_FAMILY_SHARE = API_DOMAIN + "/api/activity/OFNewsShare";
    public static final String API_ONE_FAMILY_LIKE = API_DOMAIN + "/api/activity/OFNewsLike";
    public static final String API_ONE_FAMILY_UPDATE_COMMENT = API_DOMAIN + "/api/activity/OFNewsUpdateComment";
    public static final String API_ONE_FAMILY_SUBMIT_COMMENT = API_DOMAIN + "/api/activity/OFNewsSubmitComment";
    public static final String API_ONE_FAMILY_COMMENT_FLAG = API_DOMAIN + "/api/activity/OFNewsFlagComment";

    public static final String API_ONE_FAMILY_DELETE = API_DOMAIN + "/api/activity/OFNewsDeleteComment";

    /**
     * Three controllers here each expose a path named getList, so only the controller segment
     * tells them apart. VatInfo is the only one of them that also has a getDetail path.
     */
    public static final String API_GET_DPI_LIST = API_DOMAIN + "/api/DigitalPlatformIntroduction/getList";
    public static final String API_GET_STRATEGIC_LIST = API_DOMAIN + "/api/StrategicProject/getList";
    public static final String API_GET_VAT_LIST = API_DOMAIN + "/api/VatInfo/getList";
    public static final String API_GET_VAT_DETAIL = API_DOMAIN + "/api/VatInfo/getDetail";

    public static final String API_GET_ONE_SERVICE_LIST = API_DOMAIN + "/api/OneService/GetList";
    public static final String API_GET_ONE_SERVICE_DETAIL = API_DOMAIN + "/api/OneService/GetDetail";
    public static final String API_GET_ONE_SERVICE_USER_CODE = API_DOMAIN + "/api/OneService/GetUserCode";
    public static final String API_CHASE_ONE_SERVICE_TICKET = API_DOMAIN + "/api/OneService/Chase";

    public static final String API_GET_DATA = API_DOMAIN + "/api/Integration/getData";
    public static final String API_GET_DATA_REDIRECT = API_DOMAIN + "/api/Integration/GetDataRedirect";
    public static final String API_GET_CEO_ANALYTIC = API_DOMAIN + "/api/Integration/CEODashboard";
    public static final String API_GET_LF_ANALYTIC = API_DOMAIN + "/api/integration/LFLogistics";
    public static final String API_GET_CHAT_BOT_URL = API_DOMAIN + "/api/Integration/GetGTChatbotUrl";
    public static final String API_GET_EXECUTIVE_DASHBOARD_URL = API_DOMAIN + "/api/Integration/GetExecutiveDashboard";

    /**
     * API_SUBMIT_APPROVALS and API_SUBMIT_WF_APPROVALS are two separate endpoints, submitapprovals
     * and submitWFApprovals, not two spellings of one.
     */
    public static final String API_GET_APPROVAL_LIST = API_DOMAIN + "/api/workflow/getapprovallist";
    public static final String API_GET_APPROVAL_DETAIL = API_DOMAIN + "/api/workflow/getapprovaldetail";
    public static final String API_GET_APPROVAL_COUNT = API_DOMAIN + "/api/workflow/getapprovalcount";
    public static final String API_GET_APPROVAL_REJECT_REASON = API_DOMAIN + "/api/workflow/getApprovalRejectReason";
    public static final String API_SUBMIT_APPROVALS = API_DOMAIN + "/api/workflow/submitapprovals";
    public static final String API_SUBMIT_WF_APPROVALS = API_DOMAIN + "/api/workflow/submitWFApprovals";
    public static final String API_GET_APPLICATION_HISTORY_LIST = API_DOMAIN + "/api/workflow/GetApplicationHistoryList";
    public static final String API_GET_APPLICATION_HISTORY_DETAIL = API_DOMAIN + "/api/workflow/GetApplicationHistoryDetail";
    public static final String API_GET_APPLICATION_HISTORY_FILTER = API_DOMAIN + "/api/workflow/GetApplicationHistoryFilter";
    public static final String API_SAVE_APPLICATION = API_DOMAIN + "/api/workflow/saveApplication";
    public static final String API_SUBMIT_DRAFT = API_DOMAIN + "/api/workflow/submitDraft";
    public static final String API_DELETE_DRAFT = API_DOMAIN + "/api/workflow/deleteDraft";

    public static final String API_GET_CITY_MASTER = API_DOMAIN + "/api/workflow/getCityMaster";
    public static final String API_GET_COUNTRY_MASTER = API_DOMAIN + "/api/workflow/getCountryMaster";
    public static final String API_VALIDATE_DELEGATION = API_DOMAIN + "/api/workflow/validateDelegation";
    public static final String API_GET_CASH_IN_ADVANCE_CCY = API_DOMAIN + "/api/workflow/getCashInAdvCCY";
    public static final String API_GET_CASH_IN_ADVANCE_STAFF = API_DOMAIN + "/api/workflow/getCashInAdvStaff";

    public static final String API_GET_DESTINATION_DEFAULT_VALUES = API_DOMAIN + "/api/workflow/getDestinationDefaultValues";
    public static final String API_GET_TRAVEL_MODE_MASTER = API_DOMAIN + "/api/workflow/getTravelModeMaster";
    public static final String API_GET_TRIP_PURPOSE_MASTER = API_DOMAIN + "/api/workflow/getTripPurposeMaster";
    public static final String API_GET_ESTIMATED_EXPENSE = API_DOMAIN + "/api/workflow/getEstimatedExpense";
    public static final String API_GET_LEAVE_APP_SETTING = API_DOMAIN + "/api/workflow/getAppSetting";
    public static final String API_SUBMIT_LEAVE_APP_DATA = API_DOMAIN + "/api/workflow/submitAppData";
    public static final String API_SUBMIT_ELEAVE_APP_DATA = API_DOMAIN + "/api/workflow/submitELeave";
    public static final String API_GET_NOTICE_MESSAE = API_DOMAIN + "/api/workflow/getNoticeMessage";
    public static final String API_SUBMIT_DELEGATION = API_DOMAIN + "/api/workflow/submitDelegation";
    public static final String API_GET_DELEGATION_ITEM_LIST = API_DOMAIN + "/api/workflow/getDelegationItemList";
    public static final String API_GET_DELEGATION_HISTORY_LIST = API_DOMAIN + "/api/workflow/getDelegationHistoryList";
    public static final String API_GET_ETRAVEL_COMPANY = API_DOMAIN + "/api/workflow/getETravelAppE1Company";
    /**
     * Three charge-to-division paths exist, and each name reaches its own endpoint: this one
     * (GetWorkflowChargeToDivision), API_GET_CHANGE_TO_DIVISION_MASTER below
     * (getChargeToDivisionMaster) and API_GET_ETRAVEL_TO_DIVISION_MASTER
     * (GetETravelAppChargeToDivision).
     */
    public static final String API_CHARGE_TO_DIVISION = API_DOMAIN + "/api/workflow/GetWorkflowChargeToDivision";
    public static final String API_SUBMIT_ETRAVEL_APP_DATA = API_DOMAIN + "/api/workflow/submitETravelApp";
    public static final String API_RETURN_ELEAVE_APP_DATA = API_DOMAIN + "/api/workflow/ReturnFromLeave";
    public static final String API_VOID_APPLICATION = API_DOMAIN + "/api/workflow/voidApplication";
    /**
     * Unlike the workflow paths around it, this one goes to the Integration controller.
     */
    public static final String API_GET_APPLICATION = API_DOMAIN + "/api/Integration/getApplication";
    public static final String API_GET_WORKFLOW_PROJECTCODE = API_DOMAIN + "/api/workflow/getWorkflowProjectCode";
    /**
     * The constant name says CHANGE while its path says Charge; the path is what reaches the
     * server.
     */
    public static final String API_GET_CHANGE_TO_DIVISION_MASTER = API_DOMAIN + "/api/workflow/getChargeToDivisionMaster";

    public static final String API_GET_CLAIM_FORM_ID = API_DOMAIN + "/api/workflow/GetClaimFormId";
    public static final String API_GET_ETRAVEL_DETAIL = API_DOMAIN + "/api/workflow/getETravelDetail";
    public static final String API_GET_ETRAVEL_TO_DIVISION_MASTER = API_DOMAIN + "/api/workflow/GetETravelAppChargeToDivision";
    public static final String API_GET_ETRAVEL_CLAIM_HOTEL = API_DOMAIN+"/api/workflow/getETravelClaimHotel";
    public static final String API_GET_ETRAVEL_CLAIM_PUBLIC_OFFICIALS = API_DOMAIN + "/api/workflow/getETravelClaimPublicOfficials";
    public static final String API_GET_ETRAVEL_CLAIM_HOTEL_REASON = API_DOMAIN + "/api/workflow/getETravelClaimHotelReason";

    public static final String API_GET_ETRAVEL_CLAIM_CURRENCY = API_DOMAIN + "/api/workflow/getETravelClaimCurrency";
    public static final String API_GET_ETRAVEL_CLAIM_EXPENSE_TYPE = API_DOMAIN + "/api/workflow/getETravelClaimExpenseType";
    public static final String API_GET_ETRAVEL_CLAIM_ADDITIONAL_FIELD = API_DOMAIN+"/api/workflow/getETravelClaimAdditionalField";
    public static final String API_GET_ETRAVEL_CLAIM_E1_COMPANY = API_DOMAIN+"/api/workflow/getETravelClaimE1Company";
    public static final String API_GET_ETRAVEL_CLAIM_CHARGE_TO_LOCATION = API_DOMAIN+"/api/workflow/getETravelClaimChargeToLocation";
    public static final String API_GET_ETRAVEL_CLAIM_E1_CUSTOMER = API_DOMAIN+"/api/workflow/getETravelClaimE1Customer";
    public static final String API_SUBMIT_ETRAVEL_CLAIM = API_DOMAIN+"/api/workflow/submitEtravelClaim";
    public static final String API_TRANSFERCLAIM = API_DOMAIN+"/api/workflow/transferClaim";
    /**
     * As with the division master above, the name says CHANGE and the path is
     * getChargeToCountryMaster.
     */
    public static final String API_GET_CHANGE_TO_COUNTRY_MASTER = API_DOMAIN+"/api/workflow/getChargeToCountryMaster";
    public static final String API_GET_IMPORTANT_DECLARATION = API_DOMAIN+"/api/workflow/getImportantDeclaration";
    public static final String API_GET_ETRAVEL_APP = API_DOMAIN+"/api/workflow/getETravelApp";

    /**
     * This general claim block and the petty cash block below define the same eleven lookups in
     * the same order: currency, expense category, expense type, additional field, E1 company,
     * charge-to location, E1 customer, E1 destination, E1 sourcing, XTS sourcing and submit. They
     * differ only in the claim name inside each path. API_GET_GENERAL_CLAIM_XTS_SOURCING resolves
     * to getGeneralClaimXTSCustomer.
     */
    public static final String API_GET_GENERAL_CLAIM_CURRENCY = API_DOMAIN + "/api/workflow/getGeneralClaimCurrency";
    public static final String API_GET_GENERAL_CLAIM_EXPENSE_CATEGORY = API_DOMAIN + "/api/workflow/getGeneralClaimExpenseCategory";
    public static final String API_GET_GENERAL_CLAIM_EXPENSE_TYPE = API_DOMAIN + "/api/workflow/getGeneralClaimExpenseType";
    public static final String API_GET_GENERAL_CLAIM_ADDITIONAL_FIELD = API_DOMAIN + "/api/workflow/getGeneralClaimAdditionalField";
    public static final String API_GET_GENERAL_CLAIM_E1_COMPANY = API_DOMAIN + "/api/workflow/getGeneralClaimE1Company";
    public static final String API_GET_GENERAL_CLAIM_CHARGE_TO_LOCATION = API_DOMAIN + "/api/workflow/getGeneralClaimChargeToLocation";
    public static final String API_GET_GENERAL_CLAIM_E1_CUSTOMER = API_DOMAIN + "/api/workflow/getGeneralClaimE1Customer";
    public static final String API_GET_GENERAL_CLAIM_E1_DESTINATION = API_DOMAIN + "/api/workflow/getGeneralClaimE1Destination";
    public static final String API_GET_GENERAL_CLAIM_E1_SOURCING = API_DOMAIN + "/api/workflow/getGeneralClaimE1Sourcing";
    public static final String API_GET_GENERAL_CLAIM_XTS_SOURCING = API_DOMAIN + "/api/workflow/getGeneralClaimXTSCustomer";
    public static final String API_SUBMIT_GENERAL_CLAIM = API_DOMAIN + "/api/workflow/submitGeneralClaim";

    /**
     * In this block the first, second, fifth and seventh paths begin with a capital Get and the
     * others with get. API_GET_PETTY_CASH_CLAIM_XTS_SOURCING resolves to
     * getPettyCashClaimXTSCustomer.
     */
    public static final String API_GET_PETTY_CASH_CLAIM_CURRENCY = API_DOMAIN + "/api/workflow/GetPettyCashClaimCurrency";
    public static final String API_GET_PETTY_CASH_CLAIM_EXPENSE_CATEGORY = API_DOMAIN + "/api/workflow/GetPettyCashClaimExpenseCategory";
    public static final String API_GET_PETTY_CASH_CLAIM_EXPENSE_TYPE = API_DOMAIN + "/api/workflow/getPettyCashClaimExpenseType";
    public static final String API_GET_PETTY_CASH_CLAIM_ADDITIONAL_FIELD = API_DOMAIN + "/api/workflow/getPettyCashClaimAdditionalField";
    public static final String API_GET_PETTY_CASH_CLAIM_E1_COMPANY = API_DOMAIN + "/api/workflow/GetPettyCashClaimE1Company";
    public static final String API_GET_PETTY_CASH_CLAIM_CHARGE_TO_LOCATION = API_DOMAIN + "/api/workflow/getPettyCashClaimChargeToLocation";
    public static final String API_GET_PETTY_CASH_CLAIM_E1_CUSTOMER = API_DOMAIN + "/api/workflow/GetPettyCashClaimE1Customer";
    public static final String API_GET_PETTY_CASH_CLAIM_E1_DESTINATION = API_DOMAIN + "/api/workflow/getPettyCashClaimE1Destination";
    public static final String API_GET_PETTY_CASH_CLAIM_E1_SOURCING = API_DOMAIN + "/api/workflow/getPettyCashClaimE1Sourcing";
    public static final String API_GET_PETTY_CASH_CLAIM_XTS_SOURCING = API_DOMAIN + "/api/workflow/getPettyCashClaimXTSCustomer";
    public static final String API_SUBMIT_PETTY_CASH_CLAIM = API_DOMAIN + "/api/workflow/submitPettyCashClaim";

    /**
     * SECTION values are identifiers and map keys, not positions. They are neither contiguous nor
     * in declaration order (SECTION_CLAIM is 21, placed between 12 and 13), and they run up to
     * 600. A new section put into MAP_SECTION_FARGMENT needs a value no other put uses, because a
     * second put with the same key replaces the first factory.
     */
    public final static int SECTION_SETTING = 0;
    public final static int SECTION_HOME = 1;
    public final static int SECTION_MYPROFILE = 2;
    public final static int SECTION_SEARCH = 3;
    public final static int SECTION_MYAPPROVALS = 4;
    public final static int SECTION_FAVCONTACTS = 5;
    public final static int SECTION_HELPDESK = 6;
    public final static int SECTION_GLOBALOFFICES = 7;
    public final static int SECTION_EVENT_CALENDAR = 8;
    public final static int SECTION_LEAVE_APPLICATION = 9;
    public final static int SECTION_TRAVEL_APPLICATION = 10;
    public final static int SECTION_GENERAL_CLAIM = 11;
    public final static int SECTION_TRAVEL_CLAIM = 12;
    public final static int SECTION_CLAIM = 21;
    public final static int SECTION_OTHER_APPS = 13;
    public final static int SECTION_FEATURES = 14;
    public final static int SECTION_ANALYRIC = 15;
    public final static int SECTION_HR_ANALYRIC = 25;
    public final static int SECTION_CEO_ANALYRIC = 26;
    public final static int SECTION_PETTY_CASH_CLAIM = 27;
    public final static int SECTION_LEAVE = 27;
    public final static int SECTION_ACTIVITY_FEED = 16;
    public final static int SECTION_MEDIA_LIBRARY = 17;
    public final static int SECTION_TEAM_MOVEMENT_CALENDAR = 18;
    public final static int SECTION_STAFF_CARD = 19;
    public final static int SECTION_ONE_SERVICE = 28;
    public final static int SECTION_QRSCANNER_EVENT = 29;
    public final static int SECTION_LOGISTICS = 31;
    public final static int SECTION_TRACKING = 24;
    public static final int SECTION_FAMILY = 23;
    public final static int SECTION_ConferenceBridgeCreate_EVENT = 60;
    public static final int SECTION_CT_CHAT_BOT = 32;
    /**
     * 60, 222 and 600 sit far from the rest; only the values matter, and nothing in this class
     * reads meaning into the gaps.
     */
    public static final int SECTION_EDIT_OFFICE = 222;
    public final static int SECTION_APPLICATION = 20;
    public final static int SECTION_DELEGATION = 22;
    public final static int SECTION_APPROVALWEB = 30;
    /**
     * SECTION_MORE has no entry in MAP_SECTION_FARGMENT, so a get with it returns null. The same
     * holds for SECTION_HOME, SECTION_FAVCONTACTS, SECTION_CLAIM and SECTION_MEDIA_LIBRARY.
     */
    public final static int SECTION_MORE = 600;
    public final static int SECTION_EXECUTIVE_DASHBOARD = 33;

    /**
     * Values rise from no update (0) to soft (1) to hard (2), so a check of result >=
     * VERSION_CHECK_SOFT_UPDATE holds for both update cases.
     */
    public static final int VERSION_CHECK_NO_UPDATE = 0;
    public static final int VERSION_CHECK_SOFT_UPDATE = 1;
    public static final int VERSION_CHECK_HARD_UPDATE = 2;

    /**
     * Upper-case codes compared as exact text; under equals, "gpm" does not match
     * WEEKLYMOVEMENT_GPM.
     */
    public static final String WEEKLYMOVEMENT_EXECUTIVE = "EXECUTIVE";
    public static final String WEEKLYMOVEMENT_GPM = "GPM";

    /**
     * This string key is separate from SECTION_STAFF_CARD (19): one is text, the other is the
     * integer key used in MAP_SECTION_FARGMENT.
     */
    public static final String STAFF_CARD = "staff_card";

    /**
     * Maps a SECTION value to the factory for its screen and stays empty until init runs. Keys are
     * autoboxed Integers, so a lookup with an int works directly. A section with no put in
     * init_MAP_SECTION_FARGMENT gets null, so callers must handle a missing entry. The map is
     * public and mutable, so any class can add or remove entries between inits.
     */
    public static HashMap<Integer, FragmentFactory> MAP_SECTION_FARGMENT = new HashMap<Integer, FragmentFactory>();

    /**
     * Empty until init, then holds the two privacy options built in initFeedPrivacy.
     */
    public static List<FeedPrivacy> LIST_FEED_PRIVACY = new ArrayList<>();
    /**
     * Permission scope requested when signing in to Microsoft Graph. Calendars.ReadWrite covers
     * reading and changing the user's calendar events, which matches the events endpoint in
     * MSGRAPH_URL.
     */
    public static final String[] SCOPES = new String[] {
            "https://graph.microsoft.com/Calendars.ReadWrite"
    };
    /**
     * Microsoft Graph v1.0 events collection of the signed-in user, reached through the me alias;
     * a GET lists that user's events and a POST creates one.
     */
    public static final String MSGRAPH_URL = "https://graph.microsoft.com/v1.0/me/events";


    /**
     * TYPE_OFFICE and MENU_OFFICE both hold "office", so the raw string alone does not show which
     * set a value came from; compare it against the constant of the set in use.
     */
    public final static String TYPE_PERSONAL_EMAIL = "personalEmail";
    public final static String TYPE_EMAIL = "email";
    public final static String TYPE_DEFAULT_MOBILE = "defaultMobile";
    public final static String TYPE_IP_PHONE = "ipPhone";
    public final static String TYPE_WECHAT = "wechat";
    public final static String TYPE_QQ = "qq";
    public final static String TYPE_WHATSAPP = "whatsapp";
    public final static String TYPE_FACETIME = "facetime";
    public final static String TYPE_OFFICE = "office";

    /**
     * Keyed by office type id, with a drawable resource id as each value. initGlobalOfficesType
     * assigns a new instance rather than clearing this one, so a reference to the field taken
     * before init keeps the old, empty map.
     */
    public static IndexedLinkedHashMap<String, Integer> GLOBAL_OFFICES_TYPE_INDEXED_MAP = new IndexedLinkedHashMap<String, Integer>();
    /**
     * Not final, unlike most keys here, so any class may reassign it.
     */
    public static String GLOBAL_OFFICES_TYPE_ALL = "all";

    /**
     * MENU values are string keys kept apart from the integer SECTION ids, and this class defines
     * no mapping between the two sets.
     */
    public final static String MENU_APPLICATION = "application";
    public final static String MENU_APPROVAL = "approval";
    public final static String MENU_ANALYTIC = "analytic";
    public final static String MENU_CEO_ANALYTIC = "ceo_dashboard";
    public final static String MENU_HR_ANALYTIC = "hr_dashboard";
    public final static String MENU_OFFICE = "office";
    public final static String MENU_PROFILE = "profile";
    public final static String MENU_INFORMATION = "information";
    public final static String MENU_SEARCH = "search";
    public final static String MENU_OTHER_APPS = "other_apps";
    public final static String MENU_ETRAVEL = "e_travel_app";
    public final static String MENU_ONEFAMILY = "of_news";
    public final static String MENU_TRACKING = "tracking";
    public final static String MENU_FEED = "feed";
    public final static String MENU_ELEAVE = "e_leave";
    public final static String MENU_CLAIM = "claim";
    public final static String MENU_TRAVEL_CLAIM = "e_travel_claim";
    public final static String MENU_GENERAL_CLAIM = "general_claim";
    public final static String MENU_LOGISTICS = "lf_logistics";
    public final static String MENU_DELEGATION = "delegatioin";
    public final static String MENU_EVENT_CALENDAR = "event_calendar";
    public final static String MENU_MORE = "more";
    public final static String MENU_PETTY_CASH_CLAM = "petty_cash_claim";
    public final static String MENU_ONE_SERVICE = "one_service";
    public final static String MENU_QRSCANNER = "qr_scanner_event";
    public final static String MENU_CT_CHAT_BOT = "ct_chatbot";
    public final static String MENU_EXECUTIVE_DASHBOARD = "executive_dashboard";

    public final static String MENU_WEBEX = "webex_create";

    /**
     * OTHERAPPS_ONEFAMILY is "one_family" while MENU_ONEFAMILY is "of_news", so a value from one
     * set never equals the other's.
     */
    public final static String OTHERAPPS_CUSTOMER_PORTAL = "customer_portal";
    public final static String OTHERAPPS_ONEFAMILY = "one_family";
    public final static String OTHERAPPS_ONECONFERENCE = "one_conference";


    /**
     * Readable labels whose spacing around slashes differs between entries ("SMM/ Town Hall"
     * against "Seminar / Learning"). Any exact comparison must copy the value character for
     * character.
     */
    public static final String EVENTCALENDAR_WORK = "LF working day";
    public static final String EVENTCALENDAR_HOLIDAY = "Holiday";
    public static final String EVENTCALENDAR_SMM = "SMM/ Town Hall";
    public static final String EVENTCALENDAR_SEMINAR = "Seminar / Learning";
    public static final String EVENTCALENDAR_EVENT = "Annual Event/ Social Event";
    public static final String EVENTCALENDAR_ENTERTAINMENT = "Entertainment / Sport";

    public static final String EVENTCALENDAR_CHARITY = "Charity / Community Engagement";

    public static final String DATE_FORMAT_DISPLAY = "DD / MMM / YYYY";

    /**
     * These two paths call the platform Environment when the class initializes, so reading any
     * non-constant field here, such as API_LOGIN, runs those calls too. Literal String and int
     * fields such as OTS_VERSION are compile-time constants inlined into callers, so reading them
     * does not trigger initialization. Both folders end in the same subfolder name, one under
     * Pictures and one under Downloads.
     */
    public static final String OneTouchFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Example_OneTouch";
    public static final String OneTouchDownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/Example_OneTouch";

    /**
     * Keyed by string with a list of Video per key; it starts empty, and nothing in this class
     * fills it.
     */
    public static Map<String, ArrayList<Video>> GLOBAL_OFFICES_VIDEO = new HashMap<String, ArrayList<Video>>();


    /**
     * Codes are kept as strings, so compare them with equals; "999" and the int 999 are different
     * types. Both fields are not final.
     */
    public static String COUNTRY_OTHER_CODE = "999";
    public static String CITY_OTHER_CODE = "-1";

    /**
     * These two strings are the keys that initDivisionChargeBy stores in LIST_DIVISION_CHARGE_BY,
     * so a selected entry's key can be compared against them.
     */
    public static String DIVISION_CHARGE_BY_PERCENT = "percent";
    public static String DIVISION_CHARGE_BY_AMOUNT = "amount";

    /**
     * After init it holds two entries, percent at index 0 and amount at index 1, each pairing a
     * fixed key with a label read through the Context.
     */
    public static List<KeyValuePair> LIST_DIVISION_CHARGE_BY = new ArrayList<>();

    /**
     * Holds an Android resource id, an int, not the image itself; it has to be resolved through
     * resources to draw anything.
     */
    public static int PROFILE_ICON_DEFAULT = R.drawable.profile_icon_default;

    /**
     * Nothing in this class assigns it, so it stays null until other code stores a settings
     * response; readers must allow for null.
     */
    public static GetSettingResponse APP_SETTING;

    /**
     * Public and not final, so other code can set it back to false, which lets the next init call
     * rebuild all four collections.
     */
    public static boolean isInit = false;
    /**
     * Starts empty, and init never touches it; every user of the class shares the same list.
     */
    public static List<MenuItem> apiTitleList = new ArrayList<>();
    /**
     * Runs the setup once. It stores the volunteer hour label, then fills the section map, the
     * feed privacy list, the office type map and the division charge list. The Context is used
     * only to read string resources, so labels stay in the language in force at the first call; a
     * later locale change does not refresh them while isInit stays true.
     */
    public static void init(Context context){

        if(isInit){
            return;
        }else{
            isInit = true;
        }
        // A static field of VolunteerWork, so this one label serves every use of it.
        VolunteerWork.HOUR_LABEL = context.getString(R.string.volenteer_hour_label);
        init_MAP_SECTION_FARGMENT();
        initFeedPrivacy(context);
        initGlobalOfficesType();
        initDivisionChargeBy(context);
    }

    /**
     * Calls each getFragmentFactory once and stores the result, so every later get for a key
     * returns that same factory object rather than a new one. The 28 keys put here are all
     * different, so the map ends with exactly 28 entries.
     */
    private static void init_MAP_SECTION_FARGMENT() {

        // The clear removes anything other code added, so after this method the map holds exactly
        // the entries below.
        MAP_SECTION_FARGMENT.clear();
        MAP_SECTION_FARGMENT.put(SECTION_SETTING, SettingFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_EDIT_OFFICE, EditOfficeFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_SEARCH, SearchFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_MYPROFILE, ProfileFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_STAFF_CARD, StaffCardFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_ACTIVITY_FEED, ActivityFeedFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_EVENT_CALENDAR, EventCalendarFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_MYAPPROVALS, ApprovalFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_LEAVE_APPLICATION, LeaveMainFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_TRAVEL_APPLICATION, TravelMainFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_GENERAL_CLAIM, GeneralClaimMainFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_TRAVEL_CLAIM, TravelClaimMainFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_EXECUTIVE_DASHBOARD, ExecutiveDashboardWebFragment.getFragmentFactory());
        // SECTION_HR_ANALYRIC goes to AnalyticFragment, while the CEO and logistics sections get
        // their own classes; SECTION_ANALYRIC (15) has no entry.
        MAP_SECTION_FARGMENT.put(SECTION_HR_ANALYRIC, AnalyticFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_CEO_ANALYRIC, AnalyticCEOFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_LOGISTICS, AnalyticLfFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_GLOBALOFFICES, GlobalOfficesCountryFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_OTHER_APPS, OtherAppsFragment.getFragmentFactory());
        // SECTION_HELPDESK opens UsefulInfoFragment; the key and class names differ, so trace a
        // section by its key.
        MAP_SECTION_FARGMENT.put(SECTION_HELPDESK, UsefulInfoFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_FEATURES, FeaturesFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_DELEGATION, DelegationListFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_PETTY_CASH_CLAIM, PettyCashClaimMainFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_ONE_SERVICE, OneServiceMainFragment.getFragmentFactory());
        // The only factory here built with an argument; the other 27 calls take none.
        MAP_SECTION_FARGMENT.put(SECTION_QRSCANNER_EVENT, QRCodeScanFragment.getFragmentFactory(true));
        MAP_SECTION_FARGMENT.put(SECTION_TRACKING, TrackingFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_FAMILY, OneFamilyFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_ConferenceBridgeCreate_EVENT, ConferenceBridgeCreateFragment.getFragmentFactory());
        MAP_SECTION_FARGMENT.put(SECTION_CT_CHAT_BOT, ChatBotFragment.getFragmentFactory());
    }

    /**
     * Clears first, then adds the public entry and the own-division entry, so index 0 is always
     * public and index 1 is always own division. Each entry takes a label from the Context and two
     * drawable ids.
     */
    private static void initFeedPrivacy(Context context){
        LIST_FEED_PRIVACY.clear();
        LIST_FEED_PRIVACY.add(new FeedPrivacy(context.getString(R.string.activityfeed_addnewpost_public), R.drawable.icon_feed_public, R.drawable.icon_feed_public_list));
        LIST_FEED_PRIVACY.add(new FeedPrivacy(context.getString(R.string.activityfeed_addnewpost_own), R.drawable.icon_feed_own_division, R.drawable.icon_feed_own_division_list));
    }

    /**
     * Unlike the other init helpers, this one assigns a new map instead of clearing. Entries go in
     * as All, Industrial, Warehouse, Office, DC. Each GlobalOfficesType object only carries an id
     * and a drawable into put, and the map keeps those two values rather than the object, so
     * changing the objects afterwards has no effect on the map.
     */
    private static void initGlobalOfficesType(){
        // Insertion order defines the index of each office type
        GLOBAL_OFFICES_TYPE_INDEXED_MAP = new IndexedLinkedHashMap<String, Integer>();
        GlobalOfficesType all = new GlobalOfficesType();
        all.id = "All";
        all.img = R.drawable.global_offices_all_selector;
        GLOBAL_OFFICES_TYPE_INDEXED_MAP.put(all.id, all.img);

        GlobalOfficesType industrial = new GlobalOfficesType();
        industrial.id = "Industrial";
        industrial.img = R.drawable.global_offices_industrial_selector;
        GLOBAL_OFFICES_TYPE_INDEXED_MAP.put(industrial.id, industrial.img);

        GlobalOfficesType warehouse = new GlobalOfficesType();
        warehouse.id = "Warehouse";
        warehouse.img = R.drawable.global_offices_warehouse_selector;
        GLOBAL_OFFICES_TYPE_INDEXED_MAP.put(warehouse.id, warehouse.img);

        GlobalOfficesType office = new GlobalOfficesType();
        office.id = "Office";
        office.img = R.drawable.global_offices_office_selector;
        GLOBAL_OFFICES_TYPE_INDEXED_MAP.put(office.id, office.img);

        GlobalOfficesType dc = new GlobalOfficesType();
        dc.id = "DC";
        dc.img = R.drawable.global_offices_dc_selector;
        GLOBAL_OFFICES_TYPE_INDEXED_MAP.put(dc.id, dc.img);
    }
    /**
     * Clears, then adds percent and amount in that order; each key comes from a DIVISION_CHARGE_BY
     * constant and each value from a localized string resource.
     */
    private static void initDivisionChargeBy(Context context){
        LIST_DIVISION_CHARGE_BY.clear();
        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.key = Constants.DIVISION_CHARGE_BY_PERCENT;
        keyValuePair.value = context.getString(R.string.claim_expense_division_fragment_charge_by_percentage);
        LIST_DIVISION_CHARGE_BY.add(keyValuePair);

        // A new KeyValuePair is needed here. The list holds a reference to the first object, so
        // setting key and value on it again would overwrite entry 0 and add the same object twice.
        keyValuePair = new KeyValuePair();
        keyValuePair.key = Constants.DIVISION_CHARGE_BY_AMOUNT;
        keyValuePair.value = context.getString(R.string.claim_expense_division_fragment_charge_by_amount);
        LIST_DIVISION_CHARGE_BY.add(keyValuePair);
    }

}
