/*
 * A LinearLayout that shows and edits one travel-claim destination: a country, a city picked from
 * a list or typed as free text, and start and end dates. Callers must call init(MainActivity,
 * mode, listener) and then update(destination) before the user interacts, because the listeners
 * read mode, destination and onUpdatedListener. In ALL mode, update loads the city master and then
 * the country master, binds the spinners and restores the saved choices. Other modes only display
 * the saved values, with long-click copy. Every edit is written straight into the shared
 * TravelClaimDestination. The first-load flags stop the restoring events from reaching
 * OnUpdatedListener, while later edits do reach it.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetDestinationDefaultValuesResponse;
import com.belrovik.onetouch.common.model.internal.City;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TravelClaimClaimDestinationInfoLayout extends LinearLayout {
    MainActivity mainActivity;
    TravelClaimClaimDestinationFragment.MODE mode;
    TravelClaimDestination destination;
    ChoiceSpinner spin_country, spin_city;
    EditText et_city;
    TextView tv_date_start, tv_date_end;
    /**
     * The full city list from getCityMaster, kept so that each country selection can filter it by
     * country_master_id.
     */
    List<City> LIST_CITY;
    /**
     * Each first-load flag stays false until the first event of its widget has been seen, or until
     * there turns out to be nothing to restore. While a flag is false, that event only sets the
     * flag and does not call onUpdatedListener, so restoring saved values does not count as a user
     * edit.
     */
    boolean isCountryFirstLoaded = false;
    boolean isCityFirstLoaded = false;
    boolean isOtherFirstLoaded = false;

    OnUpdatedListener onUpdatedListener;

    public TravelClaimClaimDestinationInfoLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimDestinationInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimDestinationInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and wires the listeners; the destination and listener the
     * handlers use are supplied later by init(...) and update(...).
     */
    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_destination_info_layout, this);
        spin_country = (ChoiceSpinner) v.findViewById(R.id.spin_country);
        spin_city = (ChoiceSpinner) v.findViewById(R.id.spin_city);
        et_city = (EditText) v.findViewById(R.id.et_city);
        tv_date_start = (TextView) v.findViewById(R.id.tv_date_start);
        tv_date_end = (TextView) v.findViewById(R.id.tv_date_end);

        et_city.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every text change, including programmatic setText calls, so
                // destination.city_name always mirrors the field.
                destination.city_name = s.toString();
                // The first change is taken as the restore of a saved city name and is not
                // reported.
                if (isOtherFirstLoaded) {
                    onUpdatedListener.onUpdated();
                } else {
                    isOtherFirstLoaded = true;
                }
            }
        });

        tv_date_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dates open a picker only in ALL mode; in other modes the taps do nothing and the
                // fields are read-only.
                if (mode == TravelClaimClaimDestinationFragment.MODE.ALL) {
                    tv_date_start_onclick();
                }
            }
        });
        tv_date_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == TravelClaimClaimDestinationFragment.MODE.ALL) {
                    tv_date_end_onclick();
                }
            }
        });

    }

    /**
     * In ALL mode the fields keep black text and stay editable. Any other mode gives them grey
     * text, makes et_city non-focusable and attaches a long-click copy popup to all five fields.
     */
    public void init(MainActivity mainActivity, TravelClaimClaimDestinationFragment.MODE mode, OnUpdatedListener onUpdatedListener) {
        this.mainActivity = mainActivity;
        this.mode = mode;

        int c;
        boolean set_longclick;
        if (mode == TravelClaimClaimDestinationFragment.MODE.ALL) {
            c = Color.BLACK;
            set_longclick = false;
        } else {
            c = getResources().getColor(R.color.c_888888);
            set_longclick = true;
        }
        if (set_longclick) {
            LongClickCopyWindowHelper.setCopyWindow(mainActivity, spin_country, LongClickCopyWindowHelper.Type.RIGHT);
            LongClickCopyWindowHelper.setCopyWindow(mainActivity, spin_city, LongClickCopyWindowHelper.Type.RIGHT);
            et_city.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(mainActivity, et_city, LongClickCopyWindowHelper.Type.RIGHT);
            LongClickCopyWindowHelper.setCopyWindow(mainActivity, tv_date_start, LongClickCopyWindowHelper.Type.RIGHT);
            LongClickCopyWindowHelper.setCopyWindow(mainActivity, tv_date_end, LongClickCopyWindowHelper.Type.RIGHT);
        }

        spin_country.setTextColor(c);
        spin_city.setTextColor(c);
        et_city.setTextColor(c);
        tv_date_start.setTextColor(c);
        tv_date_end.setTextColor(c);
        if (set_longclick) {
            // The read-only free-text city gets a white background and zero padding.
            et_city.setBackgroundColor(Color.WHITE);
            et_city.setPadding(0, 0, 0, 0);
        }
        this.onUpdatedListener = onUpdatedListener;
    }

    /**
     * In ALL mode the spinners are filled asynchronously through getCityMaster and then
     * getCountryMaster, while other modes just show the stored names. In both cases the dates are
     * shown at once.
     */
    public void update(TravelClaimDestination destination) {
        this.destination = destination;
        if (mode == TravelClaimClaimDestinationFragment.MODE.ALL) {
            getCityMaster();
        } else {
            spin_country.setText(destination.country_name);
            spin_city.setText(destination.city_name);
        }
        update_date_layout();
    }

    private void update_date_layout() {
        tv_date_start.setText(destination.calendar_start.get_date_string());
        tv_date_end.setText(destination.calendar_end.get_date_string());
    }

    public TravelClaimDestination getDestination() {
        return destination;
    }

    /**
     * The picker opens on the current start date. If the new start is later than the end, the end
     * is moved to the start; for example, a start of 10 March against an end of 5 March gives an
     * end of 10 March. The listener is then notified.
     */
    protected void tv_date_start_onclick() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                destination.calendar_start.set(year, month, dayOfMonth);
                if (destination.calendar_start.getTimeInMillis() > destination.calendar_end.getTimeInMillis()) {
                    destination.calendar_end.setTime(destination.calendar_start.getTime());
                }
                update_date_layout();
                onUpdatedListener.onUpdated();
            }
        }, destination.calendar_start.get(Calendar.YEAR), destination.calendar_start.get(Calendar.MONTH), destination.calendar_start.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * This mirrors the start picker: an end chosen before the start pulls the start back to the
     * same date, so start never exceeds end.
     */
    protected void tv_date_end_onclick() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                destination.calendar_end.set(year, month, dayOfMonth);
                if (destination.calendar_start.getTimeInMillis() > destination.calendar_end.getTimeInMillis()) {
                    destination.calendar_start.setTime(destination.calendar_end.getTime());
                }
                update_date_layout();
                onUpdatedListener.onUpdated();
            }
        }, destination.calendar_end.get(Calendar.YEAR), destination.calendar_end.get(Calendar.MONTH), destination.calendar_end.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Cities are fetched first because the country selection filters LIST_CITY. The country master
     * is requested in every response, even when the city list is null, so the country spinner
     * still fills.
     */
    protected void getCityMaster() {
        APIService.getCityMaster(getContext(), new DefaultVolleyCallback(this.mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String token) {
                LIST_CITY = (ArrayList<City>) response;
                if (LIST_CITY != null) {
                    // Only the controller is set here; the city spinner's content list is supplied
                    // later, filtered per country, by the country selection.
                    spin_city.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                        @Override
                        public String getChoiceString(Object obj) {
                            return ((City) obj).city_name;
                        }

                        @Override
                        public void onChoiceSelected(int pos, Object obj) {
                            City o = (City) obj;
                            destination.city_id = o.city_id;
                            // The "other" city code reveals et_city and keeps city_name as typed
                            // text. Any other city takes its name from the list entry and hides
                            // et_city.
                            if (o.city_id.equals(Constants.CITY_OTHER_CODE)) {
                                et_city.setVisibility(View.VISIBLE);
                                enterCityOtherForFirstLoad();
                            } else {
                                destination.city_name = o.city_name;
                                et_city.setVisibility(View.GONE);
                            }
                            if (isCityFirstLoaded) {
                                onUpdatedListener.onUpdated();
                            } else {
                                isCityFirstLoaded = true;
                            }
                        }
                    });
                }
                getCountryMaster();
            }
        }), this.mainActivity.getToken());
    }

    protected void getCountryMaster() {
        APIService.getCountryMaster(getContext(), new DefaultVolleyCallback(this.mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String token) {
                final List<Country> l = (ArrayList<Country>) response;
                if (l != null) {
                    spin_country.setContentList(l);
                    spin_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                        @Override
                        public String getChoiceString(Object obj) {
                            return ((Country) obj).country_name;
                        }

                        @Override
                        public void onChoiceSelected(int pos, Object obj) {
                            Country o = (Country) obj;
                            // A user change to another country drops the previous country's city.
                            if (isCountryFirstLoaded && !o.country_id.equals(destination.country_id)) {
                                destination.city_id = null;
                                // setText fires the text watcher, which writes an empty string
                                // into city_name; the next line then resets it to null.
                                et_city.setText("");
                                destination.city_name = null;
                            }
                            destination.country_id = o.country_id;
                            destination.country_name = o.country_name;
                            // The "other" country has no city list, so the city spinner is hidden
                            // and only free text is used.
                            if (o.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
                                spin_city.setVisibility(View.INVISIBLE);
                                et_city.setVisibility(View.VISIBLE);
                                enterCountryOtherForFirstLoad();
                            } else {
                                spin_city.setVisibility(View.VISIBLE);
                                et_city.setVisibility(View.GONE);

                                spin_city.setChoice(-1);
                                // Keeps only the cities whose country_master_id equals the chosen
                                // country_id; for country "X", only cities tagged "X" stay. The
                                // result is empty if the city master failed to load.
                                List<City> list = new ArrayList<City>();
                                if (LIST_CITY != null) {
                                    for (City e : LIST_CITY) {
                                        if (o.country_id.equals(e.country_master_id)) {
                                            list.add(e);
                                        }
                                    }
                                }
                                spin_city.setContentList(list);
                                // Selects the saved city only on the first load; later country
                                // changes leave the city unselected.
                                selectCityForFirstLoad(list);
                            }
                            // Every country selection, including the restored one, requests that
                            // country's default currency and VAT flag.
                            getDestinationDefaultValues(o.country_id);
                            if (isCountryFirstLoaded) {
                                onUpdatedListener.onUpdated();
                            } else {
                                isCountryFirstLoaded = true;
                            }
                        }
                    });
                    // When the saved country is found, the method returns without setting
                    // isCountryFirstLoaded, leaving it to onChoiceSelected. With no saved id, or
                    // an id missing from the list, the flag is set here so the first real choice
                    // is reported.
                    if (destination.country_id != null) {
                        for (int i = 0; i < l.size(); i++) {
                            if (destination.country_id.equals(l.get(i).country_id)) {
                                spin_country.setChoice(i);
                                return;
                            }
                        }
                    }
                    isCountryFirstLoaded = true;
                }
            }
        }), this.mainActivity.getToken());
    }

    /**
     * This acts only before the first city event: it selects the saved city_id within the filtered
     * list. If the id is absent or not found, it marks the city as loaded so the next pick is
     * reported.
     */
    private void selectCityForFirstLoad(List<City> list) {
        if (!isCityFirstLoaded) {
            if (destination.city_id != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (destination.city_id.equals(list.get(i).city_id)) {
                        spin_city.setChoice(i);
                        return;
                    }
                }
            }
            isCityFirstLoaded = true;
        }
    }

    /**
     * A saved name is put into et_city, and the resulting text event sets isOtherFirstLoaded
     * without notifying. With no saved name, the flag is set directly.
     */
    private void enterCountryOtherForFirstLoad() {
        if (!isOtherFirstLoaded) {
            if (destination.city_name != null) {
                et_city.setText(destination.city_name);
            } else {
                isOtherFirstLoaded = true;
            }
        }
    }

    /**
     * Same restore rule as the "other" country case, used when the "other" city code is chosen.
     */
    private void enterCityOtherForFirstLoad() {
        if (!isOtherFirstLoaded) {
            if (destination.city_name != null) {
                et_city.setText(destination.city_name);
            } else {
                isOtherFirstLoaded = true;
            }
        }
    }

    /**
     * The response fields are copied into destination when the request completes, after the
     * selection that triggered it. No update is reported for them.
     */
    protected void getDestinationDefaultValues(String country_id) {
        APIService.getDestinationDefaultValues(getContext(), new DefaultVolleyCallback(mainActivity, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String token) {
                GetDestinationDefaultValuesResponse o = (GetDestinationDefaultValuesResponse) response;
                destination.currency_code = o.default_currency;
                destination.show_vat = o.show_vat;
            }
        }), mainActivity.getToken(), null, country_id);
    }

    /**
     * Validation stops at the first missing level. An empty country gives only the country error.
     * The "other" country needs typed city text. Any other country needs a city_id, and the
     * "other" city also needs typed text. For example, a country set with city_id equal to the
     * "other" code and an empty et_city yields only city_empty_error2.
     */
    public boolean checkData() {
        String errorString = "";
        if (AppHelper.isStringEmpty(destination.country_id)) {
            // setSelected(true) marks a field as invalid, and setSelected(false) clears the mark
            // once it passes.
            spin_country.setSelected(true);
            errorString += mainActivity.getString(R.string.travel_destination_country_empty_error);
        } else {
            spin_country.setSelected(false);
            if (destination.country_id.equals(Constants.COUNTRY_OTHER_CODE)) {
                if (et_city.length() == 0) {
                    et_city.setSelected(true);
                    errorString += mainActivity.getString(R.string.travel_destination_city_empty_error2);
                } else {
                    et_city.setSelected(false);
                }
            } else {
                if (AppHelper.isStringEmpty(destination.city_id)) {
                    spin_city.setSelected(true);
                    errorString += mainActivity.getString(R.string.travel_destination_city_empty_error);

                } else {
                    spin_city.setSelected(false);
                    if (destination.city_id.equals(Constants.CITY_OTHER_CODE)) {
                        if (et_city.length() == 0) {
                            et_city.setSelected(true);
                            errorString += mainActivity.getString(R.string.travel_destination_city_empty_error2);
                        } else {
                            et_city.setSelected(false);
                        }
                    }
                }
            }
        }
        // All collected messages appear in one dialog, and a false return tells the caller the
        // destination is incomplete.
        if (errorString.length() > 0) {
            new AlertDialog.Builder(mainActivity).setTitle(R.string.travel_empty_error_title).setMessage(errorString).setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
            return false;
        }
        return true;
    }

    /**
     * Called after user edits to the country, city, free-text city or either date.
     */
    public interface OnUpdatedListener {
        void onUpdated();
    }
}
