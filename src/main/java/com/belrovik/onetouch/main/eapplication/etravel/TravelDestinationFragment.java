/*
 * Edits one travel Destination: its country, its city (picked from a list or typed in), its start
 * and end dates, and a live estimated-expense figure from the server. onCreateView binds the views
 * and seeds the dates from the given destination or from today. It then loads cities first and
 * countries second, so the country handler can filter a city list that has already been fetched.
 * Any spinner selection and every end-date update request a new estimate. submitData validates the
 * input, writes the result into the same Destination object, notifies the listener and closes the
 * fragment.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetEstimatedExpenseResponse;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TravelDestinationFragment extends _AbstractMainFragment {
    /**
     * Optional, and checked for null before submitData calls it.
     */
    OnDestinationSubmitListener _onDestinationSubmitListener;
    public interface OnDestinationSubmitListener {
        void onSubmit(Destination destination);
    }
    /**
     * Shared with the caller: submitData changes this object in place, and initData replaces a
     * null one with a new Destination.
     */
    public Destination _destination;
    ChoiceSpinner spin_country;
    ChoiceSpinner spin_city;
    EditText et_city;
    TextView tv_start_date;
    TextView tv_end_date;
    TextView tv_emtimated_expense;
    /**
     * Months here are 1-based (3 means March), unlike Calendar and DatePicker, which are 0-based,
     * so each boundary adds or subtracts one.
     */
    int start_y, start_m, start_d, end_y, end_m, end_d;
    TextView btn_submit;
    Calendar calendar = Calendar.getInstance();
    /**
     * Cities for every country, filtered per country when a country is chosen, and null until the
     * city request answers.
     */
    List<City> LIST_CITY;

    public static Fragment newInstance(Destination destination, OnDestinationSubmitListener onDestinationSubmitListener){
        TravelDestinationFragment fragment = new TravelDestinationFragment();
        fragment.setOnDestinationSubmitListener(onDestinationSubmitListener);
        fragment._destination = destination;
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnDestinationSubmitListener(OnDestinationSubmitListener listener){
        _onDestinationSubmitListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.travel_destination_fragment, null);
        // initView must come first because initData writes to the date views and, through
        // tv_end_date_update, requests an estimate that reads the spinners before their content is
        // loaded.
        initView(root);
        initData();
        setListener();
        return root;
    }

    protected void initView(ViewGroup root){
        btn_submit = (TextView) root.findViewById(R.id.btn_submit);
        spin_country = (ChoiceSpinner) root.findViewById(R.id.spin_country);
        spin_city = (ChoiceSpinner) root.findViewById(R.id.spin_city);
        et_city = (EditText) root.findViewById(R.id.et_city);
        tv_start_date = (TextView) root.findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) root.findViewById(R.id.tv_end_date);
        tv_emtimated_expense = (TextView) root.findViewById(R.id.tv_emtimated_expense);
    }

    protected void initData(){
        if(_destination != null){
            start_y = _destination.start_y;
            start_m = _destination.start_m;
            start_d = _destination.start_d;

            end_y = _destination.end_y;
            end_m = _destination.end_m;
            end_d = _destination.end_d;
        } else {
            _destination = new Destination();

            // Without a destination, both dates default to today; Calendar.MONTH is 0-based, so
            // March gives 2 and is stored as 3.
            start_y = end_y = calendar.get(Calendar.YEAR);
            start_m = end_m = calendar.get(Calendar.MONTH) + 1;
            start_d = end_d = calendar.get(Calendar.DAY_OF_MONTH);
        }
        tv_start_date_update();
        tv_end_date_update();

        // The country request is made from the city response, so cities are always in LIST_CITY,
        // or null, before the country handler runs.
        getCityMaster();
    }

    protected void getCityMaster(){
        APIService.getCityMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String retmsg) {
                LIST_CITY = (ArrayList<City>) obj;
                if(LIST_CITY != null){
                    // Only a controller is set here; the city spinner's content comes from the
                    // country handler, filtered by country.
                    spin_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){

                        @Override
                        public String getChoiceString(Object item) {
                            City city = (City) item;
                            return city.city_name;
                        }
                        @Override
                        public void onChoiceSelected(int position, Object item){
                            City city = (City) item;
                            // Choosing the city marked CITY_OTHER_CODE shows the text field and,
                            // once only, fills it with the saved city name.
                            if(city.city_id.equals(Constants.CITY_OTHER_CODE)){
                                et_city.setVisibility(View.VISIBLE);
                                selectCityForFirstLoad();
                            } else {
                                et_city.setVisibility(View.GONE);
                            }
                            getEstimatedExpense();
                        }
                    });
                }
                // This runs even when the city list is null, so countries still load; each
                // country's city list is then empty.
                getCountryMaster();
            }
        }), getToken());
    }

    protected void getCountryMaster(){
        APIService.getCountryMaster(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String retmsg) {
                List<Country> list_country = (ArrayList<Country>) obj;
                if(list_country != null){
                    // Content is set before the controller, and the saved country is then selected
                    // by matching country_id; if no id matches, nothing is selected.
                    spin_country.setContentList(list_country);
                    spin_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){

                        @Override
                        public String getChoiceString(Object item) {
                            Country country = (Country) item;
                            return country.country_name;
                        }
                        @Override
                        public void onChoiceSelected(int position, Object item){
                            Country country = (Country) item;
                            String country_id = country.country_id;
                            if(country_id.equals(Constants.COUNTRY_OTHER_CODE)){
                                // For the country marked COUNTRY_OTHER_CODE, the city spinner is
                                // hidden and cleared, and the city comes only from the typed text.
                                spin_city.setVisibility(View.GONE);
                                spin_city.setChoice(-1);
                                et_city.setVisibility(View.VISIBLE);
                                selectCountryForFirstLoad();
                            } else {
                                spin_city.setVisibility(View.VISIBLE);
                                et_city.setVisibility(View.GONE);
                                // For a normal country, the old city choice is cleared and
                                // LIST_CITY is filtered by country_master_id; country id "12"
                                // keeps only cities whose country_master_id is "12".
                                spin_city.setChoice(-1);
                                List<City> list_city = new ArrayList<City>();
                                if(LIST_CITY != null){
                                    for(City city : LIST_CITY){
                                        if(country_id.equals(city.country_master_id)){
                                            list_city.add(city);
                                        }
                                    }
                                }
                                spin_city.setContentList(list_city);
                                // The saved city is looked up in this filtered list, so the chosen
                                // index is a position in list_city, not in LIST_CITY.
                                selectCityForFirstLoad(list_city);
                            }
                            getEstimatedExpense();
                        }
                    });

                    //set default value
                    if(_destination.country != null){
                        for(int i=0; i<list_country.size(); i++){
                            Country country = list_country.get(i);
                            if(_destination.country.country_id.equals(country.country_id)){
                                spin_country.setChoice(i);
                                break;
                            }
                        }
                    }

                }
            }
        }), getToken());
    }

    /**
     * One-shot flags: after the first country selection sets isCountryFirstLoaded, later
     * selections no longer restore the saved city or typed name.
     */
    private boolean isCountryFirstLoaded = false;
    private boolean isCityFirstLoaded = false;

    private void selectCityForFirstLoad(List<City> list_city){
        if(!isCountryFirstLoaded){
            if(_destination.city != null){
                for(int i=0; i<list_city.size(); i++){
                    City city = list_city.get(i);
                    if(_destination.city.city_id.equals(city.city_id)){
                        spin_city.setChoice(i);
                        break;
                    }
                }
            }
            isCountryFirstLoaded = true;
        }
    }

    private void selectCountryForFirstLoad(){
        if(!isCountryFirstLoaded){
            if(_destination.city != null){
                et_city.setText(_destination.city.city_name);
            }
            isCountryFirstLoaded = true;
        }
    }

    private void selectCityForFirstLoad(){
        if(!isCityFirstLoaded){
            if(_destination.city != null){
                et_city.setText(_destination.city.city_name);
            }
            isCityFirstLoaded = true;
        }
    }

    protected void getEstimatedExpense(){
        // When nothing is chosen, "-1" is sent as the id for both the country and the city.
        String country_id = "-1";
        if(spin_country.getChoiceIndex() >= 0){
            Country country = (Country) spin_country.getChoiceObject();
            country_id = country.country_id;
        }

        String city_id = "-1";
        if(spin_city.getChoiceIndex() >= 0){
            City city = (City) spin_city.getChoiceObject();
            city_id = city.city_id;
        }

        TravelClaimCalendar startDate = new TravelClaimCalendar();
        // The stored months are 1-based, so one is subtracted before set; start_m 3 is passed as
        // 2.
        startDate.set(start_y, start_m - 1, start_d);
        TravelClaimCalendar endDate = new TravelClaimCalendar();
        endDate.set(end_y, end_m - 1, end_d);

        APIService.getEstimatedExpense(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String retmsg) {
                GetEstimatedExpenseResponse getEstimatedExpenseResponse = (GetEstimatedExpenseResponse) obj;
                // Currency and amount are joined with no separator, so a ccy of "ABC" and an
                // amount of 1500 show as "ABC1500".
                tv_emtimated_expense.setText(getEstimatedExpenseResponse.ccy + getEstimatedExpenseResponse.expense_amt);
            }
        }), getToken(), "eTravelApp", country_id, city_id, startDate.get_date_json(), endDate.get_date_json());
    }

    private void setListener(){
        btn_submit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                submitData();
            }
        });
        tv_start_date.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Choosing a start date also moves the end date to the same day, so the
                        // end-date picker then opens on the new start.
                        start_y = year;
                        start_m = monthOfYear + 1;
                        start_d = dayOfMonth;

                        end_y = year;
                        end_m = monthOfYear + 1;
                        end_d = dayOfMonth;

                        tv_start_date_update();
                        tv_end_date_update();
                    }
                }, start_y, start_m - 1, start_d);
                // FOCUS_BLOCK_DESCENDANTS stops the picker's inner fields from taking focus, so
                // dates are set by scrolling rather than typing.
                dateDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                dateDialog.show();
            }
        });
        tv_end_date.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        end_y = year;
                        end_m = monthOfYear + 1;
                        end_d = dayOfMonth;
                        // Only the end-date update refreshes the estimate; a start change reaches
                        // it because it also calls tv_end_date_update.
                        tv_end_date_update();
                    }
                }, end_y, end_m - 1, end_d);
                dateDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                dateDialog.show();
            }
        });
    }

    protected void tv_start_date_update(){
        Integer zero = 0;
        DateTime dt_start = new DateTime(start_y, start_m, start_d, zero, zero, zero, zero);
        // date4j pattern: a two-digit day, an English three-letter month and a four-digit year, so
        // day 5 of month 3 shows as "05 / Mar / " followed by the year.
        String displaydate = dt_start.format("DD / MMM / YYYY", Locale.ENGLISH);
        tv_start_date.setText(displaydate);
    }

    protected void tv_end_date_update(){
        Integer zero = 0;
        DateTime dt_end = new DateTime(end_y, end_m, end_d, zero, zero, zero, zero);
        String displaydate = dt_end.format("DD / MMM / YYYY", Locale.ENGLISH);
        tv_end_date.setText(displaydate);
        getEstimatedExpense();//end date change will refresh estimated expense
    }

    /**
     * All problems are collected into one message and shown in a single dialog. Invalid fields are
     * marked selected and valid ones are cleared. On error it returns before the dates are saved
     * or the listener is called. country and city on _destination are then put back to their earlier values.
     */
    protected void submitData(){
        Country old_country = _destination.country;
        City old_city = _destination.city;
        // The current choices go into _destination first because the checks below read them from
        // there.
        _destination.country = (Country) spin_country.getChoiceObject();
        _destination.city = (City) spin_city.getChoiceObject();

        String msg = "";
        if(_destination.country == null){
            spin_country.setSelected(true);
            msg += getString(R.string.travel_destination_country_empty_error);
        } else {
            spin_country.setSelected(false);
            // For the COUNTRY_OTHER_CODE country, only the typed city is checked and the city
            // spinner is ignored.
            if(_destination.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)){
                if(et_city.length() == 0){
                    et_city.setSelected(true);
                    msg += getString(R.string.travel_destination_city_empty_error2);
                } else {
                    et_city.setSelected(false);
                }
            } else {
                if(_destination.city == null){
                    spin_city.setSelected(true);
                    msg += getString(R.string.travel_destination_city_empty_error);
                } else {
                    spin_city.setSelected(false);
                    if(_destination.city.city_id.equals(Constants.CITY_OTHER_CODE)){
                        if(et_city.length() == 0){
                            et_city.setSelected(true);
                            msg += getString(R.string.travel_destination_city_empty_error2);
                        } else {
                            et_city.setSelected(false);
                        }
                    }
                }
            }
        }

        if(msg.length() > 0){
            _destination.country = old_country;
            _destination.city = old_city;
            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(R.string.travel_empty_error_title)
                    .setMessage(msg)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            alert.show();
            return;
        }
        if(_destination.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)){
            // A fresh City holding only the typed name is built for the COUNTRY_OTHER_CODE
            // country; its city_id is not set here.
            _destination.city = new City();
            _destination.city.city_name = et_city.getText().toString();
        } else {
            _destination.city = (City) spin_city.getChoiceObject();
            // For the CITY_OTHER_CODE city, the typed text replaces the chosen City object's
            // city_name.
            if(_destination.city.city_id.equals(Constants.CITY_OTHER_CODE)){
                _destination.city.city_name = et_city.getText().toString();
            }
        }
        // Dates are copied only after validation passes, so a failed submit leaves the saved dates
        // as they were.
        _destination.start_d = start_d;
        _destination.start_m = start_m;
        _destination.start_y = start_y;

        _destination.end_d = end_d;
        _destination.end_m = end_m;
        _destination.end_y = end_y;

        // The listener, when set, is called before the fragment closes.
        if (_onDestinationSubmitListener != null) {
            _onDestinationSubmitListener.onSubmit(_destination);
        }

        // The fragment closes after the listener returns, so the listener sees the finished
        // destination while this screen is still open.
        FragmentHelper.closeTopFragment(getActivity());
    }

    @Override
    protected int getSectionForUpdateUI(){
        return Constants.SECTION_TRAVEL_APPLICATION;
    }
    @Override
    protected boolean isDetailPage(){
        return true;
    }
}
