/*
 * A form row, built as a LinearLayout, for a travel application entry with no expenses. It shows
 * today's date, a trip purpose, free-text detail, a departure country picked in a search fragment,
 * a departure city filtered by that country, and a travel mode. Purpose and travel mode each use
 * two spinners sharing one list: a choice in the first spinner hides it and shows its "_select"
 * twin at the same index. Callers load the lists before initLeaveAppSetting or setAPIData, because
 * both look entries up in the stored copies. Edits reach OnUpdatedListener only after
 * setUpdateListener, so prefilled values raise no updates.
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
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationSearchFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelApplicationExpensesNoExpenseLayout extends LinearLayout {

	private TextView tv_expenses_date, tv_country;
	private LinearLayout ll_expense;
	private ChoiceSpinner spinner_purpose, spinner_purpose_select, spinner_city, spinner_travel_mode, spinner_travel_mode_select;
	/**
	 * LIST_CITY holds every loaded city. SUB_LIST_CITY holds the cities of the chosen country in
	 * spinner_city's order, so an index into it is a valid spinner index.
	 */
	private List<City> LIST_CITY = new ArrayList<City>(), SUB_LIST_CITY = new ArrayList<City>();
	private List<Country> LIST_COUNTRY = new ArrayList<Country>();
    private List<TripPurpose> LIST_PURPOSE = new ArrayList<TripPurpose>();
    private List<TravelMode> LIST_TRAVELMODE = new ArrayList<TravelMode>();
	private EditText et_expenses_detail, et_city;
	private Country selectedCountry;
	/**
	 * DEFAULT_CITY_ID is the preset city id. It is applied once, on the first non-other country
	 * selection made while isCityFirstLoaded is false.
	 */
	private String DEFAULT_CITY_ID;
	/**
	 * True means no preset city is pending. initLeaveAppSetting clears it, and
	 * selectCityForFirstLoad or a matched city in setAPIData sets it again.
	 */
	private boolean isCityFirstLoaded=true; 
	/**
	 * Gate for every OnUpdatedListener call. It starts false so that programmatic filling does not
	 * report edits.
	 */
	private boolean startListener = false;
	private Context context;
	/**
	 * Used to start the country search fragment, so setMainActivity must be called before the
	 * country view is tapped.
	 */
	private MainActivity mainActivity;
	
	public TravelApplicationExpensesNoExpenseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TravelApplicationExpensesNoExpenseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TravelApplicationExpensesNoExpenseLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	OnUpdatedListener onUpdatedListener;

	public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
		this.onUpdatedListener = onUpdatedListener;
	}

	public interface OnUpdatedListener {
		void onUpdated();
	}

	/**
	 * One-way switch: once set, nothing in this class turns update reporting off again.
	 */
	public void setUpdateListener() {
		startListener = true;
	}

	private void init(){
		// Inflating with this as root attaches the layout's children to this LinearLayout, so the
		// returned view is this layout itself.
		View v =  LayoutInflater.from (getContext ()).inflate (R.layout.revamp_travel_application_expneses_no_expenes_layout, this);
		findViewById(v);

		// Day, English short month name and four-digit year, separated by slashes. setAPIData
		// later overwrites this text with whatever string it receives.
		SimpleDateFormat sdfTravel = new SimpleDateFormat ("dd/MMM/yyyy", Locale.ENGLISH);
    	tv_expenses_date.setText(sdfTravel.format(System.currentTimeMillis ()));

		// Fires on every text change, including the setText in setAPIData if reporting was already
		// switched on.
		et_expenses_detail.addTextChangedListener(new DefaultTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (startListener && onUpdatedListener != null) {
					onUpdatedListener.onUpdated();
				}
			}
		});
	}

	private void findViewById(View v){
		tv_expenses_date = (TextView) v.findViewById( R.id.tv_expenses_date );
		ll_expense = (LinearLayout) v.findViewById( R.id.ll_expense );
		spinner_purpose = (ChoiceSpinner) v.findViewById( R.id.spinner_purpose );
		spinner_purpose_select = (ChoiceSpinner) v.findViewById( R.id.spinner_purpose_select );
		et_expenses_detail = (EditText) v.findViewById( R.id.et_expenses_detail );
		tv_country = (TextView) v.findViewById( R.id.tv_country );
		spinner_city = (ChoiceSpinner) v.findViewById( R.id.spinner_city );
		et_city = (EditText) v.findViewById( R.id.et_city );
		spinner_travel_mode = (ChoiceSpinner) v.findViewById( R.id.spinner_travel_mode );
		spinner_travel_mode_select = (ChoiceSpinner) v.findViewById( R.id.spinner_travel_mode_select );
	}
	
	// =================================================SPINNER TRIP PURPOSE=================================================
    public void initPurposeSpinner(List<TripPurpose> LIST_PURPOSE){
    	this.LIST_PURPOSE.clear();
    	this.LIST_PURPOSE.addAll(LIST_PURPOSE);
		spinner_purpose.setContentList(LIST_PURPOSE);
		spinner_purpose.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choiceObject) {
				return ((TripPurpose) choiceObject).trip_purpose_name;
			}
			@Override
			public void onChoiceSelected(int index, Object choiceObject) {
				spinner_purpose_select.setVisibility(View.VISIBLE);
				spinner_purpose.setVisibility(View.GONE);
				spinner_purpose_select.setChoice(index);
			}
		});

		spinner_purpose_select.setContentList(LIST_PURPOSE);
		spinner_purpose_select.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choiceObject) {
				return ((TripPurpose) choiceObject).trip_purpose_name;
			}
			@Override
			public void onChoiceSelected(int index, Object choiceObject) {
				// The update is raised only when a choice is made, not when a label is drawn.
				if (startListener && onUpdatedListener != null) {
					onUpdatedListener.onUpdated();
				}
			}
		});
	}

	// =================================================SPINNER COUNTRY=================================================
	public void initCountryTextView(List<Country> LIST_COUNTRY){
		this.LIST_COUNTRY.clear();
		this.LIST_COUNTRY.addAll(LIST_COUNTRY);
		tv_country.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment = TravelApplicationSearchFragment.newInstance(context.getString(R.string.travel_application_search_country), TravelApplicationExpensesNoExpenseLayout.this.LIST_COUNTRY, new TravelApplicationSearchFragment.OnItemSelectedListener() {
					@Override
					public void OnSelected(Object o) {
						if (startListener && onUpdatedListener != null) {
							onUpdatedListener.onUpdated();
						}
						selectCountry((Country) o);
					}
				});
				FragmentHelper.startChildFragment(mainActivity, fragment);
			}
		});
	}

	/**
	 * For the country whose id equals COUNTRY_OTHER_CODE, the city spinner is replaced by the
	 * free-text city field. Otherwise LIST_CITY is filtered by country_master_id. Example: cities
	 * A(1), B(2), C(1) with country 1 chosen give [A, C], so spinner index 1 is C.
	 */
	private void selectCountry(Country country) {
		selectedCountry = country;
		tv_country.setText(country.country_name);
		String code_regData = country.country_id;
		if( code_regData.equals( Constants.COUNTRY_OTHER_CODE) ){
			spinner_city.setVisibility(View.GONE);
			et_city.setVisibility(View.VISIBLE);
		}else{
			spinner_city.setVisibility(View.VISIBLE);
			et_city.setVisibility(View.GONE);
			// Clears the previous country's city choice before the spinner gets the new content.
			spinner_city.setChoice(-1);
			List<City> LIST__SUB_CITY = new ArrayList<City>();
			for (City oo : LIST_CITY){
				if( code_regData.equals( oo.country_master_id) )
					LIST__SUB_CITY.add(oo);
			}

			SUB_LIST_CITY.clear();
			SUB_LIST_CITY.addAll(LIST__SUB_CITY);

			spinner_city.setContentList(LIST__SUB_CITY);
			// Runs after setContentList, so a preset index found here refers to the filtered list.
			selectCityForFirstLoad(LIST__SUB_CITY);
		}
	}

	// =================================================SPINNER CITY=================================================
	public void initCitySpinner(List<City> LIST_CITY){
    	this.LIST_CITY.clear();
    	this.LIST_CITY.addAll(LIST_CITY);
		spinner_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choiceObject) {
				return ((City) choiceObject).city_name;
			}
			@Override
			public void onChoiceSelected(int index, Object choiceObject) {
				String code_cityData = ((City) choiceObject).city_id;
				if( code_cityData.equals( Constants.CITY_OTHER_CODE) )
					et_city.setVisibility(View.VISIBLE);
				else
					et_city.setVisibility(View.GONE);  

				if (startListener && onUpdatedListener != null) {
					onUpdatedListener.onUpdated();
				}
			}
		});
	}

	/**
	 * Same two-spinner pattern as purpose, except that a choice in the first spinner also raises
	 * an update.
	 */
	public void initTravelModeSpinner(List<TravelMode> list) {
		LIST_TRAVELMODE.clear();
		LIST_TRAVELMODE.addAll(list);
		spinner_travel_mode.setContentList(list);
		spinner_travel_mode.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choiceObject) {
				return ((TravelMode) choiceObject).travel_mode_name;
			}

			@Override
			public void onChoiceSelected(int index, Object choiceObject) {
				spinner_travel_mode_select.setVisibility(View.VISIBLE);
				spinner_travel_mode.setVisibility(View.GONE);
				spinner_travel_mode_select.setChoice(index);

				if (startListener && onUpdatedListener != null) {
					onUpdatedListener.onUpdated();
				}
			}
		});

		spinner_travel_mode_select.setContentList(list);
		spinner_travel_mode_select.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
			@Override
			public String getChoiceString(Object choiceObject) {
				return ((TravelMode) choiceObject).travel_mode_name;
			}
			@Override
			public void onChoiceSelected(int index, Object choiceObject) {
				if (startListener && onUpdatedListener != null) {
					onUpdatedListener.onUpdated();
				}
			}
		});
	}

	// =================================================GET CITY CODE FROM TRAVEL APP SETTING & PRESET=================================================
	private void selectCityForFirstLoad(List<City> LIST_CITY){
		if( ! isCityFirstLoaded ){
			if( DEFAULT_CITY_ID != null ){
				for(int i=0;i<LIST_CITY.size();i++){
					if( DEFAULT_CITY_ID.equals( LIST_CITY.get(i).city_id ) ){
						spinner_city.setChoice(i);
						break;
					}
				}
			}
			isCityFirstLoaded = true;
		}
	}

	// =================================================SET DATA FROM APPLICATION SETTING & PRESET=================================================
	public void initLeaveAppSetting(TravelAppSetting appSettings){

		try {
			DEFAULT_CITY_ID = appSettings.def_depart_city.key;
			isCityFirstLoaded = false;
    	}catch (Exception e) {
    		isCityFirstLoaded = true;
    	}

		// Selecting the matched country also applies the city preset through selectCountry. If no
		// country matches, nothing is selected and the preset stays pending.
		try {
			String currentSel_Country_id = appSettings.def_depart_country.key;
			if( currentSel_Country_id != null ){
				for(int i=0;i<LIST_COUNTRY.size();i++){
					if( currentSel_Country_id.equals( LIST_COUNTRY.get(i).country_id ) ){
						selectCountry(LIST_COUNTRY.get(i));
                        return;
					}
				}
			}
    	} catch (Exception err) {
    		err.printStackTrace();
    	}
	}

	// =================================================GET PURPOSE CODE LIST=================================================
	public String getTripPurposeList() {
		try{
			JSONArray trip_purpose_list = new JSONArray();
			JSONObject json_trip = new JSONObject();
			json_trip.put("code", ((TripPurpose) spinner_purpose_select.getChoiceObject()).trip_purpose_code);
			trip_purpose_list.put(json_trip);
			return trip_purpose_list.toString();
		}catch (Exception err) {
			err.printStackTrace();
    	}
		return "";
	}

	// =================================================GET TRIP DETAIL=================================================
    public String getTripDetail() {
		return et_expenses_detail.getText().toString();
	}
	
	public String getTravelModeCode(){
		// Returns null when the twin spinner has no chosen object.
		TravelMode travelMode = (TravelMode)spinner_travel_mode_select.getChoiceObject();
		return (travelMode!=null)?travelMode.travel_mode_code:null; 
	}

	// =================================================GET DEPARTURE COUNTRY=================================================
	public String getDepartureCountryCode() {
		return (selectedCountry!=null)?selectedCountry.country_id:null;
	}

	// =================================================SET DATA=================================================
	public void setAPIData(String tripdate, String purposeOfTripCode, String tripDetail,
			String fromCountry, String departCity, String travelMode) {

		try {
			tv_expenses_date.setText(tripdate);
			if( fromCountry != null ){
				for(int i=0;i<LIST_COUNTRY.size();i++){
					if( fromCountry.equals( LIST_COUNTRY.get(i).country_id ) ){
						selectCountry(LIST_COUNTRY.get(i));
						break;
					}
				}
			}

			if( departCity != null ){
				for(int i=0;i<SUB_LIST_CITY.size();i++){
					if( departCity.equals( SUB_LIST_CITY.get(i).city_id ) ){
						spinner_city.setChoice(i);
						// Marks the preset as handled so that a later country change does not
						// override this city.
						isCityFirstLoaded = true;
						break;
					}
				}
			}

			et_expenses_detail.setText(tripDetail);

			if (purposeOfTripCode != null) {
				for (int i = 0; i < LIST_PURPOSE.size(); i++) {
					if (purposeOfTripCode.equals(LIST_PURPOSE.get(i).id) ||
							purposeOfTripCode.equals(LIST_PURPOSE.get(i).trip_purpose_name)) {
						spinner_purpose_select.setVisibility(View.VISIBLE);
						spinner_purpose.setVisibility(View.GONE);
						spinner_purpose_select.setChoice(i);
						break;
					}
				}
			}

			if (travelMode != null) {
				for (int i = 0; i < LIST_TRAVELMODE.size(); i++) {
					if (travelMode.equals(LIST_TRAVELMODE.get(i).id)) {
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
	 * Reads spinner_city even while it is hidden for the other country, so callers pair it with
	 * getDepartureCityName.
	 */
	public City getCity()
	{
		return (City) spinner_city.getChoiceObject();
	}

	/**
	 * Typed city name, shown for the other country or the other city choice.
	 */
	public String getDepartureCityName()
	{
		return et_city.getText().toString();
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
