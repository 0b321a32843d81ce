/*
 * Wraps the server endpoints as static methods. Each one builds a string map from the session
 * token, ids, fixed flags and hand-built JSON text, then chooses how the reply's "result" is
 * decoded: into a fresh bean, into a typed list plus an element class, as a raw String, or not at
 * all (null). Form posts go through one core postRequest and file uploads through
 * postMultipartEntityRequest. Both queue on VolleySingleton, call onRequestStart, and then read
 * the reply's "success" flag, so a reply ends in onResponse or in onError, with network_error and
 * -1 for local failures. Fragment callers are checked with isAdded when the reply arrives, and
 * workflow submissions post only after OneTouchHelper's local IPv4 lookup has added its fields.
 * Separate helpers build GET URLs, run plain GETs decoded into OFNews, and download a file on a
 * worker thread.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.AddParticipantsResponse;
import com.belrovik.onetouch.common.model.apiresponse.AddPostsLikeResponse;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordResponse;
import com.belrovik.onetouch.common.model.apiresponse.ConferenceBridgeResponse;
import com.belrovik.onetouch.common.model.apiresponse.CreateBookingResponse;
import com.belrovik.onetouch.common.model.apiresponse.EditEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckMobileBirthdayResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalCountResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceCCYResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceStaffResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetChaseResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetChatBotUrlResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCountryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationItemListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDestinationDefaultValuesResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelCpmpanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetEstimatedExpenseResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetEventScheduleResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetExecutiveDashboardUrlResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetFavouriteResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetFeatureAnnouncementResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CustomerResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticMasterResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveHistoryDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLocalTimeResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetOfficeAddressListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetRelatedUserResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchOptionResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResultResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemColorDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetShipmentItemDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSkillResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffCardResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffLeaveResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffPostsListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffSnapReviewResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSubmitApprovalResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTeamMovementResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTicketListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimeZoneResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimezoneListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTodayHolidayResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserCodeResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserScanAccessResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetVolunteerWorkResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.apiresponse.SaveEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.ScanQRCodeEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.SearchUserResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitETravelVoidAppDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitEtravelClaimResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.getETravelDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.getHeadCountResponse;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.CommentShareLike;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.ETravelAppChargeToDivision;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToLocation;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.model.internal.GeneralClaimPublicOfficials;
import com.belrovik.onetouch.common.model.internal.Hub;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.ItsTips;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.model.internal.MemberInfo;
import com.belrovik.onetouch.common.model.internal.Mobile;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.model.internal.NotificationMessage;
import com.belrovik.onetouch.common.model.internal.OFNews;
import com.belrovik.onetouch.common.model.internal.OTSArticle;
import com.belrovik.onetouch.common.model.internal.OTSFactory;
import com.belrovik.onetouch.common.model.internal.OTSPO;
import com.belrovik.onetouch.common.model.internal.OTSShipmentItem;
import com.belrovik.onetouch.common.model.internal.OTSSupplier;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.OneFamilyComment;
import com.belrovik.onetouch.common.model.internal.OneServiceDetail;
import com.belrovik.onetouch.common.model.internal.Post;
import com.belrovik.onetouch.common.model.internal.ProfileContact;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.SampleSales;
import com.belrovik.onetouch.common.model.internal.Share;
import com.belrovik.onetouch.common.model.internal.SkillExperience;
import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.model.internal.SkillExpertise;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;
import com.belrovik.onetouch.common.model.internal.SummaryGroup;
import com.belrovik.onetouch.common.model.internal.Tag;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseType;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotelReason;
import com.belrovik.onetouch.common.model.internal.TravelMode;
import com.belrovik.onetouch.common.model.internal.TripPurpose;
import com.belrovik.onetouch.common.model.internal.Vat;
import com.belrovik.onetouch.common.model.internal.VatDetail;
import com.belrovik.onetouch.common.model.internal.VideoConference;
import com.belrovik.onetouch.common.model.internal.VoiceMail;
import com.belrovik.onetouch.common.model.internal.VolunteerWorkSetting;
import hirondelle.date4j.DateTime;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends requests to the OneTouch server. Each method fills a parameter map
// for its endpoint and hands it to one of the postRequest helpers.
public class APIService {

    /**
     * Maps the current locale to the server's short language code. LanguageHelper.CHT gives "tc",
     * LanguageHelper.CHS gives "sc", and any other locale falls back to "en". Locale.equals
     * compares language, country and variant together, so only a locale equal to one of the two
     * constants picks a Chinese code. equals is called on the returned locale, so a null from
     * LanguageHelper.getLanguage would throw a NullPointerException here.
     */
    public static String getLangToServer(Context context){
        Locale lang = LanguageHelper.getLanguage(context);
        if(lang.equals(LanguageHelper.CHT)){
            return "tc";
        }
        else if(lang.equals(LanguageHelper.CHS)){
            return "sc";
        }
        else{
            return "en";
        }
    }

    /**
     * Sends only the language code from getLangToServer and no session token. The reply's "result"
     * text is decoded into a fresh GetSettingResponse through the bean branch of the core
     * postRequest.
     */
    public static void getSetting(Context context, final VolleyCallback volleyCallback) {

        String _serviceUrl = Constants.API_GET_SETTING;
        Map<String, String> map = new HashMap<>();
        map.put("lang", getLangToServer(context));
        Object resp = new GetSettingResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Saves the front menu, and the home menu when one is given. A null home_menu leaves the key
     * out of the map instead of sending it, so the server sees only front_menu. The parse target
     * is null, so success reaches the caller as onResponse(null, "") with no data.
     */
    public static void updateMenu(Context context, final VolleyCallback volleyCallback, String token, String front_menu, String home_menu) {

        String _serviceUrl = Constants.API_UPDARE_MENU;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("front_menu", front_menu);
        if(home_menu != null){
            map.put("home_menu", home_menu);
        }
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Fragment overload: the fragment travels down to the core postRequest, so a reply that
     * arrives after the fragment is detached is dropped without any callback. The office list is
     * decoded into one GetOfficeAddressListResponse.
     */
    public static void getOfficeAddressList(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_GET_OFFICE_ADDRESS_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetOfficeAddressListResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The grouping key is fixed to "OG" and only the country varies. country is put even when
     * null, since HashMap accepts null values. Context overload, so no detach check applies.
     */
    public static void getHeadCount(Context context, final VolleyCallback volleyCallback, String token, String country) {
        String _serviceUrl = Constants.API_GET_HEAD_COUNT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("group_by", "OG");
        map.put("country", country);
        Object resp = new getHeadCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends an empty parameter map, with neither token nor language. The list is decoded into
     * GetTimezoneListResponse.
     */
    public static void getTimeZoneList(Context context, final VolleyCallback volleyCallback) {

        String _serviceUrl = Constants.API_GET_TIMEZONE_LIST;
        Map<String, String> map = new HashMap<>();
        Object resp = new GetTimezoneListResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * First of three overloads that share this endpoint and the GetFeatureAnnouncementResponse
     * target. This one and the keyword variant take a Fragment and so get the isAdded check; the
     * Context variant below does not.
     */
    public static void getFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_GET_FEATURE_ANNOUNCEMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Same as the overload above with a keyword added. Unlike getItsList, keyword is put even when
     * null.
     */
    public static void getFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token, String keyword) {

        String _serviceUrl = Constants.API_GET_FEATURE_ANNOUNCEMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("keyword", keyword);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Context variant: no fragment reaches the core postRequest, so the callback fires even if the
     * screen that asked has gone away.
     */
    public static void getFeatureAnnouncement(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_GET_FEATURE_ANNOUNCEMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Reports one announcement by contentId. With a null parse target the caller learns only
     * whether it succeeded: onResponse(null, "") or onError with the server's message.
     */
    public static void readFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token, String contentId) {

        String _serviceUrl = Constants.API_READ_FEATURE_ANNOUNCEMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("contentId", contentId);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends the name under the capitalised key "Name", with no token, to the conference bridge
     * endpoint. The reply is decoded into ConferenceBridgeResponse, the same target
     * GetConferenceBridge uses.
     */
    public static void GetGraphAPI(final Fragment fragment, final VolleyCallback volleyCallback,String name) {
        String _serviceUrl = Constants.API_GET_CONFERENCE_BRIDGE;
        Map<String, String> map = new HashMap<>();
        map.put("Name", name);
        Object resp = new ConferenceBridgeResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Same endpoint and parse target as GetGraphAPI, but sends the session token instead of a
     * name.
     */
    public static void GetConferenceBridge(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = Constants.API_GET_CONFERENCE_BRIDGE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ConferenceBridgeResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Lists video conferences for a keyword. The keyword key is present even when the value is
     * null.
     */
    public static void GetVideoConferenceList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = Constants.API_GET_VIDEO_CONFERENCE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("keyword", keyword);
        Object resp = new ArrayList<VideoConference>();
        // resp is declared Object, so the (List) cast is what lets this six-argument call match
        // the List overload that carries VideoConference.class as the element type.
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, VideoConference.class);
    }

    /**
     * Looks up ItsTips items. A null keyword leaves the key out, so the server then gets only the
     * token.
     */
    public static void getItsList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = Constants.API_GET_ITS_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<ItsTips>();
        // JsonParser.JsonToJavaBeanList decodes each element of the "result" array into an ItsTips
        // instance, using the class passed here.
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }

    /**
     * Same pattern as getItsList for VAT entries: the keyword is optional and each element is
     * decoded into Vat.
     */
    public static void getVatList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = Constants.API_GET_VAT_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<Vat>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, Vat.class);
    }

    /**
     * Fetches one VAT record by id, decoded into a single VatDetail bean rather than a list.
     */
    public static void getVatDetail(Fragment fragment, final VolleyCallback volleyCallback, String token, String id) {
        String _serviceUrl = Constants.API_GET_VAT_DETAIL;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);
        Object resp = new VatDetail();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Also uses ItsTips as its element type, so the DPI list comes back in the same shape as
     * getItsList.
     */
    public static void getDPIList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = Constants.API_GET_DPI_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<ItsTips>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }

    /**
     * The strategic list is also decoded as ItsTips elements; a null keyword is omitted.
     */
    public static void getStrategicList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = Constants.API_GET_STRATEGIC_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<ItsTips>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }


    /**
     * Push notification history, decoded element by element into NotificationMessage.
     */
    public static void getPushHistory(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = Constants.API_GET_PUSH_HISTORY;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ArrayList<NotificationMessage>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, NotificationMessage.class);
    }


    /**
     * The current password travels under "password" and the replacement under "new_password".
     * session_id is sent next to the token, and the reply is decoded into ChangePasswordResponse.
     */
    public static void ChangePasswordSubmit(Fragment fragment, final VolleyCallback volleyCallback,String token,String session_id,String old_password,String new_password) {
        String _serviceUrl = Constants.API_CHANGE_PASSWORD_SUBMIT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("session_id", session_id);
        map.put("password", old_password);
        map.put("new_password", new_password);
        Object resp = new ChangePasswordResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends only the token; the reply is decoded into ChangePasswordCheckEmailResponse.
     */
    public static void ChangePasswordCheckEmail(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = Constants.API_CHANGE_PASSWORD_CHECK_EMAIL;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ChangePasswordCheckEmailResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends just the email, with no token, and decodes the reply into
     * ForgetPasswordCheckEmailResponse.
     */
    public static void ForgetPasswordCheckEmail(Fragment fragment, final VolleyCallback volleyCallback,String email) {
        String _serviceUrl = Constants.API_FORGOT_PASSWORD_CHECK_EMAIL;
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        Object resp = new ForgetPasswordCheckEmailResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The value passed as email goes out under the key "session_id", next to mobile and birthday.
     * As a Context overload it has no detach check.
     */
    public static void ForgetPasswordCheckMobileBirthday(Context context, final VolleyCallback volleyCallback,String email,String mobile,String birthday) {
        String _serviceUrl = Constants.API_FORGOT_PASSWORD_CHECK_MOBILE_BIRTHDAY;
        Map<String, String> map = new HashMap<>();
        map.put("session_id", email);
        map.put("mobile", mobile);
        map.put("birthday", birthday);
        Object resp = new ForgetPasswordCheckMobileBirthdayResponse();
        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * As in the mobile and birthday check, the email is sent as "session_id". The code goes as
     * "verification" and the new password as "password". The parse target is null, so success
     * carries no data.
     */
    public static void ForgetPasswordSubmit(Fragment fragment, final VolleyCallback volleyCallback,String email,String verifyCode,String newPassword) {
        String _serviceUrl = Constants.API_FORGOT_PASSWORD_SUBMIT;
        Map<String, String> map = new HashMap<>();
        map.put("session_id", email);
        map.put("password", newPassword);
        map.put("verification", verifyCode);
        Object resp = null;
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Registers a push token: the argument goes under "pushToken" and pushType is fixed to "gcm".
     * No session token is sent.
     */
    public static void regToken(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_REG_TOKEN;
        Map<String, String> map = new HashMap<>();
        map.put("pushToken", token);
        map.put("pushType", "gcm");
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Builds the login map from the credentials plus device details: the app version, "Android "
     * followed by the OS release, and push registration when a token is given. The reply is
     * decoded into LoginDetail, the same type checkToken uses.
     */
    public static void login(Context context, final VolleyCallback volleyCallback, String email, String password, String token) {

        String _serviceUrl = Constants.API_LOGIN;
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        try {

            // Reads this app's own package info with flags 0. NameNotFoundException is a checked
            // exception and must be caught; when it occurs, versionNo is missing and the login is
            // still sent.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            map.put("versionNo", versionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        // A device on release "11" sends deviceType "Android 11".
        map.put("deviceType", "Android "+Build.VERSION.RELEASE);
        // pushToken and pushType are added together and only when a token exists, so the server
        // never receives one without the other.
        if(token != null) {
            map.put("pushToken", token);
            map.put("pushType", "gcm");
        }
        Object resp = new LoginDetail();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Ends the session for the token. The parse target is null, so success is reported as
     * onResponse(null, "").
     */
    public static void logout(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_LOGOUT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Builds a GET URL by plain concatenation. Neither token nor file is encoded here, unlike
     * getDownloadAttachment. The logged form leaves the token out, and only the returned string
     * carries it.
     */
    public static String getFileUrl(String token, String file) {
        Log.d("getAvatarUrl", Constants.API_GET_FILE + "?file=" + file);
        return Constants.API_GET_FILE + "?token=" + token + "&file=" + file;
    }

    /**
     * Same shape as getFileUrl for an avatar: the token and avatarId go into the query string, and
     * the token is kept out of the log line.
     */
    public static String getAvatarUrl(String token, String avatarId) {
        Log.d("getAvatarUrl", Constants.API_GET_AVATAR + "?avatarId=" + avatarId);
        return Constants.API_GET_AVATAR + "?token=" + token + "&avatarId=" + avatarId;
    }

    /**
     * Identical to getAvatarUrl with "&original=1" appended. For example, avatarId "42" gives
     * "...?token=T&avatarId=42&original=1".
     */
    public static String getAvatarOriginalUrl(String token, String avatarId) {
        Log.d("getAvatarOriginalUrl", Constants.API_GET_AVATAR + "?avatarId=" + avatarId + "&original=1");
        return Constants.API_GET_AVATAR + "?token=" + token + "&avatarId=" + avatarId + "&original=1";
    }

    /**
     * Looks up one staff member by staffId and decodes the reply into a Favourite bean, the same
     * element type searchAllUserNameList returns.
     */
    public static void getStaffBaseInfo(Context context, final VolleyCallback volleyCallback,String token,String staffId) {

        String _serviceUrl = Constants.API_GET_STAFF_BASE_INFO;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("staffId", staffId);
        Object resp = new Favourite();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The summary for a user comes back as a list, each element decoded into SummaryGroup.
     */
    public static void getSummary(Fragment fragment, final VolleyCallback volleyCallback,String token,String userId) {

        String _serviceUrl = Constants.API_GET_SUMMARY;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        Object resp = new ArrayList<SummaryGroup>();

        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, SummaryGroup.class);
    }

    /**
     * One of four methods that share API_UPDATE_PROFILE. Each sends the token plus only its own
     * field, here personalStatus, so the other profile fields are not part of this request.
     */
    public static void updateProfile_status(Fragment fragment, final VolleyCallback volleyCallback,String token,String status) {

        String _serviceUrl = Constants.API_UPDATE_PROFILE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("personalStatus", status);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Staff card for the token holder, decoded into GetStaffCardResponse.
     */
    public static void getStaffCard(Fragment fragment, final VolleyCallback volleyCallback,String token) {

        String _serviceUrl = Constants.API_GET_STAFF_CARD;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetStaffCardResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The offFrom argument is sent under the key "userId". The reply is decoded into
     * GetTeamMovementResponse.
     */
    public static void getTeamMovement(Fragment fragment, final VolleyCallback volleyCallback,String token,String offFrom) {

        String _serviceUrl = Constants.API_GET_TEAM_MOVEMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", offFrom);
        Object resp = new GetTeamMovementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * As in getTeamMovement, offFrom goes as "userId". The reply is decoded into
     * GetStaffSnapReviewResponse.
     */
    public static void getStaffSnapReview(Fragment fragment, final VolleyCallback volleyCallback,String token,String offFrom) {

        String _serviceUrl = Constants.API_GET_STAFF_SNAP_REVIEW;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", offFrom);
        Object resp = new GetStaffSnapReviewResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Writes the comment content for userId. With a null parse target only success or failure
     * comes back.
     */
    public static void updateStaffSnapReviewComment(Fragment fragment, final VolleyCallback volleyCallback,String token,String userId,String content) {

        String _serviceUrl = Constants.API_UPDATE_STAFF_SNAP_REVIEW_COMMENT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        map.put("content", content);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The vmUserId argument is sent as "userId", not as "vmUserId" like the voice mail calls
     * below.
     */
    public static void getLocalTime(Fragment fragment, final VolleyCallback volleyCallback,String token,String vmUserId) {

        String _serviceUrl = Constants.API_GET_LOCAL_TIME;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", vmUserId);
        Object resp = new GetLocalTimeResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Decodes the count into GetApprovalCountResponse, the same type getApprovalCount uses, so
     * both counts share one shape.
     */
    public static void GetVoiceMailUnreadCount(Context context, final VolleyCallback volleyCallback, String token, String vmUserId) {

        String _serviceUrl = Constants.API_GET_VOICE_MAIL_UNREAD_COUNT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        Object resp = new GetApprovalCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Same parameters and parse target as GetVoiceMailUnreadCount; only the endpoint differs.
     */
    public static void GetVoiceMailCount(Context context, final VolleyCallback volleyCallback, String token, String vmUserId) {

        String _serviceUrl = Constants.API_GET_VOICE_MAIL_COUNT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        Object resp = new GetApprovalCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Paging: page and numOfRecord are turned into decimal strings, so page 2 with 20 per page
     * sends "2" and "20". The reply is decoded element by element into VoiceMail.
     */
    public static void GetVoiceMailList(Context context, final VolleyCallback volleyCallback, String token, String vmUserId, int page, int numOfRecord) {

        String _serviceUrl = Constants.API_GET_VOICE_MAIL_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        map.put("page", page + "");
        map.put("numOfRecord", numOfRecord + "");
        Object resp = new ArrayList<VoiceMail>();

        postRequest(context, _serviceUrl, map, volleyCallback, (List)resp, VoiceMail.class);
    }

    /**
     * messageIdList is passed through as one string, so joining several ids is done by the caller.
     * Null parse target.
     */
    public static void DeleteVoiceMail(Context context, final VolleyCallback volleyCallback, String token, String vmUserId,String messageIdList) {

        String _serviceUrl = Constants.API_DELETE_VOICE_MAIL;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        map.put("messageIdList", messageIdList);
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends deviceType "android" in lower case and no token. The reply is decoded into
     * GetApplicationResponse.
     */
    public static void getApplication(Fragment fragment, final VolleyCallback volleyCallback) {

        String _serviceUrl = Constants.API_GET_APPLICATION;
        Map<String, String> map = new HashMap<>();
        map.put("deviceType", "android");
        Object resp = new GetApplicationResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Fetches the data set for the token into GetDataResponse.
     */
    public static void getOneFamilyData(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = Constants.API_GET_DATA;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetDataResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * The element class is String.class, so the result array is decoded as plain strings.
     */
    public static void GetCallingCountryCode(Fragment fragment, final VolleyCallback volleyCallback,String token) {

        String _serviceUrl = Constants.API_GET_CALLING_COUNTRY_CODE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ArrayList<String>();

        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, String.class);
    }

    /**
     * Shortcut that passes null for mycard, so the request carries no "userId" key.
     */
    public static void GetContactList(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        GetContactList(fragment, volleyCallback, token, null);
    }

    /**
     * A non-null mycard is sent under "userId". The reply is one ProfileContact bean, not a list.
     */
    public static void GetContactList(Fragment fragment, final VolleyCallback volleyCallback,String token,String mycard) {

        String _serviceUrl = Constants.API_GET_CONTACT_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(mycard!=null){
            map.put("userId", mycard);
        }
        Object resp = new ProfileContact();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Quick contacts for userId, each element decoded into Contact. Context overload, so there is
     * no detach check.
     */
    public static void getQuickContact(Context context, final VolleyCallback volleyCallback, String token, String userId) {

        String _serviceUrl = Constants.API_GET_QUICK_CONTACT;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        Object resp = new ArrayList<Contact>();
        postRequest(context, _serviceUrl, map, volleyCallback, (List)resp, Contact.class);
    }

    /**
     * Sends contacts and mobile numbers together to the shared profile endpoint. contactList must
     * be non-null, because the for-each loop reads it directly.
     */
    public static void updateProfile_contact(Fragment fragment, final VolleyCallback volleyCallback,String token, List<Contact> contactList, List<Mobile> phoneList) {

        String _serviceUrl = Constants.API_UPDATE_PROFILE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // Each contact becomes {"type": ..., "value": ...}, so two contacts give a two-element
        // array. If put throws JSONException part way through, the array keeps the entries added
        // so far and the request still goes out.
        JSONArray jArray = new JSONArray();
        try {
            for (Contact contact: contactList) {
                JSONObject jObject = new JSONObject();
                jObject.put("type", contact.type);
                jObject.put("value", contact.value);
                jArray.put(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The phone list is serialised by JsonParser.ObjectToJson, while the contacts above are
        // built by hand.
        String phoneListJson = JsonParser.ObjectToJson(phoneList);
        map.put("contact", jArray.toString());
        map.put("mobileList", phoneListJson);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends the interests text under "myInterest" on the shared profile endpoint, with no other
     * profile field.
     */
    public static void updateProfile_myInterest(Fragment fragment, final VolleyCallback volleyCallback,String token, String myInterests) {

        String _serviceUrl = Constants.API_UPDATE_PROFILE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("myInterest", myInterests);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Sends the about text under "aboutMe" on the shared profile endpoint.
     */
    public static void updateProfile_aboutMe(Fragment fragment, final VolleyCallback volleyCallback,String token, String AboutMe) {

        String _serviceUrl = Constants.API_UPDATE_PROFILE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("aboutMe", AboutMe);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * ots_version is fixed to "3.2". userId, staffId and mycard are each added only when non-null,
     * so the server sees just the identifiers the caller has. The reply is decoded into
     * ProfileResponse.
     */
    public static void getProfile(Context context, final VolleyCallback volleyCallback,String token,String userId,String staffId,String mycard) {

        String _serviceUrl = Constants.API_GET_PROFILE;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("ots_version", "3.2");
        if(userId != null){
            map.put("userId", userId);
        }
        if(staffId != null){
            map.put("staffId", staffId);
        }
        if(mycard != null){
            map.put("mycard", mycard);
        }
        Object resp = new ProfileResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Result contract shared by every request helper here. postRequest, postMultipartEntityRequest
     * and getSimpleRequset call onRequestStart after queuing, while getRequset never does. Then
     * onResponse or onError follows, unless a detached fragment causes the reply to be dropped, in
     * which case neither runs.
     */
    public interface VolleyCallback {
        void onRequestStart();
        /**
         * resp is the decoded bean, the filled list, the raw string, or null when no parse target
         * was given. The second argument is the raw "result" text, or "" in the null case.
         */
        void onResponse(Object resp, String errorMessage);
        /**
         * errorCode is the server's "errorCode" when success was not 1. Network errors and
         * unreadable replies report the network_error string with code -1.
         */
        void onError(String errorMessage, int errorCode);
    }

    /**
     * Fragment twin of the Context getProfile above, with the same keys and optional identifiers.
     * Passing the fragment turns on the isAdded check when the reply arrives.
     */
    public static void getProfile(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String staffId, String mycard) {
        String url = Constants.API_GET_PROFILE;

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ots_version", "3.2");
        if (userId != null) {
            params.put("userId", userId);
        }
        if (staffId != null) {
            params.put("staffId", staffId);
        }
        if (mycard != null) {
            params.put("mycard", mycard);
        }

        Object objectToParse = new ProfileResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Related users of one type for userId, decoded into GetRelatedUserResponse.
     */
    public static void getRelatedUser(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String type) {
        String url = Constants.API_GET_RELATED_USER;

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("type", type);

        Object objectToParse = new GetRelatedUserResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * One page of a name search: results are ordered by name, limit is fixed to "30", and start is
     * sent as its decimal string, so 60 becomes "60". Context overload, decoded into
     * SearchUserResponse.
     */
    public static void searchUser(Context context, VolleyCallback volleyCallback, String token, String keyword, int start) {
        String url = Constants.API_SEARCH_USER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("keyword", keyword);
        params.put("order", "name");
        params.put("start", start + "");
        params.put("limit", 30 + "");

        Object objectToParse = new SearchUserResponse();

        postRequest(context, url, params, volleyCallback, objectToParse);
    }

    /**
     * objectToParse is already typed List<Object>, so the List overload is chosen without a cast.
     * Elements are decoded as Favourite.
     */
    public static void searchAllUserNameList(Fragment fragment, VolleyCallback volleyCallback, String token, String keyword) {
        String url = Constants.API_SEARCH_ALL_USER_NAME_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("keyword", keyword);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Favourite.class);
    }

    /**
     * Division names come back as a list of plain strings, because String.class is the element
     * type.
     */
    public static void getDivisionList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_SEARCH_GET_DIVISON_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, String.class);
    }

    /**
     * Hub list, each element decoded into Hub.
     */
    public static void getHubList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_SEARCH_GET_HUB_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Hub.class);
    }

    /**
     * target is always sent. The four org filters are each added only when non-null, so the caller
     * narrows the list by passing only the levels it already knows.
     */
    public static void getOrgUnitList(Fragment fragment, VolleyCallback volleyCallback, String token,
        String target, String operation_group, String stream, String product_group, String division) {
        String url = Constants.API_SEARCH_GET_ORG_UNIT_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("target", target);
        if (operation_group != null) {
            params.put("operation_group", operation_group);
        }
        if (stream != null) {
            params.put("stream", stream);
        }
        if (product_group != null) {
            params.put("product_group", product_group);
        }
        if (division != null) {
            params.put("division", division);
        }
        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, String.class);
    }

    /**
     * Advanced search on the same endpoint as searchUser, with the same name order, 30-row limit
     * and start offset. keyword must be non-null because length() is called on it, and an empty
     * keyword is left out. All other filters are put as given, null included.
     */
    public static void searchUserAdvance(Fragment fragment, VolleyCallback volleyCallback, String token, String type, String keyword, int start,
                                         String div, String job, String hub, String location, String country, String phone, String skill, String operation_group,
                                         String stream, String product_group, String division, String company) {
        String url = Constants.API_SEARCH_USER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (keyword.length() > 0) {
            params.put("keyword", keyword);
        }
        params.put("order", "name");
        params.put("start", start + "");
        params.put("limit", 30 + "");
        params.put("type", type);
        params.put("div", div);
        params.put("job", job);
        params.put("hub", hub);
        params.put("location", location);
        params.put("country", country);
        params.put("phone", phone);
        params.put("skill", skill);
        params.put("operation_group", operation_group);
        params.put("stream", stream);
        params.put("product_group", product_group);
        params.put("division", division);
        params.put("company", company);

        Object objectToParse = new SearchUserResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Favourites for the token, decoded into GetFavouriteResponse.
     */
    public static void getFavourite(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_FAVOURITE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetFavouriteResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Adds or removes a favourite: the boolean becomes "1" or "0". userId and mycard are optional
     * and sent only when non-null. Null parse target.
     */
    public static void updateFavourite(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String mycard, boolean favourite) {
        String url = Constants.API_UPDATE_FAVOURITE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (userId != null) {
            params.put("userId", userId);
        }
        if (mycard != null) {
            params.put("mycard", mycard);
        }
        params.put("favourite", favourite ? "1" : "0");

        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * Holiday information for userId, decoded into GetTodayHolidayResponse.
     */
    public static void getTodayHoliday(Fragment fragment, VolleyCallback volleyCallback, String token, String userId) {
        String url = Constants.API_GET_TODAY_HOLIDAY;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);

        Object objectToParse = new GetTodayHolidayResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Calls the API_CHECK_STAFF_LEAVE endpoint. The reply is decoded into GetStaffLeaveResponse.
     */
    public static void getStaffLeave(Fragment fragment, VolleyCallback volleyCallback, String token, String userId) {
        String url = Constants.API_CHECK_STAFF_LEAVE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);

        Object objectToParse = new GetStaffLeaveResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * filter is sent as "1" for true and "0" for false, and the reply is decoded into
     * GetSkillResponse.
     */
    public static void getSkill(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, boolean filter)
    {
        String url = Constants.API_GET_SKILL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("filter", filter ? "1" : "0");

        Object objectToParse = new GetSkillResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Volunteer work records for the token, decoded into GetVolunteerWorkResponse.
     */
    public static void getVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_VOLUNTEER_WORK;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetVolunteerWorkResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Creates a record from four text fields sent as given. Null parse target, so only success or
     * failure comes back.
     */
    public static void addVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token, String lf_sponsor,String date,String hour,String  remark) {
        String url = Constants.API_ADD_VOLUNTEER_WORK;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("lf_sponsor", lf_sponsor);
        params.put("date", date);
        params.put("hour", hour);
        params.put("remark", remark);

        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * Edits or deletes one record by id. When delete is true only token, id and delete "1" go out;
     * the four edit fields are sent only when delete is false.
     */
    public static void updateVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token, String id, String lf_sponsor, String date, String hour,
                                           String remark, boolean delete) {
        String url = Constants.API_UPDATE_VOLUNTEER_WORK;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("id", id);
        if (!delete) {
            params.put("lf_sponsor", lf_sponsor);
            params.put("date", date);
            params.put("hour", hour);
            params.put("remark", remark);
        }
        // 1 + "" and 0 + "" produce the strings "1" and "0".
        params.put("delete", delete ? 1 + "" : 0 + "");

        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * Settings list, each element decoded into VolunteerWorkSetting.
     */
    public static void getVolunteerWorkSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_VOLUNTEER_WORK_SETTING;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, VolunteerWorkSetting.class);
    }

    /**
     * Sends all three skill sections in one request as JSON array strings. Each array is created
     * before its null check, so a null section is sent as an empty array, "[]", rather than left
     * out.
     */
    public static void updateSkill(Fragment fragment, VolleyCallback volleyCallback, String token, List<SkillLanguage> skillLanguage,
                                   List<SkillExpertiseGroup> skillExpertiseGroup, List<SkillExperienceGroup> skillExperienceGroup) {

        String url = Constants.API_UPDATE_SKILL;

        Map<String, String> params = new HashMap<String, String>();

        // Each language becomes {"id","spoken","written"}, taken from the edited input fields. A
        // JSONException stops this array where it happened; the other two sections are still
        // built.
        JSONArray jsonArrayLanguage = new JSONArray();
        if (skillLanguage != null) {
            try {
                for (SkillLanguage tempData : skillLanguage) {
                    JSONObject temp = new JSONObject();
                    temp.put("id", tempData.id);
                    temp.put("spoken", tempData.spokenInput);
                    temp.put("written", tempData.writtenInput);
                    jsonArrayLanguage.put(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The expertise groups are flattened: two groups holding 3 and 2 items give one array of 5
        // {"id","enabled"} objects, and the grouping itself is not sent. "enabled" comes from
        // enabledEdit.
        JSONArray jsonArrayExpertise = new JSONArray();
        if (skillExpertiseGroup != null) {
            try {
                for (SkillExpertiseGroup skillExpertiseGroup1 : skillExpertiseGroup) {
                    List<SkillExpertise> arrayList = skillExpertiseGroup1.list;
                    for (SkillExpertise tempData : arrayList) {
                        JSONObject temp = new JSONObject();
                        temp.put("id", tempData.id);
                        temp.put("enabled", tempData.enabledEdit);
                        jsonArrayExpertise.put(temp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Experience groups are flattened the same way, with enabledEdit sent as "enabled".
        JSONArray jsonArrayExperience = new JSONArray();
        if (skillExperienceGroup != null) {
            try {
                for (SkillExperienceGroup skillExperienceGroup1 : skillExperienceGroup) {
                    List<SkillExperience> arrayList = skillExperienceGroup1.list;
                    for (SkillExperience tempData : arrayList) {
                        JSONObject temp = new JSONObject();
                        temp.put("id", tempData.id);
                        temp.put("enabled", tempData.enabledEdit);
                        jsonArrayExperience.put(temp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The token is put after all three arrays are built. The null parse target means the
        // caller gets onResponse(null, "") on success.
        params.put("token", token);
        params.put("language", jsonArrayLanguage.toString());
        params.put("expertise", jsonArrayExpertise.toString());
        params.put("experience", jsonArrayExperience.toString());
        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * Builds the weekly movement GET URL from token and group. The token is kept out of the log
     * line.
     */
    public static String getWeeklyMovementUrl(String token, String group) {
        Log.d("getWeeklyMovementUrl", Constants.API_GET_WEEKLYMOVEMENT + "?group=" + group);

        return Constants.API_GET_WEEKLYMOVEMENT + "?token=" + token + "&group=" + group;
    }

    /**
     * Context overload: the office list is decoded into Office elements and there is no detach
     * check.
     */
    public static void getStaffOffice(Context context, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_STAFF_OFFICE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(context, url, params, volleyCallback, objectToParse, Office.class);
    }

    /**
     * Passes new String() as the target, so the core postRequest takes its String branch and
     * returns the raw "result" text as both arguments of onResponse.
     */
    public static void updateStaffOffice(Fragment fragment, VolleyCallback volleyCallback, String token, String office_id, String floor) {
        String url = Constants.API_UPDATE_STAFF_OFFICE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("office_id", office_id);
        params.put("floor", floor);

        String objectToParse = new String();
        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Approval count decoded into GetApprovalCountResponse. Context overload, so no detach check.
     */
    public static void getApprovalCount(Context context, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_APPROVAL_COUNT;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetApprovalCountResponse();

        postRequest(context, url, params, volleyCallback, objectToParse);
    }

    /**
     * Pending approvals, decoded into GetApprovalListResponse.
     */
    public static void getApprovalList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_APPROVAL_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetApprovalListResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * The id argument goes under "approvalId" and wf_name names the workflow. action is optional
     * and sent only when non-null.
     */
    public static void getApprovalDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String id, String action) {
        String url = Constants.API_GET_APPROVAL_DETAIL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("approvalId", id);
        if (action != null) {
            params.put("action", action);
        }

        Object objectToParse = new GetApprovalDetailResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Reject reasons for a workflow. Each element is decoded with Currency.class as the element
     * type.
     */
    public static void getApprovalRejectReason(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name) {
        String url = Constants.API_GET_APPROVAL_REJECT_REASON;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Currency.class);
    }

    /**
     * Each of file_name, dms_address and filestore_address goes through
     * OneTouchHelper.encodeStringToUTF8 before being joined in. The token is appended as given.
     */
    public static String getDownloadAttachment(String token, String file_name, String dms_address, String filestore_address) {
        return  Constants.API_DOWNLOAD_ATTACHMENT + "?token=" + token +
                "&file_name=" + OneTouchHelper.encodeStringToUTF8(file_name) + "&dms_address=" + OneTouchHelper.encodeStringToUTF8(dms_address) + "&filestore_address=" + OneTouchHelper.encodeStringToUTF8(filestore_address);
    }

    /**
     * Approves or rejects every approval in every group in one request. The list is flattened into
     * "wf,id,auth" triples joined by "|", approve becomes "Y" or "N", and the reply is decoded
     * into GetSubmitApprovalResponse.
     */
    public static void submitApprovals(Fragment fragment, VolleyCallback volleyCallback, String token, List<ApprovalGroup> approvalGroupList, boolean approve) {
        String url = Constants.API_SUBMIT_APPROVALS;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        String approvalList = "";
        // Each triple is prefixed with "|", so the string always starts with one extra bar. Group
        // A with approvals (1,x) and (2,y) plus group B with (3,z) gives "|A,1,x|A,2,y|B,3,z".
        for (int i = 0; i < approvalGroupList.size(); i++) {
            String wf_name = approvalGroupList.get(i).typeName;
            for (Approval tempData : approvalGroupList.get(i).approvalList) {
                // Each += creates a new String; the group's typeName is reused as wf_name for
                // every approval in that group.
                approvalList += "|" + wf_name + "," + tempData.approvalId + "," + tempData.auth_code;
            }
        }
        // substring(1) drops the leading bar, giving "A,1,x|A,2,y|B,3,z". With no approvals at all
        // the string is "" and substring(1) throws StringIndexOutOfBoundsException, so callers
        // must pass at least one approval.
        params.put("approvalList", approvalList.substring(1));

        params.put("approvalAction", approve ? "Y" : "N");

        Object objectToParse = new GetSubmitApprovalResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Sends a prebuilt approvalList and action. A non-null password switches authReq to "Y" and
     * sends the password; fromEmail tags the source. The remaining fields are added once the local
     * IP is known.
     */
    public static void submitWFApprovals(Fragment fragment, VolleyCallback volleyCallback, String token, String approvalList, String approvalAction, String password, boolean fromEmail, boolean require_sso) {
        String url = Constants.API_SUBMIT_WF_APPROVALS;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("approvalList", approvalList);
        params.put("approvalAction", approvalAction);
        if (password != null) {
            params.put("authReq", "Y");
            params.put("password", password);
        }
        if (fromEmail) {
            params.put("source", "Email-OneTouch");
        }

        // The request is only posted from inside OnSuccess of the local IP lookup. Nothing is
        // sent unless that lookup reports success.
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object ipAddress) {
                // addApplicationAdditionalData writes its IP-based fields into the same params
                // map, so they travel with the approval request.
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) ipAddress);
                if (require_sso) {
                    // The approval access token is read from SPManager when the IP callback runs,
                    // not when submitWFApprovals was called.
                    params.put("wdAccessToken", SPManager.getApprovalAccessToken(fragment.getContext()));
                }
                postRequest(fragment, url, params, volleyCallback, new GetSubmitApprovalResponse());
            }
        });
    }

    /**
     * Filter options, each element decoded into NameValuePair.
     */
    public static void GetApplicationHistoryFilter(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_APPLICATION_HISTORY_FILTER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, NameValuePair.class);
    }

    /**
     * wf_name and form_type are always sent; status and leave_type are added only when non-null.
     */
    public static void getApplicationHistoryList(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String status, String leave_type) {
        String url = Constants.API_GET_APPLICATION_HISTORY_LIST;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("form_type", form_type);
        if (status != null)
            params.put("status", status);
        if (leave_type != null)
            params.put("leave_type", leave_type);

        Object objectToParse = new GetApplicationHistoryListResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Detail of one application, decoded into GetApplicationHistoryDetailResponse.
     */
    public static void getApplicationHistoryDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String application_id) {
        String url = Constants.API_GET_APPLICATION_HISTORY_DETAIL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("form_type", form_type);
        params.put("application_id", application_id);

        Object objectToParse = new GetApplicationHistoryDetailResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Same endpoint and keys as getApplicationHistoryDetail; only the parse target differs, here
     * GetLeaveHistoryDetailResponse.
     */
    public static void getLeaveAppHistoryDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String application_id) {
        String url = Constants.API_GET_APPLICATION_HISTORY_DETAIL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("form_type", form_type);
        params.put("application_id", application_id);

        Object objectToParse = new GetLeaveHistoryDetailResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Leave settings with no wf_name. The travel, general claim and petty cash setting calls reuse
     * this endpoint and add a wf_name of their own.
     */
    public static void getLeaveAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_LEAVE_APP_SETTING;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetLeaveAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * wf_name "eTravelApp" on the leave settings endpoint asks for travel settings, decoded into
     * GetTravelAppSettingResponse.
     */
    public static void getTravelAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_LEAVE_APP_SETTING;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");

        Object objectToParse = new GetTravelAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Project codes for wf_name "eTravelApp", each decoded into ProjectID.
     */
    public static void getTravelAppProjectCode(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_WORKFLOW_PROJECTCODE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, ProjectID.class);
    }

    /**
     * Same as getTravelAppProjectCode with a search term added under "search".
     */
    public static void getTravelAppProjectCodeByKey(Fragment fragment, VolleyCallback volleyCallback, String token, String search) {
        String url = Constants.API_GET_WORKFLOW_PROJECTCODE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        params.put("search", search);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, ProjectID.class);
    }

    /**
     * wf_name "GeneralClaim" on the shared settings endpoint, decoded into
     * GetGeneralClaimAppSettingResponse.
     */
    public static void getGeneralClaimAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = Constants.API_GET_LEAVE_APP_SETTING;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "GeneralClaim");

        Object objectToParse = new GetGeneralClaimAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Voids an application with a remark. Like the submissions, it posts only after the local IP
     * is resolved and the extra fields are added, and it decodes into
     * SubmitETravelVoidAppDataResponse.
     */
    public static void voidApplication(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String application_id, String remark) {
        String url = Constants.API_VOID_APPLICATION;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("application_id", application_id);
        params.put("remark", remark);

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object ipAddress) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) ipAddress);
                postRequest(fragment, url, params, volleyCallback, new SubmitETravelVoidAppDataResponse());
            }
        });
    }

    // Fetches the history detail of an application
    public static void getEApplicationHistoryDetail(final Fragment fragment, final VolleyCallback callback, String token, String wfName, String formType , String applicationId) {
        String methodName = "GetApplicationHistoryDetail";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        params.put("form_type", formType);
        params.put("application_id", applicationId);
        // Same endpoint and keys as getApplicationHistoryDetail, decoded into
        // GetApplicationHistoryResponse.
        postRequest(fragment, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetApplicationHistoryResponse());
    }

    /**
     * Submits or validates a leave request as a form post; validate becomes "Y" or "N". When
     * startAMPM is non-null both ampm fields are sent, otherwise the two times. attachments must
     * be non-null, and only its first item is used.
     */
    public static void submitLeaveAppData(final Fragment fragment, final VolleyCallback callback, String token, boolean validate,
                                          String leaveCode, String leaveType, String startDate, String startAMPM,
                                          String endDate, String days, String endAMPM, String startTime,
                                          String endTime, String leaveReason, List<Attachment> attachments){
        String methodName = "submitAppData";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("validate", validate ? "Y" : "N" );
        params.put("leave_category", leaveType);
        params.put("leave_type_code", leaveCode);
        params.put("leave_from_date", startDate);
        params.put("leave_to_date", endDate);
        params.put("leave_by", days);
        // The choice rests on startAMPM alone, so endAMPM is copied even when it is null.
        if(startAMPM != null){
            params.put("leave_from_ampm", startAMPM);
            params.put("leave_to_ampm", endAMPM);
        } else{
            params.put("leave_from_time", startTime);
            params.put("leave_to_time", endTime);
        }
        params.put("leave_remark",leaveReason);

        // Only the first attachment is sent; later entries are not read.
        if(attachments.size()>0) {
            Attachment attachment = attachments.get(0);
            // The file is decoded into a Bitmap. If it can't be decoded the result is null and no
            // attachment keys are sent.
            Bitmap bitmap = BitmapFactory.decodeFile(attachment.path);
            if(bitmap!=null) {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 100 and Base64-encoded into a string
                // field, so it travels inside the normal parameter map and not as a file part.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);
                byte[] byteImage_photo = byteArray.toByteArray();
                params.put("attachment", Base64.encodeToString(byteImage_photo, Base64.DEFAULT));
                // The extension is the text after the last dot in the path:
                // "/sdcard/a.b/photo.jpg" splits into three parts and gives "jpg". A path with no
                // dot gives the whole path.
                String[] array = attachment.path.split("\\.");
                params.put("attachment_ext", array[array.length-1]);
            }
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                // Plain form post to API_SUBMIT_LEAVE_APP_DATA once the IP is known, decoded into
                // SubmitLeaveAppDataResponse.
                postRequest(fragment, Constants.API_SUBMIT_LEAVE_APP_DATA, params, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    /**
     * Leave submission whose fields come from the leaveForm map and whose attachment travels as a
     * file in a multipart body. leaveForm must contain "leave_by", because equalsIgnoreCase is
     * called on that value below.
     */
    public static void submitELeaveAppData(final Fragment fragment, final VolleyCallback callback, String token, boolean validate,
                                           HashMap<String, String> leaveForm, List<Attachment> attachments){
        String methodName = "submitELeave";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("validate", validate ? "Y" : "N" );
        params.put("leave_category", leaveForm.get("leave_category"));
        params.put("leave_type_code", leaveForm.get("leave_type_code"));
        params.put("leave_from_date", leaveForm.get("leave_from_date"));
        params.put("leave_to_date", leaveForm.get("leave_to_date"));
        params.put("leave_by", leaveForm.get("leave_by"));

        // Without leave_from_ampm, both ampm keys are sent as empty strings rather than left out.
        if(leaveForm.get("leave_from_ampm") != null){
            params.put("leave_from_ampm", leaveForm.get("leave_from_ampm"));
            params.put("leave_to_ampm", leaveForm.get("leave_to_ampm"));
        } else{
            params.put("leave_from_ampm", "");
            params.put("leave_to_ampm", "");
        }

        // Hour mode is matched case-insensitively, so "Hour" and "HOUR" also count. It adds hours
        // and minutes, and adds the two times, trimmed, only when both are present.
        if(leaveForm.get("leave_by").equalsIgnoreCase("hour")){
            params.put("leave_hours", leaveForm.get("leave_hours"));
            params.put("leave_minutes", leaveForm.get("leave_minutes"));

            if(leaveForm.get("leave_from_time") != null && leaveForm.get("leave_to_time") != null){
                params.put("leave_from_time", leaveForm.get("leave_from_time").trim());
                params.put("leave_to_time", leaveForm.get("leave_to_time").trim());
            }
        }

        params.put("leave_remark", leaveForm.get("leave_remark"));

        // Files go in a separate map, which postMultipartEntityRequest sends as file parts next to
        // the string params.
        final Map<String, File> fileParams = new HashMap<>();

        if(attachments.size()>0){
            Attachment attachment = attachments.get(0);
            String attachmentPath = attachment.path;
            // Only paths ending in .jpg, .jpeg or .png, checked in lower case, become a file part.
            // Any other type is not uploaded.
            if (attachmentPath != null && (attachmentPath.toLowerCase().endsWith(".jpg") || attachmentPath.toLowerCase().endsWith(".jpeg") || attachmentPath.toLowerCase().endsWith(".png"))) {
                fileParams.put("attachment", new File(attachmentPath));
            }

            // attachment_ext is sent for the first attachment whatever its type, even when no file
            // part was added above. attachment.path must be non-null here.
            String[] array = attachment.path.split("\\.");
            params.put("attachment_ext", array[array.length-1]);
        }

        // additional_fields is forwarded only when the form contains it.
        if(leaveForm.get("additional_fields") != null){
            params.put("additional_fields", leaveForm.get("additional_fields"));
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                // Multipart post to API_SUBMIT_ELEAVE_APP_DATA after the IP step, decoded into
                // SubmitLeaveAppDataResponse.
                postMultipartEntityRequest(fragment, Constants.API_SUBMIT_ELEAVE_APP_DATA, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    /**
     * Reports a return from leave with the back-at-work date, the absence count, an optional
     * remark and the first attachment. It is posted as multipart after the IP step.
     */
    public static void returnFromELeaveAppData(final Fragment fragment, final VolleyCallback callback, String token, String applicationId,
                                               String realDate, String totalDays, String remark, List<Attachment> attachments){
        String methodName = "ReturnFromLeave";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("application_id", applicationId);
        params.put("fd_back_at_work", realDate);
        params.put("last_day_absence", totalDays);
        // TextUtils.isEmpty covers both null and "", so a blank remark is omitted.
        if(!TextUtils.isEmpty(remark)){
            params.put("remark", remark);
        }

        final Map<String, File> fileParams = new HashMap<>();

        if(attachments.size()>0){
            Attachment attachment = attachments.get(0);
            // Same image filter and extension rule as submitELeaveAppData: non-image files send
            // only attachment_ext.
            String attachmentPath = attachment.path;
            if (attachmentPath != null && (attachmentPath.toLowerCase().endsWith(".jpg") || attachmentPath.toLowerCase().endsWith(".jpeg") || attachmentPath.toLowerCase().endsWith(".png"))) {
                fileParams.put("attachment", new File(attachmentPath));
            }

            String[] array = attachment.path.split("\\.");
            params.put("attachment_ext", array[array.length-1]);
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postMultipartEntityRequest(fragment, Constants.API_RETURN_ELEAVE_APP_DATA, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    /**
     * Uploads a profile photo as multipart from a Context. A path not ending in .jpg, .jpeg or
     * .png leaves the file map empty, so only the token is sent. There is no IP step, no detach
     * check and no parse target.
     */
    public static void uploadPhoto(final Context context, final VolleyCallback callback, String token, String filePath){
        String methodName = "uploadPhoto";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);

        final Map<String, File> fileParams = new HashMap<>();
        if (filePath != null && (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".png"))) {
            fileParams.put("photo", new File(filePath));
        }

        postMultipartEntityRequest(context, Constants.API_UPLOAD_PHOTO, params, fileParams, callback, null);
    }

    // Retrieves the Trip Purpose Master
    public static void getTripPurposeMaster(Fragment fragment, final VolleyCallback callback, String token) {
        String methodName = "getTripPurposeMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The list literal is already typed ArrayList<TripPurpose>, so the List overload is chosen
        // without a cast.
        postRequest(fragment, Constants.API_GET_TRIP_PURPOSE_MASTER, params, callback, new ArrayList<TripPurpose>(), TripPurpose.class);
    }

    public static void getCountryMaster(Context context, final VolleyCallback callback, String token) {
        String methodName = "getCountryMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Context overload, so there is no detach check; elements are decoded into Country.
        postRequest(context, Constants.API_GET_COUNTRY_MASTER, params, callback, new ArrayList<Country>(), Country.class);
    }

    public static void getCityMaster(Context context, final VolleyCallback callback, String token) {
        String methodName = "getCityMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Context overload; elements are decoded into City.
        postRequest(context, Constants.API_GET_CITY_MASTER, params, callback, new ArrayList<City>(), City.class);
    }

    // Retrieves the Travel Mode Master
    public static void getTravelModeMaster(Fragment fragment, final VolleyCallback callback, String token) {
        String methodName = "getTravelModeMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Travel modes for the fragment, each element decoded into TravelMode.
        postRequest(fragment, Constants.API_GET_TRAVEL_MODE_MASTER, params, callback, new ArrayList<TravelMode>(), TravelMode.class);
    }

    // Retrieves the estimated expense for a travel application
    public static void getEstimatedExpense(Context context, final VolleyCallback callback, String token,
                                           String appFormType, String destinationCountryCode,
                                           String destinationCityCode, String estimatedStartDate, String estimatedEndDate) {
        String methodName = "getEstimatedExpense";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The form type is sent as wf_name and the destination codes as country_id and city_id.
        // Context overload.
        params.put("wf_name", appFormType);
        params.put("country_id", destinationCountryCode);
        params.put("city_id", destinationCityCode);
        params.put("start_date", estimatedStartDate);
        params.put("end_date", estimatedEndDate);
        postRequest(context, Constants.API_GET_ESTIMATED_EXPENSE, params, callback, new GetEstimatedExpenseResponse());
    }

    public static void getChargeToDivisionMaster(Fragment fragment, final VolleyCallback callback, String token){
        String methodName = "GetETravelAppChargeToDivision";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Charge-to divisions for travel applications, decoded into ETravelAppChargeToDivision.
        postRequest(fragment, Constants.API_GET_ETRAVEL_TO_DIVISION_MASTER, params, callback, new ArrayList<ETravelAppChargeToDivision>(), ETravelAppChargeToDivision.class);
    }

    public static void getChargeToCountryMaster(Fragment fragment, final VolleyCallback callback, String token){
        String methodName = "getChargeToCountryMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Charge-to countries, decoded into ChargeToCountry.
        postRequest(fragment, Constants.API_GET_CHANGE_TO_COUNTRY_MASTER, params, callback, new ArrayList<ChargeToCountry>(), ChargeToCountry.class);
    }

    // Submits a travel application
    public static void revampSubmitTravelAppData(final Fragment fragment, final VolleyCallback callback, String token,
                                                 String formId, String totalEstimatedExpense,
                                                 String tripPurposeList, String tripPurposeDetail, String travelModeCode, String departureCountryCode,
                                                 City city, String otherCity,
                                                 String destinationList, String chargeToList,
                                                 String approvalPath, String attachments,
                                                 List<String> attachmentsPathList,
                                                 String advCashApply,
                                                 TravelAppCashInAdvanceItem item,
                                                 String exceedAdvanceCashReason,
                                                 String remark) {

            String methodName = "submitETravelApp";
            // Builds the full travel application for API_SUBMIT_ETRAVEL_APP_DATA: the form fields,
            // the departure city rule, attachment text and files, an optional cash advance, and
            // the remark. All nulls are then replaced with "", and the request is posted after the
            // IP step.
            final Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // source is fixed to "OneTouch", the same value the save, draft and resubmit variants
            // send.
            params.put("source", "OneTouch");

            params.put("form_id", formId);
            params.put("total_estimated_expense", totalEstimatedExpense);
            params.put("trip_purpose_list", tripPurposeList);
            params.put("trip_purpose_detail", tripPurposeDetail);
            params.put("travel_mode_code", travelModeCode);
            params.put("departure_country_code", departureCountryCode);
            // With the "other" country code, the city is free text and the code is forced to "-1".
            // Otherwise a missing city or city_id also becomes "-1".
            if (Constants.COUNTRY_OTHER_CODE.equals(departureCountryCode)) {
                // Country = other
                params.put("departure_city_name", otherCity);
                // The other-country path sends the free-text city plus "-1" and never reads city,
                // so city may be null here.
                params.put("departure_city_code", "-1");
            } else {
                if (city == null || city.city_id == null) { // No city selected
                    params.put("departure_city_code", "-1");
                } else {
                    params.put("departure_city_code", city.city_id);
                }

                // A city whose id equals CITY_OTHER_CODE also sends the free-text name, next to
                // its own code.
                if (city != null && Constants.CITY_OTHER_CODE.equals(city.city_id)) {
                    // City = other
                    params.put("departure_city_name", otherCity);
                }
            }
            // An attachments string shorter than 3 characters is sent as "": a two-character value
            // such as "[]" becomes "", while anything longer goes as is. attachments must be
            // non-null.
            params.put("attachments", attachments.length() < 3 ? "" : attachments);
            final Map<String, File> filesToUpload = new HashMap<>();
            // File part names use the index in attachmentsPathList, and null or empty paths are
            // skipped, so gaps can appear: ["a", "", "c"] gives attachmentFiles[0] and
            // attachmentFiles[2].
            for (int i = 0; i < attachmentsPathList.size(); i++) {
                String path = attachmentsPathList.get(i);
                if (path != null && !path.isEmpty()) {
                    filesToUpload.put("attachmentFiles[" + i + "]", new File(path));
                }
            }

            params.put("destination_list", destinationList);
            params.put("charge_to_list", chargeToList);

            params.put("approval_path", approvalPath);

            // advCashApply must be non-null. Only "Y" builds the adv_cash JSON; any other value
            // leaves the key out.
            if (advCashApply.equals("Y")) {
                JSONObject cashInAdvance = new JSONObject();
                try {
                    cashInAdvance.put("adv_cash_apply", advCashApply);
                    cashInAdvance.put("adv_cash_co_code", item.adv_cash_co_code);
                    cashInAdvance.put("adv_cash_fna_staff_code", item.adv_cash_fna_staff_code);
                    // The payment method is normalised: "Bank Note" stays, and any other value,
                    // null included, is sent as "Cr. to A/C".
                    if ("Bank Note".equals(item.adv_cash_payment_mthd)) {
                        cashInAdvance.put("adv_cash_payment_mthd", "Bank Note");
                    } else {
                        cashInAdvance.put("adv_cash_payment_mthd", "Cr. to A/C");
                    }
                    cashInAdvance.put("adv_cash_ccy1", item.adv_cash_ccy1);
                    cashInAdvance.put("adv_cash_amt1", item.adv_cash_amt1);

                    // The second and third currency lines are added only when their currency is
                    // non-null; an empty string still counts as present here. submitTravelDraft
                    // uses TextUtils.isEmpty for the same check.
                    if (item.adv_cash_ccy2 != null) {
                        cashInAdvance.put("adv_cash_ccy2", item.adv_cash_ccy2);
                        cashInAdvance.put("adv_cash_amt2", item.adv_cash_amt2);
                    }

                    if (item.adv_cash_ccy3 != null) {
                        cashInAdvance.put("adv_cash_ccy3", item.adv_cash_ccy3);
                        cashInAdvance.put("adv_cash_amt3", item.adv_cash_amt3);
                    }

                    cashInAdvance.put("adv_cash_exceed_reason", exceedAdvanceCashReason);

                } catch (Exception e) {
                    // The catch takes any Exception, including a NullPointerException from a null
                    // item. adv_cash then holds whatever keys were put before the failure and is
                    // still sent.
                    e.printStackTrace();
                }

                params.put("adv_cash", cashInAdvance.toString());
            }
            // remark must be non-null, and an empty remark is left out. This method sends the key
            // "remark", while the save and draft variants send "remarks".
            if (!remark.equals("")) {
                params.put("remark", remark);
            }
            // Replacing null values with "" through entry.setValue is allowed during iteration,
            // because it does not change the map's structure.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
            // The POST is issued only from OnSuccess, once the local IP is known, so
            // addApplicationAdditionalData can add to params first. This is why params and the
            // file map are final.
            OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object result) {
                    OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                    // Multipart post to API_SUBMIT_ETRAVEL_APP_DATA, decoded into
                    // SubmitLeaveAppDataResponse.
                    postMultipartEntityRequest(fragment, Constants.API_SUBMIT_ETRAVEL_APP_DATA, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
                }
            });
    }

    // Saves a travel application
    public static void revampSaveTravelAppData(final Fragment fragment, final VolleyCallback callback, String token,
                                               String actionCode, String wfName, String travelId, String applicationId,
                                               String formId, String companyCode,
                                               String totalEstimatedExpense,
                                               String tripPurposeList, String tripPurposeDetail, String travelModeCode, String departureCountryCode,
                                               City city, String otherCity,
                                               String destinationList, String chargeToList,
                                               String approvalPath, String attachments,
                                               List<String> attachmentsPathList,
                                               String advCashApply,
                                               TravelAppCashInAdvanceItem item,
                                               String advCashExceedReason,
                                               String remark) {

        String methodName = "saveApplication";
        // Saves a travel application under an action code through API_SAVE_APPLICATION. It builds
        // the same form fields as the submit variant, adds action_code, wf_name and company, and
        // posts after the IP step.
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("action_code", actionCode);
        params.put("wf_name", wfName);
        // With a travelId the request also carries declaration "Y" and the applicationId; without
        // one none of the three keys is sent.
        if(travelId != null) {
            params.put("travel_id", travelId);
            params.put("declaration", "Y");
            params.put("application_id", applicationId);
        }
        params.put("source", "OneTouch");

        params.put("form_id", formId);
        params.put("company", companyCode);

        params.put("total_estimated_expense", totalEstimatedExpense);
        params.put("trip_purpose_list", tripPurposeList);
        params.put("trip_purpose_detail", tripPurposeDetail);
        params.put("travel_mode_code", travelModeCode);
        params.put("departure_country_code", departureCountryCode);
        if(Constants.COUNTRY_OTHER_CODE.equals(departureCountryCode)){
            // Country = other
            params.put("departure_city_name", otherCity);
            params.put("departure_city_code", "-1");
        } else{
            // Outside the other-country path city must be non-null, because city.city_id is read
            // directly.
            params.put("departure_city_code", city.city_id);

            if(Constants.CITY_OTHER_CODE.equals(city.city_id)){
                // City = other
                params.put("departure_city_name", otherCity);
            }
        }
        // Same under-3-character rule for attachments as revampSubmitTravelAppData.
        params.put("attachments", attachments.length() < 3 ? "" : attachments);
        final Map<String, File> filesToUpload = new HashMap<>();
        for (int i = 0; i < attachmentsPathList.size(); i++) {
            String path = attachmentsPathList.get(i);
            if(path != null && !path.isEmpty()){
                filesToUpload.put("attachmentFiles["+i+"]", new File(path));
            }
        }

        params.put("destination_list", destinationList);
        params.put("charge_to_list", chargeToList);

        params.put("approval_path", approvalPath);

        // advCashApply must be non-null; only "Y" sends adv_cash.
        if(advCashApply.equals("Y")){
            JSONObject cashInAdvance = new JSONObject();
            try {
                cashInAdvance.put("adv_cash_apply", advCashApply);
                cashInAdvance.put("adv_cash_co_code", item.adv_cash_co_code);
                cashInAdvance.put("adv_cash_fna_staff_code", item.adv_cash_fna_staff_code);
                // The payment method key is sent only when a non-empty method is set, and left out
                // otherwise.
                if(item.adv_cash_payment_mthd != null && !item.adv_cash_payment_mthd.isEmpty()) {
                    if ("Bank Note".equals(item.adv_cash_payment_mthd)) {
                        cashInAdvance.put("adv_cash_payment_mthd", "Bank Note");
                    } else {
                        cashInAdvance.put("adv_cash_payment_mthd", "Cr. to A/C");
                    }
                }
                cashInAdvance.put("adv_cash_ccy1", item.adv_cash_ccy1);
                cashInAdvance.put("adv_cash_amt1", item.adv_cash_amt1);

                // The extra currency lines use the same non-null test as the submit variant.
                if(item.adv_cash_ccy2 != null){
                    cashInAdvance.put("adv_cash_ccy2", item.adv_cash_ccy2);
                    cashInAdvance.put("adv_cash_amt2", item.adv_cash_amt2);
                }

                if(item.adv_cash_ccy3 != null){
                    cashInAdvance.put("adv_cash_ccy3", item.adv_cash_ccy3);
                    cashInAdvance.put("adv_cash_amt3", item.adv_cash_amt3);
                }

                cashInAdvance.put("adv_cash_exceed_reason", advCashExceedReason);

            } catch (Exception e) {
                // Any exception while building adv_cash is logged, and the partial object is still
                // sent.
                e.printStackTrace();
            }

            params.put("adv_cash", cashInAdvance.toString());
        }

        // The remark always goes out under "remarks"; a null remark becomes "" in the pass below.
        params.put("remarks", remark);

        // This pass runs before the IP step, so only nulls put so far are replaced; fields added
        // by addApplicationAdditionalData are not checked.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if(entry.getValue() == null){
                entry.setValue("");
            }
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                // Posts to API_SAVE_APPLICATION, the same endpoint reSumbitTravelAppData uses.
                postMultipartEntityRequest(fragment, Constants.API_SAVE_APPLICATION, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    /**
     * Submits a saved draft through API_SUBMIT_DRAFT. travel_id, declaration "Y" and
     * application_id are always sent, unlike revampSaveTravelAppData, where they depend on
     * travelId.
     */
    public static void submitTravelDraft(final Fragment fragment, final VolleyCallback callback, String token,
                                         String actionCode, String wfName, String travelId, String applicationId, String formId,
                                         String companyCode, String totalEstimatedExpense,
                                         String tripPurposeList, String tripPurposeDetail, String travelModeCode, String departureCountryCode,
                                         City city, String otherCity,
                                         String destinationList, String chargeToList,
                                         String approvalPath, String attachments,
                                         List<String> attachmentsPathList,
                                         String advCashApply,
                                         TravelAppCashInAdvanceItem item,
                                         String advCashExceedReason,
                                         String remark) {

        String methodName = "submitDraft";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("action_code", actionCode);
        params.put("wf_name", wfName);
        params.put("travel_id", travelId);
        params.put("declaration", "Y");
        params.put("application_id", applicationId);
        params.put("source", "OneTouch");
        params.put("form_id", formId);
        params.put("company", companyCode);
        params.put("total_estimated_expense", totalEstimatedExpense);
        params.put("trip_purpose_list", tripPurposeList);
        params.put("trip_purpose_detail", tripPurposeDetail);
        params.put("travel_mode_code", travelModeCode);
        params.put("departure_country_code", departureCountryCode);
        if(Constants.COUNTRY_OTHER_CODE.equals(departureCountryCode)){
            // Country = other
            params.put("departure_city_name", otherCity);
            params.put("departure_city_code", "-1");
        } else{
            // city must be non-null outside the other-country path, because city.city_id is read
            // directly.
            params.put("departure_city_code", city.city_id);

            if(Constants.CITY_OTHER_CODE.equals(city.city_id)){
                // City = other
                params.put("departure_city_name", otherCity);
            }
        }
        // The attachments parameter is reassigned locally to apply the under-3-character rule
        // before it is put further down.
        attachments = attachments.length() < 3 ? "" : attachments;
        final Map<String, File> filesToUpload = new HashMap<>();
        for (int i = 0; i < attachmentsPathList.size(); i++) {
            String path = attachmentsPathList.get(i);
            if(path != null && !path.isEmpty()){
                filesToUpload.put("attachmentFiles["+i+"]", new File(path));
            }
        }
        params.put("attachments", attachments);

        params.put("destination_list", destinationList);
        params.put("charge_to_list", chargeToList);

        params.put("approval_path", approvalPath);

        if(advCashApply.equals("Y")){
            JSONObject cashInAdvance = new JSONObject();
            try {
                cashInAdvance.put("adv_cash_apply", advCashApply);
                cashInAdvance.put("adv_cash_co_code", item.adv_cash_co_code);
                cashInAdvance.put("adv_cash_fna_staff_code", item.adv_cash_fna_staff_code);
                if(item.adv_cash_payment_mthd != null && !item.adv_cash_payment_mthd.isEmpty()) {
                    if ("Bank Note".equals(item.adv_cash_payment_mthd)) {
                        cashInAdvance.put("adv_cash_payment_mthd", "Bank Note");
                    } else {
                        cashInAdvance.put("adv_cash_payment_mthd", "Cr. to A/C");
                    }
                }
                cashInAdvance.put("adv_cash_ccy1", item.adv_cash_ccy1);
                cashInAdvance.put("adv_cash_amt1", item.adv_cash_amt1);

                // TextUtils.isEmpty skips both null and empty currency codes, so an empty second
                // or third line is not sent.
                if(!TextUtils.isEmpty(item.adv_cash_ccy2)){
                    cashInAdvance.put("adv_cash_ccy2", item.adv_cash_ccy2);
                    cashInAdvance.put("adv_cash_amt2", item.adv_cash_amt2);
                }

                if(!TextUtils.isEmpty(item.adv_cash_ccy3)){
                    cashInAdvance.put("adv_cash_ccy3", item.adv_cash_ccy3);
                    cashInAdvance.put("adv_cash_amt3", item.adv_cash_amt3);
                }

                cashInAdvance.put("adv_cash_exceed_reason", advCashExceedReason);

            } catch (Exception e) {
                // A failure part way through still sends the keys already placed in cashInAdvance.
                e.printStackTrace();
            }

            params.put("adv_cash", cashInAdvance.toString());
        }

        params.put("remarks", remark);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if(entry.getValue() == null){
                entry.setValue("");
            }
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                // Multipart post to API_SUBMIT_DRAFT, decoded into SubmitLeaveAppDataResponse.
                postMultipartEntityRequest(fragment, Constants.API_SUBMIT_DRAFT, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    /**
     * Resubmits the full travel form through API_SAVE_APPLICATION after the IP step. Unlike
     * revampSaveTravelAppData it never adds declaration, and it accepts a null departCity.
     */
    public static void reSumbitTravelAppData(final Fragment fragment, final VolleyCallback callback,
                                             final String token,
                                             final String actionCode, String wfName, String travelId, String applicationId,
                                             final String formId,
                                             final String company,
                                             final String totalEstimatedExpense,
                                             final String tripPurpose,
                                             final String tripPurposeDetail,
                                             final String travelMode,
                                             final String departCountryCode,
                                             final City departCity,
                                             final String departCityOther,
                                             final String destinationList,
                                             final String chargeToList,
                                             final String approvalPath,
                                             final String attachments,
                                             final List<String> attachmentPath,
                                             final String advCashApply,
                                             final TravelAppCashInAdvanceItem travelAppCashInAdvance,
                                             final String advCashExceedReason,
                                             final String remarks
                                             ) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("action_code", actionCode);
        params.put("wf_name", wfName);
        params.put("travel_id", travelId);
        params.put("application_id", applicationId);
        params.put("source", "OneTouch");
        params.put("form_id", formId);
        params.put("company", company);
        params.put("total_estimated_expense", totalEstimatedExpense);
        params.put("trip_purpose_list", tripPurpose);
        params.put("trip_purpose_detail", tripPurposeDetail);
        params.put("travel_mode_code", travelMode);
        params.put("departure_country_code", departCountryCode);
        // When the country is the "other" code, the city code is fixed to "-1" and departCity is
        // never read, so it may be null here. Otherwise a null departCity is sent as "-1".
        // Calling equals on the constant lets a null country code fall through to the else branch.
        if (Constants.COUNTRY_OTHER_CODE.equals(departCountryCode)) {
            params.put("departure_city_name", departCityOther);
            params.put("departure_city_code", "-1");
        } else {
            params.put("departure_city_code", departCity != null ? departCity.city_id : "-1");
            if (departCity != null && Constants.CITY_OTHER_CODE.equals(departCity.city_id)) {
                params.put("departure_city_name", departCityOther);
            }
        }
        // attachments must be non-null; values shorter than 3 characters are sent as "".
        params.put("attachments", attachments.length() < 3 ? "" : attachments);
        final Map<String, File> fileParams = new HashMap<>();
        // Same indexed file naming as the other travel methods; attachmentPath must be non-null.
        for (int i = 0; i < attachmentPath.size(); i++) {
            if (attachmentPath.get(i) != null && !attachmentPath.get(i).isEmpty()) {
                File attachmentFile = new File(attachmentPath.get(i));
                fileParams.put("attachmentFiles[" + i + "]", attachmentFile);
            }
        }
        params.put("destination_list", destinationList);
        params.put("charge_to_list", chargeToList);
        params.put("approval_path", approvalPath);

        // advCashApply must be non-null, and travelAppCashInAdvance is read only when it equals
        // "Y".
        if (advCashApply.equals("Y")) {
            JSONObject advanceCashData = new JSONObject();
            try {
                advanceCashData.put("adv_cash_apply", advCashApply);
                advanceCashData.put("adv_cash_co_code", travelAppCashInAdvance.adv_cash_co_code);
                advanceCashData.put("adv_cash_fna_staff_code", travelAppCashInAdvance.adv_cash_fna_staff_code);

                // The payment method key is sent only when the method is non-null and non-empty;
                // "Bank Note" stays and anything else becomes "Cr. to A/C".
                if (travelAppCashInAdvance.adv_cash_payment_mthd != null) {
                    if (!travelAppCashInAdvance.adv_cash_payment_mthd.isEmpty()) {
                        if ("Bank Note".equals(travelAppCashInAdvance.adv_cash_payment_mthd)) {
                            advanceCashData.put("adv_cash_payment_mthd", "Bank Note");
                        } else {
                            advanceCashData.put("adv_cash_payment_mthd", "Cr. to A/C");
                        }
                    }
                }
                advanceCashData.put("adv_cash_ccy1", travelAppCashInAdvance.adv_cash_ccy1);
                advanceCashData.put("adv_cash_amt1", travelAppCashInAdvance.adv_cash_amt1);
                if (!TextUtils.isEmpty(travelAppCashInAdvance.adv_cash_ccy2)) {
                    advanceCashData.put("adv_cash_ccy2", travelAppCashInAdvance.adv_cash_ccy2);
                    advanceCashData.put("adv_cash_amt2", travelAppCashInAdvance.adv_cash_amt2);
                }
                if (!TextUtils.isEmpty(travelAppCashInAdvance.adv_cash_ccy3)) {
                    advanceCashData.put("adv_cash_ccy3", travelAppCashInAdvance.adv_cash_ccy3);
                    advanceCashData.put("adv_cash_amt3", travelAppCashInAdvance.adv_cash_amt3);
                }
                advanceCashData.put("adv_cash_exceed_reason", advCashExceedReason);

            } catch (Exception e) {
                // Errors are only logged; adv_cash keeps the keys placed before the failure.
                e.printStackTrace();
            }
            params.put("adv_cash", advanceCashData.toString());
        }
        params.put("remarks", remarks);

        // the server expects empty strings instead of missing values
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }

        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, ipAddress);

                // Multipart post to API_SAVE_APPLICATION, decoded into SubmitLeaveAppDataResponse.
                postMultipartEntityRequest(fragment, Constants.API_SAVE_APPLICATION, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }


    /**
     * Plain form submission of a travel application with wf_name "eTravelApp" to
     * API_SUBMIT_LEAVE_APP_DATA. departCountryCode must be non-null because equals is called on
     * it; outside the other path, departCity and its city_id must be non-null. Null values are not
     * replaced here.
     */
    public static void submitTravelAppData(final Fragment fragment, final VolleyCallback callback, final String token, final String tripPurpose, final String tripPurposeDetail, final String travelMode, final String departCountryCode, final City departCity, final String departCityOther, final String destinationList, final String chargeToList, final String approvalPath, final String remark) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        params.put("trip_purpose_list", tripPurpose);
        params.put("trip_purpose_detail", tripPurposeDetail);
        params.put("travel_mode_code", travelMode);
        params.put("departure_country_code", departCountryCode);
        if (departCountryCode.equals(Constants.COUNTRY_OTHER_CODE)) {
            params.put("departure_city_name", departCityOther);
            params.put("departure_city_code", "-1");
        } else {
            params.put("departure_city_code", departCity.city_id);
            if (departCity.city_id.equals(Constants.CITY_OTHER_CODE)) {
                params.put("departure_city_name", departCityOther);
            }
        }
        params.put("destination_list", destinationList);
        params.put("charge_to_list", chargeToList);
        params.put("approval_path", approvalPath);
        params.put("remark", remark);
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, ipAddress);
                // Uses postRequest rather than the multipart helper, so no files go with this
                // submission.
                postRequest(fragment, Constants.API_SUBMIT_LEAVE_APP_DATA, params, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getImportantDeclaration(Context context, VolleyCallback callback, String token, String wfName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        // Context overload; the declarations for a workflow are decoded into ImportantDeclaration
        // elements.
        postRequest(context, Constants.API_GET_IMPORTANT_DECLARATION, params, callback, new ArrayList<ImportantDeclaration>(), ImportantDeclaration.class);
    }


    public static void getETravelClaimE1Company(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Uses GetGeneralClaimE1CompanyResponse as the parse target, the same type
        // getGeneralClaimE1Company uses.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_E1_COMPANY, params, callback, new GetGeneralClaimE1CompanyResponse());
    }

    public static void getETravelApp(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // type is fixed to "all"; each element is decoded into TravelClaim.
        params.put("type", "all");
        postRequest(fragment, Constants.API_GET_ETRAVEL_APP, params, callback, new ArrayList<TravelClaim>(), TravelClaim.class);
    }

    public static void getETravelDetail(Fragment fragment, VolleyCallback callback, String token, String tvlAppId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The travel application id goes under "tvlApp_ID", and the reply is decoded into
        // getETravelDetailResponse.
        params.put("tvlApp_ID", tvlAppId);
        postRequest(fragment, Constants.API_GET_ETRAVEL_DETAIL, params, callback, new getETravelDetailResponse());
    }

    public static void getETravelClaimCurrency(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Claim currencies, decoded into Currency elements.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_CURRENCY, params, callback, new ArrayList<Currency>(), Currency.class);
    }

    public static void getDestinationDefaultValues(Context context, VolleyCallback callback, String token, String staffId, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // staffId is optional and sent only when non-null, while country_id is always sent.
        // Context overload.
        if (staffId != null) {
            params.put("staffId", staffId);
        }
        params.put("country_id", countryId);
        postRequest(context, Constants.API_GET_DESTINATION_DEFAULT_VALUES, params, callback, new GetDestinationDefaultValuesResponse());
    }

    public static void getETravelClaimHotel(Context context, VolleyCallback callback, String token, String tvlAppId,
                                            String countryId, String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("tvlApp_ID", tvlAppId);
        params.put("country_id", countryId);
        params.put("city_id", cityId);
        // Hotels for one travel application in a country and city; Context overload, decoded into
        // TravelClaimHotel elements.
        postRequest(context, Constants.API_GET_ETRAVEL_CLAIM_HOTEL, params, callback, new ArrayList<TravelClaimHotel>(), TravelClaimHotel.class);
    }


    public static void getETravelClaimHotelReason(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Hotel reasons, decoded into TravelClaimHotelReason.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_HOTEL_REASON, params, callback, new ArrayList<TravelClaimHotelReason>(), TravelClaimHotelReason.class);
    }

    public static void getETravelClaimExpenseType(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Expense types, decoded into TravelClaimExpenseType.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_EXPENSE_TYPE, params, callback, new ArrayList<TravelClaimExpenseType>(), TravelClaimExpenseType.class);
    }

    public static void getETravelClaimAdditionalField(Fragment fragment, VolleyCallback callback, String token, String ExpenseTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The expense type goes under "expense_type_id"; the petty cash and general claim versions
        // use "expense_type_code".
        params.put("expense_type_id", ExpenseTypeId);
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_ADDITIONAL_FIELD, params, callback, new ArrayList<TravelClaimAdditionalField>(), TravelClaimAdditionalField.class);
    }

    public static void getETravelClaimPublicOfficials(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Public officials for travel claims, with the same element type getPublicOfficials uses.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_PUBLIC_OFFICIALS, params, callback, new ArrayList<GeneralClaimPublicOfficials>(), GeneralClaimPublicOfficials.class);
    }

    public static void getETravelClaimChargeToLocation(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Charge-to locations for travel claims.
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_CHARGE_TO_LOCATION, params, callback, new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    public static void getETravelCompany(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Companies for travel, decoded into GetETravelCpmpanyResponse.
        postRequest(fragment, Constants.API_GET_ETRAVEL_COMPANY, params, callback, new GetETravelCpmpanyResponse());
    }

    public static void getETravelClaimChargeToDivision(Fragment fragment, VolleyCallback callback, String token, String locId, String company, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // wf_name is fixed to "eTravelClaim". Location, company and search are sent as given, null
        // included.
        params.put("wf_name", "eTravelClaim");
        params.put("loc_id", locId);
        params.put("company_code", company);
        params.put("search", search);
        postRequest(fragment, Constants.API_CHARGE_TO_DIVISION, params, callback, new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getETravelClaimE1Customer(Fragment fragment, VolleyCallback callback, String token, String mappingStream, String divisionStream, String company, String division, String locationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // All five filters are put unconditionally, whereas getGeneralClaimE1Customer drops null
        // or empty ones.
        params.put("mapping_stream", mappingStream);
        params.put("division_stream", divisionStream);
        params.put("company_code", company);
        params.put("division", division);
        params.put("location_code", locationCode);
        postRequest(fragment, Constants.API_GET_ETRAVEL_CLAIM_E1_CUSTOMER, params, callback, new GetGeneralClaimE1CustomerResponse());
    }

    public static void getEtravelDraftDetail(Context context, VolleyCallback callback, String token, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        // Draft detail for a travel application: form_type "Draft" on the shared history detail
        // endpoint, identified by claim_id.
        params.put("form_type", "Draft");
        params.put("claim_id", claimId);
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetETravelDraftDetailResponse());
    }

    /**
     * Submits a travel claim along one of three routes chosen from actionCode and claimId, then
     * posts multipart after the IP step. attachmentPath must be non-null.
     */
    public static void submitEtravelClaim(final Fragment fragment, final VolleyCallback callback, final String token, final String formId, final String actionCode, final String application_id, final String claimId, final String refNo, final String tvlAppId, final String company, final String hasExchangeRateProof, final String travelStart, final String travelEnd, final String dayTrip, final String remark, final String chargeToList, final String destinationList, final String approvalPath, final String attachments, final List<String> attachmentPath) {
        final Map<String, String> params = new HashMap<>();
        String url;
        params.put("token", token);
        params.put("form_id", formId);
        // A non-null actionCode wins even when claimId is also set. claimId alone picks the draft
        // route, and neither picks a new claim, which carries no wf_name.
        if (actionCode != null) {
            params.put("wf_name", "eTravelClaim");
            params.put("action_code", actionCode);
            params.put("application_id", application_id);
            params.put("claim_id", claimId);
            url = Constants.API_SAVE_APPLICATION;  //resubmit draft
        } else if (claimId != null) {
            params.put("wf_name", "eTravelClaim");
            params.put("claim_id", claimId);
            url = Constants.API_SUBMIT_DRAFT; // submit draft
        } else {
            url = Constants.API_SUBMIT_ETRAVEL_CLAIM; // submit new
        }

        params.put("ref_no", refNo);
        params.put("tvlApp_ID", tvlAppId);
        params.put("company", company);
        params.put("has_exrate_proof", hasExchangeRateProof);
        params.put("travel_start", travelStart);
        params.put("travel_end", travelEnd);
        // dayTrip, when given, is sent under "reason".
        if (dayTrip != null) {
            params.put("reason", dayTrip);
        }
        params.put("remarks", remark);
        params.put("charge_to_list", chargeToList);
        params.put("destination_list", destinationList);
        params.put("approval_path", approvalPath);
        params.put("declaration", "Y"); //default Y for submit
        // attachments goes out as given; no under-3-character rule applies in this method.
        params.put("attachments", attachments);
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentPath.size(); i++) {
            if (attachmentPath.get(i) != null && !attachmentPath.get(i).isEmpty()) {
                File attachmentFile = new File(attachmentPath.get(i));
                fileParams.put("attachmentFiles[" + i + "]", attachmentFile);
            }
        }

        // The listener reads finalUrl, which holds the route chosen above.
        String finalUrl = url;
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, ipAddress);
                // Decoded into SubmitEtravelClaimResponse, the same target noClaimApplication
                // uses.
                postMultipartEntityRequest(fragment, finalUrl, params, fileParams, callback, new SubmitEtravelClaimResponse());
            }
        });

    }

    public static void getTravelClaimDraftList(Context context, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Travel claim drafts: wf_name "eTravelClaim" with form_type "Draft" on the shared history
        // list endpoint.
        params.put("wf_name", "eTravelClaim");
        params.put("form_type", "Draft");
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_LIST, params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getTravelClaimDraftDetail(Context context, VolleyCallback callback, String token, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelClaim");
        params.put("form_type", "Draft");
        // Draft detail by claim_id, decoded into GetTravelClaimDraftDetailResponse.
        params.put("claim_id", claimId);
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetTravelClaimDraftDetailResponse());
    }

    public static void deleteDraft(Context context, VolleyCallback callback, String token, String wfName, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        // Deletes a draft by claim_id for the given workflow; null parse target.
        params.put("claim_id", claimId);
        postRequest(context, Constants.API_DELETE_DRAFT, params, callback, null);
    }

    public static void deleteTravelDraft(Context context, VolleyCallback callback, String token, String wfName, String travelId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        // Same endpoint as deleteDraft, but the draft is identified by travel_id.
        params.put("travel_id", travelId);
        postRequest(context, Constants.API_DELETE_DRAFT, params, callback, null);
    }

    public static void getTravelClaimHistoryDetail(Fragment fragment, VolleyCallback callback, String token, String formType, String app_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelClaim");
        // The caller chooses formType, and the application is identified by application_id rather
        // than claim_id.
        params.put("form_type", formType);
        params.put("application_id", app_id);
        postRequest(fragment, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetTravelClaimDraftDetailResponse()); //use same Response as Draft
    }

    public static void getClaimFormId(Fragment fragment, VolleyCallback callback, String token, String wfName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        // String target: the raw "result" comes back as the form id text in both callback
        // arguments.
        postRequest(fragment, Constants.API_GET_CLAIM_FORM_ID, params, callback, new String());
    }


    public static void getPettyCashClaimAppSetting(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // wf_name "PettyCashClaim" on the shared settings endpoint, decoded with the general claim
        // settings type.
        params.put("wf_name", "PettyCashClaim");
        postRequest(fragment, Constants.API_GET_LEAVE_APP_SETTING, params, callback, new GetGeneralClaimAppSettingResponse());
    }


    public static void getPettyCashClaimE1Company(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Petty cash companies, decoded into GetPettyCashClaimE1CompanyResponse.
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_E1_COMPANY, params, callback, new GetPettyCashClaimE1CompanyResponse());
    }

    public static void getPettyCashClaimExpenseCategory(Fragment fragment, VolleyCallback callback, String token, String locationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Expense categories for one location.
        params.put("location_id", locationId);
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_EXPENSE_CATEGORY, params, callback, new ArrayList<ExpenseCategory>(), ExpenseCategory.class);
    }

    public static void getPettyCashClaimExpenseType(Fragment fragment, VolleyCallback callback, String token, String locationId, String category) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("location_id", locationId);
        // Expense types for a location and a category code, the latter sent as
        // "expense_category_code".
        params.put("expense_category_code", category);
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_EXPENSE_TYPE, params, callback, new ArrayList<ExpenseType>(), ExpenseType.class);
    }

    public static void getPettyCashClaimAdditionalField(Fragment fragment, VolleyCallback callback, String token, String ExpenseTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The expense type goes under "expense_type_code".
        params.put("expense_type_code", ExpenseTypeId);
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_ADDITIONAL_FIELD, params, callback, new ArrayList<GeneralClaimAdditionalField>(), GeneralClaimAdditionalField.class);
    }

    public static void getPettyCashClaimE1Destination(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // E1 destinations, decoded into GeneralClaimE1Destination.
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_E1_DESTINATION, params, callback, new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getPettyCashClaimE1Sourcing(Fragment fragment, VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Sourcing entries use GeneralClaimE1Destination as their element type too.
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_E1_SOURCING, params, callback, new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }



    public static void getPettyCashClaimXTSCustomer(Context context, VolleyCallback callback, String token) {
        // Shortcut with a null keyword, so no keyword key is sent.
        getPettyCashClaimXTSCustomer(context,callback,token,null);
    }


    public static void getPettyCashClaimXTSCustomer(Context context, final VolleyCallback callback, String token, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // keyword is sent only when non-null; XTS customers are again decoded as
        // GeneralClaimE1Destination.
        if(keyword != null) params.put("keyword", keyword);

        postRequest(context, Constants.API_GET_PETTY_CASH_CLAIM_XTS_SOURCING, params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getPettyCashClaimChargeToDivision(Fragment fragment, final VolleyCallback callback, String token, String location, String entryCompanyCode, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // wf_name is fixed to "PettyCashClaim"; location goes as "loc_id" and keyword as "search".
        params.put("wf_name", "PettyCashClaim");
        params.put("loc_id", location);
        params.put("company_code", entryCompanyCode);
        params.put("search", keyword);

        postRequest(fragment, Constants.API_CHARGE_TO_DIVISION, params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getPettyCashClaimChargeToLocation(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // Petty cash charge-to locations, decoded into GeneralClaimChargeToLocation.
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_CHARGE_TO_LOCATION, params, callback,  new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    public static void getPettyCashClaimE1Customer(Fragment fragment, final VolleyCallback callback, String token, String mappingStream, String divisionStream, String companyCode, String division, String locationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mapping_stream", mappingStream);
        // A null divisionStream is replaced with "" before sending; the other filters are sent as
        // given.
        if (divisionStream == null) divisionStream = "";
        params.put("division_stream", divisionStream);
        params.put("company_code", companyCode);
        params.put("division", division);
        params.put("location_code", locationCode);

        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_E1_CUSTOMER, params, callback, new GetGeneralClaimE1CustomerResponse());
    }

    public static void getPettyCashClaimDraftList(Context context, VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        // Petty cash drafts from the shared history list endpoint.
        params.put("form_type", "Draft");

        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_LIST, params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getPettyCashClaimDraftDetail(Context context, VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        params.put("form_type", "Draft");
        // The applicationId argument is sent as "claim_id".
        params.put("claim_id", applicationId);

        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetPettyCashClaimDraftDetailResponse());
    }

    /**
     * Same three-route choice as submitEtravelClaim: a non-null action_code saves, otherwise
     * claim_id submits the draft, otherwise a new claim goes to API_SUBMIT_PETTY_CASH_CLAIM
     * without wf_name. attachmentFilePaths must be non-null.
     */
    public static void submitPettyCashClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id,
                                                   String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url;
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (action_code != null) {
            params.put("wf_name", "PettyCashClaim");
            url = Constants.API_SAVE_APPLICATION;
            params.put("action_code", action_code);
            params.put("application_id", application_id);
            params.put("claim_id", claim_id);
        } else if (claim_id != null) {
            params.put("wf_name", "PettyCashClaim");
            url = Constants.API_SUBMIT_DRAFT;
            params.put("claim_id", claim_id);
        } else {
            url = Constants.API_SUBMIT_PETTY_CASH_CLAIM;
        }

        // Indexed file parts, skipping null or empty paths, so ["a", null] produces only
        // attachmentFiles[0].
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentFilePaths.size(); i++) {
            if (attachmentFilePaths.get(i) != null && !attachmentFilePaths.get(i).isEmpty())
                fileParams.put("attachmentFiles[" + i + "]", new File(attachmentFilePaths.get(i)));
        }

        params.put("form_id", formId);
        params.put("company", company);
        params.put("remarks", remarks);
        params.put("expense_list", expense_list);
        params.put("approval_path", approval_path);
        params.put("attachments", attachments);

        // declaration is always "Y" for petty cash submissions, whichever route was chosen.
        params.put("declaration", "Y");
        // The request is posted only from OnSuccess, once the local IP is known. params and
        // fileParams are final so the anonymous listener can capture them. The listener overrides
        // only OnSuccess, so no other outcome here sends anything.
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object ipAddress) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) ipAddress);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }


    /**
     * Transfers a petty cash claim through API_TRANSFERCLAIM. action_code must be non-null;
     * application_id is added only when it equals "TRANSFER_APPROVED" in any letter case. No
     * declaration key is sent.
     */
    public static void transferPettyCashClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id, String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url = Constants.API_TRANSFERCLAIM;
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("form_id", formId);
        params.put("claim_id", claim_id);
        params.put("company", company);
        params.put("action_code", action_code);
        if(action_code.equalsIgnoreCase("TRANSFER_APPROVED"))
            params.put("application_id", application_id);

        // Indexed file parts built the same way as in submitPettyCashClaimAppData.
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentFilePaths.size(); i++) {
            if (attachmentFilePaths.get(i) != null && !attachmentFilePaths.get(i).isEmpty())
                fileParams.put("attachmentFiles[" + i + "]", new File(attachmentFilePaths.get(i)));
        }

        params.put("remarks", remarks);
        params.put("expense_list", expense_list);
        params.put("approval_path", approval_path);
        params.put("attachments", attachments);


        // Posting waits for the local IP, just as in submitPettyCashClaimAppData, and the
        // IP-based additional data is merged into params first.
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object ipAddress) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) ipAddress);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getPettyCashClaimHistoryDetail(final Fragment fragment, final VolleyCallback callback, String accessToken, String formType, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        params.put("form_type", formType);
        params.put("application_id", applicationId);

        // History detail for a petty cash application, decoded with the draft detail type.
        postRequest(fragment, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetPettyCashClaimDraftDetailResponse());

    }



    public static void getPettyCashClaimCurrency(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // Petty cash currencies, decoded into Currency.
        postRequest(fragment, Constants.API_GET_PETTY_CASH_CLAIM_CURRENCY, params, callback, new ArrayList<Currency>(), Currency.class);
    }


    public static void getOneServiceList(final Fragment fragment, final VolleyCallback callback, String token, String userCode, String status, String sort) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_code", userCode);
        params.put("status", status);
        // status is always sent; sort is added only when non-null. The reply is decoded into
        // GetTicketListResponse.
        if (sort != null) params.put("sort", sort);

        postRequest(fragment, Constants.API_GET_ONE_SERVICE_LIST, params, callback, new GetTicketListResponse());
    }

    public static void getOneServiceUserCode(final Context context, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Context overload; the user code is decoded into GetUserCodeResponse, the same target
        // getOTSUserCode uses.
        postRequest(context, Constants.API_GET_ONE_SERVICE_USER_CODE, params, callback, new GetUserCodeResponse());
    }

    public static void getOneServiceDetail(final Fragment fragment, final VolleyCallback callback, String token, String ticketId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ticket_id", ticketId);
        params.put("type", type);

        // Ticket detail, decoded as a list of OneServiceDetail.
        postRequest(fragment, Constants.API_GET_ONE_SERVICE_DETAIL, params, callback, new ArrayList<OneServiceDetail>(), OneServiceDetail.class);
    }

    public static void chaseOneServiceTicket(final Fragment fragment, final VolleyCallback callback, String token, String ticketId, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ticket_id", ticketId);
        // The reason argument is sent under "type". The reply is decoded into GetChaseResponse.
        params.put("type", reason);
        postRequest(fragment, Constants.API_CHASE_ONE_SERVICE_TICKET, params, callback, new GetChaseResponse());
    }

    public static void getGeneralClaimCurrency(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // General claim currencies, decoded into Currency.
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_CURRENCY, params, callback,  new ArrayList<Currency>(), Currency.class);
    }


    public static void getGeneralClaimE1Company(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // General claim companies, decoded into GetGeneralClaimE1CompanyResponse.
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_E1_COMPANY, params, callback, new GetGeneralClaimE1CompanyResponse());
    }

    public static void getGeneralClaimExpenseCategory(final Fragment fragment, final VolleyCallback callback, String token, String location_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // location_id is added only when non-null, so a null location asks for categories without
        // a location filter.
        if (location_id != null) params.put("location_id", location_id);

        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_EXPENSE_CATEGORY, params, callback,  new ArrayList<ExpenseCategory>(), ExpenseCategory.class);
    }

    public static void getGeneralClaimExpenseType(final Fragment fragment, final VolleyCallback callback, String token, String location_id, String expense_cat_code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("location_id", location_id);
        // Both location_id and expense_category_code are put as given, null included.
        params.put("expense_category_code", expense_cat_code);

        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_EXPENSE_TYPE, params, callback,  new ArrayList<ExpenseType>(), ExpenseType.class);
    }

    public static void getGeneralClaimAdditionalField(final Fragment fragment, final VolleyCallback callback, String token, String expense_type_code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The expense type goes under "expense_type_code".
        params.put("expense_type_code", expense_type_code);

        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_ADDITIONAL_FIELD, params, callback,  new ArrayList<GeneralClaimAdditionalField>(), GeneralClaimAdditionalField.class);
    }

    public static void getGeneralClaimE1Destination(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // Destinations, decoded into GeneralClaimE1Destination.
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_E1_DESTINATION, params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getGeneralClaimE1Sourcing(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // Sourcing entries, also decoded into GeneralClaimE1Destination.
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_E1_SOURCING, params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getGeneralClaimXTSCustomer(final Context context, final VolleyCallback callback, String token) {
        // Shortcut with a null keyword, so the keyword key is left out.
        getGeneralClaimXTSCustomer(context, callback, token, null);
    }

    public static void getGeneralClaimXTSCustomer(final Context context, final VolleyCallback callback, String token, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // keyword is added only when non-null; Context overload.
        if(keyword != null) params.put("keyword", keyword);

        postRequest(context, Constants.API_GET_GENERAL_CLAIM_XTS_SOURCING, params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }


    public static void getPublicOfficials(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Public officials list, decoded into GeneralClaimPublicOfficials.
        postRequest(fragment, Constants.API_GET_PUBLIC_OFFICIALS, params, callback,  new ArrayList<GeneralClaimPublicOfficials>(), GeneralClaimPublicOfficials.class);

    }

    public static void getGeneralClaimChargeToDivision(final Fragment fragment, final VolleyCallback callback, String token, String loc_id, String company_code, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // wf_name is fixed to "GeneralClaim"; the other keys are sent as given.
        params.put("wf_name", "GeneralClaim");
        params.put("loc_id", loc_id);
        params.put("company_code", company_code);
        params.put("search", search);
        postRequest(fragment, Constants.API_CHARGE_TO_DIVISION, params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getGeneralClaimChargeToLocation(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // General claim charge-to locations.
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_CHARGE_TO_LOCATION, params, callback,  new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    /**
     * Each filter is sent only when non-null and non-empty, so blank fields don't narrow the
     * search.
     */
    public static void getGeneralClaimE1Customer(final Fragment fragment, final VolleyCallback callback, String token, String mappingStream, String divisionStream, String companyCode, String division, String locationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (mappingStream != null && !mappingStream.isEmpty())
            params.put("mapping_stream", mappingStream);
        if (divisionStream != null && !divisionStream.isEmpty())
            params.put("division_stream", divisionStream);
        if (companyCode != null && !companyCode.isEmpty())
            params.put("company_code", companyCode);
        if (division != null && !division.isEmpty()) params.put("division", division);
        if (locationCode != null && !locationCode.isEmpty())
            params.put("location_code", locationCode);
        postRequest(fragment, Constants.API_GET_GENERAL_CLAIM_E1_CUSTOMER, params, callback, new GetGeneralClaimE1CustomerResponse());
    }

    /**
     * Same three routes as the petty cash submit, ending at API_SUBMIT_GENERAL_CLAIM for a new
     * claim. form_id is put before the branch, so every route carries it.
     */
    public static void submitGeneralClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id, String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url;
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("form_id", formId);
        if (action_code != null) {
            params.put("wf_name", "GeneralClaim");
            url = Constants.API_SAVE_APPLICATION;
            params.put("action_code", action_code);
            params.put("application_id", application_id);
            params.put("claim_id", claim_id);
        } else if (claim_id != null) {
            params.put("wf_name", "GeneralClaim");
            url = Constants.API_SUBMIT_DRAFT;
            params.put("claim_id", claim_id);
        } else {
            url = Constants.API_SUBMIT_GENERAL_CLAIM;
        }
        params.put("company", company);
        params.put("remarks", remarks);
        params.put("expense_list", expense_list);
        params.put("approval_path", approval_path);
        params.put("attachments", attachments);

        // Indexed file parts, skipping null or empty paths; attachmentFilePaths must be non-null.
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentFilePaths.size(); i++) {
            if (attachmentFilePaths.get(i) != null && !attachmentFilePaths.get(i).isEmpty())
                fileParams.put("attachmentFiles[" + i + "]", new File(attachmentFilePaths.get(i)));
        }

        // The declaration is always "Y". The post is deferred until the local IP arrives, so
        // params must stay final.
        params.put("declaration", "Y");
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object ipAddress) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) ipAddress);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getTravelApplicationDraftList(final Context context, final VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "eTravelApp");
        params.put("form_type", "Draft");

        // Travel application drafts, wf_name "eTravelApp" with form_type "Draft".
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_LIST, params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getTravelApplicationDraftDetail(final Context context, final VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "eTravelApp");
        params.put("form_type", "Draft");
        // applicationId goes out as "claim_id"; the reply is decoded into
        // GetGeneralClaimDraftDetailResponse.
        params.put("claim_id", applicationId);

        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetGeneralClaimDraftDetailResponse());
    }

    public static void getGeneralClaimDraftList(final Context context, final VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", "Draft");

        // General claim drafts from the shared history list endpoint.
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_LIST, params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getGeneralClaimDraftDetail(final Context context, final VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", "Draft");
        params.put("claim_id", applicationId);

        // applicationId goes out as "claim_id", with form_type "Draft".
        postRequest(context, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetGeneralClaimDraftDetailResponse());
    }

    public static void getGeneralClaimHistoryDetail(final Fragment fragment, final VolleyCallback callback, String accessToken, String formType, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", formType);
        params.put("application_id", applicationId);

        // The caller chooses formType, and application_id identifies the application.
        postRequest(fragment, Constants.API_GET_APPLICATION_HISTORY_DETAIL, params, callback, new GetGeneralClaimDraftDetailResponse());

    }

    /**
     * Charge-to division lookup where the caller names the workflow. In this signature wf_name
     * comes before token, unlike most methods here.
     */
    public static void getWorkflowChargeToDivision(Fragment fragment, final VolleyCallback callback, String wf_name, String token, String loc_id, String company_code, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("loc_id", loc_id);
        params.put("company_code", company_code);
        params.put("search", search);
        postRequest(fragment, Constants.API_CHARGE_TO_DIVISION, params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getEventType(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Event types, decoded into EventType elements.
        postRequest(fragment, Constants.API_GET_EVENT_TYPE, params, callback,  new ArrayList<EventType>(), EventType.class);
    }

    /**
     * year goes out as "start" and month as "end"; "year" is time.getYear() as a decimal string.
     * All three are optional, and only shortcode and token are always sent.
     */
    public static void getEventSchedule(Fragment fragment, final VolleyCallback callback, String token, String shortCode, String year, String month, String type, DateTime time) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("shortcode", shortCode);
        if (year != null) {
            params.put("start", year);
        }
        if (month != null) {
            params.put("end", month);
        }
        if (type != null) {
            params.put("type", type);
        }
        if (time != null) {
            params.put("year", Integer.toString(time.getYear()));
        }
        postRequest(fragment, Constants.API_GET_EVENT_SCHEDULE, params, callback, new GetEventScheduleResponse());
    }

    public static void getCountry(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Countries, decoded into GetCountryResponse.
        postRequest(fragment, Constants.API_GET_COUNTRY, params, callback, new GetCountryResponse());
    }

    /**
     * Builds the icon URL by plain concatenation; neither token nor fileName is encoded.
     */
    public static String getCountryIconUrl(String token, String fileName) {
        return Constants.API_GET_COUNTRY_ICON + "?token=" + token + "&filename=" + fileName;
    }

    /**
     * Sends the token, a fixed passcode value, the device type and the version. The reply is
     * decoded into LoginDetail, as login does.
     */
    public static void checkToken(Context context, VolleyCallback callback, String token, String deviceType, String versionNo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("passcode", "YOUR_PASSCODE");
        params.put("deviceType", deviceType);
        params.put("versionNo", versionNo);
        postRequest(context, Constants.API_CHECK_TOKEN, params, callback, new LoginDetail());
    }

    /**
     * One page of posts: lastKey, when non-null, is sent as last_post_id and pageSize as
     * num_of_record. sender goes as "mp_id" and receiver as "tag", each only when non-null.
     */
    public static void getPostsList(Fragment fragment, VolleyCallback callback, String token, String senderId, String sender, String receiver, String lastKey, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("staff_id", senderId);
        if (sender != null)
            params.put("mp_id", sender);
        if (receiver != null)
            params.put("tag", receiver);
        if (lastKey != null)
            params.put("last_post_id", lastKey);
        params.put("num_of_record", pageSize + "");

        // A raw ArrayList with Post.class picks the List overload; each element is decoded into
        // Post.
        postRequest(fragment, Constants.API_GET_POSTS_LIST, params, callback, new ArrayList(), Post.class);
    }

    /**
     * Fetches one post by post_id through the list endpoint, so the reply is still a Post list.
     */
    public static void getPost(Fragment fragment, VolleyCallback callback, String token, String senderId, String postId, int numOfRecord) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("staff_id", senderId);
        params.put("num_of_record", numOfRecord + "");

        postRequest(fragment, Constants.API_GET_POSTS_LIST, params, callback, new ArrayList(), Post.class);
    }

    /**
     * Same endpoint and keys as getPostsList plus an optional target_staff_id, but decoded into
     * one GetStaffPostsListResponse instead of a list.
     */
    public static void getStaffPostsList(Fragment fragment, VolleyCallback callback, String token, String senderId, String sender, String receiver, String lastKey, int pageSize, String targetStaffId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("staff_id", senderId);
        if (sender != null)
            params.put("mp_id", sender);
        if (receiver != null)
            params.put("tag", receiver);
        if (lastKey != null)
            params.put("last_post_id", lastKey);
        if (targetStaffId != null)
            params.put("target_staff_id", targetStaffId);
        params.put("num_of_record", pageSize + "");

        postRequest(fragment, Constants.API_GET_POSTS_LIST, params, callback, new GetStaffPostsListResponse());
    }

    /**
     * like is sent as a decimal string, so 1 becomes "1". The reply is decoded into
     * AddPostsLikeResponse.
     */
    public static void addPostsLike(Fragment fragment, VolleyCallback callback, String token, String postId, int like){
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("like", like + "");

        postRequest(fragment, Constants.API_ADD_POSTS_LIKE, params, callback, new AddPostsLikeResponse());
    }

    /**
     * Deletion goes through the update endpoint with empty content and disable "1".
     */
    public static void DeletePosts(Fragment fragment, VolleyCallback callback, String token, String postId) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postId);
        params.put("content", "");
        params.put("disable", "1");

        postRequest(fragment, Constants.API_POST_UPDATE_POSTS, params, callback, null);
    }


    public static void getOneFamilyNews(Fragment fragment, VolleyCallback callback, String token, String lastKey) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // lastKey, when given, is sent as last_post_id; elements are decoded into OFNews.
        if (lastKey != null)
            params.put("last_post_id", lastKey);

        postRequest(fragment, Constants.API_GET_ONE_FAMILY_POST, params, callback, new ArrayList(), OFNews.class);
    }

    public static void getOneFamilyNewsShareLike(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        // Decoded into one CommentShareLike bean.
        postRequest(fragment, Constants.API_GET_ONE_FAMILY_SHARE_LIKE, params, callback, new CommentShareLike());
    }

    public static void getOneFamilyNewsPDF(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        // String target, so the raw "result" text is returned as is.
        postRequest(fragment, Constants.API_GET_ONE_FAMILY_PDF, params, callback, new String());
    }

    public static void getOneFamilyNewsActivity(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        // new ArrayList<>() gets its type from the List parameter of the six-argument overload;
        // elements are decoded into OneFamilyComment.
        postRequest(fragment, Constants.API_GET_ONE_FAMILY_ACTIVITY, params, callback, new ArrayList<>(), OneFamilyComment.class);
    }

    public static void getOneFamilyNewsSubmitComment(final Fragment fragment, final VolleyCallback callback, String token, String newsId, String comment) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("comment", comment);

        // The comment is sent together with the device's local IP address
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object responseObject) {
                // The IP result is cast to String and sent as source_ip.
                // addApplicationAdditionalData is not called here, unlike the workflow
                // submissions.
                params.put("source_ip", (String)responseObject);

                postRequest(fragment, Constants.API_ONE_FAMILY_SUBMIT_COMMENT, params, callback, null);
            }
        });
    }

    public static void getOneFamilyNewsUpdateComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId, String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);
        params.put("comment", comment);

        // Updates comment cid on news nid with new text; null parse target.
        postRequest(fragment, Constants.API_ONE_FAMILY_UPDATE_COMMENT, params, callback, null);
    }

    public static void getOneFamilyNewsFlagComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);

        // Flags comment cid on news nid; only success or failure comes back.
        postRequest(fragment, Constants.API_ONE_FAMILY_COMMENT_FLAG, params, callback, null);
    }

    public static void getOneFamilyNewsDeleteComment(Fragment fragment, VolleyCallback callback, String token, String newsId, String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);
        params.put("cid", commentId);

        // Deletes comment cid through API_ONE_FAMILY_DELETE.
        postRequest(fragment, Constants.API_ONE_FAMILY_DELETE, params, callback, null);
    }

    public static void getOneFamilyNewsLike(final Fragment fragment, final VolleyCallback callback, String token, String newsId) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        // The like is sent together with the device's local IP address
        OneTouchHelper.getLocalIPv4Address(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object responseObject) {
                // As with comments, the IP goes in as source_ip before posting, with a null parse
                // target.
                params.put("source_ip", (String)responseObject);

                postRequest(fragment, Constants.API_ONE_FAMILY_LIKE, params, callback, null);
            }
        });
    }

    public static void getOneFamilyNewsShare(Fragment fragment, VolleyCallback callback, String token, String newsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nid", newsId);

        // Decoded into one Share bean.
        postRequest(fragment, Constants.API_ONE_FAMILY_SHARE, params, callback, new Share());
    }

    public static void getSampleSales(Fragment fragment, VolleyCallback callback, String token, String lastKey) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // lastKey, when given, is sent as last_post_id; elements are decoded into SampleSales.
        if (lastKey != null)
            params.put("last_post_id", lastKey);

        postRequest(fragment, Constants.API_GET_SAMPLE_SALES, params, callback, new ArrayList(), SampleSales.class);
    }

    public static void getOTSUserCode(Context context, VolleyCallback callback, String token, String environment) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // environment goes out under the key "version", as in every OTS call below.
        params.put("version", environment);
        postRequest(context, Constants.API_GET_OTS_USER_CODE, params, callback, new GetUserCodeResponse());
    }

    /**
     * Factory search with coordinates; lat and lng are sent as the strings given, and elements are
     * decoded into OTSFactory.
     */
    public static void getOTSFactoryForLocation(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchFactoryName, String lat, String lng) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_factory_name", searchFactoryName);
        params.put("latitude", lat);
        params.put("longitude", lng);

        postRequest(fragment, Constants.API_GET_OTS_FACTORY, params, callback, new ArrayList(), OTSFactory.class);
    }

    public static void getOTSFactory(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchFactoryName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_factory_name", searchFactoryName);

        // Same endpoint as getOTSFactoryForLocation without coordinates.
        postRequest(fragment, Constants.API_GET_OTS_FACTORY, params, callback, new ArrayList(), OTSFactory.class);
    }

    public static void getOTSSupplier(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String searchSupplierName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("search_supplier_name", searchSupplierName);

        // Supplier search, decoded into OTSSupplier elements.
        postRequest(fragment, Constants.API_GET_OTS_SUPPLIER, params, callback, new ArrayList(), OTSSupplier.class);
    }

    public static void getOTSPO(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, int groupBy, String groupByCode, String searchArticleNumber, String searchPO) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        // groupBy 1 sends groupByCode as factory_code; any other value sends it as supplier_code.
        if (groupBy == 1) {
            params.put("factory_code", groupByCode);
        } else {
            params.put("supplier_code", groupByCode);
        }
        params.put("search_article_number", searchArticleNumber);
        params.put("search_po", searchPO);

        postRequest(fragment, Constants.API_GET_OTS_PO, params, callback, new ArrayList(), OTSPO.class);
    }

    /**
     * Same grouping rule as getOTSPO. Here searchPO comes before searchArticleNumber in the
     * signature, the reverse of getOTSPO.
     */
    public static void getOTSArticleNumber(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, int groupBy, String groupByCode, String searchPO, String searchArticleNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        if (groupBy == 1) {
            params.put("factory_code", groupByCode);
        } else {
            params.put("supplier_code", groupByCode);
        }
        params.put("search_article_number", searchArticleNumber);
        params.put("search_po", searchPO);

        postRequest(fragment, Constants.API_GET_OTS_ARTICLE_NUMBER, params, callback, new ArrayList(), OTSArticle.class);
    }

    public static void getOTSShipmentItem(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, boolean isSupplier, String code, String po, String articleNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        // isSupplier false sends the code as factory_code, true as supplier_code.
        if (isSupplier == false) {
            params.put("factory_code", code);
        } else {
            params.put("supplier_code", code);
        }
        params.put("po", po);
        params.put("article_number", articleNumber);

        postRequest(fragment, Constants.API_SEARCH_OTS_SHIPMENT_ITEM, params, callback, new ArrayList(), OTSShipmentItem.class);
    }

    public static void getOTSShipmentItemForRecord(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemIdList) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        // Same endpoint as getOTSShipmentItem, but the items are selected by an id list.
        params.put("shipment_item_id_list", shipmentItemIdList);

        postRequest(fragment, Constants.API_SEARCH_OTS_SHIPMENT_ITEM, params, callback, new ArrayList(), OTSShipmentItem.class);
    }

    public static void getOTSShipmentDetail(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemId, String templateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("shipment_item_id", shipmentItemId);
        // template_code is added only when non-null.
        if (templateCode != null)
            params.put("template_code", templateCode);

        postRequest(fragment, Constants.API_GET_OTS_SHIPMENT_ITEM_DETAIL, params, callback, new GetShipmentItemDetailResponse());
    }

    public static void getOTSShipmentColorDetail(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String shipmentItemId, String templateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("shipment_item_id", shipmentItemId);
        // template_code is optional, as in getOTSShipmentDetail; decoded into
        // GetShipmentItemColorDetailResponse.
        if (templateCode != null)
            params.put("template_code", templateCode);

        postRequest(fragment, Constants.API_GET_OTS_SHIPMENT_ITEM_COLOR_DETAIL, params, callback, new GetShipmentItemColorDetailResponse());
    }

    public static void updateOTSShipmentItemEvent(Fragment fragment, VolleyCallback callback, String token, String environment, String userCode, String events) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("version", environment);
        params.put("user_code", userCode);
        params.put("events", events);

        // String target; the events text is passed through unchanged.
        postRequest(fragment, Constants.API_UPDATE_OTS_SHIPMENT_ITEM_EVENT, params, callback, new String());
    }

    public static void EditPostsComment(Fragment fragment, VolleyCallback callback, String token, String keyword, String m_id, String email, String postsCommentId, String message, List<String> tagList, List<String> postMentionList, String disable) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("comment_id", postsCommentId);
        // content, source "onetouch", email and staff_id are sent only when message is non-empty.
        // comment_id and disable are always sent.
        if (message != null && message.length() > 0) {
            params.put("content", message);
            params.put("source", "onetouch");
            params.put("email", email);
            params.put("staff_id", m_id);
        }
        params.put("disable", disable);

        postRequest(fragment, Constants.API_POST_UPDATE_COMMENT, params, callback, null);
    }

    /**
     * Creates a post as multipart: isOffical goes as "division", tags and mentions as JSON
     * strings, plus an optional image or video file. tagList and postMentionList must be non-null,
     * because a NullPointerException is not caught by the JSONException handlers.
     */
    public static void addPosts(Fragment fragment, VolleyCallback callback, String token, String mId, String title, String message, String mediaUrl, List<String> tagList, List<String> postMentionList, String isOffical) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("m_id", mId);
        params.put("title", title);
        params.put("content", message);
        params.put("division", isOffical);
        try {
            // Tags ["a","b"] become {"tag":[{"name":"a"},{"name":"b"}]}.
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Mentions ["7"] become {"member":[{"member_id":"7"}]}.
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, File> fileMap = new HashMap<>();
        // The file part name depends on the extension: jpg, jpeg or png goes as "image" and mp4 as
        // "video", and anything else adds no file. A null mediaUrl means no file.
        if (mediaUrl != null) {
            if (mediaUrl.toLowerCase().endsWith(".jpg") || mediaUrl.toLowerCase().endsWith(".jpeg") || mediaUrl.toLowerCase().endsWith(".png"))
                fileMap.put("image", new File(mediaUrl));
            if (mediaUrl.toLowerCase().endsWith(".mp4"))
                fileMap.put("video", new File(mediaUrl));
        }

        // There is no IP step; the post is sent directly with a null parse target.
        postMultipartEntityRequest(fragment, Constants.API_ADD_POSTS, params, fileMap, callback, null);
    }

    /**
     * Edits a post with the same tag, mention and media handling as addPosts, plus removal flags.
     * imageUrl and videoUrl must be non-null, because length() is called on both.
     */
    public static void UpdatePosts(Fragment fragment, VolleyCallback callback, String token, String postsId, String title, String message, String mediaUrl, List<String> tagList, List<String> postMentionList, String imageUrl, String videoUrl, String isOffical) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        params.put("title", title);
        params.put("content", message);
        params.put("division", isOffical);
        try {
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, File> fileMap = new HashMap<>();
        if (mediaUrl != null) {
            if (mediaUrl.toLowerCase().endsWith(".jpg") || mediaUrl.toLowerCase().endsWith(".jpeg") || mediaUrl.toLowerCase().endsWith(".png"))
                fileMap.put("image", new File(mediaUrl));
            if (mediaUrl.toLowerCase().endsWith(".mp4"))
                fileMap.put("video", new File(mediaUrl));
        }

        // An empty name means the existing image or video is to be removed
        if (imageUrl.length() == 0) params.put("remove_image", "1");
        if (videoUrl.length() == 0) params.put("remove_video", "1");
        // image_name and video_name always go out, so an imageUrl of "" sends remove_image "1"
        // together with image_name "".
        params.put("image_name", imageUrl);
        params.put("video_name", videoUrl);
        postMultipartEntityRequest(fragment, Constants.API_POST_UPDATE_POSTS, params, fileMap, callback, null);
    }

    /**
     * Comments on a post with the same tag and mention JSON as addPosts, but as a plain form post
     * with no file.
     */
    public static void addPostsComment(Fragment fragment, VolleyCallback callback, String token, String postsId, String message, List<String> tagList, List<String> postMentionList) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        params.put("content", message);

        try {
            JSONObject jsonObjectTagList = new JSONObject();
            JSONArray tagArray = new JSONArray();
            for (String tag : tagList) {
                JSONObject objParam = new JSONObject();
                objParam.put("name", tag);
                tagArray.put(objParam);
            }
            jsonObjectTagList.put("tag", tagArray);
            params.put("tag", jsonObjectTagList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObjectMentionList = new JSONObject();
            JSONArray mentionArray = new JSONArray();
            for (String mention : postMentionList) {
                JSONObject objParam = new JSONObject();
                objParam.put("member_id", mention);
                mentionArray.put(objParam);
            }
            jsonObjectMentionList.put("member", mentionArray);
            params.put("member", jsonObjectMentionList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(fragment, Constants.API_ADD_POSTS_COMMENT, params, callback, null);
    }

    public static void getTagList(Fragment fragment, VolleyCallback callback, String token, String environment, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("keyword", keyword);
        // The keyword is sent as given; elements are decoded into Tag.
        postRequest(fragment, Constants.API_GET_TAG_LIST, params, callback, new ArrayList(), Tag.class);
    }

    public static void getStaffList(Fragment fragment, VolleyCallback callback, String token, String environment, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("keyword", keyword);
        // Staff search by keyword, decoded into MemberInfo elements.
        postRequest(fragment, Constants.API_GET_STAFF_LIST, params, callback, new ArrayList(), MemberInfo.class);
    }

    public static void getPostsDetail(Fragment fragment, VolleyCallback callback, String token, String postsId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("post_id", postsId);
        // Decoded into one Post bean.
        postRequest(fragment, Constants.API_GET_POSTS_DETAIL, params, callback, new Post());
    }

    public static void getHRAnalyticMaster(Fragment fragment, APIService.VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // HR analytics master data, decoded into GetHrAnalyticMasterResponse.
        postRequest(fragment, Constants.API_GET_HR_ANALYTIC_MASTER, params, callback, new GetHrAnalyticMasterResponse());
    }


    /**
     * type is always sent. group, drill_down, stream and country are each added only when
     * non-null. The Fragment parameter is named context.
     */
    public static void getHRAnalytic(Fragment context, final APIService.VolleyCallback callback,
                                     String token, String type, String group, String drillDown, String stream, String country) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("type", type);
        if (group != null) {
            param.put("group", group);
        }
        if (drillDown != null) {
            param.put("drill_down", drillDown);
        }
        if (stream != null) {
            param.put("stream", stream);
        }
        if (country != null) {
            param.put("country", country);
        }
        postRequest(context, Constants.API_GET_HR_ANALYTIC, param, callback, new GetHrAnalyticResponse());
    }

    public static void getDelegationItemList(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Delegation items, decoded into GetDelegationItemListResponse.
        postRequest(context, Constants.API_GET_DELEGATION_ITEM_LIST, param, callback, new GetDelegationItemListResponse());
    }

    /**
     * The delegate's code is sent as "staffId". Boolean.FALSE is neither a List nor a String, so
     * it goes through the bean branch of the core postRequest.
     */
    public static void validateDelegation(Context context, final APIService.VolleyCallback callback, String token, String delegateStaffCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("staffId", delegateStaffCode);
        postRequest(context, Constants.API_VALIDATE_DELEGATION, param, callback, Boolean.FALSE);
    }

    public static void getDelegationHistoryList(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Delegation history, decoded into GetDelegationHistoryListResponse.
        postRequest(context, Constants.API_GET_DELEGATION_HISTORY_LIST, param, callback, new GetDelegationHistoryListResponse());
    }

    public static void submitDelegation(Fragment context, final APIService.VolleyCallback callback, String token, String action, String delegateStaffCode, String delegateItems) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("action", action);
        param.put("delegate_staff_code", delegateStaffCode);
        // delegation is added only when delegateItems is non-null.
        if (delegateItems != null) {
            param.put("delegation", delegateItems);
        }
        postRequest(context, Constants.API_SUBMIT_DELEGATION, param, callback, null);
    }

    public static void deleteDelegation(Fragment context, final APIService.VolleyCallback callback, String token, String delegateStaffCode, String delegateItems) {
        // Calls submitDelegation with action fixed to "delete".
        submitDelegation(context, callback, token, "delete", delegateStaffCode, delegateItems);
    }

    public static void getCashInAdvanceCCY(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Cash advance currencies, decoded into GetCashInAdvanceCCYResponse.
        postRequest(context, Constants.API_GET_CASH_IN_ADVANCE_CCY, param, callback, new GetCashInAdvanceCCYResponse());
    }

    public static void getCashInAdvStaff(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Cash advance staff, decoded into GetCashInAdvanceStaffResponse.
        postRequest(context, Constants.API_GET_CASH_IN_ADVANCE_STAFF, param, callback, new GetCashInAdvanceStaffResponse());
    }

    public static void getTimeZone(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Time zone for the token, decoded into GetTimeZoneResponse.
        postRequest(context, Constants.API_GET_TIMEZONE, param, callback, new GetTimeZoneResponse());
    }

    public static void addParticipant(Fragment context, final APIService.VolleyCallback callback, String token, String staffId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // The staff id goes under "staff_id"; the reply is decoded into AddParticipantsResponse.
        param.put("staff_id", staffId);
        postRequest(context, Constants.API_ADD_PARTICIPANT, param, callback, new AddParticipantsResponse());
    }

    public static void getChatBotUrl(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Chat bot URL, decoded into GetChatBotUrlResponse.
        postRequest(context, Constants.API_GET_CHAT_BOT_URL, param, callback, new GetChatBotUrlResponse());
    }

    public static void getExecutiveDashboardUrl(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Dashboard URL, decoded into GetExecutiveDashboardUrlResponse.
        postRequest(context, Constants.API_GET_EXECUTIVE_DASHBOARD_URL, param, callback, new GetExecutiveDashboardUrlResponse());
    }


    public static void createConferenceBridge(Fragment context, final APIService.VolleyCallback callback, String token, String subject, String timezone, String start_time, String duration, String participants, String remark, String password) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("subject", subject);
        param.put("timezone", timezone);
        param.put("start_time", start_time);
        param.put("duration", duration);
        // participants and remark are added only when non-null; password is always put, null
        // included.
        if (participants != null) {
            param.put("participants", participants);
        }
        if (remark != null) {
            param.put("remark", remark);
        }
        param.put("password", password);
        postRequest(context, Constants.API_CREATE_CONFERENCEBRIDGE, param, callback, new CreateBookingResponse());
    }

    /**
     * Same parameters as createConferenceBridge, sent to API_CREATE_WEBEX and decoded into
     * CreateBookingResponse.
     */
    public static void createWebex(Fragment context, final APIService.VolleyCallback callback, String token, String subject, String timezone, String start_time, String duration, String participants, String remark, String password) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("subject", subject);
        param.put("timezone", timezone);
        param.put("start_time", start_time);
        param.put("duration", duration);
        if (participants != null) {
            param.put("participants", participants);
        }
        if (remark != null) {
            param.put("remark", remark);
        }
        param.put("password", password);
        postRequest(context, Constants.API_CREATE_WEBEX, param, callback, new CreateBookingResponse());
    }

    public static void getNoticeMessage(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Null parse target, so the callback gets onResponse(null, "") and the result is not
        // passed on.
        postRequest(context, Constants.API_GET_NOTICE_MESSAE, param, callback, null);
    }

    public static void noClaimApplication(final Fragment context, final APIService.VolleyCallback callback, String token, String wfName, String applicationId, String remark) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("wf_name", wfName);
        param.put("application_id", applicationId);
        param.put("remark", remark);
        // The request is sent only from OnSuccess, after the local IP is resolved and added to
        // the params. Until then nothing is queued and onRequestStart does not fire.
        OneTouchHelper.getLocalIPv4Address(context.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                String ipAddress = (String) result;
                OneTouchHelper.addApplicationAdditionalData(context.getContext(), param, ipAddress);
                APIService.postRequest(context, Constants.API_NO_CLAIM_APPLICATION, param, callback, new SubmitEtravelClaimResponse());
            }
        });
    }

    public static void getUserScanAccess(Fragment context, final APIService.VolleyCallback callback, String token, String userCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // version is fixed to "3.2" for all the scan calls.
        param.put("version", "3.2");
        param.put("user_code", userCode);
        postRequest(context, Constants.API_GET_USER_SCAN_ACCESS, param, callback, new GetUserScanAccessResponse());
    }

    public static void scanQRCodeEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String qr_code, int ignore_warning) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("qr_code", qr_code);
        // ignore_warning is sent as a decimal string, so 1 becomes "1".
        param.put("ignore_warning", String.valueOf(ignore_warning));
        postRequest(context, Constants.API_SCAN_QRCODE, param, callback, new ScanQRCodeEventResponse());
    }

    public static void getScanSearch(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        // Decoded into GetScanSearchResponse.
        postRequest(context, Constants.API_GET_SCAN_SEARCH, param, callback, new GetScanSearchResponse());
    }

    public static void getScanSearchOption(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String field_code, String input) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("field_code", field_code);
        param.put("input", input);
        // field_code and input are sent as given; decoded into GetScanSearchOptionResponse.
        postRequest(context, Constants.API_GET_SCAN_SEARCH_OPTION, param, callback, new GetScanSearchOptionResponse());
    }

    public static void getScanSearchResult(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String search_criteria) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("search_criteria", search_criteria);
        // search_criteria is passed as one string; decoded into GetScanSearchResultResponse.
        postRequest(context, Constants.API_GET_SCAN_SEARCH_RESULT, param, callback, new GetScanSearchResultResponse());
    }

    public static void updateByScan(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String event_detail_list, String qr_code) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("event_detail_list", event_detail_list);
        param.put("qr_code", qr_code);
        // Decoded into ScanQRCodeEventResponse, the same target scanQRCodeEvent uses.
        postRequest(context, Constants.API_UPDATE_BYSCAN, param, callback, new ScanQRCodeEventResponse());
    }

    public static void editEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        // Decoded into EditEventResponse.
        postRequest(context, Constants.API_EDIT_EVENT, param, callback, new EditEventResponse());
    }

    public static void saveEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, HashMap<String, String> request) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        // Five keys are copied from request; any key missing there is put with a null value.
        param.put("plan_date", request.get("plan_date"));
        param.put("plan_date_read_only", request.get("plan_date_read_only"));
        param.put("actual_date", request.get("actual_date"));
        param.put("actual_date_read_only", request.get("actual_date_read_only"));
        param.put("additional_fields", request.get("additional_fields"));
        postRequest(context, Constants.API_SAVE_EVENT, param, callback, new SaveEventResponse());
    }


    public static void delAccount(Context context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Account deletion, decoded into SaveEventResponse.
        postRequest(context, Constants.API_DEL_ACC, param, callback, new SaveEventResponse());
    }

    private static void postRequest(Context context, String url, Map<String, String> params, final VolleyCallback callback, final Object objectToParse) {
        // Context overloads pass a null fragment, so the core method skips its isAdded checks.
        postRequest(context, null, url, params, callback, objectToParse, null);
    }

    private static void postRequest(Context context, String url, Map<String, String> params, final VolleyCallback callback, final List objectList, final Class<?> listConstructorTypeParam) {
        // Context list overload: null fragment plus the element class for JsonToJavaBeanList.
        postRequest(context, null, url, params, callback, objectList, listConstructorTypeParam);
    }

    private static void postRequest(final Fragment context, String url, Map<String, String> params, final VolleyCallback callback, final Object objectToParse) {
        // Fragment overloads take getActivity() at call time as the Context for queueing and error
        // strings, and keep the fragment for the isAdded checks when the reply arrives.
        postRequest(context.getActivity(), context, url, params, callback, objectToParse, null);
    }

    private static void postRequest(final Fragment context, String url, Map<String, String> params, final VolleyCallback callback, final List objectList, final Class<?> listConstructorTypeParam) {
        // Fragment list overload with the element class passed through.
        postRequest(context.getActivity(), context, url, params, callback, objectList, listConstructorTypeParam);
    }

    /**
     * Core form POST: logs the URL and the param keys but not their values, queues a
     * CustomRequest, then calls onRequestStart. Every reply is an envelope with "success": 1 sends
     * "result" through the parse target, anything else sends "msg" and "errorCode" to onError.
     */
    private static void postRequest(final Context context, final Fragment fragmentToCheck, final String url, final Map<String, String> params, final VolleyCallback callback, final Object objectToParse, final Class<?> listConstructorTypeParam) {
        Log.d("APIService", "request ------ " + url);
        Log.d("APIService", "request ------ " + params.keySet().toString());

        // CustomRequest receives the params map and hands this listener the reply as a JSONObject.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                Log.d("APIService", "response ------ " + url);
                Log.d("APIService", "response ------ " + responseObj.toString());
                // Ignore the response once the requesting fragment is detached
                if (fragmentToCheck != null) {
                    if (!fragmentToCheck.isAdded()) {
                        return;
                    }
                }
                try {

                    // A missing or non-integer "success" throws JSONException, which the catch
                    // below reports as network_error with code -1.
                    if (responseObj.getInt("success") == 1) {
                        if (objectToParse != null) {
                            // "result" is read as a string even when it holds JSON; the JsonParser
                            // helpers decode that text.
                            String result = responseObj.getString("result");
                            if (objectToParse instanceof List) {
                                List targetList = (List) objectToParse;
                                // The list and element class go to JsonToJavaBeanList, and its
                                // return value is what the callback receives.
                                callback.onResponse(JsonParser.JsonToJavaBeanList(result, targetList, listConstructorTypeParam), result);
                            } else if (objectToParse instanceof String) {
                                // A String target returns the raw result text in both arguments.
                                callback.onResponse(result, result);
                            } else {
                                // Any other target, a bean or Boolean.FALSE, goes to
                                // JsonToJavaBean.
                                callback.onResponse(JsonParser.JsonToJavaBean(result, objectToParse), result);
                            }
                        } else {
                            // A null target means success with no data.
                            callback.onResponse(null, "");
                        }
                    } else {
                        // "msg" is read first. If it or "errorCode" is missing, the exception
                        // reaches the catch and onError gets network_error with -1 instead.
                        String errMsg = responseObj.getString("msg");
                        callback.onError(errMsg, responseObj.getInt("errorCode"));
                    }

                } catch (Exception e) {
                    // The callback calls run inside this try, so an exception thrown by the
                    // caller's own onResponse also lands here and triggers onError afterwards.
                    e.printStackTrace();
                    // context is the one captured when the request was made; for Fragment callers
                    // that is the activity at call time.
                    callback.onError(context.getString(R.string.network_error), -1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The network error path also drops the error silently when the fragment is no
                // longer added.
                if (fragmentToCheck != null) {
                    if (!fragmentToCheck.isAdded()) {
                        return;
                    }
                }
                if (error != null) {
                    callback.onError(context.getString(R.string.network_error), -1);
                }
            }
        });

        // Queued on the shared VolleySingleton queue obtained for this context.
        VolleySingleton.getInstance(context).addToRequestQueue(request);

        // onRequestStart runs right after queuing, on the caller's thread.
        callback.onRequestStart();
    }

    /**
     * Context-only GET with no detach check. onRequestStart is called after queuing, as in
     * postRequest.
     */
    public static void getSimpleRequset(Context context, String url, final VolleyCallback callback) {
        Log.d("APIService", "getSimpleRequset ------ " + url);

        // This GET does not check "success". It always parses "result" as OFNews. Parse failures
        // are logged and reported through onError.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.d("APIService", "getSimpleRequset --response---- " + responseString);
                try {
                    // The body is parsed by hand from the string, so non-JSON text lands in the
                    // catch and is reported as network_error with -1.
                    JSONObject responseObject = new JSONObject(responseString);
                    String result = responseObject.getString("result");
                    OFNews ofNews = new OFNews();
                    callback.onResponse(JsonParser.JsonToJavaBean(result, ofNews), result);
                } catch (Exception e) {
                    Log.d("APIService", "getSimpleRequset --response----e :  " + e.toString());
                    callback.onError(context.getString(R.string.network_error), -1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors go straight to onError with -1; no fragment check exists here.
                callback.onError(context.getString(R.string.network_error), -1);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        callback.onRequestStart();

    }

    public static void getRequset(Context context, String url, final VolleyCallback callback) {

        // This uses the shared VolleySingleton queue.
        // onRequestStart is never called here.
        Log.d("APIService", "getRequset ------ " + url);
        // JsonObjectRequest parses the body into a JSONObject before the listener, so a non-JSON
        // body goes to the error listener rather than to the catch.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {

                        try {
                            // Reads "result" without checking "success" and decodes it into a
                            // fresh OFNews.
                            String result = responseObject.getString("result");
                            OFNews ofNews = new OFNews();
                            callback.onResponse(JsonParser.JsonToJavaBean(result, ofNews), result);
                            // This log runs after the callback, so the reply is logged only when
                            // onResponse returns normally.
                            Log.d("Response", responseObject.toString());
                        } catch (Exception e) {
                            Log.d("Response jsonE", responseObject.toString());
                            callback.onError(context.getString(R.string.network_error), -1);
                        }

                    }

                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are logged and reported to the callback through onError.
                        Log.d("Error.Response", error.toString());
                        callback.onError(context.getString(R.string.network_error), -1);

                    }
                }
        );
        // Queued on the same shared queue; the caller receives no onRequestStart.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }


    protected static void postMultipartEntityRequest(Fragment context, String url, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse) {
        // Fragment overload: getActivity() at call time becomes the Context, the fragment is kept
        // for isAdded, the method is POST and the element class is null.
        postMultipartEntityRequest(context.getActivity(), context, com.android.volley.Request.Method.POST, url, stringParams, fileParams, callback, objectToParse, null);
    }

    protected static void postMultipartEntityRequest(Context context, String url, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse) {
        // Context overload: no fragment, so replies are never dropped.
        postMultipartEntityRequest(context, null, com.android.volley.Request.Method.POST, url, stringParams, fileParams, callback, objectToParse, null);
    }

    /**
     * Multipart counterpart of the core postRequest with the same envelope handling, except that
     * the body arrives as a String and is parsed here. Both wrappers pass a null element class,
     * and every multipart caller in this class passes a bean or a null target, never a List.
     */
    protected static void postMultipartEntityRequest(final Context context, final Fragment fragmentToCheck, int method, final String url, final Map<String, String> params, final Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse, final Class<?> listConstructorTypeParam) {

        Log.d("APIService", "request POST ------ " + url);
        Log.d("APIService", "request POST STRING ------ " + params.keySet().toString());
        // The file map is logged through File.toString, which shows each path.
        Log.d("APIService", "request POST FILE ------ " + fileParams.toString());

        // Files and string params are handed to CustomMultipartRequest, which builds the multipart
        // body.
        CustomMultipartRequest multipartRequest = new CustomMultipartRequest(url,
                fileParams,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("APIService", "response ------ " + url);
                        Log.d("APIService", "response ------ " + response.toString());
                        // Ignore the response once the requesting fragment is detached
                        if (fragmentToCheck != null) {
                            if (!fragmentToCheck.isAdded()) {
                                return;
                            }
                        }
                        try {
                            // A non-JSON body throws JSONException and is reported as
                            // network_error with -1.
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("success") == 1) {
                                if (objectToParse != null) {
                                    String result = responseObj.getString("result");
                                    if (objectToParse instanceof List) {
                                        callback.onResponse(JsonParser.JsonToJavaBeanList(result, (List) objectToParse, listConstructorTypeParam), result);
                                    } else if (objectToParse instanceof String) {
                                        callback.onResponse(result, result);
                                    } else {
                                        //普通对象
                                        callback.onResponse(JsonParser.JsonToJavaBean(result, objectToParse), result);
                                    }
                                } else {
                                    callback.onResponse(null, "");
                                }
                            } else {
                                String errorMsg = responseObj.getString("msg");
                                callback.onError(errorMsg, responseObj.getInt("errorCode"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(context.getString(R.string.network_error), -1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        if (fragmentToCheck != null) {
                            if (!fragmentToCheck.isAdded()) {
                                return;
                            }
                        }
                        if (error != null) {
                            callback.onError(context.getString(R.string.network_error), -1);
                        }
                    }
                }
        );
        // Queued on the shared queue for this context.
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
        // onRequestStart runs right after queuing, on the caller's thread.
        callback.onRequestStart();
    }

    /**
     * Download progress callbacks. All three are posted through the Handler of the thread that
     * called downloadFile.
     */
    public interface DownloadFileCallback {
        void onStart();

        void onSuccess(File destFile);

        void onError();
    }

    /**
     * Downloads fileUrl into destFile on a new thread. The Handler uses the no-argument
     * constructor, so downloadFile must be called on a thread with a Looper, such as the main
     * thread, and every callback runs there. callback may be null.
     */
    public static void downloadFile(final String fileUrl, final File destFile, final DownloadFileCallback callback) {
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                // onStart is posted rather than called directly, so it may run after the download
                // has already begun.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                try {
                    URL url = new URL(fileUrl);
                    URLConnection conection = url.openConnection();
                    // Waits up to 15 s to connect and up to 120 s for each read before failing
                    // into onError.
                    conection.setConnectTimeout(15000);
                    conection.setReadTimeout(120000);
                    InputStream is = conection.getInputStream();

                    BufferedInputStream bis = new BufferedInputStream(is);
                    // The whole body is buffered in memory before anything is written; the buffer
                    // starts at 4096 bytes and grows as needed.
                    ByteArrayBuffer baf = new ByteArrayBuffer(4096);
                    int current = 0;
                    try {
                        // read() returns one byte as 0 to 255, or -1 at the end.
                        // BufferedInputStream serves these single-byte reads from its own buffer.
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } finally {
                        // Closing bis also closes the underlying connection stream.
                        bis.close();
                    }
                    // FileOutputStream creates or truncates destFile only after the full body is
                    // read, so a read failure leaves an existing destFile untouched.
                    FileOutputStream fos = new FileOutputStream(destFile);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Success is posted only after the file has been written and closed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(destFile);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, such as a malformed URL, a timeout or an IO failure, is
                    // logged and reported through onError on the Handler's thread.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });
                }
            }
        }.start();
    }

}
