/*
 * Shows a form for creating, editing or viewing one expense line of a general claim, and hands the
 * result back through OnItemUpdatedListener when the user saves. onCreateView binds the views,
 * then initView installs the spinner controllers, then initData fills the form from a working
 * Expense and starts the lookup chain. The chain runs category list, then types for the chosen
 * category, then the extra fields for the chosen type, each step started from the previous
 * selection callback. Amounts live only in the text fields until check_and_submit parses and
 * validates every input into _expense. Any user edit goes through onDataChanged, which makes back
 * navigation ask for confirmation.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.Expense;
import com.belrovik.onetouch.common.model.internal.ExpenseCategory;
import com.belrovik.onetouch.common.model.internal.ExpenseType;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.model.internal.GeneralClaimPublicOfficials;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.CustomKeyboard;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DecimalDigitsInputFilter;
import com.belrovik.onetouch.common.wrapper.DefaultAutoCompleteArrayAdapter;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimDivisionLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Expense detail screen used both for editable entry and for read-only history display, chosen by
 * isReadOnly at creation.
 */
public class GeneralClaimClaimExpenseFragment extends _AbstractMainFragment{

    /**
     * Working expense for the form: null when creating, replaced in initData by a clone or by a
     * fresh Expense, and passed to the listener on save.
     */
    public Expense _expense;

    /**
     * Claimant's company; its loc_id scopes the category and type lookups and need_fg_project
     * decides whether division project IDs are kept.
     */
    Company company;

    TextView tv_title;
    TextView tv_save_btn;

    LinearLayout ll_currency;
    LinearLayout ll_type;
    TextView tv_top_bar;
    TextView tv_date;
    ChoiceSpinner spin_category;
    TextView tv_type_select;
    ChoiceSpinner spin_type;
    EditText et_particulars;
    ChoiceSpinner spin_currency;
    TextView tv_amount;
    EditText et_amount;
    LinearLayout linearlayout_vat_amount;
    EditText et_vat_amount;
    LinearLayout linearlayout_dynamic_by_type;

    LinearLayout linearlayout_addition_staff;
    TextView tv_staff_label;
    TextView tv_staff_add;
    ListView lv_addition_staff;
    StaffAdapter _expenseMainStaffAdapter;

    /**
     * Option lists for the extra-field pickers, replaced by each lookup response; check_and_submit
     * maps the XTS display text back to a code through LIST_XTS_CUSTOMER.
     */
    List<GeneralClaimE1Destination> LIST_DESTINATION = new ArrayList<GeneralClaimE1Destination>();
    List<GeneralClaimE1Destination> LIST_SOURCING = new ArrayList<GeneralClaimE1Destination>();
    /**
     * Also serves as a per-fragment cache: getGeneralClaimXTSCustomer calls the API only while
     * this list is empty.
     */
    List<GeneralClaimE1Destination> LIST_XTS_CUSTOMER = new ArrayList<GeneralClaimE1Destination>();

    protected TravelClaimClaimDivisionLayout layout_division;

    LayoutInflater inflater;

    /**
     * Views created for the current type's extra fields; each carries its
     * GeneralClaimAdditionalField as the view tag, which check_and_submit reads to build the value
     * map.
     */
    List<View> list_addition_view = new ArrayList<View>();
    private TravelClaimDivision travelDivision;

    /**
     * Each flag marks whether the first selection callback of its spinner has happened, so that
     * callback is taken as loading data rather than as a user edit; initData sets the first three
     * to true for a new expense.
     */
    boolean isCategoryLoaded = false;
    boolean isTypeLoaded = false;
    boolean isCurrencyLoaded = false;
    boolean isE1DestinationLoaded = false;
    boolean isE1SourcingLoaded = false;
    boolean isPublicOfficialsLoaded = false;

    boolean isReadOnly = false;
    /**
     * Set by onDataChanged; onBackPressed asks for confirmation only when this is true.
     */
    boolean hasChange = false;

    /**
     * On-screen numeric keyboard used for the amount fields instead of the system keyboard.
     */
    CustomKeyboard numberKeyboard;

    DefaultAutoCompleteArrayAdapter xts_adapter;
    String xts_customer_keyword;



    /**
     * Builds the fragment by setting its fields directly; pass a null expense to create a new
     * entry, and the listener receives the saved copy.
     */
    public static Fragment newInstance(Expense expense, Company company, boolean isReadOnly, OnItemUpdatedListener l){
        Fragment fragment = new GeneralClaimClaimExpenseFragment();
        ((GeneralClaimClaimExpenseFragment)fragment)._expense = expense;
        ((GeneralClaimClaimExpenseFragment)fragment).company = company;
        ((GeneralClaimClaimExpenseFragment)fragment).isReadOnly = isReadOnly;
        ((GeneralClaimClaimExpenseFragment)fragment).onItemUpdatedListener = l;


        return fragment;
    }

    /**
     * Back press first closes the number keyboard if it is open, then asks before discarding
     * unsaved edits; returning false lets normal back handling run when nothing changed.
     */
    @Override
    protected boolean onBackPressed() {
        if(numberKeyboard.isHidden()){
            if(hasChange){
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.delegation_edit_fragment_back_warning)
                        .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes discards the edits by closing this fragment without calling
                                // the update listener.
                                FragmentHelper.closeTopFragment(getActivity());
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                return true;
            }
            else{
                return false;
            }

        }
        else{
            numberKeyboard.hide();
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.general_claim_claim_expense_fragment, null);

        // Only editable screens log a screen name; a read-only view logs nothing.
        if(_expense == null && !isReadOnly){
            GALogger.logScreenName(getActivity(),"NewExpenses");
        }else if(_expense != null && !isReadOnly){
            GALogger.logScreenName(getActivity(),"Expenses");
        }

        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The keyboard's layout has digits, minus, dot, delete and enter, each key sending the
        // matching key event to the registered field.
        numberKeyboard = new CustomKeyboard(getActivity()){
            @Override
            protected void init(){
                LayoutInflater.from(getContext()).inflate(R.layout.number_keyboard_with_dot_negative, this);

                addOnClickListener(findViewById(R.id.tv_num_1), KeyEvent.KEYCODE_1);
                addOnClickListener(findViewById(R.id.tv_num_2), KeyEvent.KEYCODE_2);
                addOnClickListener(findViewById(R.id.tv_num_3), KeyEvent.KEYCODE_3);
                addOnClickListener(findViewById(R.id.tv_num_4), KeyEvent.KEYCODE_4);
                addOnClickListener(findViewById(R.id.tv_num_5), KeyEvent.KEYCODE_5);
                addOnClickListener(findViewById(R.id.tv_num_6), KeyEvent.KEYCODE_6);
                addOnClickListener(findViewById(R.id.tv_num_7), KeyEvent.KEYCODE_7);
                addOnClickListener(findViewById(R.id.tv_num_8), KeyEvent.KEYCODE_8);
                addOnClickListener(findViewById(R.id.tv_num_9), KeyEvent.KEYCODE_9);
                addOnClickListener(findViewById(R.id.tv_num_0), KeyEvent.KEYCODE_0);

                addOnClickListener(findViewById(R.id.tv_sign_negative), KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
                addOnClickListener(findViewById(R.id.tv_sign_dot), KeyEvent.KEYCODE_NUMPAD_DOT);
                addOnClickListener(findViewById(R.id.iv_sign_delete), KeyEvent.KEYCODE_DEL);
                addOnClickListener(findViewById(R.id.tv_sign_enter), KeyEvent.KEYCODE_ENTER);
            }
        };

        findViewById(view);

        initView();
        initData();

        // Read-only screens get long-press copy windows instead of edit listeners.
        if(!isReadOnly){
            setListener();
        }
        else{
            setLongClickListener();
        }

        // The view returned by attachTo, which carries the keyboard with the form, becomes the
        // fragment's root rather than the inflated layout.
        return numberKeyboard.attachTo(view);
    }

    /**
     * Binds every view field from the inflated layout; it must run before any other setup touches
     * those fields.
     */
    private void findViewById(ViewGroup view){



        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_save_btn = (TextView)view.findViewById(R.id.tv_save_btn);

        tv_top_bar = (TextView)view.findViewById(R.id.tv_top_bar);

        tv_date = (TextView)view.findViewById(R.id.tv_date);
        spin_category= (ChoiceSpinner)view.findViewById(R.id.spin_category);

        ll_type = (LinearLayout)view.findViewById(R.id.ll_type);
        tv_type_select = (TextView)view.findViewById(R.id.tv_type_select);
        spin_type = (ChoiceSpinner)view.findViewById(R.id.spin_type);

        et_particulars = (EditText)view.findViewById(R.id.et_particulars);
        ll_currency = (LinearLayout)view.findViewById(R.id.ll_currency);
        spin_currency = (ChoiceSpinner)view.findViewById(R.id.spin_currency);
        tv_amount = (TextView)view.findViewById(R.id.tv_amount);
        et_amount = (EditText)view.findViewById(R.id.et_amount);

        linearlayout_vat_amount = (LinearLayout)view.findViewById(R.id.linearlayout_vat_amount);
        et_vat_amount = (EditText)view.findViewById(R.id.et_vat_amount);

        linearlayout_dynamic_by_type = (LinearLayout)view.findViewById(R.id.linearlayout_dynamic_by_type);
        linearlayout_addition_staff = (LinearLayout)view.findViewById(R.id.linearlayout_addition_staff);
        tv_staff_label = (TextView) view.findViewById(R.id.tv_staff_label);
        tv_staff_add = (TextView)view.findViewById(R.id.tv_staff_add);
        lv_addition_staff = (ListView)view.findViewById(R.id.lv_addition_staff);

        layout_division = (TravelClaimClaimDivisionLayout)view.findViewById(R.id.layout_division);


    }

    /**
     * Installs selection behaviour on the spinners and amount fields, and switches the layout to a
     * flat, disabled look when read-only.
     */
    protected void initView(){
        // The VAT row is hidden unless the claim screen enables VAT, in which case the amount
        // title changes to say the amount includes VAT.
        if(GeneralClaimClaimFragment.HAS_VAT_AMOUNT){
            linearlayout_vat_amount.setVisibility(View.VISIBLE);
            tv_amount.setText(R.string.claim_expense_amount_title_with_vat);
        }

        spin_category.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return  ((ExpenseCategory)object).name;
            }

            @Override
            public void onChoiceSelected(int position, Object object) {
                // A new category invalidates the chosen type, so the type spinner is cleared, a
                // fresh type list is requested for this category, and the placeholder is shown
                // until a type is picked.
                _expense.category = (ExpenseCategory) object;

                spin_type.setChoice(-1);
                getGeneralClaimExpenseType();
                tv_type_select.setVisibility(View.VISIBLE);
                spin_type.setVisibility(View.GONE);


                if(isCategoryLoaded) {
                    onDataChanged();
                }
                else {
                    isCategoryLoaded = true;
                }
            }
        });

        spin_type.setSingleLine(false);
        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return  ((ExpenseType)object).name;
            }

            @Override
            public void onChoiceSelected(int position, Object object) {
                // A type choice loads that type's extra fields and decides which amount signs may
                // be typed.
                _expense.type = (ExpenseType)object;

                getGeneralClaimAdditionalField();

                tv_type_select.setVisibility(View.GONE);
                spin_type.setVisibility(View.VISIBLE);

                // A sign value other than POSITIVE, NEGATIVE or BOTH keeps the default, positive
                // only; for example NEGATIVE lets "-12.50" be typed but not "12.50".
                boolean allowPositive =true;
                boolean allowNegative =false;

                if(_expense.type.sign.equalsIgnoreCase("POSITIVE")){
                    allowPositive = true;
                    allowNegative = false;
                }
                else if(_expense.type.sign.equalsIgnoreCase("NEGATIVE")){
                    allowPositive = false;
                    allowNegative = true;
                }
                else if(_expense.type.sign.equalsIgnoreCase("BOTH")){
                    allowPositive = true;
                    allowNegative = true;
                }

                // Both amount fields are limited to two decimal places with the sign rule of the
                // chosen type.
                et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, allowPositive, allowNegative)});
                et_vat_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, allowPositive, allowNegative)});

                // The first type callback only marks the data as loaded; later ones count as
                // edits.
                if(isTypeLoaded) {
                    onDataChanged();
                }
                else {
                    isTypeLoaded = true;
                }
            }
        });

        spin_currency.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return ((Currency)object).code;
            }

            @Override
            public void onChoiceSelected(int position, Object object) {
                _expense.currency = (Currency) object;

                if(isCurrencyLoaded) {
                    onDataChanged();
                }
                else {
                    isCurrencyLoaded = true;
                }
            }
        });

        // Before any type is chosen, amounts of either sign with two decimal places are accepted.
        et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, true, true)});
        et_vat_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, true, true)});

        // Tapping the division row opens the division editor with the current amount, so it can
        // split charges by amount.
        layout_division.setOnDetailClickListener(new TravelClaimClaimDivisionLayout.OnDetailClickListener() {
            @Override
            public void OnClick() {
                double amount=0;
                // Text that is not a number, such as an empty field, leaves the amount at 0.
                try{
                    amount = Double.parseDouble(et_amount.getText().toString());
                }catch (Exception ex){

                }
                Fragment fragment = GeneralClaimClaimFragmentExpenseDivisionFragment.newInstance(layout_division.getList(), company, _expense.charge_by, amount, new TravelClaimClaimDivisionFragment.OnUpdatedListener() {
                    @Override
                    public void OnUpdated(List<TravelClaimDivision> list, String chargeBy) {
                        onDataChanged();
                        _expense.charge_by = chargeBy;
                        layout_division.update(list, _expense.charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT));
                        FragmentHelper.closeTopFragment(getActivity());
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);

            }
        });




        // Registering the amount fields makes focus on them use the custom keyboard.
        numberKeyboard.registerEdittext(et_amount);
        numberKeyboard.registerEdittext(et_vat_amount);

        // Read-only mode hides the save button, shows the top bar, tightens margins, disables
        // every input and restyles them as black text on white so they read as plain values.
        if(isReadOnly){
            tv_save_btn.setVisibility(View.GONE);
            tv_top_bar.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)ll_currency.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
            ((LinearLayout.LayoutParams)layout_division.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
            ((LinearLayout.LayoutParams)linearlayout_dynamic_by_type.getLayoutParams()).setMargins(0, 0, 0, 0);
            layout_division.setIsReadOnly(true);
            tv_staff_add.setVisibility(View.GONE);

            tv_date.setEnabled(false);
            spin_category.setEnabled(false);
            spin_type.setEnabled(false);
            et_particulars.setEnabled(false);
            spin_currency.setEnabled(false);
            et_amount.setEnabled(false);
            et_vat_amount.setEnabled(false);

            tv_date.setTextColor(Color.BLACK);
            spin_type.setTextColor(Color.BLACK);
            spin_category.setTextColor(Color.BLACK);
            et_particulars.setTextColor(Color.BLACK);
            spin_currency.setTextColor(Color.BLACK);
            et_amount.setTextColor(Color.BLACK);
            et_vat_amount.setTextColor(Color.BLACK);

            et_particulars.setBackgroundColor(Color.WHITE);
            et_amount.setBackgroundColor(Color.WHITE);
            et_vat_amount.setBackgroundColor(Color.WHITE);

            et_amount.setGravity(Gravity.RIGHT);
            et_vat_amount.setGravity(Gravity.RIGHT);

            et_particulars.setPadding(0,0,0,0);
            et_amount.setPadding(0,0,0,0);
            et_vat_amount.setPadding(0,0,0,0);

        }
        else{
            // The whole type row forwards taps to the type spinner, so tapping the placeholder
            // text also opens the choice list.
            ll_type.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    spin_type.callOnClick();
                }
            });
        }






    }

    /**
     * Fills the form from the working expense and starts the category lookup; change listeners are
     * attached last so filling the fields does not count as an edit.
     */
    private void initData(){

        // Currencies come from the list held by the claim screen and must be set before a currency
        // can be chosen by index.
        spin_currency.setContentList(GeneralClaimClaimFragment.LIST_CURRENCY);

        if(_expense!=null){
            if(isReadOnly){
                tv_title.setText(R.string.general_claim_history_expense_title);
            }


            // Edits go to a clone, so the caller's expense is replaced only when save succeeds and
            // the listener receives the clone.
            _expense = _expense.clone();
            et_particulars.setText(_expense.particulars);
            // The stored currency is matched by code ignoring case, and the first match is
            // selected.
            for(int i=0;i<GeneralClaimClaimFragment.LIST_CURRENCY.size();i++){
                if(GeneralClaimClaimFragment.LIST_CURRENCY.get(i).code.equalsIgnoreCase(_expense.currency.code)){
                    spin_currency.setChoice(i);
                    break;
                }
            }
        }
        else{
            tv_title.setText(R.string.claim_expense_new_title);
            tv_save_btn.setText(R.string.travel_tv_add);

            // A new expense starts with an empty calendar, one division cloned from the claim's
            // default and an empty extra-field map.
            _expense = new Expense();
            _expense.calendar = new TravelClaimCalendar();
            _expense.list_division = new ArrayList<TravelClaimDivision>();
            travelDivision = GeneralClaimClaimFragment.DEFAULT_DIVISION.clone();
            // Both branches add the division; when the company does not need a project, the
            // project ID is cleared first.
            if ("Y".equalsIgnoreCase(company.need_fg_project)){
                _expense.list_division.add(travelDivision);
            }
            else{
                travelDivision.projectID=null;
                _expense.list_division.add(travelDivision);
            }

            _expense.map_id_value_pair = new HashMap<String, Pair<String, String>>();

            // The claim's default currency is selected; without a break, the last matching entry
            // wins if several share the code.
            for(int i=0; i<GeneralClaimClaimFragment.LIST_CURRENCY.size();i++){
                if(GeneralClaimClaimFragment.DEFAULT_CURRENCY.equalsIgnoreCase(GeneralClaimClaimFragment.LIST_CURRENCY.get(i).code)){
                    spin_currency.setChoice(i);
                }
            }

            // For a new expense every category, type and currency selection from here on counts as
            // a user edit.
            isCategoryLoaded = true;
            isTypeLoaded = true;
            isCurrencyLoaded = true;


        }



        update_date_layout();
        // The stored amount moves into the text field and is cleared on the expense;
        // check_and_submit parses it back from the text, so the field is the only source of the
        // amount while editing.
        if(_expense.amount!=null){
            et_amount.setText(_expense.amount+"");
            _expense.amount = null;
        }
        else{
            et_amount.setText("");
        }

        if(_expense.vat_amount!=null){
            et_vat_amount.setText(_expense.vat_amount+"");
            _expense.vat_amount = null;
        }
        else{
            et_vat_amount.setText("");
        }

        // When the company does not use projects, project IDs are stripped from every division,
        // including those of an existing expense.
        if(!"Y".equalsIgnoreCase(company.need_fg_project)){
            for(TravelClaimDivision div : _expense.list_division){
                div.projectID = null;
            }
        }

        layout_division.update(_expense.list_division, _expense.charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT));

        // Starts the lookup chain: categories, then types on category selection, then extra fields
        // on type selection.
        getGeneralClaimExpenseCategory();


        addChangeListener(et_particulars);
        addChangeListener(et_amount);
        addChangeListener(et_vat_amount);
    }

    /**
     * Edit-mode click handlers for saving, picking the date and adding staff.
     */
    private void setListener(){

        tv_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_save_btn_onclick();
            }
        });

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_onclick();
            }
        });

        tv_staff_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_add_staff_onlick();
            }
        });


    }

    /**
     * Read-only views were disabled in initView; they are enabled again so long-press works, while
     * the text fields are made non-focusable so they still cannot be edited.
     */
    private void setLongClickListener() {
        tv_date.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_date, LongClickCopyWindowHelper.Type.RIGHT);
        spin_category.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_category, LongClickCopyWindowHelper.Type.RIGHT);
        tv_type_select.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_type_select, LongClickCopyWindowHelper.Type.RIGHT);
        spin_type.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_type, LongClickCopyWindowHelper.Type.LEFT);
        et_particulars.setEnabled(true);
        et_particulars.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_particulars, LongClickCopyWindowHelper.Type.LEFT);
        spin_currency.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_currency, LongClickCopyWindowHelper.Type.RIGHT);
        et_amount.setEnabled(true);
        et_amount.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_amount, LongClickCopyWindowHelper.Type.RIGHT);

        // Long-press on a division row opens a copy window for the pressed view.
        layout_division.setLongClickCallback(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(), view, LongClickCopyWindowHelper.Type.LEFT);
                return true;
            }
        });
    }

    protected void tv_save_btn_onclick(){
        check_and_submit();
    }

    /**
     * Opens a date picker on the expense date, or on today when no date is set, and rewrites the
     * date on confirm.
     */
    protected void tv_date_onclick() {
        Calendar c = _expense.calendar;
        if(c == null){
            c = Calendar.getInstance();
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // A new calendar object is stored on each pick rather than changing the old one;
                // month is zero-based as DatePicker gives it.
                _expense.calendar = new TravelClaimCalendar();
                _expense.calendar.set(year,month,day );
                update_date_layout();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Dates after today cannot be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        // Blocking descendant focus keeps the picker's inner fields from taking keyboard focus.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();

    }

    /**
     * Opens the staff search; a chosen staff member is added unless one with the same staffId is
     * already listed, in which case an error is shown.
     */
    protected void tv_add_staff_onlick(){
        Fragment fragment = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
            @Override
            public void onSelect(Favourite item) {
                boolean found = false;
                for(Favourite staff : _expense.list_staff){
                    if(staff.staffId.equals(item.staffId)){
                        found = true;
                        break;
                    }
                }
                if(found){
                    alert(getString(R.string.claim_expense_staff_error_exist));
                }
                else{
                    _expense.list_staff.add(item);
                    _expenseMainStaffAdapter.notifyDataSetChanged();
                    onDataChanged();
                }
            }
        });

        FragmentHelper.startChildFragment(getActivity(), fragment);

    }

    /**
     * Any text change in the field marks the form as changed.
     */
    private void addChangeListener(EditText edittext){
        edittext.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onDataChanged();
            }
        });
    }



    /**
     * Loads categories for the company's location and reselects the expense's category by code,
     * ignoring case, which in turn triggers the type lookup.
     */
    private void getGeneralClaimExpenseCategory(){
        String loc_id = company.loc_id;
        APIService.getGeneralClaimExpenseCategory(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                List<ExpenseCategory> list = (List<ExpenseCategory>)response;

                spin_category.setContentList(list);

                if(_expense.category!=null){
                    for(int i=0; i< list.size();i++){
                        if(list.get(i).code.equalsIgnoreCase(_expense.category.code)){
                            spin_category.setChoice(i);
                            break;
                        }
                    }
                }
            }
        }), getToken(), loc_id);
    }

    /**
     * Loads the expense types for the chosen category; the type row becomes visible only after
     * this response arrives.
     */
    private void getGeneralClaimExpenseType(){
        String loc_id = company.loc_id;
        APIService.getGeneralClaimExpenseType(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                List<ExpenseType> list = (List<ExpenseType>)response;

                spin_type.setContentList(list);

                // An existing type is reselected by code, which then loads its extra fields.
                if(_expense.type!=null){
                    for(int i=0; i< list.size();i++){
                        if(list.get(i).code.equalsIgnoreCase(_expense.type.code)){
                            spin_type.setChoice(i);
                            break;
                        }
                    }
                }

                ll_type.setVisibility(View.VISIBLE);
            }
        }), getToken(), loc_id, _expense.category.code);
    }

    /**
     * Rebuilds the extra-field section for the chosen type: the old views are removed, then one
     * view per field is created, tagged with its definition and added to list_addition_view.
     */
    private void getGeneralClaimAdditionalField(){
        APIService.getGeneralClaimAdditionalField(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                List<GeneralClaimAdditionalField> list = (List<GeneralClaimAdditionalField>)response;
                reset_dynamic_layout();
                for(int i=0;i<list.size();i++){
                    View child = null;

                    final GeneralClaimAdditionalField additionalField = list.get(i);
                    String dataType = additionalField.field_type;
                    // Saved values are keyed by field_id, with the field name as the first element
                    // and the value as the second; a missing entry gives an empty value.
                    Pair<String, String> selectedValue = _expense.map_id_value_pair.get(additionalField.field_id);
                    String value = "";
                    if(selectedValue!=null){
                        value = selectedValue.second;
                    }
                    // Free-text field with a length limit taken from the field definition.
                    if(dataType.equalsIgnoreCase("Textbox")){
                        child = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);

                        final EditText et_addition_field = (EditText) child.findViewById(R.id.et_addition_field);

                        if(isReadOnly){
                            et_addition_field.setEnabled(false);

                            et_addition_field.setBackgroundColor(Color.WHITE);
                            et_addition_field.setPadding(0,0,0,0);
                        }

                        // For example, a field length of 20 stops input at 20 characters.
                        et_addition_field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(additionalField.length)});
                        et_addition_field.setTag(additionalField);
                        list_addition_view.add(et_addition_field);

                        if(value!=null){
                            et_addition_field.setText(value);
                        }

                        addChangeListener(et_addition_field);
                    }
                    else if(dataType.equalsIgnoreCase("Units")){
                        child = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);

                        final EditText et_addition_field = (EditText) child.findViewById(R.id.et_addition_field);

                        if(isReadOnly){
                            et_addition_field.setEnabled(false);

                            et_addition_field.setBackgroundColor(Color.WHITE);
                            et_addition_field.setPadding(0,0,0,0);
                        }

                        // signed decimal number input
                        et_addition_field.setRawInputType(0x00003002);

                        et_addition_field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(additionalField.length)});


                        et_addition_field.setTag(additionalField);
                        list_addition_view.add(et_addition_field);

                        if(value!=null){
                            et_addition_field.setText(value);
                        }

                        addChangeListener(et_addition_field);


                    }
                    else if(dataType.equalsIgnoreCase("E1Destination")){
                        // Destination picker whose options arrive asynchronously; the saved value
                        // is passed along so the matching option is selected once loaded.
                        child = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);

                        ChoiceSpinner spin_addition_field = (ChoiceSpinner) child.findViewById(R.id.spin_addition_field);

                        if(isReadOnly){
                            spin_addition_field.setEnabled(false);
                        }

                        spin_addition_field.setTag(additionalField);

                        getGeneralClaimE1Destination(spin_addition_field, value);

                        spin_addition_field.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public String getChoiceString(Object object) {
                                return object.toString();
                            }

                            @Override
                            public void onChoiceSelected(int position, Object object) {
                                // The flag is shared by the whole fragment and set when the first
                                // list arrives, so only callbacks before then are taken as
                                // loading.
                                if(isE1DestinationLoaded) {
                                    onDataChanged();
                                }
                                else {
                                    isE1DestinationLoaded = true;
                                }
                            }
                        });

                        list_addition_view.add(spin_addition_field);

                    }
                    else if(dataType.equalsIgnoreCase("E1Sourcing")){
                        child = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
                        ChoiceSpinner spin_addition_field = (ChoiceSpinner) child.findViewById(R.id.spin_addition_field);

                        if(isReadOnly){
                            spin_addition_field.setEnabled(false);
                        }

                        spin_addition_field.setTag(additionalField);

                        getGeneralClaimE1Sourcing(spin_addition_field, value);

                        spin_addition_field.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public String getChoiceString(Object object) {
                                return object.toString();
                            }

                            @Override
                            public void onChoiceSelected(int position, Object object) {
                                if(isE1SourcingLoaded) {
                                    onDataChanged();
                                }
                                else {
                                    isE1SourcingLoaded = true;
                                }
                            }
                        });

                        list_addition_view.add(spin_addition_field);

                    }
                    else if(dataType.equalsIgnoreCase("XTSCustomer")){
                        // Customer field shown as a label until a value is chosen, after which the
                        // value text view shows the customer.
                        child = inflater.inflate(R.layout.general_claim_expense_main_addition_xts_customer_field, null);

                        final TextView tv_select= (TextView) child.findViewById(R.id.tv_select);
                        final TextView tv_value= (TextView) child.findViewById(R.id.tv_value);

                        // The value text view, not the row, carries the field definition and is
                        // the view read at submit.
                        tv_value.setTag(additionalField);
                        list_addition_view.add(tv_value);

                        getGeneralClaimXTSCustomer(child, tv_select, tv_value, value);

                    }
                    else if(dataType.equalsIgnoreCase("PublicOfficials")){
                        child = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);

                        ChoiceSpinner spin_addition_field = (ChoiceSpinner) child.findViewById(R.id.spin_addition_field);

                        if(isReadOnly){
                            spin_addition_field.setEnabled(false);
                        }
                        else{
                            ((LinearLayout.LayoutParams)((ViewGroup)child).getChildAt(0).getLayoutParams()).setMargins(0, DP.dpToPixel(10, getContext()), 0, 0);
                        }

                        spin_addition_field.setTag(additionalField);

                        getPublicOfficials(spin_addition_field, value);

                        spin_addition_field.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public String getChoiceString(Object object) {
                                return object.toString();
                            }

                            @Override
                            public void onChoiceSelected(int position, Object object) {
                                if(isPublicOfficialsLoaded) {
                                    onDataChanged();
                                }
                                else {
                                    isPublicOfficialsLoaded = true;
                                }
                            }
                        });

                        list_addition_view.add(spin_addition_field);

                    }
                    else if(dataType.equalsIgnoreCase("LFStaffList")){
                        // Staff list field: shows the staff section and, the first time only,
                        // loads each stored staff ID as a separate request.
                        linearlayout_addition_staff.setVisibility(View.VISIBLE);

                        if(_expense.list_staff==null){
                            _expense.list_staff = new ArrayList<Favourite>();
                            // The stored value is comma-separated, for example "A1,B2" starts two
                            // lookups; an empty value splits to one empty ID, which
                            // getStaffBaseInfo skips.
                            for(String staffId : value.split(",")){
                                getStaffBaseInfo(staffId);
                            }
                        }

                        // The adapter reads _expense.list_staff directly, so later additions and
                        // removals show after notifyDataSetChanged.
                        _expenseMainStaffAdapter = new StaffAdapter();
                        lv_addition_staff.setAdapter(_expenseMainStaffAdapter);
                        lv_addition_staff.setTag(additionalField);
                        list_addition_view.add(lv_addition_staff);

                        tv_staff_label.setText(additionalField.field_name);


                    }


                    // Staff fields add no child row, since they use the fixed staff section; every
                    // other known type gets its label from field_name.
                    if(child!=null){
                        TextView textView = (TextView) child.findViewById(R.id.tv_addition_field);
                        textView.setText(additionalField.field_name);
                        linearlayout_dynamic_by_type.addView(child);
                    }

                }



            }
        }), getToken(), _expense.type.code);
    }

    /**
     * Loads destination options into the given spinner and selects the one whose code matches the
     * saved value, ignoring case.
     */
    private void getGeneralClaimE1Destination(final ChoiceSpinner spin_addition_field, final String defaultValue){
        APIService.getGeneralClaimE1Destination(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                LIST_DESTINATION = (List<GeneralClaimE1Destination>)response;
                spin_addition_field.setContentList(LIST_DESTINATION);
                if(defaultValue!=null){
                    for (int i=0; i< LIST_DESTINATION.size(); i++){
                        if(LIST_DESTINATION.get(i).code.equalsIgnoreCase(defaultValue)){
                            spin_addition_field.setChoice(i);
                            break;
                        }
                    }
                }
                // Setting the flag after the default choice keeps a selection callback from that
                // choice from counting as an edit.
                isE1DestinationLoaded = true;
            }
        }), getToken());
    }

    /**
     * Same flow as the destination lookup, filling the sourcing spinner and LIST_SOURCING.
     */
    private void getGeneralClaimE1Sourcing(final ChoiceSpinner spin_addition_field, final String defaultValue){
        APIService.getGeneralClaimE1Sourcing(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                LIST_SOURCING = (List<GeneralClaimE1Destination>)response;
                spin_addition_field.setContentList(LIST_SOURCING);
                if(defaultValue!=null){
                    for (int i=0; i< LIST_SOURCING.size(); i++){
                        if(LIST_SOURCING.get(i).code.equalsIgnoreCase(defaultValue)){
                            spin_addition_field.setChoice(i);
                            break;
                        }
                    }
                }
                isE1SourcingLoaded = true;
            }
        }), getToken());
    }

    /**
     * Shows the saved customer, if any, and makes the row open a search screen when there is more
     * than one customer to choose from.
     */
    private void getGeneralClaimXTSCustomer(final View parent, final TextView tv_label, final TextView tv_display, final String defaultValue){
        final DefaultVolleyCallback.OnCallBackListener xtsListener = new DefaultVolleyCallback.OnCallBackListener() {
                @Override
                public void onResponse(Object response, String message) {
                    LIST_XTS_CUSTOMER = (List<GeneralClaimE1Destination>)response;
                    // The saved code is matched ignoring case, and the customer's toString text is
                    // what the row displays.
                    if(defaultValue!=null){
                        for (GeneralClaimE1Destination xtsCustomer : LIST_XTS_CUSTOMER){
                            if(xtsCustomer.code.equalsIgnoreCase(defaultValue)){
                                tv_label.setVisibility(View.GONE);
                                tv_display.setVisibility(View.VISIBLE);
                                tv_display.setText(xtsCustomer.toString());
                                break;
                            }
                        }
                    }

                    // With zero or one customer the row gets no click handler, so nothing can be
                    // picked.
                    if(LIST_XTS_CUSTOMER.size()>1){
                        parent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Fragment fragment = GeneralClaimClaimFragmentExpenseFragmentCustomerSearchFragment.newInstance(LIST_XTS_CUSTOMER, ((GeneralClaimAdditionalField)tv_display.getTag()).field_name, new GeneralClaimClaimFragmentExpenseFragmentCustomerSearchFragment.OnItemSelectedListener() {
                                    @Override
                                    public void OnSelected(GeneralClaimE1Destination customer) {
                                        // A picked customer only changes the displayed text;
                                        // check_and_submit finds its code again by matching that
                                        // text.
                                        onDataChanged();
                                        tv_label.setVisibility(View.GONE);
                                        tv_display.setVisibility(View.VISIBLE);
                                        tv_display.setText(customer.toString());
                                        FragmentHelper.closeTopFragment(getActivity());
                                    }
                                });
                                FragmentHelper.startChildFragment(getActivity(), fragment);

                            }
                        });
                    }

                }
            };
        // The customer list is fetched once per fragment; later type changes replay the cached
        // list through the same listener without a request.
        if(LIST_XTS_CUSTOMER.isEmpty()){
            APIService.getGeneralClaimXTSCustomer(getContext(), new DefaultVolleyCallback((MainActivity)getActivity(), xtsListener), getToken());
        }
        else{
            xtsListener.onResponse(LIST_XTS_CUSTOMER, null);
        }
    }

    /**
     * Loads public-official options and selects the one whose value field matches the saved value,
     * ignoring case.
     */
    private void getPublicOfficials(final ChoiceSpinner spin_addition_field, final String defaultValue){
        APIService.getPublicOfficials(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                List<GeneralClaimPublicOfficials> list = (List<GeneralClaimPublicOfficials>)response;
                spin_addition_field.setContentList(list);
                if(defaultValue!=null){
                    for (int i=0; i< list.size(); i++){
                        if(defaultValue.equalsIgnoreCase(list.get(i).value)){
                            spin_addition_field.setChoice(i);
                            break;
                        }
                    }
                }
                isPublicOfficialsLoaded = true;
            }
        }), getToken());
    }

    /**
     * Fetches one staff member's profile and appends it to the staff list as its response arrives,
     * so list order follows response order.
     */
    private void getStaffBaseInfo(String staffId){
        if(staffId.isEmpty()){
            return;
        }
        APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                Favourite favourite = (Favourite)response;
                _expense.list_staff.add(favourite);
                _expenseMainStaffAdapter.notifyDataSetChanged();
            }
        }), getToken(), staffId);
    }

    /**
     * Shows the expense date as text; it needs a non-null calendar, which initData provides for a
     * new expense.
     */
    private void update_date_layout(){
        tv_date.setText(_expense.calendar.get_date_string());
    }

    /**
     * Clears the extra-field views before a new type's fields are built; the staff section stays
     * hidden unless the new type has a staff field.
     */
    private void reset_dynamic_layout(){
        list_addition_view.clear();
        linearlayout_dynamic_by_type.removeAllViews();
        linearlayout_addition_staff.setVisibility(View.GONE);
    }

     /**
      * Validates every input, collects one message per problem and highlights each bad field with
      * setSelected(true); only when no message was collected is the expense passed back and the
      * screen closed.
      */
     protected void check_and_submit(){
        String empty_error_msg ="";

        if(_expense.calendar==null){
            empty_error_msg+=getString(R.string.claim_expense_date_empty_error);
            tv_date.setSelected(true);
        }
        else{
            tv_date.setSelected(false);
        }

        if(spin_category.getChoiceObject()==null){
            empty_error_msg+=getString(R.string.claim_expense_category_empty_error);
            spin_category.setSelected(true);
        }
        else{
            spin_category.setSelected(false);
        }

        if(spin_type.getChoiceObject()==null){
            empty_error_msg+=getString(R.string.claim_expense_type_empty_error);
            spin_type.setSelected(true);
        }
        else{
            spin_type.setSelected(false);
        }


        _expense.particulars = et_particulars.getText().toString();
        if(_expense.particulars.isEmpty()){
            empty_error_msg+=getString(R.string.claim_expense_particulars_empty_error);
            et_particulars.setSelected(true);
        }
        else{
            et_particulars.setSelected(false);
        }

        if(spin_currency.getChoiceObject()==null){
            empty_error_msg+=getString(R.string.claim_expense_currency_empty_error);
            spin_currency.setSelected(true);
        }
        else{
            spin_currency.setSelected(false);
        }

        // A blank or non-numeric amount is an error, while an unparsable VAT amount is left null
        // without any error.
        try{
            _expense.amount = Double.parseDouble(et_amount.getText().toString());
            et_amount.setSelected(false);
            try{
                _expense.vat_amount = Double.parseDouble(et_vat_amount.getText().toString());

                // VAT must lie between zero and the amount with the same sign: amount 100 allows
                // VAT 0 to 100, so 120 fails; amount -50 allows VAT -50 to 0, so 5 fails; amount 0
                // allows only VAT 0.
                if(_expense.amount<0){
                    if(_expense.vat_amount >= _expense.amount && _expense.vat_amount <= 0){
                        et_vat_amount.setSelected(false);
                    }
                    else{
                        empty_error_msg+=getString(R.string.claim_expense_amount_vat_larger_error_2);
                        et_vat_amount.setSelected(true);
                    }
                }
                else{
                    if(_expense.vat_amount <= _expense.amount && _expense.vat_amount >= 0){
                        et_vat_amount.setSelected(false);
                    }
                    else{
                        empty_error_msg+=getString(R.string.claim_expense_amount_vat_larger_error);
                        et_vat_amount.setSelected(true);
                    }
                }
            }
            catch (Exception ex){
                _expense.vat_amount=null;
            }
        }
        catch (Exception ex){
            empty_error_msg+=getString(R.string.claim_expense_amount_empty_error);
            et_amount.setSelected(true);
        }


        // Divisions are read back from the layout, which holds any changes made in the division
        // editor.
        _expense.list_division = layout_division.getList();

        // The extra-field map is rebuilt from the current views, so values of fields no longer
        // shown are dropped.
        _expense.map_id_value_pair = new HashMap<String,Pair<String, String>>();
        for(int i=0;i<list_addition_view.size();i++){
            View view = list_addition_view.get(i);
            GeneralClaimAdditionalField additionalField = (GeneralClaimAdditionalField)(view.getTag());
            String key = additionalField.field_name;

            // Branch order matters: EditText is a subclass of TextView, so the EditText test must
            // come before the TextView test.
            if(view instanceof ChoiceSpinner){
                Object object = ((ChoiceSpinner)view).getChoiceObject();
                if(object!=null){
                    view.setSelected(false);
                    // Public officials are stored by their value field, destinations and sourcing
                    // by their code.
                    if(object instanceof GeneralClaimPublicOfficials){
                        GeneralClaimPublicOfficials selected = (GeneralClaimPublicOfficials) object;
                        _expense.map_id_value_pair.put(additionalField.field_id, new Pair<String, String>(key, selected.value));
                    }
                    else if(object instanceof GeneralClaimE1Destination){
                        GeneralClaimE1Destination selected = (GeneralClaimE1Destination) object;
                        _expense.map_id_value_pair.put(additionalField.field_id, new Pair<String, String>(key, selected.code));
                    }
                }
                else{
                    empty_error_msg+=String.format(getString(R.string.claim_expense_select_empty_error), additionalField.field_name);
                    view.setSelected(true);
                }
            }
            else if(view instanceof EditText){
                String content = ((EditText)view).getText().toString();
                if(content.isEmpty()){
                    empty_error_msg+=String.format(getString(R.string.claim_expense_enter_empty_error), additionalField.field_name);
                    view.setSelected(true);
                }
                else{
                    view.setSelected(false);

                    _expense.map_id_value_pair.put(additionalField.field_id, new Pair<String, String>(key, content));
                }
            }
            else if(view instanceof ListView){
                // A staff field whose list was never created is skipped without an error.
                if(_expense.list_staff == null){
                    continue;
                }
                else{
                    String content = "";
                    for(Favourite favourite : _expense.list_staff){
                        // IDs are joined with a leading comma that substring(1) removes: A1 and B2
                        // give ",A1,B2" and then "A1,B2"; an empty list gives an empty string and
                        // a staff error.
                        content = content + "," + favourite.staffId;
                    }
                    if(content.isEmpty()){
                        empty_error_msg+=getString(R.string.claim_expense_staff_empty_error);
                    }
                    else{
                        _expense.map_id_value_pair.put(additionalField.field_id, new Pair<String, String>(key, content.substring(1)));
                    }
                }
            }
            else if(view instanceof TextView){
                // Customer fields hold display text; the code stored is that of the first customer
                // whose toString matches the text, ignoring case, and nothing is stored when none
                // matches.
                String content = ((TextView)view).getText().toString();
                if(content.isEmpty()){
                    empty_error_msg+=String.format(getString(R.string.claim_expense_enter_empty_error), additionalField.field_name);
                }
                else if(additionalField.field_type.equalsIgnoreCase("XTSCustomer")){
                    for(GeneralClaimE1Destination xtsCustomer : LIST_XTS_CUSTOMER){
                        if(content.equalsIgnoreCase(xtsCustomer.toString())){
                            _expense.map_id_value_pair.put(additionalField.field_id, new Pair<String, String>(key, xtsCustomer.code));
                            break;
                        }
                    }

                }

            }
        }



        if(empty_error_msg.isEmpty()){
            onItemUpdatedListener.onUpdated(_expense);

            FragmentHelper.closeTopFragment(getActivity());
        }
        else{
            // On failure the parsed amounts are cleared again so the text fields remain their only
            // source, as initData set up.
            _expense.amount = null;
            _expense.vat_amount = null;
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.travel_empty_error_title)
                    .setMessage(empty_error_msg)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            dialog.show();
        }
    }

     /**
      * Records a user edit here and clears the activity-wide canLeave flag.
      */
     private void onDataChanged() {
         hasChange = true;
         MainActivity.canLeave = false;
     }

    /**
     * Lists the staff attached to the expense with avatar, name, job title and company, and offers
     * removal in edit mode.
     */
    class StaffAdapter extends DefaultBaseAdapter<Favourite>{

        @Override
        public List<Favourite> getList() {
            return _expense.list_staff;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, Favourite item) {
            // A new row view is inflated for every call; convertView is not reused.
            View view = inflater.inflate(R.layout.travel_claim_claim_other_expense_fragment_staff_item, null);

            ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
            ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
            TextView tv_job_title = (TextView)view.findViewById(R.id.tv_job_title);
            TextView tv_company = (TextView)view.findViewById(R.id.tv_company);

            tv_name.setText(item.name);
            tv_job_title.setText(item.jobTitle);
            tv_company.setText(item.companyName);
            UrlImageViewHelper.setUrlDrawable(iv_icon, APIService.getAvatarUrl(getToken(),item.staffId), Constants.PROFILE_ICON_DEFAULT);

            if(isReadOnly){
                iv_delete.setVisibility(View.GONE);
            }
            else{
                iv_delete.setVisibility(View.VISIBLE);
                // Removal asks for confirmation and then deletes the entry at the position this
                // row was bound to.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setMessage(getContext().getString(R.string.are_you_sure))
                                .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDataChanged();
                                        _expense.list_staff.remove(position);
                                        StaffAdapter.this.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                });
            }



            return view;
        }
    }

    /**
     * Detail screens of this kind show no menu.
     */
    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Ties this screen to the general-claim section for UI updates.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    protected boolean isDetailPage(){
        return true;
    }

    /**
     * Receives the validated working expense when save succeeds; it is called before this fragment
     * closes itself.
     */
    public OnItemUpdatedListener onItemUpdatedListener;

    public interface OnItemUpdatedListener{
        void onUpdated(Expense item);
    }

}
