/*
 * Shows a form for adding or editing one charge-to split of a travel application and hands the
 * result back through a listener. newInstance stores the entry, company and mode. onCreateView
 * binds the widgets, wires the listeners (initView) and loads the entry into the form (initData).
 * initData edits a clone, or a new TravelDivision, so the caller's object stays as it was unless
 * save succeeds. Save runs the check_* chain, which both validates and copies field values into
 * that object; delete reports null instead. A network call loads the country list used by the
 * location picker and label.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division;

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
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.ChargeToDivision;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.ETravelAppChargeToDivision;
import com.belrovik.onetouch.common.model.internal.GeneralClaimChargeToDivision;
import com.belrovik.onetouch.common.model.internal.ProjectID;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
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
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits one TravelDivision in either percentage mode or amount mode, chosen by isAmount.
 */
public class TravelApplicationDivisionEditFragment extends _AbstractMainFragment {

    TextView tv_save;
    LinearLayout ll_charge_to_division;
    LinearLayout ll_charge_to_location;
    TextView tv_division;
    TextView tv_location;
    LinearLayout ll_btn;
    TextView tv_delete;
    /**
     * Spinner labels; the chosen one is stored lowercased in division.type and compared ignoring
     * case, so "Division" and "division" match.
     */
    public final static String TYPE_DIVISION = "Division";
    public final static String TYPE_OTHERS = "Others";
    ChoiceSpinner spin_type;
    TextView btn_submit;
    EditText et_percentage;
    LinearLayout ll_percent;
    LinearLayout ll_type_division;
    LinearLayout ll_type_other;
    EditText et_others;
    LinearLayout ll_customer;
    TextView tv_customer;
    /**
     * Null when adding a new entry; initData replaces it with a new TravelDivision or a clone of
     * the passed one, and every picker and check writes into that replacement.
     */
    protected TravelDivision division;
    /**
     * Receives the edited division on a successful save, or null when the user confirms delete.
     */
    protected OnUpdatedListener onUpdatedListener;
    EditText et_amount;
    LinearLayout ll_amount;
    /**
     * True shows and validates the amount field; false shows and validates the percentage field.
     */
    protected boolean isAmount = false;
    /**
     * Filled only by onCallBackListener_ChargeToDivision, replacing its contents on each response.
     */
    List<ETravelAppChargeToDivision> LIST_ChargeToDivision = new ArrayList<>();
    /**
     * Handed to the country search screen; it stays empty until the country master response fills
     * it.
     */
    List<ChargeToCountry> LIST_ChargeToCountry = new ArrayList<>();
    LinearLayout ll_project_id;
    TextView tv_project_id;
    protected Company company;

    /**
     * Sets the fields directly on the new instance; pass a null division to open the form in add
     * mode.
     */
    public static Fragment newInstance(TravelDivision division, Company company, boolean isAmount, OnUpdatedListener onUpdatedListener) {
        TravelApplicationDivisionEditFragment returnFragment = new TravelApplicationDivisionEditFragment();
        returnFragment.division = division;
        returnFragment.company = company;
        returnFragment.isAmount = isAmount;
        returnFragment.onUpdatedListener = onUpdatedListener;
        return returnFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.revamp_travel_application_division_edit_fragmnet, null);
        // findViewById must run first because both later steps use the bound fields; initView also
        // runs before initData so it still sees a null division in add mode, before initData
        // replaces it.
        findViewById(returnView);
        initView();
        initData();
        return returnView;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_APPLICATION;
    }

    /**
     * Binds every widget field used by the other methods; it must run before initView and
     * initData.
     */
    protected void findViewById(View mInflateView) {
        btn_submit = (TextView) mInflateView.findViewById(R.id.btn_submit);
        spin_type = (ChoiceSpinner) mInflateView.findViewById(R.id.spin_type);
        ll_type_division = (LinearLayout) mInflateView.findViewById(R.id.ll_type_division);
        ll_charge_to_division = (LinearLayout) mInflateView.findViewById(R.id.ll_charge_to_division);
        ll_charge_to_location = (LinearLayout) mInflateView.findViewById(R.id.ll_charge_to_location);
        tv_division = (TextView) mInflateView.findViewById(R.id.tv_division);
        tv_location = (TextView) mInflateView.findViewById(R.id.tv_location);
        ll_type_other = (LinearLayout) mInflateView.findViewById(R.id.ll_type_other);
        et_others = (EditText) mInflateView.findViewById(R.id.et_others);
        ll_percent = (LinearLayout) mInflateView.findViewById(R.id.ll_percent);
        et_percentage = (EditText) mInflateView.findViewById(R.id.et_percentage);
        ll_amount = (LinearLayout) mInflateView.findViewById(R.id.ll_amount);
        et_amount = (EditText) mInflateView.findViewById(R.id.et_amount);
        ll_customer = (LinearLayout) mInflateView.findViewById(R.id.ll_customer);
        tv_customer = (TextView) mInflateView.findViewById(R.id.tv_customer);
        ll_btn = (LinearLayout) mInflateView.findViewById(R.id.ll_btn);
        tv_delete = (TextView) mInflateView.findViewById(R.id.tv_delete);
        tv_save = (TextView) mInflateView.findViewById(R.id.tv_save);
        ll_project_id = (LinearLayout) mInflateView.findViewById(R.id.ll_project_id);
        tv_project_id = (TextView) mInflateView.findViewById(R.id.tv_project_id);
    }

    protected void initView() {
        // Editing an existing entry hides the single submit button and shows the row with both
        // save and delete.
        if (division != null) {
            btn_submit.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        // Dereferences company without a null check, so newInstance must be given a company. The
        // project row appears only when need_fg_project is "Y" in any case.
        if ("Y".equalsIgnoreCase(company.need_fg_project)) {
            ll_project_id.setVisibility(View.VISIBLE);
            tv_project_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getWorkflowProjectCode();
                }
            });
            // Shows the already chosen project name when editing an entry that has one.
            if (division != null && division.projectID != null) {
                tv_project_id.setText(division.projectID.name);
            }
        } else {
            ll_project_id.setVisibility(View.GONE);
        }

        ll_charge_to_division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback parameter is also named division and shadows the field, which is
                // why the field is reached through TravelApplicationDivisionEditFragment.this. The
                // label shows org_unit while the stored name comes from toString(). The picker
                // closes itself after a choice.
                Fragment fragment = TravelApplicationDivisionSearchFragment.newInstance("eTravelApp", getToken(), company, new _ApplicationWorkflowDivisionSearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(GeneralClaimChargeToDivision division) {
                        TravelApplicationDivisionEditFragment.this.division.ou_code = new ChargeToDivision();
                        TravelApplicationDivisionEditFragment.this.division.ou_code.division_id = division.division;
                        TravelApplicationDivisionEditFragment.this.division.ou_code.division_name = division.toString();
                        tv_division.setText(division.org_unit);
                        FragmentHelper.closeTopFragment(getActivity());
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }


        });

        ll_charge_to_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the picked country's fields into a new ChargeToCountry, with the id taken
                // from IdtoString(). Unlike the division picker, this callback does not close the
                // top fragment.
                Fragment fragment = TravelApplicationSearchFragment.newInstance(getString(R.string.travel_application_search_country), LIST_ChargeToCountry, new TravelApplicationSearchFragment.OnItemSelectedListener() {
                    @Override
                    public void OnSelected(Object object) {
                        ChargeToCountry division = (ChargeToCountry) object;
                        TravelApplicationDivisionEditFragment.this.division.hb_code = new ChargeToCountry();
                        TravelApplicationDivisionEditFragment.this.division.hb_code.id = division.IdtoString();
                        TravelApplicationDivisionEditFragment.this.division.hb_code.batch_ref = division.batch_ref;
                        TravelApplicationDivisionEditFragment.this.division.hb_code.homebase_code = division.homebase_code;
                        TravelApplicationDivisionEditFragment.this.division.hb_code.homebase_name = division.homebase_name;
                        tv_location.setText(division.homebase_name);
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }


        });
        // Only one of the two value fields is visible and filtered; check_percentage reads the
        // matching one by the same flag.
        if (isAmount) {
            ll_percent.setVisibility(View.GONE);
            ll_amount.setVisibility(View.VISIBLE);
            et_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
        } else {
            ll_percent.setVisibility(View.VISIBLE);
            ll_amount.setVisibility(View.GONE);

            // Builds the text as it would look after the edit and rejects the edit if the whole
            // text does not match. For example, typing 6 after "12.5" gives "12.56", which is
            // kept. Typing 7 after "12.56" or 0 after "100" is rejected. An empty text and "."
            // also match, which is why check_percentage treats "." as empty.
            et_percentage.setFilters(new InputFilter[]{new InputFilter() {

                // Up to three integer digits and an optional dot with up to two decimals, so
                // 999.99 passes here; check_percentage rejects values over 100 later.
                Pattern mPattern = Pattern.compile("([0-9]{0,3})(\\.[0-9]{0,2})?");
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Remove the string out of destination that is to be replaced
                    String newVal = dest.toString().substring(0, dstart)
                            + source
                            + dest.toString().substring(dend);
                    // Add the new string in
                    Matcher matcher = mPattern.matcher(newVal);
                    // Return null if pattern matches (which means keep the changes), or "" if it does not (which means reject the changes)
                    return matcher.matches() ? null : "";
                }
            }});
        }
    }

    protected void initData() {
        if (division == null) {
            division = new TravelDivision();
        } else {
            // Works on the clone, so edits made before cancelling do not reach the caller's
            // object; only the visible value field is filled, from getAmount() or getPercentage().
            division = (TravelDivision) division.clone();
        if (isAmount) {
                et_amount.setText(division.getAmount());
        } else {
                et_percentage.setText(division.getPercentage());
        }
        }
        // Holds only for an existing entry, because a new TravelDivision is created just above.
        if (division.others != null) {
            et_others.setText(division.others);
        }

        // The order matters: index 0 is Division and index 1 is Others, which the setChoice calls
        // below rely on.
        List<String> items = new ArrayList<>();
        items.add(TYPE_DIVISION);
        items.add(TYPE_OTHERS);

        // Stores the lowercased label as the type and shows only the panel that belongs to it.
        DefaultChoiceSpinnerController defaultChoiceSpinnerController = new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object choice) {
                division.type = choice.toString().toLowerCase();
                if (choice.toString().equalsIgnoreCase(TYPE_DIVISION)) {
                    ll_type_division.setVisibility(View.VISIBLE);
                    ll_type_other.setVisibility(View.GONE);
                } else if (choice.toString().equalsIgnoreCase(TYPE_OTHERS)) {
                    ll_type_division.setVisibility(View.GONE);
                    ll_type_other.setVisibility(View.VISIBLE);
                }
            }
        };

        spin_type.setContentList(items);
        spin_type.setChoiceSpinnerController(defaultChoiceSpinnerController);

        // Init data

        getChargeToDivisionMaster();

        // Any type other than "others", null included, selects Division.
        if (division.type != null && division.type.equalsIgnoreCase(TYPE_OTHERS)) {
            spin_type.setChoice(1);
        } else {
            spin_type.setChoice(0);
        }
    }
    /**
     * An empty string means valid. The project check is reached only once a division is set, so at
     * most one message comes back.
     */
    public String check_division() {
        String returnString = "";
        if (division.ou_code == null) {
            returnString = getString(R.string.travel_division_empty_error);
        } else if (company != null && "Y".equalsIgnoreCase(company.need_fg_project) && ((TravelDivision)division).projectID == null) {
            returnString = "Please Select a project.";
        }
        return returnString;
    }

    /**
     * Messages are joined with no separator, so a Division entry missing both division and
     * location shows two messages run together. Choosing Division clears others, so an old Others
     * text is not saved. The value check runs for both types.
     */
    protected String check_error() {
        String errorString = "";
        if (spin_type.getChoiceObject().toString().equalsIgnoreCase(TYPE_DIVISION)) {
            errorString += check_division();
            errorString += check_location();
            division.others = null;
        } else {
            errorString += check_others();
        }
        errorString += check_percentage();
        return errorString;
    }
    /**
     * Copies the text into division.others before testing it, so the value is stored even when a
     * project is still missing. setSelected marks the field for highlighting.
     */
    protected String check_others() {
        String returnString = "";
        division.others = et_others.getText().toString();
        if (division.others.isEmpty()) {
            returnString = getString(R.string.travel_claim_division_et_others_empty_error);
            et_others.setSelected(true);
        } else if (company != null && "Y".equalsIgnoreCase(company.need_fg_project) && ((TravelDivision)division).projectID == null) {
            returnString = "Please Select a project.";
        } else {
            et_others.setSelected(false);
        }
        return returnString;
    }
    /**
     * Empty means a location has been picked; hb_code is set only by the country picker or by the
     * entry passed in.
     */
    public String check_location() {
        String returnString = "";
        if (division.hb_code == null) {
            returnString = getString(R.string.travel_location_empty_error);
        }
        return returnString;
    }

    /**
     * Parses the visible field into division.amount or division.percentage and returns early when
     * the field is empty. For a percentage, "50" gives 50.0 and passes; "100.01" fails as over
     * 100; "0" or "0.00" fail as not above zero.
     */
    public String check_percentage() {
        String returnString = "";
        if (isAmount) {
            if (et_amount.length() > 0) {
                division.amount = Double.parseDouble(et_amount.getText().toString());
            } else {
                et_amount.setSelected(true);
                return getString(R.string.travel_claim_division_amount_empty_error);
            }
            if (division.amount <= 0) {
                et_amount.setSelected(true);
                return getString(R.string.travel_claim_division_amount_empty_error_2);
            } else {
                et_amount.setSelected(false);
            }
        } else {
            // "." alone passes the input filter, but Double.parseDouble(".") throws
            // NumberFormatException, so it is treated as empty.
            if (et_percentage.length() > 0 && !".".equals(et_percentage.getText().toString())) {
                division.percentage = Double.parseDouble(et_percentage.getText().toString());
            } else {
                et_percentage.setSelected(true);
                return getString(R.string.travel_claim_division_percentage_empty_error);
            }

            // Values over 100 reuse the same message as an empty field; zero and below get the
            // second message.
            if (division.percentage > 100) {
                et_percentage.setSelected(true);
                returnString = getString(R.string.travel_claim_division_percentage_empty_error);
            } else if (division.percentage <= 0) {
                et_percentage.setSelected(true);
                returnString = getString(R.string.travel_claim_division_percentage_empty_error_2);
            } else {
                et_percentage.setSelected(false);
            }
        }
        return returnString;
    }
    /**
     * Any message stops the save and shows all of them in one dialog. Otherwise the listener gets
     * the edited object and this screen is closed.
     */
    protected void save() {
        String check_error = check_error();
        if (check_error.length() > 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(R.string.travel_empty_error_title);
            builder1.setMessage(check_error);
            builder1.setPositiveButton(getActivity().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            onUpdatedListener.OnUpdated(division);
            FragmentHelper.closeTopFragment(getActivity());
        }
    }

    /**
     * Only the OK button reports null to the listener and closes the screen; cancel just dismisses
     * the dialog.
     */
    protected void delete() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.are_you_sure)
                .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onUpdatedListener.OnUpdated(null);
                        FragmentHelper.closeTopFragment(getActivity());
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Makes no division request; it refreshes the division label from ou_code and then starts the
     * country master request.
     */
    private void getChargeToDivisionMaster() {
        if (division.ou_code != null) {
            tv_division.setText(division.ou_code.toString());
        }
        getChargeToCountryMaster();
    }

    /**
     * The response arrives in onCallBackListener_ChargeToLocation, which fills
     * LIST_ChargeToCountry and the location label.
     */
    private void getChargeToCountryMaster() {
        APIService.getChargeToCountryMaster(TravelApplicationDivisionEditFragment.this,
                new DefaultVolleyCallback((MainActivity) getActivity(), onCallBackListener_ChargeToLocation),
                getToken());
    }


    /**
     * Fetches the project list again on each tap and opens the search screen with it. Any
     * exception while casting the response or opening the screen is printed, and no screen opens.
     */
    public void getWorkflowProjectCode() {
        APIService.getTravelAppProjectCode(this,
                new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String voucherNumber) {

                        try {
                            ArrayList<ProjectID> data = (ArrayList<ProjectID>) response;
                            Fragment fragment = ProjectIdSearchFragmentFragment.newInstance("Project", data, new ProjectIdSearchFragmentFragment.OnItemSelectedListener() {
                                @Override
                                public void OnSelected(Object object) {
                                    // Sets both the label and division.projectID, which the
                                    // project checks in check_division and check_others read.
                                    ProjectID projectID = (ProjectID) object;
                                    tv_project_id.setText(projectID.name);
                                    ((TravelDivision)division).projectID = projectID;
                                }
                            });
                            FragmentHelper.startChildFragment(getActivity(), fragment);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }), getToken());
    }

    /**
     * Replaces the division list, refreshes the label and then chains to the country master
     * request.
     */
    protected DefaultVolleyCallback.OnCallBackListener onCallBackListener_ChargeToDivision = new DefaultVolleyCallback.OnCallBackListener() {
        @Override
        public void onResponse(Object response, String voucherNumber) {
            List<ETravelAppChargeToDivision> list = (List<ETravelAppChargeToDivision>) response;
            LIST_ChargeToDivision.clear();
            LIST_ChargeToDivision.addAll(list);

            if (division.ou_code != null) {
                tv_division.setText(division.ou_code.toString());
            }
            getChargeToCountryMaster();
        }
    };
    /**
     * Replaces the country list and labels the stored location with the name of the item that has
     * the same homebase_code. If none matches, the label still shows the please_select text and
     * falls back to the stored homebase_name. For example, a stored code found at index 3 shows
     * that item's name.
     */
    protected DefaultVolleyCallback.OnCallBackListener onCallBackListener_ChargeToLocation = new DefaultVolleyCallback.OnCallBackListener() {
        @Override
        public void onResponse(Object response, String voucherNumber) {
            List<ChargeToCountry> list = (List<ChargeToCountry>) response;
            LIST_ChargeToCountry.clear();
            LIST_ChargeToCountry.addAll(list);

            if (division.hb_code != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (division.hb_code.homebase_code.equals(list.get(i).homebase_code)) {
                        tv_location.setText(list.get(i).homebase_name);
                        break;
                    }
                }
                if (tv_location.getText().equals(getString(R.string.please_select))) {
                    tv_location.setText(division.hb_code.homebase_name);
                }
            }
        }
    };
    /**
     * Implemented by the caller: a TravelDivision means add or replace, and null means delete.
     */
    public interface OnUpdatedListener {
        public void OnUpdated(TravelDivision division);
    }
}
