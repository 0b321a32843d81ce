package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetChaseResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCountryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetEventScheduleResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CustomerResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTicketListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserCodeResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToLocation;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.model.internal.GeneralClaimPublicOfficials;
import com.belrovik.onetouch.common.model.internal.OneServiceDetail;

import hirondelle.date4j.DateTime;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static wrappers that build a form-style parameter map and hand it to postRequest or
 * postMultipartEntityRequest, along with a callback and a response holder. Endpoints that return a
 * list pass an empty typed ArrayList plus the element class, because the list's type argument
 * cannot be read at runtime. Endpoints that return an object pass a fresh response instance
 * instead.
 */
public class APIService {

    /**
     * Every request method in this class reports back through these three hooks.
     */
    public interface VolleyCallback{
        void onRequestStart();
        void onError(String errStr, int rcId);
        void onResponse(Object result, String responseStr);
    }


    /**
     * The keyword is optional: when it is null the "keyword" key is left out of the map entirely
     * rather than sent empty.
     */
    public static void getPettyCashClaimXTSCustomer(Context context, final VolleyCallback callback, String token, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if(keyword != null) params.put("keyword", keyword);

        postRequest(context, "https://portal.example/app/api/workflow/getPettyCashClaimXTSCustomer", params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    /**
     * Same endpoint and parameters as getWorkflowChargeToDivision, with wf_name fixed to
     * "PettyCashClaim".
     */
    public static void getPettyCashClaimChargeToDivision(Fragment fragment, final VolleyCallback callback, String token, String location, String entryCompanyCode, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "PettyCashClaim");
        params.put("loc_id", location);
        params.put("company_code", entryCompanyCode);
        params.put("search", keyword);

        postRequest(fragment, "https://portal.example/app/api/workflow/GetWorkflowChargeToDivision", params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getPettyCashClaimChargeToLocation(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getPettyCashClaimChargeToLocation", params, callback,  new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    /**
     * Sends every filter key on each call, unlike getGeneralClaimE1Customer, which drops null or
     * empty filters.
     */
    public static void getPettyCashClaimE1Customer(Fragment fragment, final VolleyCallback callback, String token, String mappingStream, String divisionStream, String companyCode, String division, String locationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mapping_stream", mappingStream);
        // A null divisionStream becomes an empty string, so "division_stream" is always present in
        // the request.
        if (divisionStream == null) divisionStream = "";
        params.put("division_stream", divisionStream);
        params.put("company_code", companyCode);
        params.put("division", division);
        params.put("location_code", locationCode);

        postRequest(fragment, "https://portal.example/app/api/workflow/GetPettyCashClaimE1Customer", params, callback, new GetGeneralClaimE1CustomerResponse());
    }

    /**
     * Drafts share the GetApplicationHistoryList endpoint with the other workflows; wf_name and
     * form_type "Draft" select the petty cash drafts.
     */
    public static void getPettyCashClaimDraftList(Context context, VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        params.put("form_type", "Draft");

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryList", params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getPettyCashClaimDraftDetail(Context context, VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        params.put("form_type", "Draft");
        // For drafts the id travels under "claim_id"; the history detail lookup sends it as
        // "application_id" instead.
        params.put("claim_id", applicationId);

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryDetail", params, callback, new GetPettyCashClaimDraftDetailResponse());
    }

    /**
     * Picks one of three endpoints. A non-null action_code saves an existing application through
     * saveApplication. Otherwise a non-null claim_id submits that draft through submitDraft. With
     * neither, it creates a new petty cash claim, and no wf_name is sent. attachmentFilePaths must
     * not be null, since its size is read.
     */
    public static void submitPettyCashClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id,
                                                   String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url;
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // action_code wins over claim_id: when both are set, saveApplication is used and claim_id
        // is sent alongside application_id.
        if (action_code != null) {
            params.put("wf_name", "PettyCashClaim");
            url = "https://portal.example/app/api/workflow/saveApplication";
            params.put("action_code", action_code);
            params.put("application_id", application_id);
            params.put("claim_id", claim_id);
        } else if (claim_id != null) {
            params.put("wf_name", "PettyCashClaim");
            url = "https://portal.example/app/api/workflow/submitDraft";
            params.put("claim_id", claim_id);
        } else {
            url = "https://portal.example/app/api/workflow/submitPettyCashClaim";
        }

        final Map<String, File> fileParams = new HashMap<>();
        // Null or empty paths are skipped, but the original list index is kept in the part name.
        // For example, ["a", "", "c"] yields attachmentFiles[0] and attachmentFiles[2], with no
        // [1].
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

        // The declaration flag is always "Y" for every petty cash submission path.
        params.put("declaration", "Y");
        // The request is posted only from OnSuccess, once the external IP is known. params and
        // fileParams are final so the anonymous listener can capture them. The listener overrides
        // only OnSuccess, so no other outcome here sends anything.
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object externalIP) {
                // This receives the same map that is posted next, so whatever it adds is sent with
                // the request.
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) externalIP);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }


    /**
     * Always posts to transferClaim, whatever claim_id holds. action_code must be non-null,
     * because equalsIgnoreCase is called on it. attachmentFilePaths must be non-null. Unlike the
     * submit methods, it sends no "declaration" and no "wf_name".
     */
    public static void transferPettyCashClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id, String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url = "https://portal.example/app/api/workflow/transferClaim";
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("form_id", formId);
        params.put("claim_id", claim_id);
        params.put("company", company);
        params.put("action_code", action_code);
        // application_id is sent only for "TRANSFER_APPROVED", matched case-insensitively; any
        // other action code omits the key.
        if(action_code.equalsIgnoreCase("TRANSFER_APPROVED"))
            params.put("application_id", application_id);

        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentFilePaths.size(); i++) {
            if (attachmentFilePaths.get(i) != null && !attachmentFilePaths.get(i).isEmpty())
                fileParams.put("attachmentFiles[" + i + "]", new File(attachmentFilePaths.get(i)));
        }

        params.put("remarks", remarks);
        params.put("expense_list", expense_list);
        params.put("approval_path", approval_path);
        params.put("attachments", attachments);


        // Posting waits for the external IP, just as in submitPettyCashClaimAppData, and the
        // IP-based additional data is merged into params first.
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object externalIP) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) externalIP);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getPettyCashClaimHistoryDetail(final Fragment fragment, final VolleyCallback callback, String accessToken, String formType, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "PettyCashClaim");
        params.put("form_type", formType);
        // History detail is keyed by "application_id", while draft detail is keyed by "claim_id";
        // both use the same endpoint.
        params.put("application_id", applicationId);

        postRequest(fragment, "https://portal.example/app/api/workflow/GetApplicationHistoryDetail", params, callback, new GetPettyCashClaimDraftDetailResponse());

    }



    public static void getPettyCashClaimCurrency(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/GetPettyCashClaimCurrency", params, callback, new ArrayList<Currency>(), Currency.class);
    }


    public static void getOneServiceList(final Fragment fragment, final VolleyCallback callback, String token, String userCode, String status, String sort) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_code", userCode);
        params.put("status", status);
        // The "sort" key is added only for a non-null value; user_code and status are always put.
        if (sort != null) params.put("sort", sort);

        postRequest(fragment, "https://portal.example/app/api/OneService/GetList", params, callback, new GetTicketListResponse());
    }

    public static void getOneServiceUserCode(final Context context, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(context, "https://portal.example/app/api/OneService/GetUserCode", params, callback, new GetUserCodeResponse());
    }

    public static void getOneServiceDetail(final Fragment fragment, final VolleyCallback callback, String token, String ticketId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ticket_id", ticketId);
        params.put("type", type);

        postRequest(fragment, "https://portal.example/app/api/OneService/GetDetail", params, callback, new ArrayList<OneServiceDetail>(), OneServiceDetail.class);
    }

    public static void chaseOneServiceTicket(final Fragment fragment, final VolleyCallback callback, String token, String ticketId, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ticket_id", ticketId);
        // The chase reason is sent under the "type" key, the same key getOneServiceDetail uses for
        // its type.
        params.put("type", reason);
        postRequest(fragment, "https://portal.example/app/api/OneService/Chase", params, callback, new GetChaseResponse());
    }

    public static void getGeneralClaimCurrency(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimCurrency", params, callback,  new ArrayList<Currency>(), Currency.class);
    }


    public static void getGeneralClaimE1Company(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimE1Company", params, callback, new GetGeneralClaimE1CompanyResponse());
    }

    public static void getGeneralClaimExpenseCategory(final Fragment fragment, final VolleyCallback callback, String token, String location_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (location_id != null) params.put("location_id", location_id);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimExpenseCategory", params, callback,  new ArrayList<ExpenseCategory>(), ExpenseCategory.class);
    }

    public static void getGeneralClaimExpenseType(final Fragment fragment, final VolleyCallback callback, String token, String location_id, String expense_cat_code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("location_id", location_id);
        params.put("expense_category_code", expense_cat_code);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimExpenseType", params, callback,  new ArrayList<ExpenseType>(), ExpenseType.class);
    }

    public static void getGeneralClaimAdditionalField(final Fragment fragment, final VolleyCallback callback, String token, String expense_type_code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("expense_type_code", expense_type_code);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimAdditionalField", params, callback,  new ArrayList<GeneralClaimAdditionalField>(), GeneralClaimAdditionalField.class);
    }

    public static void getGeneralClaimE1Destination(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimE1Destination", params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getGeneralClaimE1Sourcing(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimE1Sourcing", params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    /**
     * Convenience overload: passing a null keyword means the "keyword" key is omitted.
     */
    public static void getGeneralClaimXTSCustomer(final Context context, final VolleyCallback callback, String token) {
        getGeneralClaimXTSCustomer(context, callback, token, null);
    }

    public static void getGeneralClaimXTSCustomer(final Context context, final VolleyCallback callback, String token, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if(keyword != null) params.put("keyword", keyword);

        postRequest(context, "https://portal.example/app/api/workflow/getGeneralClaimXTSCustomer", params, callback,  new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }


    public static void getPublicOfficials(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://portal.example/app/api/workflow/GetPublicOfficials", params, callback,  new ArrayList<GeneralClaimPublicOfficials>(), GeneralClaimPublicOfficials.class);

    }

    /**
     * Same as getWorkflowChargeToDivision with wf_name fixed to "GeneralClaim".
     */
    public static void getGeneralClaimChargeToDivision(final Fragment fragment, final VolleyCallback callback, String token, String loc_id, String company_code, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "GeneralClaim");
        params.put("loc_id", loc_id);
        params.put("company_code", company_code);
        params.put("search", search);
        postRequest(fragment, "https://portal.example/app/api/workflow/GetWorkflowChargeToDivision", params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getGeneralClaimChargeToLocation(final Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimChargeToLocation", params, callback,  new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    /**
     * Each filter is added only when it is non-null and non-empty, so an empty string and null
     * both leave the key out. If every filter is blank, only the token is sent.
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
        postRequest(fragment, "https://portal.example/app/api/workflow/getGeneralClaimE1Customer", params, callback, new GetGeneralClaimE1CustomerResponse());
    }

    /**
     * The routing matches submitPettyCashClaimAppData: action_code leads to saveApplication, then
     * claim_id leads to submitDraft, and otherwise the request goes to submitGeneralClaim. Here
     * form_id is put before the branch, which makes no difference in a HashMap.
     */
    public static void submitGeneralClaimAppData(final Fragment fragment, final VolleyCallback callback, String token, String formId, final String action_code, final String application_id, String claim_id, String company, String remarks, String expense_list, String approval_path, String attachments, List<String> attachmentFilePaths) {
        final String url;
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("form_id", formId);
        if (action_code != null) {
            params.put("wf_name", "GeneralClaim");
            url = "https://portal.example/app/api/workflow/saveApplication";
            params.put("action_code", action_code);
            params.put("application_id", application_id);
            params.put("claim_id", claim_id);
        } else if (claim_id != null) {
            params.put("wf_name", "GeneralClaim");
            url = "https://portal.example/app/api/workflow/submitDraft";
            params.put("claim_id", claim_id);
        } else {
            url = "https://portal.example/app/api/workflow/submitGeneralClaim";
        }
        params.put("company", company);
        params.put("remarks", remarks);
        params.put("expense_list", expense_list);
        params.put("approval_path", approval_path);
        params.put("attachments", attachments);

        final Map<String, File> fileParams = new HashMap<>();
        // Skipped blank paths leave gaps in the attachmentFiles[i] indices, because i is the
        // position in the input list.
        for (int i = 0; i < attachmentFilePaths.size(); i++) {
            if (attachmentFilePaths.get(i) != null && !attachmentFilePaths.get(i).isEmpty())
                fileParams.put("attachmentFiles[" + i + "]", new File(attachmentFilePaths.get(i)));
        }

        // The declaration is always "Y". The post is deferred until the external IP arrives, so
        // params must stay final.
        params.put("declaration", "Y");
        OneTouchHelper.getExternalIP(fragment.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object externalIP) {
                OneTouchHelper.addApplicationAdditionalData(fragment.getContext(), params, (String) externalIP);

                postMultipartEntityRequest(fragment, url, params, fileParams, callback, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getTravelApplicationDraftList(final Context context, final VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "eTravelApp");
        params.put("form_type", "Draft");

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryList", params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getTravelApplicationDraftDetail(final Context context, final VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "eTravelApp");
        params.put("form_type", "Draft");
        params.put("claim_id", applicationId);

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryDetail", params, callback, new GetGeneralClaimDraftDetailResponse());
    }

    public static void getGeneralClaimDraftList(final Context context, final VolleyCallback callback, String accessToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", "Draft");

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryList", params, callback, new GetApplicationHistoryListResponse());
    }

    public static void getGeneralClaimDraftDetail(final Context context, final VolleyCallback callback, String accessToken, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", "Draft");
        params.put("claim_id", applicationId);

        postRequest(context, "https://portal.example/app/api/workflow/GetApplicationHistoryDetail", params, callback, new GetGeneralClaimDraftDetailResponse());
    }

    public static void getGeneralClaimHistoryDetail(final Fragment fragment, final VolleyCallback callback, String accessToken, String formType, String applicationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("wf_name", "GeneralClaim");
        params.put("form_type", formType);
        params.put("application_id", applicationId);

        postRequest(fragment, "https://portal.example/app/api/workflow/GetApplicationHistoryDetail", params, callback, new GetGeneralClaimDraftDetailResponse());

    }

    /**
     * A general form of the charge-to-division lookup: the caller supplies wf_name. The two
     * per-workflow helpers above send the same keys.
     */
    public static void getWorkflowChargeToDivision(Fragment fragment, final VolleyCallback callback, String wf_name, String token, String loc_id, String company_code, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wf_name);
        params.put("loc_id", loc_id);
        params.put("company_code", company_code);
        params.put("search", search);
        postRequest(fragment, "https://portal.example/app/api/workflow/GetWorkflowChargeToDivision", params, callback,  new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getEventType(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://portal.example/app/api/calendar/GetEventType\n", params, callback,  new ArrayList<EventType>(), EventType.class);
    }

    /**
     * Only token and shortcode are always sent. Every other argument is added only when it is
     * non-null.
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
        // Only the year component of time is sent, formatted with Integer.toString.
        if (time != null) {
            params.put("year", Integer.toString(time.getYear()));
        }
        postRequest(fragment, "https://portal.example/app/api/calendar/getEventSchedule", params, callback, new GetEventScheduleResponse());
    }

    public static void getCountry(Fragment fragment, final VolleyCallback callback, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(fragment, "https://portal.example/app/api/calendar/getCountry", params, callback, new GetCountryResponse());
    }
}
