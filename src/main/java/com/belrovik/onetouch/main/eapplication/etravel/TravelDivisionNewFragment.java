/*
 * Edits one travel division: a charge-to division picked through autocomplete, a location picked
 * in a spinner, and a percentage. Two master lists are requested when the view is created. Their
 * responses fill the autocomplete adapter and the spinner and restore any values already held in
 * _division. On submit the three fields are checked and the error texts are joined into one
 * dialog; only when there are no errors does the listener receive _division and the screen close.
 * The TravelDivision passed to newInstance is modified in place, so editing an existing entry
 * changes the caller's object.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelDivisionNewFragment extends _AbstractMainFragment {

    /**
     * Passing null creates a new entry; passing an existing division pre-fills its values.
     */
    public static Fragment newInstance(TravelDivision _division, OnDivisionChangeListener listener) {
        TravelDivisionNewFragment tdnf = new TravelDivisionNewFragment();
        tdnf.setOnDivisionChangeListener(listener);
        tdnf._division = _division;
        return tdnf;
    }

    public interface OnDivisionChangeListener {
        void onSave(TravelDivision _division);
    }

    protected OnDivisionChangeListener _onDivisionChangeListener;

    public void setOnDivisionChangeListener(OnDivisionChangeListener listener) {
        this._onDivisionChangeListener = listener;
    }

    /* View */
    protected TextView btn_submit;
    protected AutoCompleteTextView tv_division;
    protected ChoiceSpinner spin_location;
    protected EditText et_percentage;
    protected AutoCompleteTextView actv_customer;
    protected LinearLayout customer_layout;

    /* Others */
    public TravelDivision _division;
    protected List<ChargeToDivision> LIST_ChargeToDivision;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before initData runs, because it writes the percentage field and
        // starts the requests whose callbacks use tv_division and spin_location.
        ViewGroup vg = get_view_group(inflater);
        initView(vg);
        initData();
        setListener();
        return vg;
    }

    protected ViewGroup get_view_group(LayoutInflater inflater) {
        return (ViewGroup) inflater.inflate(R.layout.travel_division_new_fragment, null);
    }

    protected void initView(ViewGroup vg) {
        btn_submit = (TextView) vg.findViewById(R.id.btn_submit);
        tv_division = (AutoCompleteTextView) vg.findViewById(R.id.tv_division);
        spin_location = (ChoiceSpinner) vg.findViewById(R.id.spin_location);
        et_percentage = (EditText) vg.findViewById(R.id.et_percentage);
        actv_customer = (AutoCompleteTextView) vg.findViewById(R.id.actv_customer);
        customer_layout = (LinearLayout) vg.findViewById(R.id.customer_layout);
    }

    protected void initData() {
        // Only the percentage is restored here; division and location are restored when their
        // master lists arrive.
        if (_division != null) {
            et_percentage.setText(_division.percentage + "");
        } else {
            _division = new TravelDivision();
        }
        call_init_API();
    }

    protected void call_init_API() {
        // Both requests are started without waiting for each other, so either response may arrive
        // first; each callback touches only its own view.
        getChargeToDivisionMaster();
        getChargeToCountryMaster();
    }

    private void getChargeToDivisionMaster() {
        APIService.getChargeToDivisionMaster(this,
                new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String transaction_id) {
                        // A null response leaves LIST_ChargeToDivision null. Submit treats that as
                        // an empty list, so any typed division then fails.
                        LIST_ChargeToDivision = (ArrayList<ChargeToDivision>) response;
                        if (LIST_ChargeToDivision != null) {
                            if (_division.ou_code != null) {
                                // The existing division is shown as its toString text, which is
                                // the same form that submit compares against.
                                tv_division.setText(_division.ou_code.toString());
                            }
                            TravelDivisionNewDivisionAdapter adapter = new TravelDivisionNewDivisionAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, LIST_ChargeToDivision);
                            tv_division.setAdapter(adapter);
                        }
                    }
                }), getToken());
    }

    private void getChargeToCountryMaster() {
        APIService.getChargeToCountryMaster(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String transaction_id) {
                List<ChargeToCountry> list = (ArrayList<ChargeToCountry>) response;
                if (list != null) {
                    spin_location.setContentList(list);
                    spin_location.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                        @Override
                        public String getChoiceString(Object o) {
                            return ((ChargeToCountry) o).homebase_name;
                        }
                    });
                    if (_division.hb_code != null) {
                        // The saved location is matched by homebase_code to select its spinner
                        // row; the first match wins.
                        for (int i = 0; i < list.size(); i++) {
                            if (_division.hb_code.homebase_code.equals(list.get(i).homebase_code)) {
                                spin_location.setChoice(i);
                                break;
                            }
                        }
                        // When no row matched, the saved name is shown as plain text and hb_code
                        // stays set, which submit accepts as a valid location.
                        if (spin_location.getChoiceObject() == null) {
                            spin_location.setText(_division.hb_code.homebase_name);
                        }
                    }
                }
            }
        }), getToken());
    }

    protected void setListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_submit_onClick();
            }
        });
        // Any edit that removes more characters than it inserts clears the whole field. For
        // example, deleting one letter of a name gives count 1 before and 0 after, so the text is
        // emptied. Adding text without removing any keeps it.
        tv_division.addTextChangedListener(new TextWatcher() {

            // Number of characters about to be replaced, kept for the comparison in onTextChanged.
            int text_count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text_count = count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (text_count > count) {
                    tv_division.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void btn_submit_onClick() {
        // Each failed check appends its message and marks its field with setSelected(true). All
        // three checks run even after an earlier one fails.
        String error = "";
        if (tv_division.length() != 0) {
            tv_division.setSelected(false);
            boolean flag_division_selected = false;
            // The typed text must equal some master entry's toString, ignoring case. A master list
            // that has not loaded yet counts as empty, so the division check fails.
            for (ChargeToDivision ctd: LIST_ChargeToDivision != null ? LIST_ChargeToDivision : new ArrayList<ChargeToDivision>()) {
                if (ctd.toString().equalsIgnoreCase(tv_division.getText().toString())) {
                    // Fields of _division are written as each check passes, even if a later check
                    // fails and the dialog is shown.
                    _division.ou_code = ctd;
                    flag_division_selected = true;
                    break;
                }
            }

            if (!flag_division_selected) {
                error += getString(R.string.travel_division_data_error);
                tv_division.setSelected(true);
            } else {
                tv_division.setSelected(false);
            }
        } else {
            tv_division.setSelected(true);
            error += getString(R.string.travel_division_empty_error);
        }


        // A spinner choice replaces hb_code. With no choice, a location restored from the existing
        // division is still accepted.
        if (spin_location.getChoiceObject() == null) {
            if (_division.hb_code == null) {
                error += getString(R.string.travel_location_empty_error);
                spin_location.setSelected(true);
            } else {
                spin_location.setSelected(false);
            }
        } else {
            spin_location.setSelected(false);
            _division.hb_code = (ChargeToCountry) spin_location.getChoiceObject();
        }

        if (et_percentage.length() > 0) {
            boolean flag_percentage_valid;
            try {
                _division.percentage = Double.parseDouble(et_percentage.getText().toString());
                // Apart from text that is not a number, only values above 100 are rejected here.
                // The total of 100 is checked in TravelDivisionFragment.
                flag_percentage_valid = !(_division.percentage > 100);
            } catch (NumberFormatException e) {
                // Text that is not a number, such as "12a", is reported with the same message as
                // an empty field.
                flag_percentage_valid = false;
            }
            if (!flag_percentage_valid) {
                error += getString(R.string.travel_percentage_empty_error);
                et_percentage.setSelected(true);
            } else {
                et_percentage.setSelected(false);
            }
        } else {
            error += getString(R.string.travel_percentage_empty_error);
            et_percentage.setSelected(true);
        }

        if (error.length() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.travel_empty_error_title)
                    .setMessage(error)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        } else {
            // The listener receives the division before the screen is closed; without a listener
            // the screen just closes.
            if (_onDivisionChangeListener != null) {
                _onDivisionChangeListener.onSave(_division);
            }
            FragmentHelper.closeTopFragment(getActivity());
        }

    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
