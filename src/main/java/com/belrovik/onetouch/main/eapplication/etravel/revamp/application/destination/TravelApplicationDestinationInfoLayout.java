/*
 * A compound Android view that edits one travel destination (country, a city picked from a list or
 * typed as free text, and start and end dates), writing changes straight into the Destination
 * given to update. The host calls init with the activity, mode and listeners, then update. Outside
 * READ mode, update chains a city master request and then a country master request, which selects
 * the saved country, filters the cities to it and selects the saved city. Each country,
 * city-choice or date change requests an estimated expense, which is pushed to the expense
 * listener under the showAmount and mode rules. First-load flags keep the filling-in of saved
 * values from firing onUpdated, while later user edits do fire it.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetEstimatedExpenseResponse;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationSearchFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment.MODE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TravelApplicationDestinationInfoLayout extends LinearLayout {

    /**
     * The model being edited. Widgets and callbacks write into it directly, and it is null until
     * update is called, so no listener below may fire before then.
     */
    Destination destination;

    //init
    TravelApplicationDestinationFragment.OnUpdateExpenseAmountListener onUpdateExpenseAmountListener;
    /**
     * Set by init(MainActivity, ...). The network calls need its token and the callbacks use it as
     * their host, so that init must run before update.
     */
    MainActivity mainActivity;
    TravelApplicationDestinationFragment.MODE mode;

    //UI
    LinearLayout ll_country;
    TextView tv_country;

    ChoiceSpinner spin_city;
    EditText et_city;
    TextView tv_date_start, tv_date_end;
    /**
     * Full city master for all countries, as received from getCityMaster; updateCountryAndCity
     * filters a per-country copy from it.
     */
    List<City> LIST_CITY = new ArrayList<>();

    /**
     * Country currently shown, kept alongside destination.country; getEstimatedExpense reads the
     * country id from here, sending "-1" while it is null.
     */
    Country COUNTRY;
    /**
     * This instance is handed to the search fragment, and getCountryMaster refills it in place.
     */
    List<Country> LIST_COUNTRY = new ArrayList<>();

    //isFirstLoaded
    boolean isCountryFirstLoaded = false;
    /**
     * Set once the first city choice (the programmatic restore of the saved city) has been seen,
     * so only later choices call onUpdated.
     */
    boolean isCityFirstLoaded = false;
    /**
     * Same role for the free-text city field: its first text change is the saved value being
     * filled in and is not reported.
     */
    boolean isOtherFirstLoaded = false;
    /**
     * Gate for pushing the expense amount to the listener; a city choice or the other-country code
     * turns it on.
     */
    boolean showAmount = false;

    OnUpdatedListener onUpdatedListener;

    Boolean emptyCity = true;

    /**
     * Kept from the constructor for building the country search title.
     */
    private Context context;

    public TravelApplicationDestinationInfoLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TravelApplicationDestinationInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TravelApplicationDestinationInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // findViewById below searches them.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.revamp_travel_application_destination_info_layout, this);
        // Sets the process-wide default locale, which affects every later default-locale
        // formatting in the app, not only this view.
        Locale.setDefault(Locale.UK);

        ll_country = (LinearLayout) view.findViewById(R.id.ll_country);
        tv_country = (TextView) view.findViewById(R.id.tv_country);
        spin_city = (ChoiceSpinner) view.findViewById(R.id.spin_city);
        et_city = (EditText) view.findViewById(R.id.et_city);
        tv_date_start = (TextView) view.findViewById(R.id.tv_date_start);
        tv_date_end = (TextView) view.findViewById(R.id.tv_date_end);

        et_city.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also runs for the programmatic setText calls elsewhere in this
                // class, so each of those rewrites destination.city.city_name_other as well.
                destination.city.city_name_other = s.toString();

                // The first change only flips the flag; every later one is reported as a user
                // edit.
                if (!isOtherFirstLoaded) {
                    isOtherFirstLoaded = true;
                } else {
                    onUpdatedListener.onUpdated();

                }
            }
        });


        tv_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_start_onclick();
            }
        });

        tv_date_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_end_onclick();
            }
        });

        ll_country.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search list is LIST_COUNTRY as loaded by getCountryMaster; before that
                // response arrives it is empty.
                Fragment fragment = TravelApplicationSearchFragment.newInstance(context.getString(R.string.travel_application_search_country), LIST_COUNTRY, new TravelApplicationSearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(Object obj) {
                        Country country = (Country) obj;
                        // A picked country goes through the same path as the initial load, but
                        // with isCountryFirstLoaded already true it clears the old city and
                        // reports an update.
                        updateCountryAndCity(country);
                    }
                });
                FragmentHelper.startChildFragment(mainActivity, fragment);
            }
        });

    }

    /**
     * Shows a country, switches between the city spinner and the free-text field, and rebuilds the
     * spinner's city list. On the first call, from the country load, the saved city is kept and
     * selected; later calls count as user edits.
     */
    private void updateCountryAndCity(Country country) {
        // A user change to another country drops the previous country's city.
        if (isCountryFirstLoaded && !country.country_id.equals(destination.country.country_id)) {
            destination.city = new City();
            et_city.setText("");
        }
        destination.country = country;
        COUNTRY = country;

        tv_country.setText(country.country_name);
        spin_city.setHintTextColor(getResources().getColor(R.color.black));
        // The other-country code has no city list, so the free-text field replaces the spinner and
        // the amount is always shown.
        if (country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
            spin_city.setVisibility(View.INVISIBLE);
            et_city.setVisibility(View.VISIBLE);
            showAmount = true;
            enterCountryOtherForFirstLoad();

        } else {
            spin_city.setVisibility(View.VISIBLE);
            et_city.setVisibility(View.GONE);
            // When update captured a saved other-city name, that snapshot is cleared on this pass
            // and the field keeps its text; otherwise the free-text field is emptied.
            if (updateOtherCity != null) {
                updateOtherCity = null;
            } else {
                et_city.setText("");
            }

            // The choice is reset before the list is replaced so no index from the previous
            // country's list survives.
            spin_city.setChoice(-1);
            spin_city.setHintTextColor(getResources().getColor(R.color.black));
            List<City> LIST_CITY2 = new ArrayList<>();
            // Example: with cities of countries A and B in LIST_CITY, choosing A leaves only A's
            // cities, in master order. Spinner indexes then refer to LIST_CITY2, not LIST_CITY.
            for (City city : LIST_CITY) {
                if (country.country_id.equals(city.country_master_id))
                    LIST_CITY2.add(city);
            }
            spin_city.setContentList(LIST_CITY2);
            selectCityForFirstLoad(LIST_CITY2);
        }
        // Runs after COUNTRY is set and the choice is reset, so the request carries the new
        // country and the current city choice.
        getEstimatedExpense();

        if (isCountryFirstLoaded)
            onUpdatedListener.onUpdated();
        else
            isCountryFirstLoaded = true;
    }

    /**
     * Applies the mode. READ disables and greys every field, PART leaves only the dates editable,
     * and any other mode enables everything. It also stores the listeners used by later edits.
     */
    public void init(MainActivity mainActivity, TravelApplicationDestinationFragment.MODE mode, OnUpdatedListener onUpdatedListener, TravelApplicationDestinationFragment.OnUpdateExpenseAmountListener onUpdateExpenseAmountListener) {
        this.mainActivity = mainActivity;
        this.onUpdateExpenseAmountListener = onUpdateExpenseAmountListener;
        this.mode = mode;

        boolean readOnly = true;

        if (mode == MODE.READ) {
            int c = getResources().getColor(R.color.c_888888);
            tv_date_start.setEnabled(false);
            tv_date_end.setEnabled(false);
            tv_date_start.setTextColor(c);
            tv_date_end.setTextColor(c);

            ll_country.setEnabled(false);
            spin_city.setEnabled(false);
            et_city.setEnabled(false);

            tv_country.setTextColor(c);
            spin_city.setTextColor(c);
            et_city.setTextColor(c);

            // readOnly ends up false only in the READ branch, so the white background and zero
            // padding below apply only in READ mode.
            readOnly = false;
        } else if (mode == MODE.PART) {
            int c = getResources().getColor(R.color.c_888888);
            tv_date_start.setEnabled(true);
            tv_date_end.setEnabled(true);
            tv_date_start.setTextColor(Color.BLACK);
            tv_date_end.setTextColor(Color.BLACK);

            ll_country.setEnabled(false);
            spin_city.setEnabled(false);
            et_city.setEnabled(false);

            tv_country.setTextColor(c);
            spin_city.setTextColor(c);
            spin_city.setHintTextColor(c);
            et_city.setTextColor(c);
        } else {
            tv_date_start.setEnabled(true);
            tv_date_end.setEnabled(true);
            tv_date_start.setTextColor(Color.BLACK);
            tv_date_end.setTextColor(Color.BLACK);

            ll_country.setEnabled(true);
            spin_city.setEnabled(true);
            et_city.setEnabled(true);

            tv_country.setTextColor(Color.BLACK);
            spin_city.setTextColor(Color.BLACK);
            et_city.setTextColor(Color.BLACK);
        }

        if (!readOnly) {
            et_city.setBackgroundColor(Color.WHITE);
            et_city.setPadding(0, 0, 0, 0);

        }

        this.onUpdatedListener = onUpdatedListener;
        this.onUpdateExpenseAmountListener = onUpdateExpenseAmountListener;
    }

    /**
     * Binds a destination. READ mode shows the saved names directly without loading any master
     * lists. Other modes start the city then country load that restores the selections
     * asynchronously.
     */
    public void update(Destination destination) {
        this.destination = destination;
        if (mode == MODE.READ) {
            tv_country.setText(destination.country.country_name);
            spin_city.setText(destination.city.city_name);
            // A saved other-city needs the free-text field shown. updateCountryAndCity does that
            // for the other-country code and, on its else path, still rebuilds the spinner list.
            if (destination.city.city_id.equals(Constants.CITY_OTHER_CODE)) {
                if (destination.city.city_name_other != null) {
                    if (destination.country != null) {
                        updateCountryAndCity(destination.country);
                    }
                    et_city.setText(destination.city.city_name_other);
                }
            }
        } else {
            // Only starts the chain. The spinner list and country text are filled later in the
            // callbacks, after this method returns.
            getCityMaster(destination == null);
            if (mode == MODE.ALL) {
                String cityId = destination.city.city_id;
                if (cityId != null) {
                    // In ALL mode a saved other-city is shown at once, before the city list
                    // arrives, and its amount is enabled.
                    if (cityId.equals(Constants.CITY_OTHER_CODE)) {
                        et_city.setText(destination.city.city_name_other);
                        showAmount = true;
                        et_city.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Also sends the first expense request with the saved dates.
        update_date_layout();

        //update for hasChange()
        updateCountry = destination.country.country_name;
        updateCity = destination.city.city_name;
        updateOtherCity = destination.city.city_name_other;
        updateStart = destination.calendar_start.get_date_string();
        updateEnd = destination.calendar_end.get_date_string();
    }

    /**
     * Snapshot of the bound values; hasChange compares the widgets' current text with these
     * strings.
     */
    String updateCountry;
    String updateCity;
    String updateOtherCity;
    String updateStart;
    String updateEnd;

    /**
     * Every date refresh re-requests the estimate, because the request carries the start and end
     * dates.
     */
    private void update_date_layout() {
        tv_date_start.setText(destination.calendar_start.get_date_string());
        tv_date_end.setText(destination.calendar_end.get_date_string());

        getEstimatedExpense();
    }

    public Destination getDestination() {
        return destination;
    }

    protected void tv_date_start_onclick() {
        // The picker opens on the current start date. Months stay zero-based from Calendar through
        // the dialog and back into set.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Follow second date must later than first date
                destination.calendar_start.set(year, monthOfYear, dayOfMonth);
                // Keeps start no later than end by moving end. Example: end 5 March, start picked
                // as 10 March, so end becomes 10 March too.
                if (destination.calendar_start.getTimeInMillis() > destination.calendar_end.getTimeInMillis()) {
                    destination.calendar_end.setTime(destination.calendar_start.getTime());
                }

                update_date_layout();
                onUpdatedListener.onUpdated();
            }
        }, destination.calendar_start.get(Calendar.YEAR), destination.calendar_start.get(Calendar.MONTH), destination.calendar_start.get(Calendar.DAY_OF_MONTH));
        // Blocking descendant focus keeps the picker's inner text fields from taking focus, so the
        // date is changed only through the picker controls.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }

    protected void tv_date_end_onclick() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Follow second date must later than first date
                destination.calendar_end.set(year, monthOfYear, dayOfMonth);
                // The mirror rule: an end earlier than start pulls start back to the new end.
                if (destination.calendar_start.getTimeInMillis() > destination.calendar_end.getTimeInMillis()) {
                    destination.calendar_start.setTime(destination.calendar_end.getTime());
                }
                update_date_layout();
                onUpdatedListener.onUpdated();
            }
        }, destination.calendar_end.get(Calendar.YEAR), destination.calendar_end.get(Calendar.MONTH), destination.calendar_end.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }

    /**
     * Loads the city master, installs the spinner controller that reacts to city choices, and then
     * always requests the country master. Countries therefore load only after LIST_CITY can be
     * filtered.
     */
    protected void getCityMaster(final Boolean isAddNew) {
        APIService.getCityMaster(getContext(), new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String result) {
                // A null response keeps the previous LIST_CITY, so the controller is still
                // installed with the old list.
                if (object != null) LIST_CITY = (ArrayList<City>) object;
                if (LIST_CITY != null) {
                    spin_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                        @Override
                        public String getChoiceString(Object object) {
                            City city = (City) object;
                            return city.city_name;
                        }

                        @Override
                        public void onChoiceSelected(int selecedItem, Object obj) {
                            // The estimate is requested first; it reads the spinner's current
                            // choice rather than destination.city.
                            showAmount = true;
                            getEstimatedExpense();
                            City city = (City) obj;
                            // A typed other-city name is carried across the swap of
                            // destination.city. Example: "Town X" typed under the other code and
                            // the other code chosen again keeps "Town X", while picking a listed
                            // city clears it below.
                            String cityOther = "";
                            if (destination.city != null) {
                                String cityId = destination.city.city_id;
                                if (cityId != null) {
                                    if (cityId.equals(Constants.CITY_OTHER_CODE)) {
                                        if (destination.city.city_name_other != null) {
                                            cityOther = destination.city.city_name_other;
                                        }
                                    }
                                }
                            }

                            destination.city = city;
                            if (!TextUtils.isEmpty(cityOther)) {
                                destination.city.city_name_other = cityOther;
                            }

                            // The other code shows the free-text field and fills in any kept name;
                            // a listed city hides and empties it.
                            if (city.city_id.equals(Constants.CITY_OTHER_CODE)) {
                                et_city.setVisibility(View.VISIBLE);
                                enterCityOtherForFirstLoad();
                            } else {
                                destination.city.city_name = city.city_name;
                                et_city.setVisibility(View.GONE);
                                destination.city.city_name_other = null;
                                et_city.setText("");
                            }

                            // The first choice is the restore from selectCityForFirstLoad and is
                            // not reported.
                            if (isCityFirstLoaded)
                                onUpdatedListener.onUpdated();
                            else
                                isCityFirstLoaded = true;
                        }
                    });
                }
                // Chained here so updateCountryAndCity runs with the city list already received.
                getCountryMaster();
            }
        }), mainActivity.getToken());
    }


    /**
     * Refills LIST_COUNTRY and, if the bound destination has a country id found in the response,
     * runs the first-load updateCountryAndCity for it.
     */
    protected void getCountryMaster() {
        APIService.getCountryMaster(getContext(), new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String text) {
                List<Country> list = (ArrayList<Country>) obj;
                // Cleared and refilled instead of replaced, so the list object passed to the
                // country search stays the one that holds the data.
                LIST_COUNTRY.clear();
                LIST_COUNTRY.addAll(list);
                if (destination != null && destination.country != null && destination.country.country_id != null) {
                    for (int n = 0; n < list.size(); n++) {
                        if (destination.country.country_id.equals(list.get(n).country_id)) {
                            updateCountryAndCity(list.get(n));
                            // Returns early because updateCountryAndCity has already set
                            // isCountryFirstLoaded.
                            return;
                        }
                    }
                }
                // With no saved country matched, the first-load pass is skipped, so the next
                // country pick counts as an edit.
                isCountryFirstLoaded = true;
            }
        }), mainActivity.getToken());
    }

    /**
     * Before the first city choice, selects the saved city's index in the filtered list and leaves
     * isCityFirstLoaded false, so that choice's callback sets the flag instead of reporting it.
     * With no id or no match, it marks loading done.
     */
    private void selectCityForFirstLoad(List<City> LIST_CITY2) {
        if (isCityFirstLoaded) return;
        if (destination.city.city_id != null) {
            for (int i = 0; i < LIST_CITY2.size(); i++) {
                if (destination.city.city_id.equals(LIST_CITY2.get(i).city_id)) {
                    spin_city.setChoice(i);
                    return;
                }
            }
        }
        isCityFirstLoaded = true;
    }

    /**
     * Fills in the saved other-city name once; with none, marks the field loaded so the first
     * typed character is reported.
     */
    private void enterCountryOtherForFirstLoad() {
        if (isOtherFirstLoaded) return;
        if (destination.city.city_name_other != null) {
            et_city.setText(destination.city.city_name_other);
        } else {
            isOtherFirstLoaded = true;
        }
    }

    /**
     * Both branches act alike: the saved other-city name, if any, is written back to the field,
     * otherwise the field is marked loaded.
     */
    private void enterCityOtherForFirstLoad() {
        if (isOtherFirstLoaded) {
            if (destination.city.city_name_other != null) {
                et_city.setText(destination.city.city_name_other);
            } else {
                isOtherFirstLoaded = true;
            }
        } else {
            if (destination.city.city_name_other != null) {
                et_city.setText(destination.city.city_name_other);
            } else {
                isOtherFirstLoaded = true;
            }
        }
    }

    /**
     * Requests the estimate for the current country, spinner city and date range, using "-1" for
     * an unknown country or city. The reply is stored on destination.
     */
    protected void getEstimatedExpense() {
        String country_id;
        String destination_id;
        if (COUNTRY != null)
            country_id = COUNTRY.country_id;
        else
            country_id = "-1";
        if (spin_city.getChoiceIndex() >= 0) {
            destination_id = ((City) spin_city.getChoiceObject()).city_id;
        } else {
            destination_id = "-1";
        }
        APIService.getEstimatedExpense(getContext(), new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object obj, String text) {
                GetEstimatedExpenseResponse response = (GetEstimatedExpenseResponse) obj;
                destination.ccy = response.ccy;
                destination.expense_amt = response.expense_amt;
                // Example: ccy "EUR" and expense_amt "120.00" give displayAmount "EUR 120.00".
                destination.displayAmount = response.ccy + " " + response.expense_amt;

                // The amount reaches the listener only after a city choice or other-country pick,
                // in PART mode, or for country id "999".
                if (showAmount || mode == MODE.PART || (COUNTRY != null && COUNTRY.country_id.equals("999"))) {
                    // With no city chosen and a country other than "999", the shown amount becomes
                    // "0.00" even though ccy and expense_amt keep the response values. Country
                    // "999" keeps the full text.
                    if (spin_city.getChoiceIndex() < 0)
                        if (COUNTRY != null && !COUNTRY.country_id.equals("999")) {
                            destination.displayAmount = "0.00";
                        }
                    onUpdateExpenseAmountListener.updateExpenseAmount(destination.displayAmount);
                }
            }
        }), mainActivity.getToken(), "eTravelApp", country_id, destination_id, destination.calendar_start.get_date_json(), destination.calendar_end.get_date_json());
    }


    /**
     * Compares the shown country, start date, end date and spinner city text with the snapshot
     * taken in update. It returns true at the first difference and false when all of them match.
     */
    public boolean hasChange() {
        boolean result = false;
        String text1;

        text1 = tv_country.getText().toString();
        if (!text1.equals(updateCountry)) {
            return true;
        }
        text1 = tv_date_start.getText().toString();
        if (!text1.equals(updateStart)) {
            return true;
        }
        text1 = tv_date_end.getText().toString();
        if (!text1.equals(updateEnd)) {
            return true;
        }
        text1 = spin_city.getText().toString();
        if (!text1.equals(updateCity)) {
            return true;
        }
        text1 = spin_city.getText().toString();
        if (!text1.equals(updateCity)) {
            return true;
        }
        return result;
    }

    /**
     * Validates the location and, on failure, shows one dialog and returns false. Because the
     * country check and the city checks sit in exclusive branches, at most one message is ever
     * added.
     */
    public boolean checkData() {
        boolean result = true;
        String text = "";

        if (AppHelper.isStringEmpty(destination.country.country_id)) {
            // The selected state is set on a failing field and cleared on a passing one, so a
            // re-check removes an earlier mark.
            tv_country.setSelected(true);
            text = text + mainActivity.getString(R.string.travel_destination_country_empty_error);
        } else {
            tv_country.setSelected(false);

            // The other-country code skips the city id and requires typed text instead.
            if (destination.country.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
                if (et_city.length() == 0) {
                    et_city.setSelected(true);
                    text = text + mainActivity.getString(R.string.travel_destination_city_empty_error2);
                } else {
                    et_city.setSelected(false);
                }
            } else if (AppHelper.isStringEmpty(destination.city.city_id)) {
                spin_city.setSelected(true);
                text = text + mainActivity.getString(R.string.travel_destination_city_empty_error);
            } else {
                spin_city.setSelected(false);
                // A listed other-city code also requires the free-text field to be non-empty.
                if (destination.city.city_id.equals(Constants.CITY_OTHER_CODE)) {
                    if (et_city.length() == 0) {
                        et_city.setSelected(true);
                        text = text + mainActivity.getString(R.string.travel_destination_city_empty_error2);
                    } else {
                        et_city.setSelected(false);
                    }
                }
            }
        }

        if (text.length() > 0) {
            new AlertDialog.Builder(mainActivity).setTitle(R.string.travel_empty_error_title)
                    .setMessage(text)
                    .setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).create().show();
            result = false;
        }
        return result;
    }

    /**
     * Fired after a country, city, typed-city or date change made once the first-load flags are
     * set.
     */
    public interface OnUpdatedListener {
        public void onUpdated();
    }
}
