/*
 * Edits one hotel expense of a travel claim destination: it clones the given expense, shows it in
 * a form where the user picks hotel, reason, check-in and check-out dates, currency and amounts,
 * and hands the edited clone back through the status listener on save. onCreateView builds a
 * custom number keyboard, binds the views, wires listeners in init_view and then fills the form in
 * init_data, which also starts two asynchronous requests for the hotel and hotel reason lists.
 * User edits are tracked in hasChange and in the static MainActivity.canLeave flag, and the back
 * handler checks hasChange before discarding them. check_and_input writes the form back into the
 * clone and gathers every validation message into one string, and on_save passes the clone on only
 * when that string is empty. In READ mode the same form becomes a display whose values can be
 * copied by long press.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotel;
import com.belrovik.onetouch.common.model.internal.TravelClaimHotelReason;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.CustomKeyboard;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DecimalDigitsInputFilter;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

public class TravelClaimClaimDestinationHotelExpenseFragment extends _AbstractMainFragment{

    /**
     * Receives the edited expense clone through OnSuccess when on_save passes validation.
     */
    public OnStatusChangedListener _onStatusChangedListener;

    /**
     * Only used for its tvlApp_ID, which filters the hotel list request.
     */
    public TravelClaim travelClaim;
    /**
     * Supplies the allowed range for both date pickers, the country and city for the hotel
     * request, the default currency code for a new expense, and show_vat, which controls the VAT
     * row.
     */
    public TravelClaimDestination destination;
    /**
     * A clone of the caller's expense; all form input is written into it, so the caller's object
     * is untouched unless the listener takes this clone.
     */
    public TravelClaimExpenseHotel expense;

    /**
     * Built in onCreateView; the five amount fields register with it at the end of init_view, and
     * onBackPressed hides it before doing anything else.
     */
    CustomKeyboard numberKeyboard;
    /**
     * READ turns the form read-only in init_view; any other value leaves it editable.
     */
    TravelClaimClaimDestinationFragment.MODE mode;


    TextView tv_save_btn;
    ChoiceSpinner spin_hotel;
    LinearLayout linearlayout_hotel_other;
    EditText et_hotel_other;
    LinearLayout linearlayout_hotel_reason;
    TextView tv_hotel_reason_select;
    ChoiceSpinner spin_hotel_reason;
    LinearLayout linearlayout_hotel_reason_other;
    EditText et_hotel_reason_other;
    TextView tv_date_start;
    TextView tv_date_end;
    EditText et_attactment_no;
    TextView tv_day_no;

    ChoiceSpinner spin_currency;

    EditText et_charge;
    EditText et_tax;
    EditText et_food;
    EditText et_other;

    LinearLayout linearlayout_vat_amount;
    EditText et_vat_amount;

    /**
     * Each flag records that its spinner's first selection callback has passed; until then a
     * callback is taken as the saved value being restored, not as a user edit. For a new expense
     * init_data sets all three to true, so every selection counts as an edit.
     */
    boolean isHotelFirstLoaded = false;
    boolean isHotelReasonFirstLoaded = false;
    boolean isCurrencyFirstLoaded = false;

    /**
     * Set by every user edit path; onBackPressed asks for confirmation only when it is true.
     */
    boolean hasChange = false;

    public static Fragment newInstance(OnStatusChangedListener onStatusChangedListener, TravelClaim travelClaim, TravelClaimDestination destination, TravelClaimExpenseHotel expense, TravelClaimClaimDestinationFragment.MODE mode){
        TravelClaimClaimDestinationHotelExpenseFragment fragment = new TravelClaimClaimDestinationHotelExpenseFragment();
        fragment._onStatusChangedListener = onStatusChangedListener;
        fragment.travelClaim = travelClaim;
        fragment.destination = destination;
        // Cloning keeps unsaved edits, and the writes that check_and_input makes even when
        // validation fails, away from the caller's expense.
        fragment.expense = expense.clone();
        fragment.mode = mode;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_destination_hotel_expense_fragment, null);

        GALogger.logScreenName(getActivity(), "HotelExpense");

        // Maps each keyboard button to a key code, including minus and decimal point, so amount
        // fields can take negative and fractional values from this keyboard.
        numberKeyboard = new CustomKeyboard(getActivity()){
            @Override
            protected void init() {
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

        // Order matters: views must be bound before init_view adds listeners, and init_view must
        // install the spinner controllers and READ styling before init_data pushes values and
        // starts the list requests.
        findViewById(rootView);

        init_view();
        init_data();

        // The view returned by attachTo, not rootView itself, becomes the fragment's view.
        return numberKeyboard.attachTo(rootView);
    }


    @Override
    protected boolean onBackPressed() {
        // A back press while the custom keyboard is showing only hides the keyboard and is
        // consumed.
        if (numberKeyboard.isHidden()) {
            // With unsaved edits the press is consumed and a dialog decides: the button labelled
            // cancel only dismisses, the one labelled ok closes this fragment and drops the edits.
            // Without edits, false is returned so the default back handling runs.
            if(hasChange)
            {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.travel_claim_expense_fragment_back_warning)
                        .setPositiveButton(getContext().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FragmentHelper.closeTopFragment(getActivity());
                                dialogInterface.dismiss();
                            }
                        })
                        .create().show();
                return true;
            } else
                return false;
        } else {
            numberKeyboard.hide();
            return true;
        }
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
        return Constants.SECTION_TRAVEL_CLAIM;
    }


    protected void findViewById(ViewGroup rootView) {
        // Binds each field from the inflated layout; init_view and init_data use these fields
        // without null checks, so this must run first.
        tv_save_btn = (TextView) rootView.findViewById(R.id.tv_save_btn);
        spin_hotel = (ChoiceSpinner) rootView.findViewById(R.id.spin_hotel);
        linearlayout_hotel_other = (LinearLayout) rootView.findViewById(R.id.linearlayout_hotel_other);
        et_hotel_other = (EditText) rootView.findViewById(R.id.et_hotel_other);
        linearlayout_hotel_reason = (LinearLayout) rootView.findViewById(R.id.linearlayout_hotel_reason);
        tv_hotel_reason_select = (TextView) rootView.findViewById(R.id.tv_hotel_reason_select);
        spin_hotel_reason = (ChoiceSpinner) rootView.findViewById(R.id.spin_hotel_reason);
        linearlayout_hotel_reason_other = (LinearLayout) rootView.findViewById(R.id.linearlayout_hotel_reason_other);
        et_hotel_reason_other = (EditText) rootView.findViewById(R.id.et_hotel_reason_other);
        tv_date_start = (TextView) rootView.findViewById(R.id.tv_date_start);
        tv_date_end = (TextView) rootView.findViewById(R.id.tv_date_end);
        et_attactment_no = (EditText) rootView.findViewById(R.id.et_attactment_no);
        tv_day_no = (TextView) rootView.findViewById(R.id.tv_day_no);
        spin_currency = (ChoiceSpinner) rootView.findViewById(R.id.spin_currency);
        et_charge = (EditText) rootView.findViewById(R.id.et_charge);
        et_tax = (EditText) rootView.findViewById(R.id.et_tax);
        et_food = (EditText) rootView.findViewById(R.id.et_food);
        et_other = (EditText) rootView.findViewById(R.id.et_other);
        linearlayout_vat_amount = (LinearLayout) rootView.findViewById(R.id.linearlayout_vat_amount);
        et_vat_amount = (EditText) rootView.findViewById(R.id.et_vat_amount);
    }

    protected void init_view() {
        tv_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_save();
            }
        });
        // Hotels are shown by name; show_other and show_reason, compared case-insensitively with
        // "1", toggle the free-text hotel name row and the reason row. For example, a hotel with
        // show_other "1" and show_reason "0" shows only the name row.
        spin_hotel.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return ((TravelClaimHotel) object).name;
            }

            @Override
            public void onChoiceSelected(int pos, Object object) {
                TravelClaimHotel hotel = (TravelClaimHotel) object;
                if (hotel.show_other.equalsIgnoreCase("1"))
                    linearlayout_hotel_other.setVisibility(View.VISIBLE);
                else
                    linearlayout_hotel_other.setVisibility(View.GONE);
                if (hotel.show_reason.equalsIgnoreCase("1"))
                    linearlayout_hotel_reason.setVisibility(View.VISIBLE);
                else {
                    linearlayout_hotel_reason.setVisibility(View.GONE);
                }
                // The first callback does not count as a change, since for an existing expense it
                // can come from restoring the saved hotel after the list loads.
                if (isHotelFirstLoaded) {
                    hasChange = true;
                    MainActivity.canLeave = false;
                } else {
                    isHotelFirstLoaded = true;
                }
            }
        });

        // Tapping anywhere on the reason row opens the reason spinner.
        linearlayout_hotel_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin_hotel_reason.callOnClick();
            }
        });
        spin_hotel_reason.setSingleLine(false);
        spin_hotel_reason.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return ((TravelClaimHotelReason) object).name;
            }

            @Override
            public void onChoiceSelected(int pos, Object object) {
                // Once a reason is chosen, the placeholder text is replaced by the spinner showing
                // the choice.
                tv_hotel_reason_select.setVisibility(View.GONE);
                spin_hotel_reason.setVisibility(View.VISIBLE);
                if (((TravelClaimHotelReason) object).show_other_reason.equalsIgnoreCase("1"))
                    linearlayout_hotel_reason_other.setVisibility(View.VISIBLE);
                else
                    linearlayout_hotel_reason_other.setVisibility(View.GONE);
                if (isHotelReasonFirstLoaded) {
                    hasChange = true;
                    MainActivity.canLeave = false;
                } else {
                    isHotelReasonFirstLoaded = true;
                }
            }
        });
        tv_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                                // The calendar is created on first pick because an expense can
                                // start with no dates.
                                if(expense.calendar_start == null)
                                    expense.calendar_start = new TravelClaimCalendar();
                                expense.calendar_start.set(year, month, dayOfMonth);

                                // Keeps check-in no later than check-out by moving check-out
                                // forward: choosing check-in on the 12th while check-out is the
                                // 10th sets check-out to the 12th.
                                if(expense.calendar_end != null && expense.calendar_start.getTimeInMillis() > expense.calendar_end.getTimeInMillis())
                                {
                                    expense.calendar_end.setTime(expense.calendar_start.getTime());
                                }
                                update_tv_date();
                                hasChange = true;
                                MainActivity.canLeave = false;
                            }
                        }, (expense.calendar_start == null)? destination.calendar_start.get(Calendar.YEAR) : expense.calendar_start.get(Calendar.YEAR), (expense.calendar_start == null)? destination.calendar_start.get(Calendar.MONTH) : expense.calendar_start.get(Calendar.MONTH), (expense.calendar_start == null)? destination.calendar_start.get(Calendar.DAY_OF_MONTH) : expense.calendar_start.get(Calendar.DAY_OF_MONTH));
                // Both pickers are limited to the destination's start and end dates; the check-in
                // picker opens on the saved check-in or, when none is set, on the destination's
                // start.
                datePickerDialog.setMinDate(destination.calendar_start);
                datePickerDialog.setMaxDate(destination.calendar_end);
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");

            }
        });
        tv_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no check-out set yet, the picker opens on the destination's start date, not
                // its end date.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                                if(expense.calendar_end == null)
                                    expense.calendar_end = new TravelClaimCalendar();
                                expense.calendar_end.set(year, month, dayOfMonth);

                                // Mirrors the check-in rule: choosing check-out on the 5th while
                                // check-in is the 7th moves check-in back to the 5th.
                                if(expense.calendar_start != null && expense.calendar_start.getTimeInMillis() > expense.calendar_end.getTimeInMillis()){
                                    expense.calendar_start.setTime(expense.calendar_end.getTime());
                                }

                                update_tv_date();
                                hasChange = true;
                                MainActivity.canLeave = false;
                            }
                        }, (expense.calendar_end == null)? destination.calendar_start.get(Calendar.YEAR) : expense.calendar_end.get(Calendar.YEAR), (expense.calendar_end == null)? destination.calendar_start.get(Calendar.MONTH) : expense.calendar_end.get(Calendar.MONTH), (expense.calendar_end == null)? destination.calendar_start.get(Calendar.DAY_OF_MONTH) : expense.calendar_end.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMinDate(destination.calendar_start);
                datePickerDialog.setMaxDate(destination.calendar_end);
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
        // Currencies are shown by code; a selection only feeds change tracking, and
        // check_and_input reads the chosen object back.
        spin_currency.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object object) {
                return ((Currency) object).code;
            }

            @Override
            public void onChoiceSelected(int pos, Object object) {
                if (isCurrencyFirstLoaded) {
                    hasChange = true;
                    MainActivity.canLeave = false;
                } else {
                    isCurrencyFirstLoaded = true;
                }
            }
        });


        // All five amount fields get the same filter setup; the text they accept is what
        // get_double_from_et parses later.
        et_charge.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
        et_tax.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
        et_food.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
        et_other.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});
        et_vat_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, true, false)});


        // Read-only mode removes the save button and every click listener, makes text fields
        // unfocusable and gives each value a long-press copy window. It also restyles the fields
        // as black text on white, with numbers right-aligned.
        if (mode == TravelClaimClaimDestinationFragment.MODE.READ) {
            tv_save_btn.setVisibility(View.GONE);
            spin_hotel.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_hotel, LongClickCopyWindowHelper.Type.RIGHT);
            et_hotel_other.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_hotel_other, LongClickCopyWindowHelper.Type.RIGHT);
            tv_hotel_reason_select.setEnabled(true);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_hotel_reason_select, LongClickCopyWindowHelper.Type.RIGHT);
            spin_hotel_reason.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_hotel_reason, LongClickCopyWindowHelper.Type.RIGHT);
            et_hotel_reason_other.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_hotel_reason_other, LongClickCopyWindowHelper.Type.RIGHT);
            tv_date_start.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_date_start, LongClickCopyWindowHelper.Type.RIGHT);
            tv_date_end.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_date_end, LongClickCopyWindowHelper.Type.RIGHT);
            et_attactment_no.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_attactment_no, LongClickCopyWindowHelper.Type.RIGHT);
            tv_day_no.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_day_no, LongClickCopyWindowHelper.Type.RIGHT);
            spin_currency.setOnClickListener(null);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_currency, LongClickCopyWindowHelper.Type.RIGHT);
            et_charge.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_charge, LongClickCopyWindowHelper.Type.RIGHT);
            et_tax.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_tax, LongClickCopyWindowHelper.Type.RIGHT);
            et_food.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_food, LongClickCopyWindowHelper.Type.RIGHT);
            et_other.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_other, LongClickCopyWindowHelper.Type.RIGHT);
            et_vat_amount.setFocusable(false);
            LongClickCopyWindowHelper.setCopyWindow(getActivity(), et_vat_amount, LongClickCopyWindowHelper.Type.RIGHT);

            int blackColor = Color.parseColor("#000000");
            spin_hotel.setTextColor(blackColor);
            et_hotel_other.setTextColor(blackColor);
            spin_hotel_reason.setTextColor(blackColor);
            et_hotel_reason_other.setTextColor(blackColor);
            tv_date_start.setTextColor(blackColor);
            tv_date_end.setTextColor(blackColor);
            et_attactment_no.setTextColor(blackColor);
            tv_day_no.setTextColor(blackColor);
            spin_currency.setTextColor(blackColor);
            et_charge.setTextColor(blackColor);
            et_tax.setTextColor(blackColor);
            et_food.setTextColor(blackColor);
            et_other.setTextColor(blackColor);
            et_vat_amount.setTextColor(blackColor);


            int whiteColor = Color.parseColor("#FFFFFF");
            et_hotel_other.setBackgroundColor(whiteColor);
            et_hotel_reason_other.setBackgroundColor(whiteColor);
            et_attactment_no.setBackgroundColor(whiteColor);
            et_charge.setBackgroundColor(whiteColor);
            et_tax.setBackgroundColor(whiteColor);
            et_food.setBackgroundColor(whiteColor);
            et_other.setBackgroundColor(whiteColor);
            et_vat_amount.setBackgroundColor(whiteColor);

            et_attactment_no.setGravity(Gravity.RIGHT);
            et_charge.setGravity(Gravity.RIGHT);
            et_tax.setGravity(Gravity.RIGHT);
            et_food.setGravity(Gravity.RIGHT);
            et_other.setGravity(Gravity.RIGHT);
            et_vat_amount.setGravity(Gravity.RIGHT);

            et_hotel_other.setPadding(0,0,0,0);
            et_hotel_reason_other.setPadding(0,0,0,0);
            et_attactment_no.setPadding(0,0,0,0);

            // The "--" placeholders remain only where nothing replaces them: update_tv_date in
            // init_data overwrites each date text whose calendar exists, and choosing a reason
            // hides the reason placeholder.
            tv_hotel_reason_select.setText("--");
            tv_date_start.setText("--");
            tv_date_end.setText("--");
        }

        // Runs after the READ block, so the five amount fields are registered with the keyboard in
        // both modes.
        numberKeyboard.registerEdittext(et_charge);
        numberKeyboard.registerEdittext(et_tax);
        numberKeyboard.registerEdittext(et_food);
        numberKeyboard.registerEdittext(et_other);
        numberKeyboard.registerEdittext(et_vat_amount);


    }

    /**
     * A date text is set only when its calendar exists, so an unset date keeps its current text;
     * the day count from getDay is always written.
     */
    public void update_tv_date() {
        if (expense.calendar_start != null)
            tv_date_start.setText(expense.calendar_start.get_date_string());
        if (expense.calendar_end != null)
            tv_date_end.setText(expense.calendar_end.get_date_string());
        tv_day_no.setText(expense.getDay()+"");
    }

    protected void init_data() {
        // Both list requests are asynchronous, so their callbacks select the saved hotel and
        // reason after the rest of this method has run.
        getETravelClaimHotel(travelClaim.tvlApp_ID, destination.country_id, destination.city_id);
        getETravelClaimHotelReason();
        update_tv_date();

        // The currency list is a static list held by TravelClaimClaimListFragment and is set at
        // once, so the currency choice below can be made right away.
        spin_currency.setContentList(TravelClaimClaimListFragment.LIST_CURRENCY);

        // A non-null currency is taken to mean an existing expense whose values are restored;
        // otherwise the expense is new and the defaults in the else branch apply.
        if (expense.currency != null) {
            et_hotel_other.setText(expense.hotel.other_name);
            et_attactment_no.setText(expense.attachment_no);
            et_hotel_reason_other.setText(expense.hotel_reason_other);


            for (int i = 0; i < TravelClaimClaimListFragment.LIST_CURRENCY.size(); i++) {
                // Matches by currency code ignoring case and stops at the first match.
                if (expense.currency.code.equalsIgnoreCase(TravelClaimClaimListFragment.LIST_CURRENCY.get(i).code)) {
                    spin_currency.setChoice(i);
                    break;
                }
            }

            // Negative amounts, including the -1 that get_double_from_et stores for blank or
            // unparseable text, leave the field empty instead of showing -1.
            if (expense.total_room_charge >= 0)
                et_charge.setText(expense.getTotalRoomCharge());

            if (expense.total_taxes >= 0)
                et_tax.setText(expense.getTotalTaxes());

            if (expense.total_food_beverage >= 0)
                et_food.setText(expense.getTotalFoodBeverage());

            if (expense.total_other >= 0)
                et_other.setText(expense.getTotalOther());
        } else {
            // A new expense defaults to the destination's currency; with no break, the last
            // matching code in the list is the one chosen.
            for (int i = 0; i < TravelClaimClaimListFragment.LIST_CURRENCY.size(); i++) {
                if (destination.currency_code.equalsIgnoreCase(TravelClaimClaimListFragment.LIST_CURRENCY.get(i).code)) {
                    spin_currency.setChoice(i);
                }
            }

            // From here on, every spinner selection on a new expense counts as a user edit.
            isHotelFirstLoaded = true;
            isHotelReasonFirstLoaded = true;
            isCurrencyFirstLoaded = true;

        }

        // The VAT row is shown only when show_vat equals "Y" ignoring case, and it is prefilled
        // only with a positive amount.
        if (destination.show_vat.equalsIgnoreCase("Y")) {
            linearlayout_vat_amount.setVisibility(View.VISIBLE);
            if (expense.vat_amount > 0)
                et_vat_amount.setText("" + expense.vat_amount);
        } else
            linearlayout_vat_amount.setVisibility(View.GONE);

        // Text watchers are added last so that the setText calls above do not mark the form as
        // changed.
        addChangeListener(et_hotel_other);
        addChangeListener(et_attactment_no);
        addChangeListener(et_charge);
        addChangeListener(et_tax);
        addChangeListener(et_food);
        addChangeListener(et_other);
        addChangeListener(et_vat_amount);
        addChangeListener(et_hotel_reason_other);
    }




    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////    API
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void getETravelClaimHotel(String tvlApp_ID, String country_id, String city_id)
    {
        // Hotels are requested for the claim's tvlApp_ID and the destination's country and city.
        APIService.getETravelClaimHotel(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String status) {
                // If the expense already has a hotel, the first list entry with the same code,
                // ignoring case, is selected; with no match nothing is chosen and check_and_input
                // reports the missing hotel.
                List<TravelClaimHotel> list_hotel = (List<TravelClaimHotel>) response;
                spin_hotel.setContentList(list_hotel);
                if (expense.hotel != null)
                    for (int i = 0; i < list_hotel.size(); i++) {
                        if (expense.hotel.code.equalsIgnoreCase(list_hotel.get(i).code)) {
                            spin_hotel.setChoice(i);
                            break;
                        }
                    }
            }
        }), getToken(), tvlApp_ID, country_id, city_id);
    }

    private void getETravelClaimHotelReason()
    {
        // Unlike the hotel request, this call takes the fragment itself instead of a context and
        // sends no filter values.
        APIService.getETravelClaimHotelReason(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String status) {
                // Restores a saved reason by matching its code case-insensitively; the first match
                // wins.
                List<TravelClaimHotelReason> list_hotel_reason = (List<TravelClaimHotelReason>) response;
                spin_hotel_reason.setContentList(list_hotel_reason);
                if (expense.hotel_reason != null)
                    for (int i = 0; i < list_hotel_reason.size(); i++) {
                        if (expense.hotel_reason.code.equalsIgnoreCase(list_hotel_reason.get(i).code)) {
                            spin_hotel_reason.setChoice(i);
                            break;
                        }
                    }
            }
        }), getToken());
    }

    //    ////////////////////////////////////
// 编辑页面传值
//    ///////////////////////////////////
    protected void on_save() {
        // An empty result means every check passed: the clone goes to the listener and this
        // fragment closes. Otherwise one dialog shows all messages together and the form stays
        // open.
        String error_msg = check_and_input();
        if (error_msg.isEmpty()) {
            _onStatusChangedListener.OnSuccess(expense);
            FragmentHelper.closeTopFragment(getActivity());
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.travel_empty_error_title)
                    .setMessage(error_msg)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

    }

    /**
     * Every check runs even after an earlier one fails, so all problems are reported together;
     * each message is appended to error_msg, and the related view is marked selected to flag it,
     * or unselected once it passes.
     */
    protected String check_and_input() {
        String error_msg = "";

        // Reads the hotel from the spinner, so the saved hotel object is replaced by the list
        // entry chosen, or by null if none is chosen.
        expense.hotel = (TravelClaimHotel) spin_hotel.getChoiceObject();

        if (expense.hotel == null) {
            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_empty_error);
            spin_hotel.setSelected(true);
        } else {
            spin_hotel.setSelected(false);
            // The free-text hotel name is required only when the hotel's show_other is "1"; the
            // text is not trimmed, so spaces alone count as a value.
            if (expense.hotel.show_other.equalsIgnoreCase("1")) {
                expense.hotel.other_name = get_String_from_et(et_hotel_other);
                if(expense.hotel.other_name.isEmpty())
                {
                    error_msg += getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_other_empty_error);
                    et_hotel_other.setSelected(true);
                } else {
                    et_hotel_other.setSelected(false);
                }
            }
            // A reason and its extra text are kept only when the hotel asks for a reason;
            // otherwise the else branch clears both so values left from another hotel are not
            // saved.
            if (expense.hotel.show_reason.equalsIgnoreCase("1")) {
                expense.hotel_reason = (TravelClaimHotelReason) spin_hotel_reason.getChoiceObject();
                if(expense.hotel_reason == null)
                {
                    error_msg += getString(R.string.travel_claim_expense_hotel_fragment_spin_hotel_reason_empty_error);
                    spin_hotel_reason.setSelected(true);
                } else {
                    spin_hotel_reason.setSelected(false);
                    if (expense.hotel_reason.show_other_reason.equalsIgnoreCase("1")) {
                        expense.hotel_reason_other = get_String_from_et(et_hotel_reason_other);
                        if(expense.hotel_reason_other.isEmpty())
                        {
                            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_et_hotel_reason_other_empty_error);
                            et_hotel_reason_other.setSelected(true);
                        } else {
                            et_hotel_reason_other.setSelected(false);
                        }
                    } else {
                        // Clears any extra text left from a reason that needed it.
                        expense.hotel_reason_other = null;
                    }
                }
            } else {
                expense.hotel_reason = null;
                expense.hotel_reason_other = null;
            }
        }

        expense.attachment_no = get_String_from_et(et_attactment_no);
        if(expense.attachment_no.isEmpty())
        {
            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_et_attactment_no_empty_error);
            et_attactment_no.setSelected(true);
        } else {
            et_attactment_no.setSelected(false);
        }

        // A missing date adds a formatted message naming check-in or check-out, but no view is
        // flagged.
        if (expense.calendar_start == null) {
            String tip = getString(R.string.travel_claim_history_detail_expense_detail_hotel_expense_check_in);
            error_msg += String.format(getString(R.string.claim_expense_select_empty_error), tip);
        }
        if (expense.calendar_end == null) {
            String tip = getString(R.string.travel_claim_history_detail_expense_detail_hotel_expense_check_out);
            error_msg += String.format(getString(R.string.claim_expense_select_empty_error), tip);
        }

        expense.currency = (Currency) spin_currency.getChoiceObject();
        if (expense.currency == null) {
            error_msg += getString(R.string.claim_expense_currency_empty_error);
            spin_currency.setSelected(true);
        } else {
            spin_currency.setSelected(false);
        }


        // Room charge is required: blank or unparseable text becomes -1 and fails, and so does any
        // negative entry such as -5.
        expense.total_room_charge = get_double_from_et(et_charge);
        if (expense.total_room_charge < 0) {
            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_et_charge_empty_error);
            et_charge.setSelected(true);
        } else {
            et_charge.setSelected(false);
        }

        // Taxes, food and other amounts are not checked and are stored as -1 when left blank.
        expense.total_taxes = get_double_from_et(et_tax);
        expense.total_food_beverage = get_double_from_et(et_food);
        expense.total_other = get_double_from_et(et_other);


        // VAT is read only when its row is shown; otherwise vat_amount keeps its earlier value. A
        // positive VAT above getTotal fails: with a total of 100, a VAT of 120 is rejected and 100
        // passes.
        if (destination.show_vat.equalsIgnoreCase("Y")) {

            expense.vat_amount = get_double_from_et(et_vat_amount);
            if (expense.vat_amount > 0) {
                if (expense.vat_amount > expense.getTotal()) {
                    error_msg += getString(R.string.travel_claim_expense_other_fragment_et_vat_empty_error);
                    et_vat_amount.setSelected(true);
                } else {
                    et_vat_amount.setSelected(false);
                }
            } else {
                et_vat_amount.setSelected(false);
            }
        }

        // The total is compared exactly with 0, and this check runs even when earlier checks have
        // failed.
        if (expense.getTotal()==0)
            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_total_equal_0_error);


        return error_msg;
    }

    ////////////////////////////////////
// 获取界面输入内容
//    ///////////////////////////////////
    public int get_int_from_et(EditText editText) {
        // Any parse failure, including empty text or a decimal such as "2.5", returns -1.
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns -1 for empty or unparseable text such as "-" or ".", so a typed -1 cannot be told
     * apart from a blank field.
     */
    public double get_double_from_et(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the text as typed, without trimming.
     */
    public String get_String_from_et(EditText editText) {

        return editText.getText().toString();

    }


    /**
     * Every text change, whether typed or set in code, marks the form as changed, which is why
     * init_data adds these watchers only after filling the fields.
     */
    private void addChangeListener(EditText editText) {
        editText.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                hasChange = true;
                MainActivity.canLeave = false;
            }
        });
    }
}
