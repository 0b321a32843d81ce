/*
 * Edits a single charge-to entry of a travel claim, either a division or a free-text "others"
 * line, with a percentage or amount share and an optional project and customer. newInstance stores
 * the entry, company and listener; onCreateView then binds views, wires listeners and loads data.
 * Loading chains server calls: the app setting supplies default home base and division, which
 * trigger the location list and the customer lookup, and each new division or location clears the
 * customer and fetches it again. The fragment works on a clone of the given entry and returns it
 * to OnUpdatedListener only when save passes every check, or returns null on delete.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimAppSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetGeneralClaimE1CustomerResponse;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.E1_customer;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAppSetting;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToLocation;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DecimalDigitsInputFilter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common._ApplicationWorkflowDivisionSearchFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.ProjectIdSearchFragmentFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen keeps its state in the fields below and in division. Callbacks from server calls and
 * child search fragments write into division and refresh the matching views, so the last response
 * or pick wins.
 */
public class TravelClaimClaimDivisionEditFragment extends _AbstractMainFragment {
    /**
     * Labels shown in the type spinner, at index 0 and 1. division.type stores the chosen label
     * lowercased, and every comparison ignores case, so "others" stored on an entry still selects
     * index 1.
     */
    public static final String TYPE_DIVISION = "Division";
    public static final String TYPE_OTHERS = "Others";

    /**
     * Receives the edited clone on save, or null on confirmed delete. save and delete call it
     * without a null check, so newInstance must be given a listener.
     */
    protected OnUpdatedListener onUpdatedListener;
    public interface OnUpdatedListener {
        void OnUpdated(TravelClaimDivision division);
    }

    /**
     * Fields are assigned directly rather than through arguments, so the fragment depends on this
     * factory. A non-null division means an existing entry is being edited, and initView switches
     * to the save/delete button row for it.
     */
    public static Fragment newInstance(TravelClaimDivision division, String stream, String wf_name, Company company, boolean isAmount, OnUpdatedListener onUpdatedListener) {
        TravelClaimClaimDivisionEditFragment fragment = new TravelClaimClaimDivisionEditFragment();
        fragment.division = division;
        fragment.wf_name = wf_name;
        fragment.stream = stream;
        fragment.company = company;
        fragment.isAmount = isAmount;
        fragment.onUpdatedListener = onUpdatedListener;
        return fragment;
    }

    TextView btn_submit;
    ChoiceSpinner spin_type;
    LinearLayout ll_type_division,
            ll_charge_to_division,  //event
            ll_type_other,
            ll_percent,
            ll_amount,
            ll_customer,
            ll_btn, ll_project_id;
    TextView  tv_delete,
            tv_save, tv_project_id;

    TextView tv_division;
    EditText et_percentage,et_amount;
    EditText et_others;

    ChoiceSpinner spin_location;
    TextView tv_customer;


    /**
     * need_fg_project and need_customer ("Y", any case) decide whether the project and customer
     * rows show and are required. code and mapping_stream are sent with the customer lookup.
     */
    protected Company company;
    protected TravelClaimDivision division;
    /**
     * True shows the amount field and validates into division.amount. False shows the percentage
     * field and validates into division.percentage.
     */
    protected boolean isAmount;
    /**
     * Filled only by onCallBackListener_ChargeToDivision, which also looks up the stream of the
     * current division in it.
     */
    List<GeneralClaimChargeToDivision> LIST_ChargeToDivision = new ArrayList<>();
    /**
     * Customers from the last successful lookup. With exactly one, updateE1Customer picks it
     * automatically. The picker opens only when there are two or more.
     */
    List<E1_customer> LIST_CUSTOMER = new ArrayList<>();
    /**
     * Stream value sent with the customer lookup. It is set from a division pick, from the app
     * setting default, or from the division id when null, and it is replaced by "" if still null
     * just before the request.
     */
    protected String stream;

    /**
     * Null after a lookup whose error_code is "01". Otherwise it holds the server's error_msg,
     * which is shown when the customer row is tapped.
     */
    String CUSTOMER_ERROR ;
    protected String wf_name;
    String search = "";

    /**
     * The order matters. initView must run before initData, because it reads the original division
     * reference to detect edit mode, and initData then replaces that reference with a clone or a
     * new entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.travel_claim_claim_division_edit_fragment, null);
        findViewById(v);
        initView();
        initData();
        return v;
    }

    protected void findViewById(View v) {
        btn_submit = (TextView) v.findViewById(R.id.btn_submit);
        spin_type = (ChoiceSpinner) v.findViewById(R.id.spin_type);
        ll_type_division = (LinearLayout) v.findViewById(R.id.ll_type_division);

        ll_charge_to_division = (LinearLayout) v.findViewById(R.id.ll_charge_to_division);  //event
        tv_division = (TextView) v.findViewById(R.id.tv_division);

        spin_location = (ChoiceSpinner) v.findViewById(R.id.spin_location);

        ll_type_other = (LinearLayout) v.findViewById(R.id.ll_type_other);
        et_others = (EditText) v.findViewById(R.id.et_others);

        ll_percent = (LinearLayout) v.findViewById(R.id.ll_percent);
        et_percentage = (EditText) v.findViewById(R.id.et_percentage);

        ll_amount = (LinearLayout) v.findViewById(R.id.ll_amount);
        et_amount = (EditText) v.findViewById(R.id.et_amount);

        ll_customer = (LinearLayout) v.findViewById(R.id.ll_customer);
        tv_customer = (TextView) v.findViewById(R.id.tv_customer);

        ll_btn = (LinearLayout) v.findViewById(R.id.ll_btn);
        tv_delete = (TextView) v.findViewById(R.id.tv_delete);      //event
        tv_save = (TextView) v.findViewById(R.id.tv_save);      //event

        ll_project_id = (LinearLayout) v.findViewById(R.id.ll_project_id);
        tv_project_id = (TextView) v.findViewById(R.id.tv_project_id);
    }

    /**
     * Wires every click handler and chooses which rows to show. It reads company fields without a
     * null check, so newInstance must receive a company.
     */
    protected void initView() {
        if(this.division!=null){
            btn_submit.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() { //event
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {   //event
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        // Opens the division search. A pick replaces ou_code and stream, clears the customer (the
        // customer list depends on division and stream), re-runs the customer lookup and closes
        // the search screen.
        ll_charge_to_division.setOnClickListener(new View.OnClickListener() {   //event
            @Override
            public void onClick(View view) {
                Fragment fragment = TravelClaimClaimDivisionDivisionSearchFragment.newInstance(wf_name, getToken() ,company,new _ApplicationWorkflowDivisionSearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(GeneralClaimChargeToDivision item) {
                        TravelClaimClaimDivisionEditFragment.this.division.ou_code = new ChargeToDivision();
                        TravelClaimClaimDivisionEditFragment.this.division.ou_code.division_id = item.division;
                        TravelClaimClaimDivisionEditFragment.this.division.ou_code.division_name = item.toString();
                        TravelClaimClaimDivisionEditFragment.this.division.stream=item.stream;
                        TravelClaimClaimDivisionEditFragment.this.stream = item.stream;

                        tv_division.setText(division.ou_code.toString());

                        division.customer = null;
                        tv_customer.setText(getString(R.string.please_select));
                        checkGeneralClaimE1Customer();
                        FragmentHelper.closeTopFragment(getActivity());
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });


        // Only one of the amount and percentage rows is visible, and only the visible field gets
        // an input filter.
        if(isAmount){
            ll_percent.setVisibility(View.GONE);
            ll_amount.setVisibility(View.VISIBLE);
            et_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true,false)});
        }
        else{
            ll_percent.setVisibility(View.VISIBLE);
            ll_amount.setVisibility(View.GONE);
            // Each edit is checked against the whole text that would result. Returning "" rejects
            // the keystroke and returning null accepts it. For example, with "12.3" in the field,
            // typing "4" gives "12.34", which matches and is accepted. Typing "5" after that gives
            // "12.345", which fails and is dropped. "1000" is refused because only three integer
            // digits are allowed. Values from 101 to 999 still pass here and are caught by
            // check_percentage.
            et_percentage.setFilters(new InputFilter[] { new InputFilter(){
                Pattern mPattern=Pattern.compile("([0-9]{0,3})(\\.[0-9]{0,2})?");
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // text as it would be after the edit replaces dest[dstart, dend)
                    String source1 = dest.toString().substring(0, dstart)
                            + source
                            + dest.toString().substring(dend);
                    Matcher matcher=mPattern.matcher(source1);
                    if(!matcher.matches()){
                        return "";
                    }

                    return null;
                }
            }});
        }

        //project
        if("Y".equalsIgnoreCase(company.need_fg_project)) {
            ll_project_id.setVisibility(View.VISIBLE);
            if(division != null && division.projectID != null)
                tv_project_id.setText(division.projectID.name);

            tv_project_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getWorkflowProjectCode();
                }
            });
        }
        else{
            ll_project_id.setVisibility(View.GONE);
        }

        if("Y".equalsIgnoreCase(company.need_customer)) {
            ll_customer.setVisibility(View.VISIBLE);
            if(division != null && division.customer != null && division.customer.value != null) {
                tv_customer.setText(division.customer.value);
            }
        }
        else{
            ll_customer.setVisibility(View.GONE);
        }

        // The listener is set even when the row is hidden. A stored lookup error is alerted first.
        // Then the picker opens only for two or more customers, and otherwise a "No valid list of
        // customer" dialog is shown. The single-customer case was already auto-selected by
        // updateE1Customer.
        ll_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CUSTOMER_ERROR!=null){
                    alert(CUSTOMER_ERROR);
                }

                if(LIST_CUSTOMER.size()>1){
                    Fragment fragment = TravelClaimClaimDivisionCustomerSearchFragment.newInstance(LIST_CUSTOMER, new TravelClaimClaimDivisionCustomerSearchFragment.OnItemSelectedListener() {
                        @Override
                        public void OnSelected(E1_customer item) {
                            division.customer = item;
                            tv_customer.setText(item.toString());
                            FragmentHelper.closeTopFragment(getActivity());
                        }
                    });
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
                else {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("No valid list of customer").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }});
    }

    /**
     * Fetches the company's default charge-to home base and division. It fills only the hb_code
     * and ou_code that are still null, so values already on an edited entry are kept. It creates
     * an entry of type "division" if none exists yet, then starts the division, location and
     * customer loading chain.
     */
    private void getAppSetting(){

        APIService.getGeneralClaimAppSetting(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                GeneralClaimAppSetting app_setting = ((GetGeneralClaimAppSettingResponse) response).app_setting;

                if(division == null) {
                    division = new TravelClaimDivision();
                    division.type = "division";
                }

                if(division.hb_code == null) {
                    division.hb_code = new ChargeToCountry();
                    division.hb_code.homebase_code = app_setting.def_charge_to_hb.key;
                    division.hb_code.homebase_name = app_setting.def_charge_to_hb.value;
                }

                if(division.ou_code == null) {
                    division.ou_code = new ChargeToDivision();
                    division.ou_code.division_id = app_setting.def_charge_to_ou.key;
                    division.ou_code.division_name = app_setting.def_charge_to_ou.value;
                }
                // The default division id doubles as the stream until a division pick or the
                // division list supplies the real stream.
                stream=division.ou_code.division_id;

                getETravelClaimChargeToDivision();
            }
        }), getToken());

    }

    /**
     * Editing works on a clone, so changes made here reach the caller's entry only through
     * OnUpdatedListener in save. Leaving the screen any other way leaves the original untouched.
     */
    protected void initData() {
        getAppSetting();
        if(this.division == null) {
            this.division = new TravelClaimDivision();
        }
        else {
            this.division = this.division.clone();

            if(isAmount) {
                et_amount.setText(this.division.getAmount());
            }
            else {
                et_percentage.setText(this.division.getPercentage());
            }
        }
        if(this.division.others != null){
            et_others.setText(division.others);
        }

        // The order of this list matters: setChoice below uses index 0 for Division and 1 for
        // Others.
        List<String> contentList = new ArrayList<>();
        contentList.add(TYPE_DIVISION);
        contentList.add(TYPE_OTHERS);

        spin_type.setContentList(contentList);
        // Each pick overwrites division.type with the lowercased label ("division" or "others")
        // and shows only that type's row.
        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int i, Object choice) {
                division.type = choice.toString().toLowerCase();
                if(choice.toString().equalsIgnoreCase(TYPE_DIVISION)){
                    ll_type_division.setVisibility(View.VISIBLE);
                    ll_type_other.setVisibility(View.GONE);
                }
                else if(choice.toString().equalsIgnoreCase(TYPE_OTHERS)){
                    ll_type_division.setVisibility(View.GONE);
                    ll_type_other.setVisibility(View.VISIBLE);
                }
            }
        });

        // Any type other than "others", including null for a new entry, starts on Division.
        if(this.division.type != null && this.division.type.equalsIgnoreCase(TYPE_OTHERS)){
            spin_type.setChoice(1);
        }
        else{
              spin_type.setChoice(0);
        }

    }

    /**
     * Requests the project list and opens a search screen on it. The response is cast to
     * ArrayList, and any exception while building the screen is printed and swallowed, so no
     * picker appears. A pick sets both the label and division.projectID.
     */
    public void getWorkflowProjectCode(){
        APIService.getTravelAppProjectCode(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                try {
                    Fragment fragment = ProjectIdSearchFragmentFragment.newInstance("Project", (ArrayList) response, new ProjectIdSearchFragmentFragment.OnItemSelectedListener() {
                        @Override
                        public void OnSelected(Object item) {
                            ProjectID projectID = (ProjectID) item;
                            tv_project_id.setText(projectID.name);
                            division.projectID = projectID;
                        }
                    });
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }),getToken());
    }
    /**
     * Shows the current division name, falling back to a single space when the name is empty. It
     * then issues the location and customer requests one after the other. The customer request
     * therefore uses whatever hb_code is set at that moment, usually the default or the edited
     * entry's value.
     */
    protected void getETravelClaimChargeToDivision(){
        if(division.ou_code!=null){
            String ou_name = division.ou_code.toString();
            if(ou_name==null || ou_name.isEmpty()){
                tv_division.setText(" ");
            }
            else {
                tv_division.setText(ou_name);
            }
        }
        getETravelClaimChargeToLocation();

        getETravelClaimE1Customer();
    }

    protected void getETravelClaimChargeToLocation() {
        APIService.getETravelClaimChargeToLocation(this, new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimChargeToLocation), getToken());
    }

    /**
     * Replaces the division list, takes the stream of the entry whose division matches
     * ou_code.division_id (the last match wins if there are duplicates), then loads locations.
     */
    protected DefaultVolleyCallback.OnCallBackListener onCallBackListener_ChargeToDivision = new DefaultVolleyCallback.OnCallBackListener() {
        @Override
        public void onResponse(Object response, String message) {
            LIST_ChargeToDivision.clear();
            LIST_ChargeToDivision.addAll((List<GeneralClaimChargeToDivision>) response);
            if(division.ou_code != null) {
                for (GeneralClaimChargeToDivision item : LIST_ChargeToDivision) {
                    if (division.ou_code.division_id.equals(item.division)) {
                        stream = item.stream;
                    }
                }
            }
            getETravelClaimChargeToLocation();
        }
    };



    /**
     * Fills the location spinner and preselects the stored home base. A null response leaves the
     * spinner and hb_code unchanged.
     */
    protected DefaultVolleyCallback.OnCallBackListener onCallBackListener_getETravelClaimChargeToLocation = new DefaultVolleyCallback.OnCallBackListener() {
        @Override
        public void onResponse(Object response, String message) {
            final List<GeneralClaimChargeToLocation> LIST = (List<GeneralClaimChargeToLocation>) response;
            if(LIST!= null){
                spin_location.setContentList(LIST);
                // Choosing a location replaces hb_code with that item's code and name. The
                // customer is always cleared. It is fetched again only when the company needs
                // customers, and the row is hidden otherwise.
                spin_location.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                    @Override
                    public String getChoiceString(Object choice) {
                        GeneralClaimChargeToLocation item = (GeneralClaimChargeToLocation) choice;
                        return item.name;
                    }

                    @Override
                    public void onChoiceSelected(int i, Object choice) {
                        GeneralClaimChargeToLocation item = LIST.get(i);
                        division.hb_code = new ChargeToCountry();
                        division.hb_code.homebase_code = item.code;
                        division.hb_code.homebase_name = item.name;

                        if("Y".equalsIgnoreCase(company.need_customer)) {
                            ll_customer.setVisibility(View.VISIBLE);
                            division.customer = null;
                            tv_customer.setText(getString(R.string.please_select));
                            checkGeneralClaimE1Customer();
                        }
                        else{
                            division.customer = null;
                            ll_customer.setVisibility(View.GONE);
                        }
                    }
                });

                // Preselects the first item whose code equals the stored homebase_code. If none
                // matches, for example when a default home base is missing from the list, the
                // stored value's text is shown instead. The spinner then has no choice object, but
                // check_location still passes because hb_code is set.
                ChargeToCountry selected = null;
                if (division.hb_code != null) {
                    selected = division.hb_code;
                }

                if(selected != null) {
                    for (int i = 0; i < LIST.size(); i++) {
                        GeneralClaimChargeToLocation item = LIST.get(i);
                        if (selected.homebase_code.equals(item.code)) {
                            spin_location.setChoice(i);
                            break;
                        }
                    }

                    if (spin_location.getChoiceObject() == null) {
                        spin_location.setText(selected.toString());
                    }
                }
            }
        }
    };

    /**
     * Fills stream from the division id only when no stream is known yet, then runs the customer
     * lookup.
     */
    private void checkGeneralClaimE1Customer() {
        if(stream == null && division.ou_code.division_id != null) {
            stream = division.ou_code.division_id;
        }

        getETravelClaimE1Customer();
    }
    /**
     * Builds the lookup parameters from the current entry. A missing division id or home base code
     * is sent as "". The company's mapping_stream and code come from company.
     */
    protected void getETravelClaimE1Customer(){
        String e_stream = "";
        if(division.ou_code!=null && division.ou_code.division_id!=null) {
            e_stream = division.ou_code.division_id;
        }
        String cd_branch_cd = "";
        if(division.hb_code!=null && division.hb_code.homebase_code!=null){
            cd_branch_cd = division.hb_code.homebase_code;
        }
        if(stream==null){
            stream = "";
        }

        APIService.getETravelClaimE1Customer(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_getETravelClaimE1Customer),
                getToken(),
                company.mapping_stream,
                stream,
                company.code,
                e_stream,
                cd_branch_cd
        );
    }

    /**
     * A null response is ignored, which keeps the previous customer list and error.
     */
    protected DefaultVolleyCallback.OnCallBackListener onCallBackListener_getETravelClaimE1Customer = new DefaultVolleyCallback.OnCallBackListener() {
        @Override
        public void onResponse(Object response, String message) {
            if(response != null){
                GetGeneralClaimE1CustomerResponse response_GetGeneralClaimE1Customer = (GetGeneralClaimE1CustomerResponse) response;
                updateE1Customer( response_GetGeneralClaimE1Customer);
            }
        }
    };

    /**
     * Treats error_code "01" (any case) as success: it clears the stored error and replaces the
     * customer list. With exactly one customer, it is selected and shown. Otherwise an already
     * chosen customer stays displayed. Any other code only stores error_msg, and the old list is
     * kept.
     */
    protected void updateE1Customer(GetGeneralClaimE1CustomerResponse response_GetGeneralClaimE1Customer) {
        if("01".equalsIgnoreCase(response_GetGeneralClaimE1Customer.error_code)){
            CUSTOMER_ERROR = null;
            LIST_CUSTOMER.clear();
            LIST_CUSTOMER.addAll(response_GetGeneralClaimE1Customer.E1_customer);

            if(LIST_CUSTOMER!=null){
                if(LIST_CUSTOMER.size()==1) {
                    tv_customer.setText(LIST_CUSTOMER.get(0).value);
                    division.customer = LIST_CUSTOMER.get(0);
                }

                if(division.customer != null) {
                    tv_customer.setText(division.customer.value);
                }

            }
            else{
                division.customer = null;
            }
        }
        else{
            CUSTOMER_ERROR = response_GetGeneralClaimE1Customer.error_msg;
        }
    }

    /**
     * Concatenates the messages of every failed check, so one dialog can list several problems.
     * Each check returns "" on success. For Division, others is cleared so a line typed earlier
     * under Others is not saved. For Others, division and location are not checked. The percentage
     * and customer checks run for both types. This assumes the type spinner has a choice, which
     * initData always sets.
     */
    protected String check_error() {
        String error = "";
        boolean isDivision = spin_type.getChoiceObject().toString().equalsIgnoreCase(TYPE_DIVISION);
        if(isDivision){
            error += check_division();
            error += check_location();
            division.others = null;
        }
        else{
            error += check_others();
        }
        error += check_percentage();

        error += check_xcustomer();

        return error;
    }

    /**
     * Returns only the first failing message: a missing division, then a missing project when the
     * company needs one.
     */
    public String check_division() {
        if(division.ou_code == null) {
            return getString(R.string.travel_division_empty_error);
        }

        if(company != null && "Y".equalsIgnoreCase(company.need_fg_project) && division.projectID == null) {
            return "Please Select a project.";
        }

        return "";
    }

    /**
     * Copies the text into division.others before checking it. An empty text marks the field and
     * returns its message before the project check. The project check returns before the field is
     * unmarked, so a marked field stays marked until that check also passes.
     */
    protected String check_others() {
        division.others = et_others.getText().toString();
        if(division.others.isEmpty()) {
            et_others.setSelected(true);
            return getString(R.string.travel_claim_division_et_others_empty_error);
        }

        if(company != null && "Y".equalsIgnoreCase(company.need_fg_project) && division.projectID == null) {
            return "Please Select a project.";
        }
        et_others.setSelected(false);
        return "";
    }

    /**
     * Fails only when the spinner has no choice and no hb_code is stored. A default or edited home
     * base that is missing from the list therefore still counts as a location.
     */
    public String check_location() {
        if(spin_location.getChoiceObject()==null) {
            if(division.hb_code==null) {
                spin_location.setSelected(true);
                return getString(R.string.travel_location_empty_error);
            }
            else {
                spin_location.setSelected(false);
            }
        }
        else {
            spin_location.setSelected(false);
        }
        return "";
    }

    /**
     * Parses the visible field into the entry. For amounts, "0" fails with the second message and
     * an empty field with the first. For percentages, "150" fails the 100 limit, "0" or "0.00"
     * fails the positive check, and a field that cannot be parsed reports the empty-field message.
     * "100" passes. The field is unmarked only on success.
     */
    public String check_percentage() {
        if(isAmount) {
            if(et_amount.length() > 0) {
                division.amount = Double.parseDouble(et_amount.getText().toString());
                if(division.amount<=0) {
                    et_amount.setSelected(true);
                    return getString(R.string.travel_claim_division_amount_empty_error_2);
                }
                et_amount.setSelected(false);
            }
            else {
                et_amount.setSelected(true);
                return getString(R.string.travel_claim_division_amount_empty_error);
            }
        }
        else {
            if (et_percentage.length() <= 0) {
                et_percentage.setSelected(true);
                return getString(R.string.travel_claim_division_percentage_empty_error);
            }
            else {
                try {
                    division.percentage =  Double.parseDouble(et_percentage.getText().toString());
                } catch (NumberFormatException ex) {
                    // the input filter lets a lone "." through
                    et_percentage.setSelected(true);
                    return getString(R.string.travel_claim_division_percentage_empty_error);
                }
                if(division.percentage>100){
                    et_percentage.setSelected(true);
                    return getString(R.string.travel_claim_division_percentage_empty_error);
                }
                if (division.percentage<=0) {
                    et_percentage.setSelected(true);
                    return getString(R.string.travel_claim_division_percentage_empty_error_2);
                }

                et_percentage.setSelected(false);
            }
        }

        return "";
    }

    /**
     * Requires a chosen customer only when the company needs one. Unlike the location check, it
     * does not accept a customer value stored any other way.
     */
    public String check_xcustomer() {
        if(company.need_customer.equalsIgnoreCase("Y")) {
            if(division.customer == null) {
                return getString(R.string.travel_e1_customer_empty_error);
            }
        }
        return "";
    }

    /**
     * Runs all checks. Any message shows one dialog and keeps the screen open. Otherwise the
     * edited clone goes to the listener and the screen closes.
     */
    protected void save() {
        String error = check_error();
        if(error.length()>0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.travel_empty_error_title).setMessage(error).setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        else {
            onUpdatedListener.OnUpdated(division);
            FragmentHelper.closeTopFragment(getActivity());
        }
    }

    /**
     * After the user confirms, it reports null to the listener and closes the screen. Cancel only
     * dismisses the dialog.
     */
    protected void delete() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.are_you_sure).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpdatedListener.OnUpdated(null);
                FragmentHelper.closeTopFragment(getActivity());

                dialog.dismiss();
            }
        }).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * These three overrides only report fixed values to _AbstractMainFragment: the travel claim
     * section, a detail page, and no menu.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }
}
