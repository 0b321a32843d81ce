package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetEstimatedExpenseResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.ETravelAppChargeToDivision;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;
import com.belrovik.onetouch.common.model.internal.TravelMode;
import com.belrovik.onetouch.common.model.internal.TripPurpose;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Static helpers that build form parameters and POST them to the workflow and staff endpoints,
 * reporting through a VolleyCallback.
 */
public class APIService {

    /**
     * onResponse receives both the parsed model and the raw response text. onError receives a
     * message and a string id.
     */
    public interface VolleyCallback {
        void onRequestStart();
        void onResponse(Object responseObject, String response);
        void onError(String errormessage, int stringId);
    }

    // Fetches the history detail of an application
    public static void getEApplicationHistoryDetail(final Fragment fragment, final VolleyCallback callback, String token, String wfName, String formType , String applicationId) {
        String methodName = "GetApplicationHistoryDetail";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        params.put("form_type", formType);
        params.put("application_id", applicationId);
        postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new GetApplicationHistoryResponse());
    }

    public static void submitLeaveAppData(final Fragment fragment, final VolleyCallback callback, String token, boolean validate,
                                          String leaveCode, String leaveType, String startDate, String startAMPM,
                                          String endDate, String days, String endAMPM, String startTime,
                                          String endTime, String leaveReason, List<Attachment> attachments){
        String methodName = "submitAppData";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The server takes the flag as "Y" or "N".
        params.put("validate", validate ? "Y" : "N" );
        params.put("leave_category", leaveType);
        params.put("leave_type_code", leaveCode);
        params.put("leave_from_date", startDate);
        params.put("leave_to_date", endDate);
        params.put("leave_by", days);
        // A non-null startAMPM selects half-day mode and sends both AM/PM values. Otherwise the
        // start and end times are sent instead, never both pairs.
        if(startAMPM != null){
            params.put("leave_from_ampm", startAMPM);
            params.put("leave_to_ampm", endAMPM);
        } else{
            params.put("leave_from_time", startTime);
            params.put("leave_to_time", endTime);
        }
        params.put("leave_remark",leaveReason);

        // attachments must be non-null. An empty list sends no attachment keys.
        if(attachments.size()>0) {
            Attachment attachment = attachments.get(0);
            // Only the first attachment is sent. If decodeFile returns null (unreadable or not an
            // image), neither attachment nor attachment_ext is added.
            Bitmap bitmap = BitmapFactory.decodeFile(attachment.path);
            if(bitmap!=null) {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                // The bytes are always re-encoded as JPEG at quality 100, even for a PNG source.
                // attachment_ext still reports the path's own extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);
                byte[] byteImage_photo = byteArray.toByteArray();
                params.put("attachment", Base64.encodeToString(byteImage_photo, Base64.DEFAULT));
                // The extension is the text after the last dot. For example "/x/a.b/photo.png"
                // gives "png". A path with no dot yields the whole path, since split returns a
                // single element.
                String[] array = attachment.path.split("\\.");
                params.put("attachment_ext", array[array.length-1]);
            }
        }

        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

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

        // The AM/PM keys are always sent, as "" when the form has no leave_from_ampm.
        // leave_to_ampm follows leave_from_ampm's presence.
        if(leaveForm.get("leave_from_ampm") != null){
            params.put("leave_from_ampm", leaveForm.get("leave_from_ampm"));
            params.put("leave_to_ampm", leaveForm.get("leave_to_ampm"));
        } else{
            params.put("leave_from_ampm", "");
            params.put("leave_to_ampm", "");
        }

        // leaveForm must contain leave_by, because equalsIgnoreCase is called on it directly. Hour
        // and minute fields are sent only when leaving by "hour" in any case.
        if(leaveForm.get("leave_by").equalsIgnoreCase("hour")){
            params.put("leave_hours", leaveForm.get("leave_hours"));
            params.put("leave_minutes", leaveForm.get("leave_minutes"));

            // Times are sent only when both are present, trimmed of surrounding whitespace.
            if(leaveForm.get("leave_from_time") != null && leaveForm.get("leave_to_time") != null){
                params.put("leave_from_time", leaveForm.get("leave_from_time").trim());
                params.put("leave_to_time", leaveForm.get("leave_to_time").trim());
            }
        }

        params.put("leave_remark", leaveForm.get("leave_remark"));

        final Map<String, File> fileParams = new HashMap<>();

        if(attachments.size()>0){
            Attachment attachment = attachments.get(0);
            String attachmentPath = attachment.path;
            // Only .jpg, .jpeg or .png paths (any case) are uploaded as a file. attachment_ext is
            // still set below for other types, so the server can get an extension with no file.
            if (attachmentPath != null && (attachmentPath.toLowerCase().endsWith(".jpg") || attachmentPath.toLowerCase().endsWith(".jpeg") || attachmentPath.toLowerCase().endsWith(".png"))) {
                fileParams.put("attachment", new File(attachmentPath));
            }

            // attachment.path must be non-null here even when it failed the type check above.
            String[] array = attachment.path.split("\\.");
            params.put("attachment_ext", array[array.length-1]);
        }

        if(leaveForm.get("additional_fields") != null){
            params.put("additional_fields", leaveForm.get("additional_fields"));
        }

        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postMultipartEntityRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void returnFromELeaveAppData(final Fragment fragment, final VolleyCallback callback, String token, String applicationId,
                                               String realDate, String totalDays, String remark, List<Attachment> attachments){
        String methodName = "ReturnFromLeave";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("application_id", applicationId);
        params.put("fd_back_at_work", realDate);
        params.put("last_day_absence", totalDays);
        // remark is omitted when null or empty.
        if(!TextUtils.isEmpty(remark)){
            params.put("remark", remark);
        }

        final Map<String, File> fileParams = new HashMap<>();

        // Only the first attachment is considered. The list must be non-null.
        if(attachments.size()>0){
            Attachment attachment = attachments.get(0);
            String attachmentPath = attachment.path;
            if (attachmentPath != null && (attachmentPath.toLowerCase().endsWith(".jpg") || attachmentPath.toLowerCase().endsWith(".jpeg") || attachmentPath.toLowerCase().endsWith(".png"))) {
                fileParams.put("attachment", new File(attachmentPath));
            }

            String[] array = attachment.path.split("\\.");
            params.put("attachment_ext", array[array.length-1]);
        }

        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postMultipartEntityRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void uploadPhoto(final Context context, final VolleyCallback callback, String token, String filePath){
        String methodName = "uploadPhoto";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);

        final Map<String, File> fileParams = new HashMap<>();
        // Only .jpg, .jpeg or .png paths (any case) are attached. A null path uploads no file.
        if (filePath != null && (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".png"))) {
            fileParams.put("photo", new File(filePath));
        }

        // The POST goes out even when no file matched the allowed types, with an empty file map
        // and no response model.
        postMultipartEntityRequest(context, "https://api.example/onetouch/api/staff/" + methodName, params, fileParams, callback, null);
    }

    // Retrieves the Trip Purpose Master
    public static void getTripPurposeMaster(Fragment fragment, final VolleyCallback callback, String token) {
        String methodName = "getTripPurposeMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // This overload takes an empty list plus the element class for a list-shaped response.
        postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<TripPurpose>(), TripPurpose.class);
    }

    public static void getCountryMaster(Context context, final VolleyCallback callback, String token) {
        String methodName = "getCountryMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(context, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<Country>(), Country.class);
    }

    public static void getCityMaster(Context context, final VolleyCallback callback, String token) {
        String methodName = "getCityMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(context, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<City>(), City.class);
    }

    // Retrieves the Travel Mode Master
    public static void getTravelModeMaster(Fragment fragment, final VolleyCallback callback, String token) {
        String methodName = "getTravelModeMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<TravelMode>(), TravelMode.class);
    }

    // Retrieves the estimated expense for a travel application
    public static void getEstimatedExpense(Context context, final VolleyCallback callback, String token,
                                           String appFormType, String destinationCountryCode,
                                           String destinationCityCode, String estimatedStartDate, String estimatedEndDate) {
        String methodName = "getEstimatedExpense";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", appFormType);
        params.put("country_id", destinationCountryCode);
        params.put("city_id", destinationCityCode);
        params.put("start_date", estimatedStartDate);
        params.put("end_date", estimatedEndDate);
        postRequest(context, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new GetEstimatedExpenseResponse());
    }

    public static void getChargeToDivisionMaster(Fragment fragment, final VolleyCallback callback, String token){
        String methodName = "GetETravelAppChargeToDivision";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<ETravelAppChargeToDivision>(), ETravelAppChargeToDivision.class);
    }

    public static void getChargeToCountryMaster(Fragment fragment, final VolleyCallback callback, String token){
        String methodName = "getChargeToCountryMaster";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, callback, new ArrayList<ChargeToCountry>(), ChargeToCountry.class);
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

            // Travel submit sends a fixed source of "OneTouch" alongside the form fields.
            String methodName = "submitETravelApp";
            final Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("source", "OneTouch");

            params.put("form_id", formId);
            params.put("total_estimated_expense", totalEstimatedExpense);
            params.put("trip_purpose_list", tripPurposeList);
            params.put("trip_purpose_detail", tripPurposeDetail);
            params.put("travel_mode_code", travelModeCode);
            params.put("departure_country_code", departureCountryCode);
            // With the "other" country code, the city is free text and the code is forced to "-1".
            // Otherwise city must be non-null. A missing city_id also becomes "-1".
            if (Constants.COUNTRY_OTHER_CODE.equals(departureCountryCode)) {
                // Country = other
                params.put("departure_city_name", otherCity);
                params.put("departure_city_code", "-1");
            } else {
                if (city.city_id == null) { // No city selected
                    params.put("departure_city_code", "-1");
                } else {
                    params.put("departure_city_code", city.city_id);
                }

                // Only the "other" city code adds the free-text departure_city_name.
                if (Constants.CITY_OTHER_CODE.equals(city.city_id)) {
                    // City = other
                    params.put("departure_city_name", otherCity);
                }
            }
            // Any value shorter than 3 characters is sent as "". For example "[]" or "{}" (2
            // characters) becomes "", while "[1]" is passed through.
            params.put("attachments", attachments.length() < 3 ? "" : attachments);
            final Map<String, File> filesToUpload = new HashMap<>();
            for (int i = 0; i < attachmentsPathList.size(); i++) {
                String path = attachmentsPathList.get(i);
                if (path != null && !path.isEmpty()) {
                    // Keys keep the list index, so skipped blank paths leave gaps. For example
                    // ["a.jpg", "", "c.png"] uploads attachmentFiles[0] and attachmentFiles[2].
                    filesToUpload.put("attachmentFiles[" + i + "]", new File(path));
                }
            }

            params.put("destination_list", destinationList);
            params.put("charge_to_list", chargeToList);

            params.put("approval_path", approvalPath);

            // advCashApply must be non-null. Only "Y" builds the adv_cash JSON; any other value
            // omits the key entirely.
            if (advCashApply.equals("Y")) {
                JSONObject cashInAdvance = new JSONObject();
                try {
                    cashInAdvance.put("adv_cash_apply", advCashApply);
                    cashInAdvance.put("adv_cash_co_code", item.adv_cash_co_code);
                    cashInAdvance.put("adv_cash_fna_staff_code", item.adv_cash_fna_staff_code);
                    // Anything other than exactly "Bank Note", null included, is sent as "Cr. to
                    // A/C".
                    if ("Bank Note".equals(item.adv_cash_payment_mthd)) {
                        cashInAdvance.put("adv_cash_payment_mthd", "Bank Note");
                    } else {
                        cashInAdvance.put("adv_cash_payment_mthd", "Cr. to A/C");
                    }
                    cashInAdvance.put("adv_cash_ccy1", item.adv_cash_ccy1);
                    // org.json drops a key whose value is null on put, so a null amount or
                    // currency is simply absent from adv_cash.
                    cashInAdvance.put("adv_cash_amt1", item.adv_cash_amt1);

                    // A second or third currency is included only when its currency is non-null.
                    // An empty string still counts as present here.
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
                    e.printStackTrace();
                }

                params.put("adv_cash", cashInAdvance.toString());
            }
            // remark must be non-null. An empty remark omits the key. Save and draft always send
            // the value under "remarks" instead.
            if (!remark.equals("")) {
                params.put("remark", remark);
            }
            // Every null value becomes "" before sending, so no key is dropped or sent as null.
            // setValue on a HashMap entry is not a structural change, so it is allowed while
            // iterating. Values added later by addApplicationAdditionalData are not swept.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
            // The POST is issued only from OnSuccess, once the external IP is known, so
            // addApplicationAdditionalData can add to params first. This is why params and the
            // file map are final.
            OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object result) {
                    OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                    postMultipartEntityRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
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
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("action_code", actionCode);
        params.put("wf_name", wfName);
        // application_id and declaration "Y" are sent only with a travel_id. The draft method
        // below sends all three unconditionally.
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
            // Unlike submit, there is no "-1" fallback here. A null city_id reaches the server as
            // "" through the null sweep below. city must be non-null whenever the country is not
            // the "other" code.
            params.put("departure_city_code", city.city_id);

            if(Constants.CITY_OTHER_CODE.equals(city.city_id)){
                // City = other
                params.put("departure_city_name", otherCity);
            }
        }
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

        if(advCashApply.equals("Y")){
            JSONObject cashInAdvance = new JSONObject();
            try {
                cashInAdvance.put("adv_cash_apply", advCashApply);
                cashInAdvance.put("adv_cash_co_code", item.adv_cash_co_code);
                cashInAdvance.put("adv_cash_fna_staff_code", item.adv_cash_fna_staff_code);
                // Here a null or empty payment method omits the key, instead of defaulting to "Cr.
                // to A/C" as submit does.
                if(item.adv_cash_payment_mthd != null && !item.adv_cash_payment_mthd.isEmpty()) {
                    if ("Bank Note".equals(item.adv_cash_payment_mthd)) {
                        cashInAdvance.put("adv_cash_payment_mthd", "Bank Note");
                    } else {
                        cashInAdvance.put("adv_cash_payment_mthd", "Cr. to A/C");
                    }
                }
                cashInAdvance.put("adv_cash_ccy1", item.adv_cash_ccy1);
                cashInAdvance.put("adv_cash_amt1", item.adv_cash_amt1);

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

        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postMultipartEntityRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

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
            params.put("departure_city_code", city.city_id);

            if(Constants.CITY_OTHER_CODE.equals(city.city_id)){
                // City = other
                params.put("departure_city_name", otherCity);
            }
        }
        // Same under-3-characters rule as the other travel methods, applied to the local before it
        // is put below.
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

                // Unlike submit and save, an empty currency string is skipped as well as null.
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

        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object result) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) result);
                postMultipartEntityRequest(fragment, "https://api.example/onetouch/api/workflow/" + methodName, params, filesToUpload, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }
}
