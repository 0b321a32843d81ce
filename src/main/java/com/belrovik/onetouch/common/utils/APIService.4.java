package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDestinationDefaultValuesResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelCpmpanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CustomerResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetPettyCashClaimE1CompanyResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTravelClaimDraftDetailResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitEtravelClaimResponse;
import com.belrovik.onetouch.common.model.apiresponse.SubmitLeaveAppDataResponse;
import com.belrovik.onetouch.common.model.apiresponse.getETravelDetailResponse;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToLocation;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.model.internal.GeneralClaimPublicOfficials;
import com.belrovik.onetouch.common.model.internal.ImportantDeclaration;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseType;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotelReason;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Each call builds a form map whose first entry is the token and posts it to a workflow endpoint.
 * List endpoints pass an empty list with its element class, and the others pass a single response
 * object. Results reach the given VolleyCallback.
 */
public class APIService {

    public interface VolleyCallback {
        void onResponse(Object response, String reqType);

        void onError(String error, int errorCode);

        void onRequestStart();
    }

    /**
     * This method builds the full travel-application form, including optional advance cash and
     * files, and posts it as multipart to saveApplication. source is always "OneTouch", and every
     * null value is replaced with "" before sending.
     */
    public static void reSumbitTravelAppData(final Fragment cls, final VolleyCallback call,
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
        // never read, so it may be null here. In every other case departCity must be non-null.
        // Calling equals on the constant lets a null country code fall through to the else branch.
        if (Constants.COUNTRY_OTHER_CODE.equals(departCountryCode)) {
            params.put("departure_city_name", departCityOther);
            params.put("departure_city_code", "-1");
        } else {
            params.put("departure_city_code", departCity.city_id);
            // The free-text city name is sent only when the country or the city is the "other"
            // code. Otherwise departCityOther is dropped.
            if (Constants.CITY_OTHER_CODE.equals(departCity.city_id) ) {
                params.put("departure_city_name", departCityOther);
            }
        }
        // Values shorter than three characters are sent as an empty string, so a two-character
        // value such as "[]" reaches the server as "". The argument must be non-null, because
        // length() is called on it.
        params.put("attachments", attachments.length() < 3 ? "" : attachments);
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentPath.size(); i++) {
            if (attachmentPath.get(i) != null && !attachmentPath.get(i).isEmpty()) {
                File attachmentFile = new File(attachmentPath.get(i));
                // The key index is the position in attachmentPath, not a running count, so null or
                // empty paths leave gaps. For example, paths [a, null, c] produce
                // attachmentFiles[0] and attachmentFiles[2].
                fileParams.put("attachmentFiles[" + i + "]", attachmentFile);
            }
        }
        params.put("destination_list", destinationList);
        params.put("charge_to_list", chargeToList);
        params.put("approval_path", approvalPath);

        // advCashApply must be non-null. travelAppCashInAdvance is read only when the value is
        // exactly "Y", so it may be null for any other value.
        if (advCashApply.equals("Y")) {
            JSONObject advanceCashData = new JSONObject();
            try {
                advanceCashData.put("adv_cash_apply", advCashApply);
                // JSONObject.put with a null value removes the key, so null fields of the cash
                // item are left out of adv_cash rather than sent as null.
                advanceCashData.put("adv_cash_co_code", travelAppCashInAdvance.adv_cash_co_code);
                advanceCashData.put("adv_cash_fna_staff_code", travelAppCashInAdvance.adv_cash_fna_staff_code);

                // A null or empty method leaves the key out. "Bank Note" passes through unchanged,
                // and any other non-empty value is sent as "Cr. to A/C".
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
                // Currency slot 1 is always written. Slots 2 and 3, each with its amount, are
                // written only when that slot's currency is non-empty, so an amount without a
                // currency is dropped.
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
                // A failing put is only logged here. Whatever keys were added before it are still
                // serialised into adv_cash below.
                e.printStackTrace();
            }
            params.put("adv_cash", advanceCashData.toString());
        }
        params.put("remarks", remarks);

        // the server expects empty strings instead of missing values
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // This pass runs before the IP lookup, so keys added later by
            // addApplicationAdditionalData are not covered by it. Map.Entry.setValue writes
            // straight through to the HashMap, which is why no second map is needed.
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }

        // The request is posted only from OnSuccess, the only method overridden here. params and
        // fileParams are final because this listener captures them.
        OneTouchHelper.getExternalIP(cls.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                // This adds entries to the same map that is posted on the next line, so it has to
                // run first.
                OneTouchHelper.addApplicationAdditionalData(cls.getContext(), params, ipAddress);

                postMultipartEntityRequest(cls, "https://apps.example/service/api/workflow/saveApplication", params, fileParams, call, new SubmitLeaveAppDataResponse());
            }
        });
    }


    /**
     * This method posts a plain, non-multipart request with wf_name fixed to "eTravelApp" and no
     * attachments. The note is sent under "remark", while the resubmit path uses "remarks". Null
     * values are not replaced.
     */
    public static void submitTravelAppData(final Fragment cls, final VolleyCallback call, final String token, final String tripPurpose, final String tripPurposeDetail, final String travelMode, final String departCountryCode, final City departCity, final String departCityOther, final String destinationList, final String chargeToList, final String approvalPath, final String remark) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        params.put("trip_purpose_list", tripPurpose);
        params.put("trip_purpose_detail", tripPurposeDetail);
        params.put("travel_mode_code", travelMode);
        params.put("departure_country_code", departCountryCode);
        // equals is called on the argument here, so departCountryCode must be non-null. For any
        // country except the "other" code, departCity and its city_id must also be non-null.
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
        OneTouchHelper.getExternalIP(cls.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                OneTouchHelper.addApplicationAdditionalData(cls.getContext(), params, ipAddress);
                postRequest(cls, "https://apps.example/service/api/workflow/submitAppData", params, call, new SubmitLeaveAppDataResponse());
            }
        });
    }

    public static void getImportantDeclaration(Context cls, VolleyCallback call, String token, String wfName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        postRequest(cls, "https://apps.example/service/api/workflow/getImportantDeclaration", params, call, new ArrayList<ImportantDeclaration>(), ImportantDeclaration.class);
    }


    public static void getETravelClaimE1Company(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimE1Company", params, call, new GetGeneralClaimE1CompanyResponse());
    }

    public static void getETravelApp(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", "all");
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelApp", params, call, new ArrayList<TravelClaim>(), TravelClaim.class);
    }

    public static void getETravelDetail(Fragment cls, VolleyCallback call, String token, String tvlAppId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("tvlApp_ID", tvlAppId);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelDetail", params, call, new getETravelDetailResponse());
    }

    public static void getETravelClaimCurrency(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimCurrency", params, call, new ArrayList<Currency>(), Currency.class);
    }

    public static void getDestinationDefaultValues(Context cls, VolleyCallback call, String token, String staffId, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // When staffId is null the key is omitted instead of being sent empty.
        if (staffId != null) {
            params.put("staffId", staffId);
        }
        params.put("country_id", countryId);
        postRequest(cls, "https://apps.example/service/api/workflow/getDestinationDefaultValues", params, call, new GetDestinationDefaultValuesResponse());
    }

    public static void getETravelClaimHotel(Context cls, VolleyCallback call, String token, String tvlAppId,
                                            String countryId, String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("tvlApp_ID", tvlAppId);
        params.put("country_id", countryId);
        params.put("city_id", cityId);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimHotel", params, call, new ArrayList<TravelClaimHotel>(), TravelClaimHotel.class);
    }


    public static void getETravelClaimHotelReason(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimHotelReason", params, call, new ArrayList<TravelClaimHotelReason>(), TravelClaimHotelReason.class);
    }

    public static void getETravelClaimExpenseType(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimExpenseType", params, call, new ArrayList<TravelClaimExpenseType>(), TravelClaimExpenseType.class);
    }

    public static void getETravelClaimAdditionalField(Fragment cls, VolleyCallback call, String token, String ExpenseTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("expense_type_id", ExpenseTypeId);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimAdditionalField", params, call, new ArrayList<TravelClaimAdditionalField>(), TravelClaimAdditionalField.class);
    }

    public static void getETravelClaimPublicOfficials(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimPublicOfficials", params, call, new ArrayList<GeneralClaimPublicOfficials>(), GeneralClaimPublicOfficials.class);
    }

    public static void getETravelClaimChargeToLocation(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimChargeToLocation", params, call, new ArrayList<GeneralClaimChargeToLocation>(), GeneralClaimChargeToLocation.class);
    }

    public static void getETravelCompany(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelAppE1Company", params, call, new GetETravelCpmpanyResponse());
    }

    public static void getETravelClaimChargeToDivision(Fragment cls, VolleyCallback call, String token, String locId, String company, String search) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // wf_name is fixed to "eTravelClaim" here, so this call serves only travel claims.
        params.put("wf_name", "eTravelClaim");
        params.put("loc_id", locId);
        params.put("company_code", company);
        params.put("search", search);
        postRequest(cls, "https://apps.example/service/api/workflow/GetWorkflowChargeToDivision", params, call, new ArrayList<GeneralClaimChargeToDivision>(), GeneralClaimChargeToDivision.class);
    }

    public static void getETravelClaimE1Customer(Fragment cls, VolleyCallback call, String token, String mappingStream, String divisionStream, String company, String division, String locationCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mapping_stream", mappingStream);
        params.put("division_stream", divisionStream);
        params.put("company_code", company);
        params.put("division", division);
        params.put("location_code", locationCode);
        postRequest(cls, "https://apps.example/service/api/workflow/getETravelClaimE1Customer", params, call, new GetGeneralClaimE1CustomerResponse());
    }

    /**
     * This uses the same endpoint as getTravelClaimDraftDetail. Only wf_name ("eTravelApp") and
     * the response type differ.
     */
    public static void getEtravelDraftDetail(Context cls, VolleyCallback call, String token, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelApp");
        params.put("form_type", "Draft");
        params.put("claim_id", claimId);
        postRequest(cls, "https://apps.example/service/api/workflow/GetApplicationHistoryDetail", params, call, new GetETravelDraftDetailResponse());
    }

    /**
     * Unlike the resubmit path, this method has no null-to-empty pass and no length check on
     * attachments, so their values go out exactly as given. attachmentPath must be non-null.
     */
    public static void submitEtravelClaim(final Fragment cls, final VolleyCallback call, final String token, final String formId, final String actionCode, final String application_id, final String claimId, final String refNo, final String tvlAppId, final String company, final String hasExchangeRateProof, final String travelStart, final String travelEnd, final String dayTrip, final String remark, final String chargeToList, final String destinationList, final String approvalPath, final String attachments, final List<String> attachmentPath) {
        final Map<String, String> params = new HashMap<>();
        String url;
        params.put("token", token);
        params.put("form_id", formId);
        // A non-null actionCode takes precedence over claimId. wf_name and claim_id are sent only
        // on the two draft paths, and a new claim sends neither.
        if (actionCode != null) {
            params.put("wf_name", "eTravelClaim");
            params.put("action_code", actionCode);
            params.put("application_id", application_id);
            params.put("claim_id", claimId);
            url = "https://apps.example/service/api/workflow/saveApplication";  //resubmit draft
        } else if (claimId != null) {
            params.put("wf_name", "eTravelClaim");
            params.put("claim_id", claimId);
            url = "https://apps.example/service/api/workflow/submitDraft"; // submit draft
        } else {
            url = "https://apps.example/service/api/workflow/submitEtravelClaim"; // submit new
        }

        params.put("ref_no", refNo);
        params.put("tvlApp_ID", tvlAppId);
        params.put("company", company);
        params.put("has_exrate_proof", hasExchangeRateProof);
        params.put("travel_start", travelStart);
        params.put("travel_end", travelEnd);
        // The day-trip value travels under the key "reason" and is left out entirely when null.
        if (dayTrip != null) {
            params.put("reason", dayTrip);
        }
        params.put("remarks", remark);
        params.put("charge_to_list", chargeToList);
        params.put("destination_list", destinationList);
        params.put("approval_path", approvalPath);
        params.put("declaration", "Y"); //default Y for submit
        params.put("attachments", attachments);
        final Map<String, File> fileParams = new HashMap<>();
        for (int i = 0; i < attachmentPath.size(); i++) {
            if (attachmentPath.get(i) != null && !attachmentPath.get(i).isEmpty()) {
                File attachmentFile = new File(attachmentPath.get(i));
                // The index is the list position, not a running count, so [a, "", c] is sent as
                // attachmentFiles[0] and attachmentFiles[2] with no [1].
                fileParams.put("attachmentFiles[" + i + "]", attachmentFile);
            }
        }

        String finalUrl = url;
        OneTouchHelper.getExternalIP(cls.getContext(), new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                String ipAddress = (String) object;
                OneTouchHelper.addApplicationAdditionalData(cls.getContext(), params, ipAddress);
                postMultipartEntityRequest(cls, finalUrl, params, fileParams, call, new SubmitEtravelClaimResponse());
            }
        });

    }

    public static void getTravelClaimDraftList(Context cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelClaim");
        params.put("form_type", "Draft");
        postRequest(cls, "https://apps.example/service/api/workflow/GetApplicationHistoryList", params, call, new GetApplicationHistoryListResponse());
    }

    public static void getTravelClaimDraftDetail(Context cls, VolleyCallback call, String token, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelClaim");
        params.put("form_type", "Draft");
        params.put("claim_id", claimId);
        postRequest(cls, "https://apps.example/service/api/workflow/GetApplicationHistoryDetail", params, call, new GetTravelClaimDraftDetailResponse());
    }

    /**
     * This shares the deleteDraft endpoint with deleteTravelDraft but identifies the draft by
     * claim_id. null is passed in place of a response object.
     */
    public static void deleteDraft(Context cls, VolleyCallback call, String token, String wfName, String claimId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        params.put("claim_id", claimId);
        postRequest(cls, "https://apps.example/service/api/workflow/deleteDraft", params, call, null);
    }

    /**
     * This is the same endpoint as deleteDraft, with the draft identified by travel_id instead of
     * claim_id.
     */
    public static void deleteTravelDraft(Context cls, VolleyCallback call, String token, String wfName, String travelId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        params.put("travel_id", travelId);
        postRequest(cls, "https://apps.example/service/api/workflow/deleteDraft", params, call, null);
    }

    public static void getTravelClaimHistoryDetail(Fragment cls, VolleyCallback call, String token, String formType, String app_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "eTravelClaim");
        params.put("form_type", formType);
        params.put("application_id", app_id);
        postRequest(cls, "https://apps.example/service/api/workflow/GetApplicationHistoryDetail", params, call, new GetTravelClaimDraftDetailResponse()); //use same Response as Draft
    }

    /**
     * A String instance is passed as the response object, unlike the typed responses used
     * elsewhere.
     */
    public static void getClaimFormId(Fragment cls, VolleyCallback call, String token, String wfName) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", wfName);
        postRequest(cls, "https://apps.example/service/api/workflow/GetClaimFormId", params, call, new String());
    }


    public static void getPettyCashClaimAppSetting(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("wf_name", "PettyCashClaim");
        postRequest(cls, "https://apps.example/service/api/workflow/getAppSetting", params, call, new GetGeneralClaimAppSettingResponse());
    }


    public static void getPettyCashClaimE1Company(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/GetPettyCashClaimE1Company", params, call, new GetPettyCashClaimE1CompanyResponse());
    }

    public static void getPettyCashClaimExpenseCategory(Fragment cls, VolleyCallback call, String token, String locationId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("location_id", locationId);
        postRequest(cls, "https://apps.example/service/api/workflow/GetPettyCashClaimExpenseCategory", params, call, new ArrayList<ExpenseCategory>(), ExpenseCategory.class);
    }

    public static void getPettyCashClaimExpenseType(Fragment cls, VolleyCallback call, String token, String locationId, String category) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("location_id", locationId);
        params.put("expense_category_code", category);
        postRequest(cls, "https://apps.example/service/api/workflow/getPettyCashClaimExpenseType", params, call, new ArrayList<ExpenseType>(), ExpenseType.class);
    }

    public static void getPettyCashClaimAdditionalField(Fragment cls, VolleyCallback call, String token, String ExpenseTypeId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("expense_type_code", ExpenseTypeId);
        postRequest(cls, "https://apps.example/service/api/workflow/getPettyCashClaimAdditionalField", params, call, new ArrayList<GeneralClaimAdditionalField>(), GeneralClaimAdditionalField.class);
    }

    public static void getPettyCashClaimE1Destination(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        postRequest(cls, "https://apps.example/service/api/workflow/getPettyCashClaimE1Destination", params, call, new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }

    public static void getPettyCashClaimE1Sourcing(Fragment cls, VolleyCallback call, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // This is parsed with the same element class as getPettyCashClaimE1Destination.
        postRequest(cls, "https://apps.example/service/api/workflow/getPettyCashClaimE1Sourcing", params, call, new ArrayList<GeneralClaimE1Destination>(), GeneralClaimE1Destination.class);
    }



    /**
     * This delegates to the four-argument overload, passing null as the last argument.
     */
    public static void getPettyCashClaimXTSCustomer(Context cls, VolleyCallback call, String token) {
        getPettyCashClaimXTSCustomer(cls,call,token,null);
    }
}
