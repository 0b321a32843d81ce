/*
 * Shows and edits one cash-in-advance entry of a travel application: a company, an FNA staff
 * member, a payment method and up to three amount and currency pairs, with a running total in USD.
 * newInstance puts its inputs straight into fields. onCreateView binds the views, then sets up the
 * spinner and listeners, then picks the item to edit and starts three independent server requests.
 * The currency response fills the views from the item. The company and staff responses enable
 * their search pickers, which write selections back into the item. On save, the entry is checked
 * with check_error, view values are copied into the item, the item is handed to onUpdatedListener,
 * and the fragment closes; READ mode hides the save button and shows stored values without
 * lookups.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceCCYResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetCashInAdvanceStaffResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetETravelCpmpanyResponse;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.TravelAppCCY;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;
import com.belrovik.onetouch.common.model.internal.TravelAppStaff;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TravelApplicationCashInAdvanceFragment extends _AbstractMainFragment {

    /**
     * Set only through newInstance and called once per successful save, before the fragment
     * closes.
     */
    protected OnUpdatedListener onUpdatedListener;

    /**
     * A negative value means a new entry, or the list's first item when the list is not empty. Any
     * other value is an index into list_cash_in_advance whose element is cloned for editing.
     */
    private int position;
    /**
     * Compared with each company code in the company response to preselect the matching company; a
     * null value matches nothing.
     */
    private String company_code;
    private String adv_cash_message;
    /**
     * Its size also decides the button label in initView, and a non-empty list turns the add
     * button into a save button.
     */
    private List<TravelAppCashInAdvanceItem> list_cash_in_advance;
    private TravelAppCashInAdvanceItem cashInAdvanceItem;     //if position < 0, a new item (or the first item of the list); otherwise a clone of the edited item

    /**
     * Replaced in initView by the payment string array, which also becomes the spinner's content.
     * initCCYLayout searches it to turn a stored method into a spinner index.
     */
    private List<String> paymentMethodList = new ArrayList<>();

    private TextView tv_add; //Add button
    private TextView tv_total_expense; // total expense e.g. USD 123.45

    private LinearLayout ll_fna_staff;        // staff container
    private LinearLayout ll_etravel_company;  // company contaner

    private TextView tv_company_select;
    private TextView tv_fna_staff_select;
    private TextView tv_company;
    private TextView tv_fna_staff;
    private TextView tv_msg;

    private ChoiceSpinner spinner_payment;              //Payment Method   Cr. to A/C  Bank Note

    /**
     * The three pair layouts are numbered 1 to 3 in initView and are read back into
     * adv_cash_amt1..3 and adv_cash_ccy1..3 in save.
     */
    private TravelApplicationCashInAdvanceCCYLayout layout_currency_first;
    private TravelApplicationCashInAdvanceCCYLayout layout_currency_second;
    private TravelApplicationCashInAdvanceCCYLayout layout_currency_third;

    /**
     * Holds the server currencies without the extra entry that getCashInAdvCCY inserts for the
     * spinners. Stored currency codes are looked up here, so the exchange rate needed by
     * calculateAmount is available. It stays empty if the currency request fails.
     */
    private ArrayList<TravelAppCCY> CCYList = new ArrayList<>();


    String updateComapny;
    String updateFNA;
    String updatePayment;


    /**
     * ALL allows editing and recomputes the total. READ hides the save button, shows the stored
     * total text and builds bare currency objects from codes.
     */
    private MODE mode  = MODE.ALL;

    /**
     * Fields are assigned directly on the new instance, so all of them must be passed here;
     * initView and initData read list_cash_in_advance without a null check.
     */
    public static Fragment newInstance(List<TravelAppCashInAdvanceItem> list_received_cash_in_advance, int position,
                                       MODE mode, OnUpdatedListener listener, String company_code, String adv_cash_message) {

        Fragment fragment = new TravelApplicationCashInAdvanceFragment();
        ((TravelApplicationCashInAdvanceFragment) fragment).list_cash_in_advance = list_received_cash_in_advance;
        ((TravelApplicationCashInAdvanceFragment) fragment).position = position;
        ((TravelApplicationCashInAdvanceFragment) fragment).mode = mode;
        ((TravelApplicationCashInAdvanceFragment) fragment).onUpdatedListener = listener;
        ((TravelApplicationCashInAdvanceFragment) fragment).company_code = company_code;
        ((TravelApplicationCashInAdvanceFragment) fragment).adv_cash_message = adv_cash_message;
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.revamp_travel_application_cash_in_advance_fragement, null);

        // The order matters: the view fields must be bound before initView and initData use them.
        // initView must fill paymentMethodList before initCCYLayout searches it from the currency
        // callback.
        findViewById(view);

        initView();

        initData();

        return view;
    }



    private void initData() {

        // With a non-empty list, the new item is dropped and the list's first element is edited.
        // That element is the object held in the list, so save writes into it in place.
        if(position < 0) {

            cashInAdvanceItem = new TravelAppCashInAdvanceItem();

            if(list_cash_in_advance.size() > 0) {
                cashInAdvanceItem = list_cash_in_advance.get(0);          //get the one and only one model

            }

        }

        else{

            // Unlike the first branch, this edits the result of clone() rather than the list
            // element itself.
            cashInAdvanceItem = list_cash_in_advance.get(position).clone(); //for update

            updateComapny = cashInAdvanceItem.company_name;
            updateFNA = cashInAdvanceItem.adv_cash_fna_staff_code;
            updatePayment = cashInAdvanceItem.adv_cash_payment_mthd;

        }

            // These are three independent requests. The views are filled from cashInAdvanceItem
            // only once the currency request has finished, because the currency lookup needs CCYList. The
            // company and staff pickers do nothing until their own responses arrive.
            getCashInAdvCCY();
            getCashInAdvCompany();

            getCashInAdvStaff();



    }

    // fills the views from cashInAdvanceItem once the currency request has finished
    private void initCCYLayout() {


        // Only non-empty stored values replace the views, so a new item keeps the select prompts
        // visible and the value labels as laid out.
        if (!TextUtils.isEmpty(cashInAdvanceItem.staff_desc)) {

            tv_fna_staff.setText(cashInAdvanceItem.staff_desc);
            tv_fna_staff_select.setVisibility(View.GONE);
            tv_fna_staff.setVisibility(View.VISIBLE);

        }

        if (!TextUtils.isEmpty(cashInAdvanceItem.company_name)) {

            tv_company.setText(cashInAdvanceItem.company_name);
            tv_company_select.setVisibility(View.GONE);
            tv_company.setVisibility(View.VISIBLE);

        }

        if (!TextUtils.isEmpty(cashInAdvanceItem.adv_cash_payment_mthd)) {

                // A stored method may be either the fixed text or the localized string. Both forms
                // are normalized to the localized text so it can match an entry of
                // paymentMethodList.
                if( cashInAdvanceItem.adv_cash_payment_mthd.equals("Cr. to A/C") || cashInAdvanceItem.adv_cash_payment_mthd.equals(getContext().getString(R.string.credit_to_account))){    //credit to A/C

                    spinner_payment.setText(getContext().getString(R.string.credit_to_account));
                }

                else if (cashInAdvanceItem.adv_cash_payment_mthd.equals("Bank Note") || cashInAdvanceItem.adv_cash_payment_mthd.equals(getContext().getString(R.string.bank_note))){

                    spinner_payment.setText(getContext().getString(R.string.bank_note));

                }

                // setChoice is what makes getChoiceObject return the method, which check_error and
                // save rely on. Setting the text alone does not select anything; if no entry
                // equals the text, no choice is set.
                for (int i = 0; i < paymentMethodList.size(); i++) {
                    if (paymentMethodList.get(i).equals(spinner_payment.getText().toString())) {
                        spinner_payment.setChoice(i);
                        break;
                    }
                }


        }

        if (!TextUtils.isEmpty(cashInAdvanceItem.adv_cash_amt1)) {
            layout_currency_first.setAmount(cashInAdvanceItem.adv_cash_amt1);
        }


        // Each layout gets its own amount and currency pair; empty values leave that layout
        // untouched.
        initCurrencyLayout(layout_currency_first, cashInAdvanceItem.adv_cash_amt1, cashInAdvanceItem.adv_cash_ccy1);
        initCurrencyLayout(layout_currency_second, cashInAdvanceItem.adv_cash_amt2, cashInAdvanceItem.adv_cash_ccy2);
        initCurrencyLayout(layout_currency_third, cashInAdvanceItem.adv_cash_amt3, cashInAdvanceItem.adv_cash_ccy3);



        // In ALL mode the total is computed from the layouts; in READ mode the stored total string
        // is shown as it is, and the button is hidden so nothing can be saved.
        if(mode == MODE.ALL) {
            updateTotalAmount();
        }
        else{
            tv_add.setVisibility(View.GONE);
            tv_total_expense.setText(cashInAdvanceItem.total_amount);
        }
    }

    /**
     * Fills one pair layout. In ALL mode a stored code is matched against CCYList, and the loop
     * has no break, so with duplicate codes the last match is set. If nothing matches, including
     * when CCYList is empty after a failed request, the layout's currency is left unchanged.
     */
    private void initCurrencyLayout(TravelApplicationCashInAdvanceCCYLayout currencyLayout, String amt, String ccy) {

        if (!TextUtils.isEmpty(amt)) {

            currencyLayout.setAmount(amt);
        }

        if (!TextUtils.isEmpty(ccy)) {

            if (mode == MODE.ALL) {

                for(TravelAppCCY u: CCYList){

                    if(u.code.equals(ccy)){

                        currencyLayout.setCCY(u);

                    }

                }
            }
            else{

                // In READ mode only the code is known, so this currency object carries no exchange
                // rate; the total is not recomputed in this mode.
                TravelAppCCY detail = new TravelAppCCY();
                detail.code = ccy;
                currencyLayout.setCCY(detail);
            }
        }
    }


    /**
     * Each id must exist in the inflated layout with the matching view type, or the cast fails.
     */
    private void findViewById(View v) {

        tv_add = (TextView) v.findViewById(R.id.tv_add);
        ll_fna_staff = (LinearLayout) v.findViewById(R.id.ll_fna_staff) ;
        ll_etravel_company = (LinearLayout) v.findViewById(R.id.ll_etravel_company);       //Linearlayout

        tv_company_select = (TextView) v.findViewById(R.id.tv_company_select);
        tv_fna_staff_select = (TextView) v.findViewById(R.id.tv_fna_staff_select);
        tv_company = (TextView) v.findViewById(R.id.tv_company);
        tv_fna_staff = (TextView) v.findViewById(R.id.tv_fna_staff);

        spinner_payment = (ChoiceSpinner) v.findViewById(R.id.spin_payment_method);       //Choose Spinner
        tv_total_expense = (TextView) v.findViewById(R.id.tv_total_expense);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);

        layout_currency_first = (TravelApplicationCashInAdvanceCCYLayout) v.findViewById(R.id.layout_currency_first);
        layout_currency_second = (TravelApplicationCashInAdvanceCCYLayout) v.findViewById(R.id.layout_currency_second);
        layout_currency_third = (TravelApplicationCashInAdvanceCCYLayout) v.findViewById(R.id.layout_currency_third);
    }

    private void initView() {


        // An empty list leaves the button text as the layout defines it.
        if (list_cash_in_advance.size() > 0) {

            tv_add.setText(getString(R.string.travel_detail_btn_save));      //Save button
        }

        // One listener is shared by all three layouts, so a change in any of them recomputes the
        // total over all three.
        OnUpdateTotalAmountListener listener = new OnUpdateTotalAmountListener() {
            @Override
            public void onUpdateAmount() {

                updateTotalAmount();

            }
        };


        layout_currency_first.setListener(listener);
        layout_currency_second.setListener(listener);
        layout_currency_third.setListener(listener);

        layout_currency_first.setPosition(1);
        layout_currency_second.setPosition(2);
        layout_currency_third.setPosition(3);

        // Arrays.asList gives a fixed-size list backed by the array. The same instance is the
        // spinner content and the list searched in initCCYLayout, so indices line up.
        paymentMethodList = Arrays.asList(getResources().getStringArray(R.array.travel_application_cash_in_advance_payment));
        spinner_payment.setContentList(paymentMethodList);                                                      //Cash in advance Payment Method

        // Entries are plain strings, so each is shown as it is.
        spinner_payment.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object obj) {

                return (String) obj;

            }
        });



        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        tv_msg.setText(adv_cash_message);
    }




    /**
     * check_error returns an empty string when every rule holds, or otherwise only the first
     * message that fails. With an error, only a dialog is shown and the item is left unchanged.
     */
    protected void save() {

        String error_msg = check_error();



        if (error_msg.length() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.travel_empty_error_title)
                    .setMessage(error_msg)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();

                        }

                    }).create().show();

        }

        else {
            // Company and staff names are taken from the label text, not from the selected
            // objects. The total is the displayed string, for example "USD 62.82", or the hint
            // text when the sum is not above zero.
            cashInAdvanceItem.company_name = tv_company.getText().toString();
            cashInAdvanceItem.staff_desc = tv_fna_staff.getText().toString();
            cashInAdvanceItem.total_amount = tv_total_expense.getText().toString();


            // check_error has already required a choice, so this normally overwrites the stored
            // method with the chosen spinner string.
            if( !TextUtils.isEmpty((String) spinner_payment.getChoiceObject())){
                cashInAdvanceItem.adv_cash_payment_mthd = (String) spinner_payment.getChoiceObject();
            }


            // Amounts are normalized one at a time, for example ".5" becomes "0.5". The currency
            // code is whatever each layout currently holds.
            cashInAdvanceItem.adv_cash_amt1 = checkFirstChar(layout_currency_first.getAmount());
            cashInAdvanceItem.adv_cash_ccy1 = layout_currency_first.getCCY().code;

            cashInAdvanceItem.adv_cash_amt2 = checkFirstChar(layout_currency_second.getAmount());
            cashInAdvanceItem.adv_cash_ccy2 = layout_currency_second.getCCY().code;

            cashInAdvanceItem.adv_cash_amt3 = checkFirstChar(layout_currency_third.getAmount());
            cashInAdvanceItem.adv_cash_ccy3 = layout_currency_third.getCCY().code;


            // The listener is called before the fragment is closed, so the receiver gets the item
            // while this fragment is still on top.
            onUpdatedListener.OnUpdated(cashInAdvanceItem);

            FragmentHelper.closeTopFragment(getActivity()); //close since the item details have been updated


        }
    }

    // prefixes "0" to an amount that starts with "."
    private String checkFirstChar(String amt) {

        // Only a leading dot is changed: "12.5" and an empty string come back as they were, since
        // indexOf returns 2 and -1.
        return amt.indexOf(".") == 0 ? "0" + amt : amt;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: company, staff, payment, currency
     * 1, then pairs 2 and 3. Pair 1 must have a currency. Pairs 2 and 3 are optional but must have
     * both parts or neither.
     */
    protected String check_error() {

        if (tv_company.getText().toString().isEmpty()) {



            return getString(R.string.edit_cash_in_advance_company_error_msg);

        }

         if (tv_fna_staff.getText().toString().isEmpty()) {

             return getString(R.string.edit_cash_in_advance_staff_error_msg);

         }

         if (TextUtils.isEmpty((String) spinner_payment.getChoiceObject())) {

             return getString(R.string.edit_cash_in_advance_payment_error_msg);

        }

        if (TextUtils.isEmpty(layout_currency_first.getCCY().code)) {   //第一部分  C1

            String error_msg = getString(R.string.edit_cash_in_advance_c_error_msg) + "1.";

            if (TextUtils.isEmpty(layout_currency_first.getAmount())) {
                error_msg = error_msg + "\n" + getString(R.string.edit_cash_in_advance_a_error_msg) + "1.";        //换行,然后是A1
            }

            return error_msg;
        } //TextUtils.isEmpty(layout_currency_first.getCCY().code)

        //a2 not empty, c2 is empty

        if (!TextUtils.isEmpty(layout_currency_second.getAmount()) && TextUtils.isEmpty(layout_currency_second.getCCY().code)) {


            return getString(R.string.edit_cash_in_advance_c_error_msg) + "2.";
        }

        //a2 is empty, c2 not empty

        if (TextUtils.isEmpty(layout_currency_second.getAmount()) && !TextUtils.isEmpty(layout_currency_second.getCCY().code)) {


            return getString(R.string.edit_cash_in_advance_a_error_msg) + "2.";
        }


        //a3 not empty, c3 is empty

        if (!TextUtils.isEmpty(layout_currency_third.getAmount()) && TextUtils.isEmpty(layout_currency_third.getCCY().code)) {


            return getString(R.string.edit_cash_in_advance_c_error_msg) +"3.";
        }


        //a3 is empty, c3 not empty

        if (TextUtils.isEmpty(layout_currency_third.getAmount()) && !TextUtils.isEmpty(layout_currency_third.getCCY().code)) {


            return getString(R.string.edit_cash_in_advance_a_error_msg) +"3.";
        }

        // An empty string means valid; save tests its length.
        return "";
    }


    /**
     * The spinners and the lookup list are filled from the same response, and the views are filled
     * from the item only after that.
     */
    private void getCashInAdvCCY() {

        APIService.getCashInAdvanceCCY(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String code) {

                GetCashInAdvanceCCYResponse response = (GetCashInAdvanceCCYResponse) result;
                // Copied before the "-777" entry is inserted, so CCYList never contains it while
                // all three spinners show it first. Swapping these steps would put it into the
                // lookups.
                CCYList.addAll(response.cash_in_adv_ccy);

                TravelAppCCY detail = new TravelAppCCY();
                detail.code = "-777";
                response.cash_in_adv_ccy.add(0, detail);
                // All three spinners get the same list object.
                layout_currency_first.setCCYSpinner(response.cash_in_adv_ccy);
                layout_currency_second.setCCYSpinner(response.cash_in_adv_ccy);
                layout_currency_third.setCCYSpinner( response.cash_in_adv_ccy);
                initCCYLayout();
            }

            @Override
            public void onError(String err_msg, int status) {

                // The views are still filled from the item so stored values show, but CCYList is
                // empty, so in ALL mode no stored currency is restored.
                initCCYLayout();
                new AlertDialog.Builder(getActivity())
                        .setMessage(err_msg)
                        .setPositiveButton(getActivity().getString(R.string.ok), null)
                        .create().show();
            }
        }, getToken());

    }


    /**
     * Uses the shared DefaultVolleyCallback with the MainActivity host. The response list is both
     * searched for company_code and offered in the picker.
     */
    private void getCashInAdvCompany() {

        APIService.getETravelCompany(this, new DefaultVolleyCallback((MainActivity) getActivity(),
                new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object res, String code) {

                        final GetETravelCpmpanyResponse response = (GetETravelCpmpanyResponse) res;


                        for (int i = 0; i < response.list.size(); i++) {

                            Company staff = response.list.get(i);

                            // The matching company is selected through selectCompany, which writes
                            // its code into the item. Both this and initCCYLayout set tv_company,
                            // so the text shown is the one set by whichever callback runs last.
                            if (staff.code.equals(company_code)) {


                                tv_company_select.setVisibility(View.INVISIBLE);
                                tv_company.setVisibility(View.VISIBLE);
                                selectCompany(staff);
                                break;
                            }
                        }


                        // The click handler exists only after the response, and it captures the
                        // final response so the picker offers the same list.
                        ll_etravel_company.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The picker returns the chosen element of response.list, so the
                                // cast to Company holds.
                                Fragment fragment = TravelApplicationSearchFragment.newInstance(getContext().getString(R.string.travel_application_search_country), response.list, new TravelApplicationSearchFragment.OnItemSelectedListener() {

                                    @Override
                                    public void OnSelected(Object t) {
                                        tv_company_select.setVisibility(View.INVISIBLE);
                                        tv_company.setVisibility(View.VISIBLE);
                                        selectCompany((Company) t);
                                    }

                                });

                                FragmentHelper.startChildFragment(getActivity(), fragment);

                            }
                        });
                    }
                }), getToken());


    }

    /**
     * No staff is preselected; the stored staff_desc is shown only through initCCYLayout.
     */
    private void getCashInAdvStaff() {

        APIService.getCashInAdvStaff(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String code) {

                final GetCashInAdvanceStaffResponse response = (GetCashInAdvanceStaffResponse) result;

                // As with the company container, tapping does nothing until this response has
                // arrived.
                ll_fna_staff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Fragment fragment = TravelApplicationSearchFragment.newInstance(getContext().getString(R.string.application_history_detail_field_travel_cash_staff), response.cash_in_adv_staff, new TravelApplicationSearchFragment.OnItemSelectedListener() {

                            @Override           //t is one of the item of the list
                            public void OnSelected(Object t) {
                                tv_fna_staff_select.setVisibility(View.INVISIBLE);
                                tv_fna_staff.setVisibility(View.VISIBLE);
                                selectStaff((TravelAppStaff) t);

                            }

                        });

                        FragmentHelper.startChildFragment(getActivity(), fragment);
                    }
                });

            }

            @Override
            public void onError(String err_msg, int status) {
                ((MainActivity) getActivity()).alert(err_msg);
            }
        }, getToken());
    }


    /**
     * Adds up each layout's USD value. Example: 100 at rate "7.8" gives 12.8205…, plus 50 at rate
     * "1" gives 62.8205…, shown as "USD 62.82". Locale.US keeps the decimal point a dot on any
     * device. A sum of zero or less shows the hint instead.
     */
    private void updateTotalAmount() {

        double total_amount = 0;

        total_amount += calculateAmount(layout_currency_first);
        total_amount += calculateAmount(layout_currency_second);
        total_amount += calculateAmount(layout_currency_third);

        if (total_amount <= 0) {

            tv_total_expense.setText(getString(R.string.travel_amount_hint));

        }
        else {

            tv_total_expense.setText(String.format(Locale.US, "USD %.2f", total_amount));

        }

    }

    /**
     * Converts one pair to USD as amount divided by usd_ex_rate, so the rate is read as units of
     * that currency per USD. It returns 0 when there is no currency, no amount, no rate, or text
     * that does not parse; parse errors are caught and only printed.
     */
    private Double calculateAmount(TravelApplicationCashInAdvanceCCYLayout layout) {

        Double result = 0.0;

        if (layout.getCCY() != null && !TextUtils.isEmpty(layout.getAmount())) {

            try {

                Double amount = Double.parseDouble(layout.getAmount());

                // A currency without a rate, such as the bare objects built in READ mode or the
                // inserted spinner entry, adds nothing.
                if (!TextUtils.isEmpty(layout.getCCY().usd_ex_rate)) {

                    Double ex_rate = Double.parseDouble(layout.getCCY().usd_ex_rate);

                    result = amount / ex_rate;
                }

            }
            catch (Exception e) {


                e.printStackTrace();

            }
        }

        return result;
    }

    @Override
    protected int getSectionForUpdateUI() {
        // Tells the base fragment which section to update for this screen.
        return Constants.SECTION_TRAVEL_APPLICATION;
    }


    @Override
    protected boolean isDetailPage() {
        // Marks this as a detail page for the base fragment.
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;       //menu the be set display or not
    }

    /**
     * Sets only the label and the staff code; staff_desc is read back from the label in save.
     */
    public void selectStaff(TravelAppStaff staff) {                         //selectStaff in the fragment, based on the selected data in search Fragment

        tv_fna_staff.setText(staff.desc);
        cashInAdvanceItem.adv_cash_fna_staff_code = staff.staff_id;



    }

    /**
     * Besides the item, this writes the static TravelApplicationFragment.company_code, so that
     * shared value changes as soon as a company is chosen, even if the entry is never saved. The
     * name is saved later from the label text.
     */
    public void selectCompany(Company selectedCompanyDetail) {

        tv_company.setText(selectedCompanyDetail.name);
        TravelApplicationFragment.company_code = selectedCompanyDetail.code;
        cashInAdvanceItem.adv_cash_co_code = selectedCompanyDetail.code;
        cashInAdvanceItem.selectedCompanyDetail = selectedCompanyDetail;

    }

    /**
     * Implemented once in initView and given to all three pair layouts.
     */
    public interface OnUpdateTotalAmountListener {

        public void onUpdateAmount();

    }


    public interface OnUpdatedListener {    //receives the updated item when it is saved

        public void OnUpdated(TravelAppCashInAdvanceItem item);
    }


    public interface OnItemUpdatedListener {

        public void OnUpdated(TravelAppCashInAdvanceItem item);

    }

    /**
     * Chosen by the caller through newInstance; ALL is the default.
     */
    public enum MODE {
        ALL,
        READ
    }
}
