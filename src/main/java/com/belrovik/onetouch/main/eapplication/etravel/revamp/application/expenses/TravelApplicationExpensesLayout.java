/*
 * Builds an Android compound view for the expense section of a travel application. It covers trip
 * purpose, travel mode, departure country and city, and a free-text detail, and it also shows the
 * expense date and the total. Callers first load lookup lists through the init methods, then
 * either apply defaults with initLeaveAppSetting or restore saved values with setAPIData, and
 * finally read the user's answers through the getters. Picking a country filters the full city
 * list into the city spinner. Edits reach the OnUpdatedListener only after setUpdateListener has
 * turned on startListener, so filling the form from code before that call stays silent.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.expenses;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.TravelAppSetting;
import com.belrovik.onetouch.common.model.internal.TravelMode;
import com.belrovik.onetouch.common.model.internal.TripPurpose;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.common.ApplicationHistoryDetailResponseFilter;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationSearchFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelApplicationExpensesLayout extends LinearLayout {

    private Context context;

    //layout
    private TextView tv_total_expense, tv_expenses_date, tv_country;
    private LinearLayout ll_expense;
    /**
     * Purpose and travel mode each use a pair of spinners. The plain spinner is shown until the
     * first pick, then it hides itself and hands the position to its _select twin, which stays
     * visible. The getters read only the _select spinners.
     */
    private ChoiceSpinner spinner_purpose, spinner_city, spinner_purpose_select, spinner_travel_mode, spinner_travel_mode_select;
    private EditText et_expenses_detail, et_city;

    //data
    private Country selectedCountry;
    /**
     * LIST_CITY holds every city. SUB_LIST_CITY holds only the selected country's cities, in the
     * same order as the city spinner's contents, so an index into SUB_LIST_CITY is also a spinner
     * position; setAPIData relies on this.
     */
    private List<City> LIST_CITY = new ArrayList<>(), SUB_LIST_CITY = new ArrayList<>();
    private List<Country> LIST_COUNTRY = new ArrayList<>();
    private List<TripPurpose> LIST_PURPOSE = new ArrayList<>();
    private List<TravelMode> LIST_TRAVELMODE = new ArrayList<>();
    /**
     * isCityFirstLoaded set to false means a default city from initLeaveAppSetting is still
     * waiting to be applied on the next country selection. startListener gates every change
     * notification in this view.
     */
    private boolean isCityFirstLoaded = true, startListener = false;
    private String DEFAULT_CITY_ID;
    OnUpdatedListener onUpdatedListener;

    //fragment
    private MainActivity mainActivity;

    public TravelApplicationExpensesLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TravelApplicationExpensesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TravelApplicationExpensesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.revamp_travel_application_expneses_layout, this);
        findViewById(rootView);
        // Starts with today's date as day, three-letter English month and four-digit year,
        // separated by slashes; setAPIData overwrites it.
        tv_expenses_date.setText(new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis()));

        // This watcher also fires when setAPIData calls setText, which is why it is gated by
        // startListener as well as the null check.
        et_expenses_detail.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (startListener && onUpdatedListener != null)
                    onUpdatedListener.onUpdated();
            }
        });
    }

    private void findViewById(View rootView) {
        tv_total_expense = (TextView) rootView.findViewById(R.id.tv_total_expense);
        tv_expenses_date = (TextView) rootView.findViewById(R.id.tv_expenses_date);
        ll_expense = (LinearLayout) rootView.findViewById(R.id.ll_expense);
        spinner_purpose = (ChoiceSpinner) rootView.findViewById(R.id.spinner_purpose);
        spinner_purpose_select = (ChoiceSpinner) rootView.findViewById(R.id.spinner_purpose_select);
        et_expenses_detail = (EditText) rootView.findViewById(R.id.et_expenses_detail);
        tv_country = (TextView) rootView.findViewById(R.id.tv_country);
        spinner_city = (ChoiceSpinner) rootView.findViewById(R.id.spinner_city);
        et_city = (EditText) rootView.findViewById(R.id.et_city);
        spinner_travel_mode = (ChoiceSpinner) rootView.findViewById(R.id.spinner_travel_mode);
        spinner_travel_mode_select = (ChoiceSpinner) rootView.findViewById(R.id.spinner_travel_mode_select);
    }

    public void hideExpense() {
        ll_expense.setVisibility(View.GONE);
    }

    public void initPurposeSpinner(List<TripPurpose> list) {
        LIST_PURPOSE.clear();
        LIST_PURPOSE.addAll(list);
        // The same list is given to both spinners of the pair, so a position chosen here means the
        // same item in spinner_purpose_select.
        spinner_purpose.setContentList(list);
        spinner_purpose.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object item) {
                TripPurpose tripPurpose = (TripPurpose) item;
                return tripPurpose.trip_purpose_name;
            }

            @Override
            public void onChoiceSelected(int position, Object object) {
                // This does not notify anyone itself; any notification has to come from the
                // _select spinner's controller, if setChoice reports the selection through it.
                spinner_purpose_select.setVisibility(View.VISIBLE);
                spinner_purpose.setVisibility(View.GONE);
                spinner_purpose_select.setChoice(position);
            }
        });


        spinner_purpose_select.setContentList(list);
        spinner_purpose_select.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object item) {
                TripPurpose tripPurpose = (TripPurpose) item;
                return tripPurpose.trip_purpose_name;
            }

            @Override
            public void onChoiceSelected(int position, Object item) {
                if (startListener && onUpdatedListener != null)
                    onUpdatedListener.onUpdated();
            }
        });
    }

    public void initCountryTextView(List<Country> list) {
        LIST_COUNTRY.clear();
        LIST_COUNTRY.addAll(list);
        // LIST_COUNTRY is read when the view is clicked, not when the listener is set, so a later
        // initCountryTextView call changes what the search screen offers. setMainActivity must
        // have been called before the user taps.
        tv_country.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = TravelApplicationSearchFragment.newInstance(context.getString(R.string.travel_application_search_country), LIST_COUNTRY, new TravelApplicationSearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(Object item) {
                        selectCountry((Country) item);
                        if (startListener && onUpdatedListener != null)
                            onUpdatedListener.onUpdated();
                    }
                });
                FragmentHelper.startChildFragment(mainActivity, fragment);
            }
        });
    }

    /**
     * Country selection has two outcomes. When the country id equals Constants.COUNTRY_OTHER_CODE,
     * the city spinner is swapped for free-text entry, and SUB_LIST_CITY and the spinner contents
     * are left as they were. For any other country, the city list is rebuilt. The country_id must
     * be non-null, since equals is called on it.
     */
    private void selectCountry(Country item) {
        selectedCountry = item;
        tv_country.setText(item.country_name);
        List<City> subList = new ArrayList<>();
        String id = item.country_id;
        if (id.equals(Constants.COUNTRY_OTHER_CODE)) {
            spinner_city.setVisibility(GONE);
            et_city.setVisibility(VISIBLE);
        } else {
            spinner_city.setVisibility(VISIBLE);
            et_city.setVisibility(GONE);
            // Clears the old choice before the contents change, so an index picked for the
            // previous country does not point at a different city in the new list.
            spinner_city.setChoice(-1);
            // Keeps cities whose country_master_id equals the country id, in LIST_CITY order. For
            // example, if cities 1, 4 and 7 of LIST_CITY match, they become spinner positions 0, 1
            // and 2. LIST_CITY must therefore be loaded through initCitySpinner before any country
            // is selected.
            for (City city : LIST_CITY) {
                if (id.equals(city.country_master_id))
                    subList.add(city);
            }
            SUB_LIST_CITY.clear();
            SUB_LIST_CITY.addAll(subList);
            spinner_city.setContentList(subList);
            // Applies the pending default city, if there is one, now that the spinner holds this
            // country's cities.
            selectCityForFirstLoad(subList);
        }
    }

    public void initCitySpinner(List<City> list) {
        LIST_CITY.clear();
        LIST_CITY.addAll(list);
        // Only the labels and selection behaviour are set here; the spinner's contents come from
        // selectCountry. Choosing the city whose id equals Constants.CITY_OTHER_CODE reveals
        // et_city for a typed name.
        spinner_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object item) {
                City city = (City) item;
                return city.city_name;
            }

            @Override
            public void onChoiceSelected(int position, Object item) {
                City city = (City) item;
                if (city.city_id.equals(Constants.CITY_OTHER_CODE))
                    et_city.setVisibility(VISIBLE);
                else
                    et_city.setVisibility(GONE);
                if (startListener && onUpdatedListener != null)
                    onUpdatedListener.onUpdated();

            }
        });
    }

    public void initTravelModeSpinner(List<TravelMode> list) {
        LIST_TRAVELMODE.clear();
        LIST_TRAVELMODE.addAll(list);
        spinner_travel_mode.setContentList(list);
        spinner_travel_mode.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object item) {

                TravelMode travelMode = (TravelMode) item;
                return travelMode.travel_mode_name;
            }

            @Override
            public void onChoiceSelected(int position, Object item) {
                spinner_travel_mode_select.setVisibility(View.VISIBLE);
                spinner_travel_mode.setVisibility(View.GONE);
                spinner_travel_mode_select.setChoice(position);
            }
        });

        spinner_travel_mode_select.setContentList(list);
        spinner_travel_mode_select.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object item) {
                TravelMode travelMode = (TravelMode) item;
                return travelMode.travel_mode_name;
            }

            @Override
            public void onChoiceSelected(int position, Object item) {
                if (startListener && onUpdatedListener != null)
                    onUpdatedListener.onUpdated();
            }
        });
    }

    /**
     * Runs at most once per initLeaveAppSetting call, because the flag goes back to true whether
     * or not a match was found. For example, if DEFAULT_CITY_ID equals the city_id at index 2 of
     * the filtered list, the spinner is set to position 2.
     */
    private void selectCityForFirstLoad(List<City> subList) {
        if (!isCityFirstLoaded) {
            if (DEFAULT_CITY_ID != null) {
                for (int i = 0; i < subList.size(); i++) {
                    if (DEFAULT_CITY_ID.equals(subList.get(i).city_id)) {
                        spinner_city.setChoice(i);
                        break;
                    }
                }
            }
            isCityFirstLoaded = true;
        }
    }

    /**
     * Must be called after initCountryTextView and initCitySpinner, because it searches
     * LIST_COUNTRY and selectCountry filters LIST_CITY. If def_depart_city is null, reading its
     * key throws. The exception is caught and leaves no default city pending.
     */
    public void initLeaveAppSetting(TravelAppSetting setting) {
        try {
            DEFAULT_CITY_ID = setting.def_depart_city.key;
            isCityFirstLoaded = false;
        } catch (Exception e) {
            isCityFirstLoaded = true;
        }

        // A missing default country is handled the same way: the exception is printed and no
        // country is selected.
        try {
            String countryId = setting.def_depart_country.key;
            if (countryId != null) {
                for (int i = 0; i < LIST_COUNTRY.size(); i++) {
                    if (countryId.equals(LIST_COUNTRY.get(i).country_id)) {
                        selectCountry(LIST_COUNTRY.get(i));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExpenseAmount(String amount) {
        tv_total_expense.setText(amount);
    }

    /**
     * Returns a one-element JSON array holding an object with a "code" field taken from the chosen
     * purpose. If nothing is chosen, the null purpose throws inside the try, and the method
     * returns an empty string instead.
     */
    public String getTripPurposeList() {
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            TripPurpose tripPurpose = (TripPurpose) spinner_purpose_select.getChoiceObject();
            jsonObject.put("code", tripPurpose.trip_purpose_code);
            array.put(jsonObject);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getTripDetail() {
        return et_expenses_detail.getText().toString();
    }

    /**
     * Returns null when no travel mode has been picked in the _select spinner.
     */
    public String getTravelModeCode() {
        TravelMode travelMode = null;
        travelMode = (TravelMode) spinner_travel_mode_select.getChoiceObject();
        if (travelMode != null)
            return travelMode.travel_mode_code;
        return null;
    }

    public String getDepartureCountryCode() {
        return (selectedCountry!=null)?selectedCountry.country_id:null;
    }

    /**
     * The steps run in a fixed order: the country comes first, because selectCountry rebuilds
     * SUB_LIST_CITY, and the city lookup indexes into it. Any exception stops the remaining steps,
     * and fields already set keep their new values. This method is best called before
     * setUpdateListener so that restoring data does not look like user edits.
     */
    public void setAPIData(String expenseDate, String tripPurpose, String tripDetail, String countryCode, String cityCode, String cityName, String tmcCode) {
        try {
            tv_expenses_date.setText(ApplicationHistoryDetailResponseFilter.formatDate("dd/MM/yyyy", expenseDate));

            if (countryCode != null) {
                for (int i = 0; i < LIST_COUNTRY.size(); i++) {
                    if (countryCode.equals(LIST_COUNTRY.get(i).country_id)) {
                        selectCountry(LIST_COUNTRY.get(i));
                        break;
                    }
                }
            }

            // Matches on city_id within the current country's cities only. A city of another
            // country, or any city when the "other" country is selected, is not found, and the
            // spinner keeps its state.
            if (cityCode != null) {
                for (int i = 0; i < SUB_LIST_CITY.size(); i++) {
                    if (cityCode.equals(SUB_LIST_CITY.get(i).city_id)) {
                        spinner_city.setChoice(i);
                        break;
                    }
                }
            }

            et_city.setText(cityName);

            et_expenses_detail.setText(tripDetail);

            // A purpose matches on either its id or its display name. Travel mode below matches on
            // id only.
            if (tripPurpose != null) {
                for (int i = 0; i < LIST_PURPOSE.size(); i++) {
                    if (tripPurpose.equals(LIST_PURPOSE.get(i).id) || tripPurpose.equals(LIST_PURPOSE.get(i).trip_purpose_name)) {
                        spinner_purpose_select.setVisibility(View.VISIBLE);
                        spinner_purpose.setVisibility(View.GONE);
                        spinner_purpose_select.setChoice(i);
                        break;
                    }
                }
            }


            // Switches to the _select spinner directly, the same visible state a user pick
            // produces, without going through the plain spinner's callback.
            if (tmcCode != null) {
                for (int i = 0; i < LIST_TRAVELMODE.size(); i++) {
                    if (tmcCode.equals(LIST_TRAVELMODE.get(i).id)) {
                        spinner_travel_mode_select.setVisibility(View.VISIBLE);
                        spinner_travel_mode.setVisibility(View.GONE);
                        spinner_travel_mode_select.setChoice(i);
                        break;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever object the city spinner currently holds, cast to City.
     */
    public City getCity() {
        return (City) spinner_city.getChoiceObject();
    }

    /**
     * Returns the typed city name, which is the value used when an "other" country or city is
     * selected.
     */
    public String getDepartureCityName() {
        return et_city.getText().toString();
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    /**
     * There is no way to turn notifications off again once this is called. Call it after all the
     * init and restore calls, so that only later changes reach the OnUpdatedListener.
     */
    public void setUpdateListener() {
        startListener = true;
    }

    public interface OnUpdatedListener {
        void onUpdated();
    }
}
