package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ChangePasswordResponse;
import com.belrovik.onetouch.common.model.apiresponse.ConferenceBridgeResponse;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckMobileBirthdayResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalCountResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetFeatureAnnouncementResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLocalTimeResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetOfficeAddressListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffCardResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffSnapReviewResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTeamMovementResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimezoneListResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.apiresponse.getHeadCountResponse;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ItsTips;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.model.internal.Mobile;
import com.belrovik.onetouch.common.model.internal.NotificationMessage;
import com.belrovik.onetouch.common.model.internal.ProfileContact;
import com.belrovik.onetouch.common.model.internal.SummaryGroup;
import com.belrovik.onetouch.common.model.internal.Vat;
import com.belrovik.onetouch.common.model.internal.VatDetail;
import com.belrovik.onetouch.common.model.internal.VideoConference;
import com.belrovik.onetouch.common.model.internal.VoiceMail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends requests to the OneTouch server. Each method fills a parameter map
// for its endpoint and hands it to one of the postRequest helpers.
public class APIService {

    /**
     * Maps the app's current language to the short code the server expects in the lang parameter.
     */
    public static String getLangToServer(Context context){
        Locale lang = LanguageHelper.getLanguage(context);
        // Only the two Chinese locales from LanguageHelper get their own code; every other
        // language falls through to "en".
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

    public static void getSetting(Context context, final VolleyCallback volleyCallback) {

        String _serviceUrl = "https://app.example/onetouch/api/default/getSetting";
        Map<String, String> map = new HashMap<>();
        // The setting request is language-dependent; it is the only call here that sends lang.
        map.put("lang", getLangToServer(context));
        Object resp = new GetSettingResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void updateMenu(Context context, final VolleyCallback volleyCallback, String token, String front_menu, String home_menu) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/UpdateMenu";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("front_menu", front_menu);
        // home_menu is optional and left out when null. front_menu is put even when null, since
        // HashMap keeps null values.
        if(home_menu != null){
            map.put("home_menu", home_menu);
        }
        // A null response object is passed for calls whose result is not read into a model.
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getOfficeAddressList(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetOfficeAddressList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetOfficeAddressListResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getHeadCount(Context context, final VolleyCallback volleyCallback, String token, String country) {
        String _serviceUrl = "https://app.example/onetouch/api/default/GetHeadCount";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // group_by is always "OG" for this call; only country varies.
        map.put("group_by", "OG");
        map.put("country", country);
        Object resp = new getHeadCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getTimeZoneList(Context context, final VolleyCallback volleyCallback) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetTimezoneList";
        Map<String, String> map = new HashMap<>();
        // This request sends an empty parameter map.
        Object resp = new GetTimezoneListResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetFeatureAnnouncement";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Same endpoint as the overload above, with an added keyword parameter. A null keyword is
     * still put into the map.
     */
    public static void getFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token, String keyword) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetFeatureAnnouncement";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("keyword", keyword);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    /**
     * Context variant of getFeatureAnnouncement, for callers that have no Fragment.
     */
    public static void getFeatureAnnouncement(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetFeatureAnnouncement";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetFeatureAnnouncementResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void readFeatureAnnouncement(Fragment fragment, final VolleyCallback volleyCallback, String token, String contentId) {

        String _serviceUrl = "https://app.example/onetouch/api/default/ReadFeatureAnnouncement";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("contentId", contentId);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetGraphAPI(final Fragment fragment, final VolleyCallback volleyCallback,String name) {
        // Posts to the same endpoint as GetConferenceBridge but sends Name instead of token.
        String _serviceUrl = "https://app.example/onetouch/api/default/GetConferenceBridgeWithDetail";
        Map<String, String> map = new HashMap<>();
        map.put("Name", name);
        Object resp = new ConferenceBridgeResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetConferenceBridge(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = "https://app.example/onetouch/api/default/GetConferenceBridgeWithDetail";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ConferenceBridgeResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetVideoConferenceList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = "https://app.example/onetouch/api/default/GetVideoConferenceList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("keyword", keyword);
        Object resp = new ArrayList<VideoConference>();
        // List endpoints use the postRequest overload that takes an empty list plus the element
        // class, here VideoConference.
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, VideoConference.class);
    }

    public static void getItsList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = "https://app.example/onetouch/api/Its/getItsList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // keyword is optional; when null the key is left out rather than sent empty.
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<ItsTips>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }

    public static void getVatList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = "https://app.example/onetouch/api/VatInfo/getList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<Vat>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, Vat.class);
    }

    public static void getVatDetail(Fragment fragment, final VolleyCallback volleyCallback, String token, String id) {
        String _serviceUrl = "https://app.example/onetouch/api/VatInfo/getDetail";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);
        Object resp = new VatDetail();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getDPIList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = "https://app.example/onetouch/api/DigitalPlatformIntroduction/getList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        // Entries are read into ItsTips, the same model getItsList and getStrategicList use.
        Object resp = new ArrayList<ItsTips>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }

    public static void getStrategicList(Fragment fragment, final VolleyCallback volleyCallback,String token, String keyword) {
        String _serviceUrl = "https://app.example/onetouch/api/StrategicProject/getList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        if(keyword!= null) {
            map.put("keyword", keyword);
        }
        Object resp = new ArrayList<ItsTips>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, ItsTips.class);
    }


    public static void getPushHistory(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = "https://app.example/onetouch/api/notification/getPushHistory";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ArrayList<NotificationMessage>();
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List) resp, NotificationMessage.class);
    }


    public static void ChangePasswordSubmit(Fragment fragment, final VolleyCallback volleyCallback,String token,String session_id,String old_password,String new_password) {
        String _serviceUrl = "https://app.example/onetouch/api/staff/changePassword";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("session_id", session_id);
        // old_password is sent under the key password, and the new one under new_password.
        map.put("password", old_password);
        map.put("new_password", new_password);
        Object resp = new ChangePasswordResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void ChangePasswordCheckEmail(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        String _serviceUrl = "https://app.example/onetouch/api/staff/changePasswordCheckEmail";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ChangePasswordCheckEmailResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void ForgetPasswordCheckEmail(Fragment fragment, final VolleyCallback volleyCallback,String email) {
        String _serviceUrl = "https://app.example/onetouch/api/staff/ForgetPasswordCheckEmail";
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        Object resp = new ForgetPasswordCheckEmailResponse();
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void ForgetPasswordCheckMobileBirthday(Context context, final VolleyCallback volleyCallback,String email,String mobile,String birthday) {
        String _serviceUrl = "https://app.example/onetouch/api/staff/ForgetPasswordCheckMobileBirthday";
        Map<String, String> map = new HashMap<>();
        // The email argument is sent under the session_id key, not email.
        map.put("session_id", email);
        map.put("mobile", mobile);
        map.put("birthday", birthday);
        Object resp = new ForgetPasswordCheckMobileBirthdayResponse();
        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void ForgetPasswordSubmit(Fragment fragment, final VolleyCallback volleyCallback,String email,String verifyCode,String newPassword) {
        String _serviceUrl = "https://app.example/onetouch/api/staff/ForgetPasswordSubmit";
        Map<String, String> map = new HashMap<>();
        // As in ForgetPasswordCheckMobileBirthday, email goes under session_id, and verifyCode
        // goes under verification.
        map.put("session_id", email);
        map.put("password", newPassword);
        map.put("verification", verifyCode);
        Object resp = null;
        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void regToken(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/regToken";
        Map<String, String> map = new HashMap<>();
        map.put("pushToken", token);
        // pushType is always "gcm" here, matching the value login sends with a push token.
        map.put("pushType", "gcm");
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void login(Context context, final VolleyCallback volleyCallback, String email, String password, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/StaffLogin";
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        try {

            // versionNo is sent only if the package lookup succeeds. If it throws, the stack trace
            // is printed and the login still goes out without that key.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            map.put("versionNo", versionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        // deviceType is built from the OS release string, e.g. "Android 9". getApplication sends
        // the fixed lowercase value "android" for the same key instead.
        map.put("deviceType", "Android "+Build.VERSION.RELEASE);
        // pushToken and pushType are sent as a pair and only when a token is given, so a login
        // without a push token still succeeds at building the request.
        if(token != null) {
            map.put("pushToken", token);
            map.put("pushType", "gcm");
        }
        Object resp = new LoginDetail();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void logout(Context context, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/logout";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static String getFileUrl(String token, String file) {
        Log.d("getAvatarUrl", "https://app.example/onetouch/api/default/GetFile?file=" + file);
        // token and file are concatenated into the query string unescaped, so they must already be
        // valid in a URL. The logged URL leaves out the token; only the returned string carries
        // it.
        return "https://app.example/onetouch/api/default/GetFile?token=" + token + "&file=" + file;
    }

    public static String getAvatarUrl(String token, String avatarId) {
        Log.d("getAvatarUrl", "https://app.example/onetouch/api/staff/getavatar?avatarId=" + avatarId);
        // Same shape as getFileUrl: the log omits the token, and avatarId goes into the query
        // unescaped.
        return "https://app.example/onetouch/api/staff/getavatar?token=" + token + "&avatarId=" + avatarId;
    }

    public static String getAvatarOriginalUrl(String token, String avatarId) {
        Log.d("getAvatarOriginalUrl", "https://app.example/onetouch/api/staff/getavatar?avatarId=" + avatarId + "&original=1");
        // Identical to getAvatarUrl except for the trailing original=1 parameter.
        return "https://app.example/onetouch/api/staff/getavatar?token=" + token + "&avatarId=" + avatarId + "&original=1";
    }

    public static void getStaffBaseInfo(Context context, final VolleyCallback volleyCallback,String token,String staffId) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getStaffBaseInfo ";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("staffId", staffId);
        Object resp = new Favourite();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getSummary(Fragment fragment, final VolleyCallback volleyCallback,String token,String userId) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getsummary";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        Object resp = new ArrayList<SummaryGroup>();

        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, SummaryGroup.class);
    }

    public static void updateProfile_status(Fragment fragment, final VolleyCallback volleyCallback,String token,String status) {

        // updateprofile is shared by updateProfile_status, _contact, _myInterest and _aboutMe.
        // Each sends the token plus only its own fields.
        String _serviceUrl = "https://app.example/onetouch/api/staff/updateprofile";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("personalStatus", status);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getStaffCard(Fragment fragment, final VolleyCallback volleyCallback,String token) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getStaffCard";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetStaffCardResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getTeamMovement(Fragment fragment, final VolleyCallback volleyCallback,String token,String offFrom) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getTeamMovement";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The offFrom argument is sent under the userId key.
        map.put("userId", offFrom);
        Object resp = new GetTeamMovementResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getStaffSnapReview(Fragment fragment, final VolleyCallback volleyCallback,String token,String offFrom) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/GetStaffSnapReview";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The offFrom argument is sent under the userId key, as in getTeamMovement.
        map.put("userId", offFrom);
        Object resp = new GetStaffSnapReviewResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void updateStaffSnapReviewComment(Fragment fragment, final VolleyCallback volleyCallback,String token,String userId,String content) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/UpdateStaffSnapReviewComment";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        map.put("content", content);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getLocalTime(Fragment fragment, final VolleyCallback volleyCallback,String token,String vmUserId) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getLocalTime";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // vmUserId is sent under the userId key here, unlike the voicemail calls, which use
        // vmUserId.
        map.put("userId", vmUserId);
        Object resp = new GetLocalTimeResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetVoiceMailUnreadCount(Context context, final VolleyCallback volleyCallback, String token, String vmUserId) {

        String _serviceUrl = "https://app.example/onetouch/api/voiceMail/GetVoiceMailUnreadCount";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        // The voicemail counts reuse GetApprovalCountResponse as their response model.
        Object resp = new GetApprovalCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetVoiceMailCount(Context context, final VolleyCallback volleyCallback, String token, String vmUserId) {

        String _serviceUrl = "https://app.example/onetouch/api/voiceMail/GetVoiceMailCount";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        // Same parameters and response model as GetVoiceMailUnreadCount; only the endpoint
        // differs.
        Object resp = new GetApprovalCountResponse();

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetVoiceMailList(Context context, final VolleyCallback volleyCallback, String token, String vmUserId, int page, int numOfRecord) {

        String _serviceUrl = "https://app.example/onetouch/api/voiceMail/GetVoiceMailList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        // page and numOfRecord are sent as decimal strings, e.g. page 2 with 20 records becomes
        // "2" and "20".
        map.put("page", page + "");
        map.put("numOfRecord", numOfRecord + "");
        Object resp = new ArrayList<VoiceMail>();

        postRequest(context, _serviceUrl, map, volleyCallback, (List)resp, VoiceMail.class);
    }

    public static void DeleteVoiceMail(Context context, final VolleyCallback volleyCallback, String token, String vmUserId,String messageIdList) {

        String _serviceUrl = "https://app.example/onetouch/api/voiceMail/DeleteVoiceMail";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("vmUserId", vmUserId);
        // messageIdList is passed through as one string; this method does not build or split it.
        map.put("messageIdList", messageIdList);
        Object resp = null;

        postRequest(context, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getApplication(Fragment fragment, final VolleyCallback volleyCallback) {

        String _serviceUrl = "https://app.example/onetouch/api/Integration/getApplication";
        Map<String, String> map = new HashMap<>();
        // This call sends no token, only the device type.
        map.put("deviceType", "android");
        Object resp = new GetApplicationResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getOneFamilyData(Fragment fragment, final VolleyCallback volleyCallback, String token) {

        String _serviceUrl = "https://app.example/onetouch/api/Integration/getData";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new GetDataResponse();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void GetCallingCountryCode(Fragment fragment, final VolleyCallback volleyCallback,String token) {

        String _serviceUrl = "https://app.example/onetouch/api/default/GetCallingCountryCode";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        Object resp = new ArrayList<String>();

        // Each entry of this list is typed as a plain String.
        postRequest(fragment, _serviceUrl, map, volleyCallback, (List)resp, String.class);
    }

    public static void GetContactList(Fragment fragment, final VolleyCallback volleyCallback,String token) {
        // Delegates with a null mycard, so the request carries no userId key.
        GetContactList(fragment, volleyCallback, token, null);
    }

    public static void GetContactList(Fragment fragment, final VolleyCallback volleyCallback,String token,String mycard) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/GetContactList";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // userId is sent only when mycard is given; the value of mycard goes under the userId key.
        if(mycard!=null){
            map.put("userId", mycard);
        }
        Object resp = new ProfileContact();

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getQuickContact(Context context, final VolleyCallback volleyCallback, String token, String userId) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getQuickContact";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        Object resp = new ArrayList<Contact>();
        postRequest(context, _serviceUrl, map, volleyCallback, (List)resp, Contact.class);
    }

    public static void updateProfile_contact(Fragment fragment, final VolleyCallback volleyCallback,String token, List<Contact> contactList, List<Mobile> phoneList) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/updateprofile";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        JSONArray jArray = new JSONArray();
        try {
            // A null contactList throws NullPointerException here; the catch only handles
            // JSONException. If a put fails partway, the contacts added before it stay in jArray
            // and are still sent.
            for (Contact contact: contactList) {
                JSONObject jObject = new JSONObject();
                jObject.put("type", contact.type);
                jObject.put("value", contact.value);
                jArray.put(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The phone list is serialized by JsonParser, unlike contacts, which are built by hand
        // above.
        String phoneListJson = JsonParser.ObjectToJson(phoneList);
        // Contacts are sent as a JSON array string of {type, value} objects, e.g.
        // [{"type":"email","value":"a@b"}]. Any other Contact fields are left out.
        map.put("contact", jArray.toString());
        map.put("mobileList", phoneListJson);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void updateProfile_myInterest(Fragment fragment, final VolleyCallback volleyCallback,String token, String myInterests) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/updateprofile";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("myInterest", myInterests);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void updateProfile_aboutMe(Fragment fragment, final VolleyCallback volleyCallback,String token, String AboutMe) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/updateprofile";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("aboutMe", AboutMe);
        Object resp = null;

        postRequest(fragment, _serviceUrl, map, volleyCallback, resp);
    }

    public static void getProfile(Context context, final VolleyCallback volleyCallback,String token,String userId,String staffId,String mycard) {

        String _serviceUrl = "https://app.example/onetouch/api/staff/getProfile";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // ots_version is always "3.2" and is sent on every call, whichever of the optional ids are
        // present.
        map.put("ots_version", "3.2");
        // Each id is added only when non-null, so any combination of userId, staffId and mycard
        // can be sent, including none.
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
     * Callers implement this to hear about a request. onResponse carries a result object or an
     * error message, and onError carries a message with a numeric code.
     */
    public interface VolleyCallback {
        void onRequestStart();
        void onResponse(Object resp, String errorMessage);
        void onError(String errorMessage, int errorCode);
    }

}
