package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalCountResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetFavouriteResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetLeaveHistoryDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetRelatedUserResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSkillResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffLeaveResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetSubmitApprovalResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTodayHolidayResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetVolunteerWorkResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.apiresponse.SearchUserResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitETravelVoidAppDataResponse;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.Hub;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.SkillExperience;
import com.belrovik.onetouch.common.model.internal.SkillExperienceGroup;
import com.belrovik.onetouch.common.model.internal.SkillExpertise;
import com.belrovik.onetouch.common.model.internal.SkillExpertiseGroup;
import com.belrovik.onetouch.common.model.internal.SkillLanguage;
import com.belrovik.onetouch.common.model.internal.VolunteerWorkSetting;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers for the portal API. Each builds a form-parameter map and hands it to postRequest
 * with either a response object or an empty list plus its element class.
 */
public class APIService {

    /**
     * Callback that receives the outcome of every request made through this class.
     */
    public interface VolleyCallback {
        void onRequestStart();
        void onError(String error, int errorCode);
        /**
         * objectToReturn is the parsed form of the object or list passed in, and serverTimeStamp
         * comes with the response.
         */
        void onResponse(Object objectToReturn, String serverTimeStamp);
    }

    /**
     * Only the identifiers that are non-null are sent. With all three null, the request carries
     * just token and ots_version.
     */
    public static void getProfile(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String staffId, String mycard) {
        String url = "https://portal.example/app/api/staff/getProfile";

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The version value is fixed and goes out on every profile request, whatever the other
        // arguments are.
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

    public static void getRelatedUser(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String type) {
        String url = "https://portal.example/app/api/staff/getrelateduser";

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("type", type);

        Object objectToParse = new GetRelatedUserResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Same endpoint as searchUserAdvance, but only the keyword is filtered and it is sent even
     * when empty.
     */
    public static void searchUser(Context context, VolleyCallback volleyCallback, String token, String keyword, int start) {
        String url = "https://portal.example/app/api/staff/searchuser";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("keyword", keyword);
        params.put("order", "name");
        // Page size is fixed at 30. start is sent as given, so the caller advances it between
        // pages.
        params.put("start", start + "");
        params.put("limit", 30 + "");

        Object objectToParse = new SearchUserResponse();

        postRequest(context, url, params, volleyCallback, objectToParse);
    }

    public static void searchAllUserNameList(Fragment fragment, VolleyCallback volleyCallback, String token, String keyword) {
        String url = "https://portal.example/app/api/staff/SearchAllUserNameList";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("keyword", keyword);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Favourite.class);
    }

    public static void getDivisionList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/getDivisionList";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, String.class);
    }

    public static void getHubList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/getHubList";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Hub.class);
    }

    /**
     * target is always sent. Each narrowing filter is sent only when non-null, so a null leaves
     * that level unfiltered on the request.
     */
    public static void getOrgUnitList(Fragment fragment, VolleyCallback volleyCallback, String token,
        String target, String operation_group, String stream, String product_group, String division) {
        String url = "https://portal.example/app/api/staff/getOrgUnitList";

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
     * keyword must be non-null because length() is called on it. An empty keyword is left out of
     * the request.
     */
    public static void searchUserAdvance(Fragment fragment, VolleyCallback volleyCallback, String token, String type, String keyword, int start,
                                         String div, String job, String hub, String location, String country, String phone, String skill, String operation_group,
                                         String stream, String product_group, String division, String company) {
        String url = "https://portal.example/app/api/staff/searchuser";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (keyword.length() > 0) {
            params.put("keyword", keyword);
        }
        params.put("order", "name");
        params.put("start", start + "");
        params.put("limit", 30 + "");
        params.put("type", type);
        // Unlike keyword, these filters are put into the map even when null or empty, so every key
        // is always present.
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

    public static void getFavourite(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/getfavourite";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetFavouriteResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Either identifier may be null and is then left out. The flag is sent as "1" or "0".
     */
    public static void updateFavourite(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, String mycard, boolean favourite) {
        String url = "https://portal.example/app/api/staff/updatefavourite";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (userId != null) {
            params.put("userId", userId);
        }
        if (mycard != null) {
            params.put("mycard", mycard);
        }
        // The flag is encoded as "1"/"0" to match the other boolean parameters in this class.
        params.put("favourite", favourite ? "1" : "0");

        // No response object is passed, so the callback gets no parsed payload from this call.
        postRequest(fragment, url, params, volleyCallback, null);
    }

    public static void getTodayHoliday(Fragment fragment, VolleyCallback volleyCallback, String token, String userId) {
        String url = "https://portal.example/app/api/staff/GetTodayHoliday";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);

        Object objectToParse = new GetTodayHolidayResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }
    public static void getStaffLeave(Fragment fragment, VolleyCallback volleyCallback, String token, String userId) {
        String url = "https://portal.example/app/api/staff/checkStaffLeave";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);

        Object objectToParse = new GetStaffLeaveResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }
    public static void getSkill(Fragment fragment, VolleyCallback volleyCallback, String token, String userId, boolean filter)
    {
        String url = "https://portal.example/app/api/staff/getSkill";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userId", userId);
        // The boolean goes out as "1" or "0" like the other flags here.
        params.put("filter", filter ? "1" : "0");

        Object objectToParse = new GetSkillResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void getVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/getVolunteerWork";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetVolunteerWorkResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void addVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token, String lf_sponsor,String date,String hour,String  remark) {
        String url = "https://portal.example/app/api/staff/AddVolunteerWork";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("lf_sponsor", lf_sponsor);
        params.put("date", date);
        params.put("hour", hour);
        params.put("remark", remark);

        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * When delete is true, only token, id and delete=1 are sent. The content fields are ignored
     * even if they are supplied.
     */
    public static void updateVolunteerWork(Fragment fragment, VolleyCallback volleyCallback, String token, String id, String lf_sponsor, String date, String hour,
                                           String remark, boolean delete) {
        String url = "https://portal.example/app/api/staff/UpdateVolunteerWork";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("id", id);
        if (!delete) {
            params.put("lf_sponsor", lf_sponsor);
            params.put("date", date);
            params.put("hour", hour);
            params.put("remark", remark);
        }
        params.put("delete", delete ? 1 + "" : 0 + "");

        postRequest(fragment, url, params, volleyCallback, null);
    }

    public static void getVolunteerWorkSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/GetVolunteerWorkSetting";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, VolunteerWorkSetting.class);
    }

    /**
     * Each list argument may be null, and that section is then sent as the empty array "[]". The
     * three arrays go out as JSON text in separate form fields.
     */
    public static void updateSkill(Fragment fragment, VolleyCallback volleyCallback, String token, List<SkillLanguage> skillLanguage,
                                   List<SkillExpertiseGroup> skillExpertiseGroup, List<SkillExperienceGroup> skillExperienceGroup) {

        String url = "https://portal.example/app/api/staff/updateSkill";

        Map<String, String> params = new HashMap<String, String>();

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

        JSONArray jsonArrayExpertise = new JSONArray();
        if (skillExpertiseGroup != null) {
            try {
                for (SkillExpertiseGroup skillExpertiseGroup1 : skillExpertiseGroup) {
                    // The nested list in each group is iterated directly, so every group must hold
                    // a non-null list.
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

        params.put("token", token);
        params.put("language", jsonArrayLanguage.toString());
        params.put("expertise", jsonArrayExpertise.toString());
        params.put("experience", jsonArrayExperience.toString());
        postRequest(fragment, url, params, volleyCallback, null);
    }

    /**
     * token and group are appended as they are, without encoding, so both must already be
     * URL-safe.
     */
    public static String getWeeklyMovementUrl(String token, String group) {
        // The logged URL leaves the token out. The returned URL includes it.
        Log.d("getWeeklyMovementUrl", "https://portal.example/app/api/staff/GetWeeklyMovement?group=" + group);

        return "https://portal.example/app/api/staff/GetWeeklyMovement?token=" + token + "&group=" + group;
    }

    public static void getStaffOffice(Context context, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/staff/getStaffOffice";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(context, url, params, volleyCallback, objectToParse, Office.class);
    }

    public static void updateStaffOffice(Fragment fragment, VolleyCallback volleyCallback, String token, String office_id, String floor) {
        String url = "https://portal.example/app/api/staff/updateStaffOffice";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("office_id", office_id);
        params.put("floor", floor);

        String objectToParse = new String();
        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void getApprovalCount(Context context, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getapprovalcount";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetApprovalCountResponse();

        postRequest(context, url, params, volleyCallback, objectToParse);
    }

    public static void getApprovalList(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getapprovallist";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetApprovalListResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void getApprovalDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String id, String action) {
        String url = "https://portal.example/app/api/workflow/getapprovaldetail";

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

    public static void getApprovalRejectReason(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name) {
        String url = "https://portal.example/app/api/workflow/getApprovalRejectReason";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, Currency.class);
    }

    /**
     * The three file fields go through OneTouchHelper.encodeStringToUTF8 before being appended,
     * while the token is appended as it is.
     */
    public static String getDownloadAttachment(String token, String file_name, String dms_address, String filestore_address) {
        return  "https://portal.example/app/api/workflow/DownloadAttachment" + "?token=" + token +
                "&file_name=" + OneTouchHelper.encodeStringToUTF8(file_name) + "&dms_address=" + OneTouchHelper.encodeStringToUTF8(dms_address) + "&filestore_address=" + OneTouchHelper.encodeStringToUTF8(filestore_address);
    }

    /**
     * approvalGroupList must hold at least one approval. With none, approvalList stays "" and
     * substring(1) throws StringIndexOutOfBoundsException.
     */
    public static void submitApprovals(Fragment fragment, VolleyCallback volleyCallback, String token, List<ApprovalGroup> approvalGroupList, boolean approve) {
        String url = "https://portal.example/app/api/workflow/submitapprovals";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        String approvalList = "";
        for (int i = 0; i < approvalGroupList.size(); i++) {
            String wf_name = approvalGroupList.get(i).typeName;
            for (Approval tempData : approvalGroupList.get(i).approvalList) {
                // Builds "|name,id,code" entries for every approval in every group. For group "A"
                // with approvals (1,x) and (2,y), the string is "|A,1,x|A,2,y".
                approvalList += "|" + wf_name + "," + tempData.approvalId + "," + tempData.auth_code;
            }
        }
        // substring(1) drops the leading "|" from the first entry. The example then becomes
        // "A,1,x|A,2,y".
        params.put("approvalList", approvalList.substring(1));

        // The boolean maps to "Y" for approve and "N" otherwise.
        params.put("approvalAction", approve ? "Y" : "N");

        Object objectToParse = new GetSubmitApprovalResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * approvalList and approvalAction are sent as given. Unlike submitApprovals, this method does
     * not build the list itself.
     */
    public static void submitWFApprovals(Fragment fragment, VolleyCallback volleyCallback, String token, String approvalList, String approvalAction, String password, boolean fromEmail, boolean require_sso) {
        String url = "https://portal.example/app/api/workflow/submitWFApprovals";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("approvalList", approvalList);
        params.put("approvalAction", approvalAction);
        // A non-null password also sets authReq to "Y". With a null password, neither key is sent.
        if (password != null) {
            params.put("authReq", "Y");
            params.put("password", password);
        }
        if (fromEmail) {
            params.put("source", "Email-OneTouch");
        }

        // The request is only posted from inside OnSuccess of the external IP lookup. Nothing is
        // sent unless that lookup reports success.
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object externalIPObject) {
                // The fragment must still be attached when this runs: getContext() returns null
                // for a detached Fragment, and this call uses it along with the two below.
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) externalIPObject);
                // The access token is added only when require_sso is set, and it is read at
                // callback time rather than when the method was called.
                if (require_sso) {
                    params.put("wdAccessToken", SPManager.getApprovalAccessToken(fragment.getContext()));
                }
                postRequest(fragment, url, params, volleyCallback, new GetSubmitApprovalResponse());
            }
        });
    }

    /**
     * Its name starts with a capital letter, unlike the other methods. Callers must use it exactly
     * as written.
     */
    public static void GetApplicationHistoryFilter(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/GetApplicationHistoryFilter";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, NameValuePair.class);
    }

    /**
     * wf_name and form_type are always sent. status and leave_type are sent only when non-null.
     */
    public static void getApplicationHistoryList(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String status, String leave_type) {
        String url = "https://portal.example/app/api/workflow/GetApplicationHistoryList";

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

    public static void getApplicationHistoryDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String application_id) {
        String url = "https://portal.example/app/api/workflow/GetApplicationHistoryDetail";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("form_type", form_type);
        params.put("application_id", application_id);

        Object objectToParse = new GetApplicationHistoryDetailResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Same endpoint and parameters as getApplicationHistoryDetail. Only the response type used for
     * parsing differs.
     */
    public static void getLeaveAppHistoryDetail(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String form_type, String application_id) {
        String url = "https://portal.example/app/api/workflow/GetApplicationHistoryDetail";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("form_type", form_type);
        params.put("application_id", application_id);

        Object objectToParse = new GetLeaveHistoryDetailResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    /**
     * Same endpoint as the travel and general claim settings, but no wf_name is sent.
     */
    public static void getLeaveAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getAppSetting";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        Object objectToParse = new GetLeaveAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void getTravelAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getAppSetting";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The fixed wf_name picks the travel settings from the shared getAppSetting endpoint.
        params.put("wf_name", "eTravelApp");

        Object objectToParse = new GetTravelAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void getTravelAppProjectCode(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getWorkflowProjectCode";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, ProjectID.class);
    }

    /**
     * Same endpoint as getTravelAppProjectCode, with an added search key to narrow the results.
     */
    public static void getTravelAppProjectCodeByKey(Fragment fragment, VolleyCallback volleyCallback, String token, String search) {
        String url = "https://portal.example/app/api/workflow/getWorkflowProjectCode";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        params.put("search", search);

        List<Object> objectToParse = new ArrayList<>();

        postRequest(fragment, url, params, volleyCallback, objectToParse, ProjectID.class);
    }

    public static void getGeneralClaimAppSetting(Fragment fragment, VolleyCallback volleyCallback, String token) {
        String url = "https://portal.example/app/api/workflow/getAppSetting";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The fixed wf_name picks the general claim settings from the shared getAppSetting
        // endpoint.
        params.put("wf_name", "GeneralClaim");

        Object objectToParse = new GetGeneralClaimAppSettingResponse();

        postRequest(fragment, url, params, volleyCallback, objectToParse);
    }

    public static void voidApplication(Fragment fragment, VolleyCallback volleyCallback, String token, String wf_name, String application_id, String remark) {
        String url = "https://portal.example/app/api/workflow/voidApplication";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("application_id", application_id);
        params.put("remark", remark);

        // As in submitWFApprovals, the void request is sent only after the IP lookup succeeds, and
        // the fragment must still be attached then.
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object externalIPObject) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) externalIPObject);
                postRequest(fragment, url, params, volleyCallback, new SubmitETravelVoidAppDataResponse());
            }
        });
    }

}
