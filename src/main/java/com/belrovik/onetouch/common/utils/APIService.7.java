package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.AddParticipantsResponse;
import com.belrovik.onetouch.common.model.apiresponse.CreateBookingResponse;
import com.belrovik.onetouch.common.model.apiresponse.EditEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceCCYResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceStaffResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetChatBotUrlResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDelegationItemListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetExecutiveDashboardUrlResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchOptionResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResultResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTimeZoneResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserScanAccessResponse;
import com.belrovik.onetouch.common.model.apiresponse.SaveEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.ScanQRCodeEventResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitEtravelClaimResponse;
import com.belrovik.onetouch.common.model.internal.OFNews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class APIService {
    /**
     * Callback contract for the POST helpers. onResponse gets the parsed object plus the raw
     * "result" string. onError gets either the server's "msg" and "errorCode", or the
     * network_error string with code -1 for local failures.
     */
    public interface VolleyCallback {
        void onRequestStart();

        void onResponse(Object response, String rawJsonResult);

        void onError(String error, int errorCode);
    }


    public static void getHRAnalytic(Fragment context, final APIService.VolleyCallback callback,
                                     String token, String type, String group, String drillDown, String stream, String country) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("type", type);
        // Each filter is sent only when non-null. A null group, drill_down, stream or country
        // omits that key.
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
        postRequest(context, "https://api.example/app/api/staff/getHRAnalytic", param, callback, new GetHrAnalyticResponse());
    }

    public static void getDelegationItemList(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/workflow/getDelegationItemList", param, callback, new GetDelegationItemListResponse());
    }

    public static void validateDelegation(Context context, final APIService.VolleyCallback callback, String token, String delegateStaffCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("staffId", delegateStaffCode);
        postRequest(context, "https://api.example/app/api/workflow/validateDelegation", param, callback, new Boolean(false));
    }

    public static void getDelegationHistoryList(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/workflow/getDelegationHistoryList", param, callback, new GetDelegationHistoryListResponse());
    }

    public static void submitDelegation(Fragment context, final APIService.VolleyCallback callback, String token, String action, String delegateStaffCode, String delegateItems) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("action", action);
        param.put("delegate_staff_code", delegateStaffCode);
        if (delegateItems != null) {
            param.put("delegation", delegateItems);
        }
        // A null target means a success reply reaches onResponse(null, "") and "result" is never
        // read.
        postRequest(context, "https://api.example/app/api/workflow/submitDelegation", param, callback, null);
    }

    public static void deleteDelegation(Fragment context, final APIService.VolleyCallback callback, String token, String delegateStaffCode, String delegateItems) {
        // Delete is the same endpoint as submit with action "delete". A null delegateItems omits
        // "delegation".
        submitDelegation(context, callback, token, "delete", delegateStaffCode, delegateItems);
    }

    public static void getCashInAdvanceCCY(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/workflow/getCashInAdvCCY", param, callback, new GetCashInAdvanceCCYResponse());
    }

    public static void getCashInAdvStaff(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/workflow/getCashInAdvStaff", param, callback, new GetCashInAdvanceStaffResponse());
    }

    public static void getTimeZone(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/ConferenceBridge/getTimezoneList", param, callback, new GetTimeZoneResponse());
    }

    public static void addParticipant(Fragment context, final APIService.VolleyCallback callback, String token, String staffId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("staff_id", staffId);
        postRequest(context, "https://api.example/app/api/ConferenceBridge/addParticipant", param, callback, new AddParticipantsResponse());
    }

    public static void getChatBotUrl(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/Integration/GetGTChatbotUrl", param, callback, new GetChatBotUrlResponse());
    }

    public static void getExecutiveDashboardUrl(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/Integration/GetExecutiveDashboard", param, callback, new GetExecutiveDashboardUrlResponse());
    }


    public static void createConferenceBridge(Fragment context, final APIService.VolleyCallback callback, String token, String subject, String timezone, String start_time, String duration, String participants, String remark, String password) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("subject", subject);
        param.put("timezone", timezone);
        param.put("start_time", start_time);
        param.put("duration", duration);
        // Optional fields are left out of the map when null, so the key is absent rather than sent
        // empty.
        if (participants != null) {
            param.put("participants", participants);
        }
        if (remark != null) {
            param.put("remark", remark);
        }
        // Unlike participants and remark, password is put even when null, so the key is always
        // present.
        param.put("password", password);
        postRequest(context, "https://api.example/app/api/ConferenceBridge/Create", param, callback, new CreateBookingResponse());
    }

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
        postRequest(context, "https://api.example/app/api/WebEx/Create", param, callback, new CreateBookingResponse());
    }

    public static void getNoticeMessage(Fragment context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/workflow/getNoticeMessage", param, callback, null);
    }

    public static void noClaimApplication(final Fragment context, final APIService.VolleyCallback callback, String token, String wfName, String applicationId, String remark) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("wf_name", wfName);
        param.put("application_id", applicationId);
        param.put("remark", remark);
        // The request is sent only from OnSuccess, after the external IP is resolved and added to
        // the params. Until then nothing is queued and onRequestStart does not fire.
        OneTouchHelper.getExternalIP(context.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                String externalIP = (String) result;
                // This must run before postRequest, because param is the same map the request is
                // built from.
                OneTouchHelper.addApplicationAdditionalData(context.getContext(), param, externalIP);
                APIService.postRequest(context, "https://api.example/app/api/workflow/noClaimApplication", param, callback, new SubmitEtravelClaimResponse());
            }
        });
    }

    public static void getUserScanAccess(Fragment context, final APIService.VolleyCallback callback, String token, String userCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        // Every ots endpoint below sends the same fixed "version" value alongside token and
        // user_code.
        param.put("version", "3.2");
        param.put("user_code", userCode);
        postRequest(context, "https://api.example/app/api/ots/getUserScanAccess", param, callback, GetUserScanAccessResponse.class);
    }

    public static void scanQRCodeEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String qr_code, int ignore_warning) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("qr_code", qr_code);
        // The int is sent as its decimal string, e.g. 1 becomes "1".
        param.put("ignore_warning", String.valueOf(ignore_warning));
        postRequest(context, "https://api.example/app/api/ots/scanQRCode", param, callback, new ScanQRCodeEventResponse());
    }

    public static void getScanSearch(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        postRequest(context, "https://api.example/app/api/ots/getScanSearch", param, callback, new GetScanSearchResponse());
    }

    public static void getScanSearchOption(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String field_code, String input) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("field_code", field_code);
        param.put("input", input);
        postRequest(context, "https://api.example/app/api/ots/getScanSearchOption", param, callback, new GetScanSearchOptionResponse());
    }

    public static void getScanSearchResult(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String search_criteria) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("search_criteria", search_criteria);
        postRequest(context, "https://api.example/app/api/ots/getScanSearchResult", param, callback, new GetScanSearchResultResponse());
    }

    public static void updateByScan(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, String event_detail_list, String qr_code) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        param.put("event_detail_list", event_detail_list);
        param.put("qr_code", qr_code);
        postRequest(context, "https://api.example/app/api/ots/updateByScan", param, callback, new ScanQRCodeEventResponse());
    }

    public static void editEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        postRequest(context, "https://api.example/app/api/ots/editEvent", param, callback, new EditEventResponse());
    }

    public static void saveEvent(Fragment context, final APIService.VolleyCallback callback, String token, String userCode, String event_id, HashMap<String, String> request) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("version", "3.2");
        param.put("user_code", userCode);
        param.put("event_id", event_id);
        // Keys missing from request are still put, with a null value, because HashMap.get returns
        // null for them.
        param.put("plan_date", request.get("plan_date"));
        param.put("plan_date_read_only", request.get("plan_date_read_only"));
        param.put("actual_date", request.get("actual_date"));
        param.put("actual_date_read_only", request.get("actual_date_read_only"));
        param.put("additional_fields", request.get("additional_fields"));
        postRequest(context, "https://api.example/app/api/ots/saveEvent", param, callback, new SaveEventResponse());
    }


    public static void delAccount(Context context, final APIService.VolleyCallback callback, String token) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        postRequest(context, "https://api.example/app/api/staff/staffDelete", param, callback, new SaveEventResponse());
    }

    /**
     * Context-based callers get no detach check. Every reply reaches the callback.
     */
    private static void postRequest(Context context, String url, Map<String, String> params, final VolleyCallback callback, final Object objectToParse) {
        postRequest(context, null, url, params, callback, objectToParse, null);
    }

    /**
     * List variant. listConstructorTypeParam is handed to JsonToJavaBeanList along with the target
     * list.
     */
    private static void postRequest(Context context, String url, Map<String, String> params, final VolleyCallback callback, final List objectList, final Class<?> listConstructorTypeParam) {
        postRequest(context, null, url, params, callback, objectList, listConstructorTypeParam);
    }

    /**
     * The fragment's activity is used as the Context for the queue and for error strings. The
     * fragment is also kept, so replies arriving after it is detached are dropped.
     */
    private static void postRequest(final Fragment context, String url, Map<String, String> params, final VolleyCallback callback, final Object objectToParse) {
        postRequest(context.getActivity(), context, url, params, callback, objectToParse, null);
    }

    private static void postRequest(final Fragment context, String url, Map<String, String> params, final VolleyCallback callback, final List objectList, final Class<?> listConstructorTypeParam) {
        postRequest(context.getActivity(), context, url, params, callback, objectList, listConstructorTypeParam);
    }

    /**
     * All POST helpers end here. The reply must be a JSON object with "success". When it is 1,
     * "result" is turned into the shape of objectToParse: a List is filled through
     * JsonToJavaBeanList, a String target returns the raw text, and anything else goes through
     * JsonToJavaBean.
     */
    private static void postRequest(final Context context, final Fragment fragmentToCheck, final String url, final Map<String, String> params, final VolleyCallback callback, final Object objectToParse, final Class<?> listConstructorTypeParam) {
        Log.d("APIService", "request ------ " + url);
        // Only parameter names are logged. Values such as the token do not reach the log.
        Log.d("APIService", "request ------ " + params.keySet().toString());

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

                    // Any success value other than 1 is treated as a server-side failure, and
                    // "msg" and "errorCode" are read from the reply.
                    if (responseObj.getInt("success") == 1) {
                        if (objectToParse != null) {
                            String result = responseObj.getString("result");
                            // The List check must come before the generic bean branch, or list
                            // targets would be parsed as a single bean.
                            if (objectToParse instanceof List) {
                                List targetList = (List) objectToParse;
                                callback.onResponse(JsonParser.JsonToJavaBeanList(result, targetList, listConstructorTypeParam), result);
                            } else if (objectToParse instanceof String) {
                                callback.onResponse(result, result);
                            } else {
                                callback.onResponse(JsonParser.JsonToJavaBean(result, objectToParse), result);
                            }
                        } else {
                            // With no target object, success still reaches onResponse, with a null
                            // object and an empty raw string.
                            callback.onResponse(null, "");
                        }
                    } else {
                        String errMsg = responseObj.getString("msg");
                        callback.onError(errMsg, responseObj.getInt("errorCode"));
                    }

                } catch (Exception e) {
                    // This catches every exception, including missing "success", "result", "msg"
                    // or "errorCode" keys and parser failures. All of them reach the caller as
                    // network_error with code -1, like a transport error.
                    e.printStackTrace();
                    callback.onError(context.getString(R.string.network_error), -1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Same detach guard as the success path. The stack trace is still printed for
                // detached fragments.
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

        VolleySingleton.getInstance(context).addToRequestQueue(request);

        // onRequestStart is called after the request is queued. It fires once per call, whatever
        // the outcome.
        callback.onRequestStart();
    }

    public static void getSimpleRequset(Context context, String url, final VolleyCallback callback) {
        Log.d("APIService", "getSimpleRequset ------ " + url);

        // This GET does not check "success". It always parses "result" as OFNews. Parse failures
        // are only logged, so the callback then gets neither onResponse nor onError.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.d("APIService", "getSimpleRequset --response---- " + responseString);
                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    String result = responseObject.getString("result");
                    OFNews ofNews = new OFNews();
                    callback.onResponse(JsonParser.JsonToJavaBean(result, ofNews), result);
                } catch (Exception e) {
                    Log.d("APIService", "getSimpleRequset --response----e :  " + e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onError(context.getString(R.string.network_error), -1);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        callback.onRequestStart();

    }

    public static void getRequset(Context context, String url, final VolleyCallback callback) {

        // This builds a fresh RequestQueue on every call instead of using VolleySingleton.
        // onRequestStart is never called here.
        RequestQueue queue = Volley.newRequestQueue(context);
        Log.d("APIService", "getRequset ------ " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {

                        try {
                            String result = responseObject.getString("result");
                            OFNews ofNews = new OFNews();
                            callback.onResponse(JsonParser.JsonToJavaBean(result, ofNews), result);
                            Log.d("Response", responseObject.toString());
                        } catch (Exception e) {
                            Log.d("Response jsonE", responseObject.toString());
                        }

                    }

                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged. The callback is not told, so callers get no
                        // onError from this method.
                        Log.d("Error.Response", error.toString());

                    }
                }
        );
        queue.add(request);
    }


    protected static void postMultipartEntityRequest(Fragment context, String url, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse) {
        postMultipartEntityRequest(context.getActivity(), context, com.android.volley.Request.Method.POST, url, stringParams, fileParams, callback, objectToParse, null);
    }

    protected static void postMultipartEntityRequest(Context context, String url, Map<String, String> stringParams, Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse) {
        postMultipartEntityRequest(context, null, com.android.volley.Request.Method.POST, url, stringParams, fileParams, callback, objectToParse, null);
    }

    protected static void postMultipartEntityRequest(final Context context, final Fragment fragmentToCheck, int method, final String url, final Map<String, String> params, final Map<String, File> fileParams, final VolleyCallback callback, final Object objectToParse, final Class<?> listConstructorTypeParam) {

        Log.d("APIService", "request POST ------ " + url);
        Log.d("APIService", "request POST STRING ------ " + params.keySet().toString());
        // Unlike the string params, the whole file map is logged, so file paths appear in the log.
        Log.d("APIService", "request POST FILE ------ " + fileParams.toString());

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
                            // The multipart reply arrives as a String and is parsed here. A
                            // malformed body becomes network_error with code -1.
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

                        } catch (JSONException e) {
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
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
        callback.onRequestStart();
    }

    /**
     * Callbacks for downloadFile. They are all run through the Handler of the thread that called
     * it.
     */
    public interface DownloadFileCallback {
        void onStart();

        void onSuccess(File destFile);

        void onError();
    }

    public static void downloadFile(final String fileUrl, final File destFile, final DownloadFileCallback callback) {
        // The Handler binds to the calling thread's Looper. downloadFile must therefore be called
        // from a thread that has one, such as the main thread, and all callbacks run there.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed. Every post checks for it, so the download
                        // still runs without notifications.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                try {
                    URL url = new URL(fileUrl);
                    URLConnection conection = url.openConnection();
                    // The connect timeout is 15000 ms (15 s). The read timeout is 120000 ms (2
                    // min) and applies to each blocking read, not to the whole download.
                    conection.setConnectTimeout(15000);
                    conection.setReadTimeout(120000);
                    InputStream is = conection.getInputStream();

                    BufferedInputStream bis = new BufferedInputStream(is);
                    // The whole body is held in memory before anything is written. 4096 is only
                    // the starting capacity, and the buffer grows as bytes are appended.
                    ByteArrayBuffer baf = new ByteArrayBuffer(4096);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    // destFile is opened only after the full body is read. A failure during the
                    // download leaves any existing file at that path unchanged. A failure while
                    // writing can leave it partly written.
                    FileOutputStream fos = new FileOutputStream(destFile);
                    fos.write(baf.toByteArray());
                    fos.flush();
                    fos.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(destFile);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, from a malformed URL and connect or read timeouts to I/O while
                    // writing, leads to the same onError with no detail passed to the callback.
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
