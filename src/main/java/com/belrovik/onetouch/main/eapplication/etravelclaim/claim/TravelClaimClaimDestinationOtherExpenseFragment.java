/*
 * Shows one "other" travel-claim expense for a destination and lets the user edit it, or only view
 * and copy it in READ mode. newInstance stores the caller's listener, claim and destination, plus
 * a clone of the expense that the form writes into. onCreateView binds the views, installs
 * listeners, fills values and wraps the root in a numeric keyboard. The expense types, each type's
 * extra fields, public-official choices and staff details arrive through asynchronous API
 * callbacks that fill spinners and build views. Edits set hasChange and MainActivity.canLeave,
 * which guard the back press; on_save validates through check_and_input and hands the expense to
 * the listener only when no error text was produced.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Currency;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.GeneralClaimAdditionalField;
import com.belrovik.onetouch.common.model.internal.GeneralClaimPublicOfficials;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseOther;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpenseType;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LongClickCopyWindowHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.CustomKeyboard;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DecimalDigitsInputFilter;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every field below is set directly by newInstance or onCreateView rather than read from fragment
 * arguments, so an instance needs newInstance to be usable.
 */
public class TravelClaimClaimDestinationOtherExpenseFragment extends _AbstractMainFragment {
    /**
     * Receives the edited expense through OnSuccess, once, when on_save finds no validation
     * errors.
     */
    public OnStatusChangedListener _onStatusChangedListener;
    public TravelClaim _travelClaim;
    public TravelClaimDestination _destination;
    /**
     * Holds the object returned by expense.clone() in newInstance; the form writes into it instead
     * of the caller's object, and it reaches the caller only through OnSuccess.
     */
    public TravelClaimExpenseOther _expense;
    /**
     * READ disables and restyles every input in init_view, in the additional-field views and in
     * the staff rows; any other mode leaves them editable.
     */
    TravelClaimClaimDestinationFragment.MODE mode;
    /**
     * Rows come straight from _expense.list_staff, so that list must be non-null before this
     * adapter is attached to the ListView.
     */
    StaffAdapter _expenseMainStaffAdapter = new StaffAdapter();
    /**
     * Assigned in onCreateView and reused later by the API callbacks and by StaffAdapter to
     * inflate field views and staff rows.
     */
    LayoutInflater inflater;

    TextView tv_save_btn;
    TextView tv_addtl_remark;
    //date
    TextView tv_date;
    //type
    ChoiceSpinner spin_type;
    TextView tv_remark_label;
    EditText et_attactment_no;
    //amount
    ChoiceSpinner spin_currency;
    EditText et_amount;
    LinearLayout linearlayout_vat_amount;
    TextView tv_amount;
    EditText et_vat_amount;
    LinearLayout linearlayout_dynamic_by_type;
    //remark
    LinearLayout linearlayout_remark;
    EditText et_remark;
    //addition staff
    LinearLayout linearlayout_addition_staff;
    TextView tv_staff_label;
    TextView btn_addition_staff_add;
    ListView lv_addition_staff;
    CustomKeyboard numberKeyboard;
    /**
     * The input views of the currently chosen type's additional fields; each carries its
     * GeneralClaimAdditionalField as its tag, check_and_input walks this list, and
     * reset_dynamic_layout empties it.
     */
    List<View> list_addition_view = new ArrayList<>();
    /**
     * For an existing expense, the first selection each spinner reports is the stored value being
     * restored, so these flags let that one pass without counting as a user change; init_data sets
     * all three true for a new expense.
     */
    boolean isTypeFirstLoaded = false;
    boolean isCurrencyFirstLoaded = false;
    boolean isPublicOfficialsFirstLoaded = false;
    /**
     * Set by any user edit; onBackPressed asks for confirmation only while this is true.
     */
    boolean hasChange = false;

    /**
     * The expense must be non-null because clone() is called on it; claim, destination and
     * listener are kept as passed.
     */
    public static Fragment newInstance(OnStatusChangedListener onStatusChangedListener, TravelClaim travelClaim, TravelClaimDestination destination, TravelClaimExpenseOther expense, TravelClaimClaimDestinationFragment.MODE mode){
        TravelClaimClaimDestinationOtherExpenseFragment instance = new TravelClaimClaimDestinationOtherExpenseFragment();
        instance._onStatusChangedListener = onStatusChangedListener;
        instance._travelClaim = travelClaim;
        instance._destination = destination;
        instance._expense = expense.clone();
        instance.mode = mode;
        return instance;
    }
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    /**
     * Section id passed to the base fragment for UI updates.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; attachTo below decides how the root is placed next to the
        // keyboard.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_other_expense_fragment, null);
        GALogger.logScreenName(getActivity(), "OtherExpense");
        // The inflater is taken from the activity's system service and kept, because the callbacks
        // and the adapter use it long after this method returns.
        this.inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        numberKeyboard = new CustomKeyboard(getActivity()) {
            @Override
            protected void init() {
                // Maps each key of the digit, minus and dot layout to the KeyEvent code it sends:
                // ten digits, minus, dot, delete and enter.
                LayoutInflater.from(getContext()).inflate(R.layout.number_keyboard_with_dot_negative,this);
                addOnClickListener(findViewById(R.id.tv_num_1),KeyEvent.KEYCODE_1);
                addOnClickListener(findViewById(R.id.tv_num_2),KeyEvent.KEYCODE_2);
                addOnClickListener(findViewById(R.id.tv_num_3),KeyEvent.KEYCODE_3);
                addOnClickListener(findViewById(R.id.tv_num_4),KeyEvent.KEYCODE_4);
                addOnClickListener(findViewById(R.id.tv_num_5),KeyEvent.KEYCODE_5);
                addOnClickListener(findViewById(R.id.tv_num_6),KeyEvent.KEYCODE_6);
                addOnClickListener(findViewById(R.id.tv_num_7),KeyEvent.KEYCODE_7);
                addOnClickListener(findViewById(R.id.tv_num_8),KeyEvent.KEYCODE_8);
                addOnClickListener(findViewById(R.id.tv_num_9),KeyEvent.KEYCODE_9);
                addOnClickListener(findViewById(R.id.tv_num_0),KeyEvent.KEYCODE_0);
                addOnClickListener(findViewById(R.id.tv_sign_negative),KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
                addOnClickListener(findViewById(R.id.tv_sign_dot),KeyEvent.KEYCODE_NUMPAD_DOT);
                addOnClickListener(findViewById(R.id.iv_sign_delete),KeyEvent.KEYCODE_DEL);
                addOnClickListener(findViewById(R.id.tv_sign_enter),KeyEvent.KEYCODE_ENTER);
            }
        };
        // Order matters: the view fields must be bound before init_view wires them, and init_view
        // installs the spinner controllers before init_data sets any spinner choice.
        findViewById(root);
        init_view();
        init_data();
        // The view returned to the framework is whatever attachTo builds around root, not root
        // itself.
        return numberKeyboard.attachTo(root);
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press. A visible keyboard is hidden first; with no
        // edits the method returns false and leaves the press unhandled here.
        if(numberKeyboard.isHidden()){
            if(hasChange){
                // The positive button is labelled with the cancel string and only dismisses; the
                // negative button, labelled OK, discards edits by closing the top fragment.
                new AlertDialog.Builder(getContext()).setMessage(R.string.travel_claim_expense_fragment_back_warning).setPositiveButton(getContext().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentHelper.closeTopFragment(getActivity());
                        dialog.dismiss();
                    }
                }).create().show();
                return true;
            }
            return false;
        }else{
            numberKeyboard.hide();
            return true;
        }
    }

    /**
     * Single-argument overload that binds every view field from the inflated root; it must run
     * before init_view and init_data touch them.
     */
    protected void findViewById(View root) {
        tv_save_btn = (TextView)root.findViewById(R.id.tv_save_btn);
        tv_addtl_remark = (TextView)root.findViewById(R.id.tv_addtl_remark);
        tv_date = (TextView)root.findViewById(R.id.tv_date);
        spin_type = (ChoiceSpinner)root.findViewById(R.id.spin_type);
        et_attactment_no = (EditText)root.findViewById(R.id.et_attactment_no);
        spin_currency = (ChoiceSpinner)root.findViewById(R.id.spin_currency);
        et_amount = (EditText)root.findViewById(R.id.et_amount);
        linearlayout_vat_amount = (LinearLayout)root.findViewById(R.id.linearlayout_vat_amount);
        tv_amount = (TextView)root.findViewById(R.id.tv_amount);
        et_vat_amount = (EditText)root.findViewById(R.id.et_vat_amount) ;
        linearlayout_dynamic_by_type = (LinearLayout)root.findViewById(R.id.linearlayout_dynamic_by_type);
        linearlayout_remark = (LinearLayout)root.findViewById(R.id.linearlayout_remark);
        et_remark = (EditText)root.findViewById(R.id.et_remark);
        linearlayout_addition_staff = (LinearLayout)root.findViewById(R.id.linearlayout_addition_staff);
        tv_staff_label = (TextView)root.findViewById(R.id.tv_staff_label);
        btn_addition_staff_add = (TextView)root.findViewById(R.id.btn_addition_staff_add);
        lv_addition_staff = (ListView)root.findViewById(R.id.lv_addition_staff);
        tv_remark_label = (TextView) root.findViewById(R.id.tv_remark_label);
    }

    protected void init_view() {
        tv_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_save();
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date_onclick();
            }
        });

        // The type spinner lists TravelClaimExpenseType objects by name; its selection handler
        // reshapes the form for the chosen type.
        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object obj) {
                return ((TravelClaimExpenseType)obj).name;
            }

            @Override
            public void onChoiceSelected(int index, Object obj) {
                // A has_additional_field of "1" starts an asynchronous fetch that rebuilds the
                // extra fields in its callback; any other value clears them at once.
                TravelClaimExpenseType type = (TravelClaimExpenseType)obj;
                if (type.has_additional_field.equalsIgnoreCase("1")) {
                    getETravelClaimAdditionalField(type.id);
                }else{
                    reset_dynamic_layout();
                }
                // The name comparison ignores case, so "entertainment" also hides the remark
                // block.
                if(type.name.equalsIgnoreCase("Entertainment")){
                    linearlayout_remark.setVisibility(View.GONE);
                }else{
                    linearlayout_remark.setVisibility(View.VISIBLE);
                }
                // Only the label changes here; check_and_input reads remark_is_mandatory again and
                // enforces the rule when saving.
                if(type.remark_is_mandatory.equalsIgnoreCase("1")){
                    tv_remark_label.setText(getString(R.string.application_history_detail_field_approval_history_remark));
                }else{
                    tv_remark_label.setText(getString(R.string.travel_claim_expense_other_fragment_et_remark_label));
                }
                // An empty or missing addtlremark hides the note entirely instead of showing a
                // blank line.
                if(AppHelper.isStringEmpty(type.addtlremark)){
                    tv_addtl_remark.setVisibility(View.GONE);
                }else{
                    tv_addtl_remark.setText(type.addtlremark);
                    tv_addtl_remark.setVisibility(View.VISIBLE);
                    tv_addtl_remark.setSelected(true);
                }
                // The first selection after loading an existing expense is the restored type and
                // is not a change; every later one marks the form as edited.
                if(isTypeFirstLoaded){
                    hasChange = true;
                    MainActivity.canLeave = false;
                }else{
                    isTypeFirstLoaded = true;
                }
            }
        });

        spin_currency.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object obj) {
                return ((Currency)obj).code;
            }

            @Override
            public void onChoiceSelected(int index, Object obj) {
                // Same first-selection rule as the type spinner: the restored currency does not
                // count as an edit, later picks do.
                if(isCurrencyFirstLoaded){
                    hasChange = true;
                    MainActivity.canLeave = false;
                }else{
                    isCurrencyFirstLoaded = true;
                }
            }
        });

        btn_addition_staff_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_add_staff_onlick();
            }
        });

        // READ mode turns the inputs into plain black-on-white text with right-aligned numbers,
        // zero padding and a "- -" hint for an empty remark, then setLongClickListener makes them
        // copyable.
        if(mode == TravelClaimClaimDestinationFragment.MODE.READ) {
            tv_save_btn.setVisibility(View.GONE);
            tv_date.setEnabled(false);
            spin_type.setEnabled(false);
            et_attactment_no.setEnabled(false);
            spin_currency.setEnabled(false);
            et_amount.setEnabled(false);
            et_vat_amount.setEnabled(false);
            et_remark.setEnabled(false);
            btn_addition_staff_add.setVisibility(View.GONE);

            tv_date.setTextColor(Color.BLACK);
            spin_type.setTextColor(Color.BLACK);
            et_attactment_no.setTextColor(Color.BLACK);
            spin_currency.setTextColor(Color.BLACK);
            et_amount.setTextColor(Color.BLACK);
            et_vat_amount.setTextColor(Color.BLACK);
            et_remark.setTextColor(Color.BLACK);

            et_attactment_no.setBackgroundColor(Color.WHITE);
            et_amount.setBackgroundColor(Color.WHITE);
            et_vat_amount.setBackgroundColor(Color.WHITE);
            et_remark.setBackgroundColor(Color.WHITE);

            et_attactment_no.setGravity(Gravity.RIGHT);
            et_amount.setGravity(Gravity.RIGHT);
            et_vat_amount.setGravity(Gravity.RIGHT);

            et_attactment_no.setPadding(0,0,0,0);
            et_amount.setPadding(0,0,0,0);
            et_remark.setPadding(0,0,0,0);

            et_remark.setHint("- -");

            setLongClickListener();

        }else{
            // Decimal filters are applied only in editable mode, where the user can type into the
            // two amount fields.
            et_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2,true,false)});
            et_vat_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2,true,false)});
        }

        // Both amount fields are registered with the custom keyboard in either mode; in READ mode
        // setLongClickListener has already made them non-focusable.
        numberKeyboard.registerEdittext(et_amount);
        numberKeyboard.registerEdittext(et_vat_amount);
    }

    /**
     * set long click listener to all views
     */
    private void setLongClickListener() {
        // Views disabled in init_view are re-enabled because a disabled view does not fire
        // long-click listeners; each EditText is also made non-focusable so that being enabled
        // still does not allow editing.
        tv_date.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),tv_date, LongClickCopyWindowHelper.Type.RIGHT);
        spin_type.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),spin_type, LongClickCopyWindowHelper.Type.RIGHT);
        et_attactment_no.setEnabled(true);
        et_attactment_no.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),et_attactment_no, LongClickCopyWindowHelper.Type.RIGHT);
        spin_currency.setEnabled(true);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),spin_currency, LongClickCopyWindowHelper.Type.RIGHT);
        et_amount.setEnabled(true);
        et_amount.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),et_amount, LongClickCopyWindowHelper.Type.RIGHT);
        et_vat_amount.setEnabled(true);
        et_vat_amount.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),et_vat_amount, LongClickCopyWindowHelper.Type.RIGHT);
        et_remark.setEnabled(true);
        et_remark.setFocusable(false);
        LongClickCopyWindowHelper.setCopyWindow(getActivity(),et_remark, LongClickCopyWindowHelper.Type.RIGHT);
    }

    /**
     * The type list loads asynchronously while the currency list comes from the static
     * LIST_CURRENCY. A non-null _expense.currency is the only test used to decide whether an
     * existing expense is shown or a new one is started.
     */
    protected void init_data() {
        getETravelClaimExpenseType();
        spin_currency.setContentList(TravelClaimClaimListFragment.LIST_CURRENCY);
        if(_expense.currency != null){
            //expense
            update_tv_date();
            if(_expense.attachment_no != null){
                // A null attachment_no leaves the field as the layout defines it.
                et_attactment_no.setText(_expense.attachment_no);
            }
            // Currency codes are matched ignoring case, and the first match is selected.
            for(int i=0;i<TravelClaimClaimListFragment.LIST_CURRENCY.size();i++){
                if(_expense.currency.code.equalsIgnoreCase(TravelClaimClaimListFragment.LIST_CURRENCY.get(i).code)){
                    spin_currency.setChoice(i);
                    break;
                }
            }
            et_amount.setText(_expense.getAmount());
            // Stored remarks are decoded from UTF-8 first, then emoji cheat-sheet codes are
            // replaced before display.
            et_remark.setText(EmojiMapUtil.replaceCheatSheetEmojis(OneTouchHelper.decodeUTF8String(_expense.remarks)));

        }else{
            //new
            for(int i=0;i<TravelClaimClaimListFragment.LIST_CURRENCY.size();i++){
                // A new expense defaults to the destination's currency; there is no break, so if
                // several entries match, the last one is the one left selected.
                if(_destination.currency_code.equalsIgnoreCase(TravelClaimClaimListFragment.LIST_CURRENCY.get(i).code)){
                    spin_currency.setChoice(i);
                }
            }
            // With nothing to restore, every later selection in the three kinds of spinner counts
            // as a user change.
            isTypeFirstLoaded = true;
            isCurrencyFirstLoaded = true;
            isPublicOfficialsFirstLoaded = true;
        }

        // show_vat is compared with "Y" ignoring case. A stored VAT of zero or less leaves the VAT
        // field empty.
        if(_destination.show_vat.equalsIgnoreCase("Y")) {
            linearlayout_vat_amount.setVisibility(View.VISIBLE);
            tv_amount.setText(R.string.claim_expense_amount_title_with_vat);
            if(_expense.vat_amount > 0){
                et_vat_amount.setText(_expense.getVatAmount());
            }
        }else{
            linearlayout_vat_amount.setVisibility(View.GONE);
            tv_amount.setText(R.string.travel_claim_expense_other_fragment_et_amount_label);
        }
        // The watchers are attached only after every field has been filled, so restoring stored
        // text does not set hasChange.
        addChangeListener(et_attactment_no);
        addChangeListener(et_amount);
        addChangeListener(et_vat_amount);
        addChangeListener(et_remark);
    }
    /**
     * Fills the type spinner from the API response. When the expense already has a type, the entry
     * whose id matches it (ignoring case) is selected, so the choice is the list's own object and
     * not _expense.type.
     */
    private void getETravelClaimExpenseType(){
        APIService.getETravelClaimExpenseType(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object object, String targetTag) {
                List<TravelClaimExpenseType> list = (List<TravelClaimExpenseType>)object;
                spin_type.setContentList(list);
                if(_expense.type != null) {
                    for (int i = 0; i < list.size(); i++) {
                        String type_id_selected = _expense.type.id;
                        if (type_id_selected.equalsIgnoreCase(list.get(i).id)) {
                            spin_type.setChoice(i);
                            break;
                        }
                    }
                }
            }
        }),getToken());
    }
    /**
     * Rebuilds the extra fields for one expense type from the API response. Each field's stored
     * value is looked up by field_id in _expense.map_id_value_pair, which must therefore be
     * non-null, and an empty string is used when nothing is stored.
     */
    private void getETravelClaimAdditionalField(String expense_type_id){
        APIService.getETravelClaimAdditionalField(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object object, String targetTag) {
                List<GeneralClaimAdditionalField> list = (List<GeneralClaimAdditionalField>)object;
                // Clearing first makes each response replace the previous type's views instead of
                // adding to them.
                reset_dynamic_layout();
                for(int i=0;i<list.size();i++){
                    GeneralClaimAdditionalField addition_field = list.get(i);
                    String field_type = addition_field.field_type;
                    Pair<String,String> pair = _expense.map_id_value_pair.get(addition_field.field_id);
                    String value = "";
                    if(pair != null) {
                        value = pair.second;
                    }
                    View addition_field_view = null;
                    // Only the field types Textbox, PublicOfficials and LFStaffList, matched
                    // ignoring case, produce input; a field of any other type is skipped without a
                    // view.
                    if(field_type.equalsIgnoreCase("Textbox")){
                        addition_field_view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);
                        EditText et_addition_field = (EditText)addition_field_view.findViewById(R.id.et_addition_field);
                        if(mode == TravelClaimClaimDestinationFragment.MODE.READ) {
                            et_addition_field.setEnabled(false);
                            et_addition_field.setTextColor(Color.BLACK);
                            et_addition_field.setBackgroundColor(Color.WHITE);
                            et_addition_field.setPadding(0,0,0,0);
                        }
                        //Set EditText Length
                        InputFilter[] inputFilters = new InputFilter[1];
                        // The maximum length comes from the field definition, and setFilters
                        // replaces any filter the layout set.
                        inputFilters[0] = new InputFilter.LengthFilter(addition_field.length);
                        et_addition_field.setFilters(inputFilters);
                        et_addition_field.setTag(addition_field);// read back when saving
                        list_addition_view.add(et_addition_field);
                        if(value != null) {
                            et_addition_field.setText(value);
                        }
                        // The watcher is added after the stored value is set, so restoring it is
                        // not counted as an edit.
                        addChangeListener(et_addition_field);
                    }else if(field_type.equalsIgnoreCase("PublicOfficials")){
                        addition_field_view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
                        final ChoiceSpinner spin_addition_field = (ChoiceSpinner)addition_field_view.findViewById(R.id.spin_addition_field);
                        if(mode == TravelClaimClaimDestinationFragment.MODE.READ) {
                            spin_addition_field.setEnabled(false);
                            spin_addition_field.setTextColor(Color.BLACK);
                        }
                        spin_addition_field.setTag(addition_field);// read back when saving
                        // Options load asynchronously with the stored value, which is selected
                        // once the list arrives.
                        getETravelClaimPublicOfficials(spin_addition_field, value);
                        spin_addition_field.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
                            @Override
                            public String getChoiceString(Object obj) {
                                return obj.toString();
                            }

                            @Override
                            public void onChoiceSelected(int index, Object obj) {
                                // One flag is shared by every PublicOfficials spinner, so only the
                                // first restored selection among them is exempt from marking a
                                // change.
                                if(isPublicOfficialsFirstLoaded){
                                    hasChange = true;
                                    MainActivity.canLeave = false;
                                }else{
                                    isPublicOfficialsFirstLoaded = true;
                                }
                            }
                        });
                        list_addition_view.add(spin_addition_field);
                    }else if(field_type.equalsIgnoreCase("LFStaffList")){
                        // The staff field uses the fixed staff section instead of an inflated
                        // view, so addition_field_view stays null and the field name goes to
                        // tv_staff_label.
                        linearlayout_addition_staff.setVisibility(View.VISIBLE);
                        // Staff are fetched only when list_staff is still null, so a reloaded type
                        // keeps the staff already added. The value is split on commas: "A1,,B2"
                        // gives "A1", "" and "B2", and getStaffBaseInfo skips the empty id. Each
                        // result is appended when its response arrives.
                        if(_expense.list_staff == null) {
                            _expense.list_staff = new ArrayList<>();
                            String[] str_staff_id_list = value.split(",");
                            for (String str_staff_id : str_staff_id_list) {
                                getStaffBaseInfo(str_staff_id);
                            }
                        }
                        lv_addition_staff.setAdapter(_expenseMainStaffAdapter);
                        lv_addition_staff.setTag(addition_field);// read back when saving
                        list_addition_view.add(lv_addition_staff);
                        tv_staff_label.setText(addition_field.field_name);
                    }
                    // Textbox and PublicOfficials views get their label set here and are appended
                    // in the order the response lists them.
                    if(addition_field_view != null) {
                        TextView tv_addition_field = (TextView) addition_field_view.findViewById(R.id.tv_addition_field);
                        tv_addition_field.setText(addition_field.field_name);

                        linearlayout_dynamic_by_type.addView(addition_field_view);
                    }
                }
            }
        }),getToken(),expense_type_id);
    }
    /**
     * Fills one PublicOfficials spinner and selects the entry whose value matches the stored one,
     * ignoring case. On a match it returns early and leaves the shared flag to the spinner's
     * handler; with no match, such as an empty stored value, the flag is set so the user's first
     * pick counts as a change.
     */
    private void getETravelClaimPublicOfficials(final ChoiceSpinner spin_addition_field, final String value){
        APIService.getETravelClaimPublicOfficials(this, new DefaultVolleyCallback((MainActivity) getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object object, String targetTag) {
                List<GeneralClaimPublicOfficials> list = (List<GeneralClaimPublicOfficials>) object;
                spin_addition_field.setContentList(list);
                if(value != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (value.equalsIgnoreCase(list.get(i).value)) {
                            spin_addition_field.setChoice(i);
                            return;
                        }
                    }
                }
                isPublicOfficialsFirstLoaded = true;
            }
        }),getToken());
    }
    /**
     * An empty id, for example from splitting an empty stored value, sends no request.
     */
    private void getStaffBaseInfo(String staff_id){
        if(staff_id.isEmpty()){
            return;
        }
        APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String targetTag) {
                // Responses are appended in arrival order, and the adapter is refreshed for each
                // one.
                Favourite favourite = (Favourite)object;
                _expense.list_staff.add(favourite);
                _expenseMainStaffAdapter.notifyDataSetChanged();
            }
        }),getToken(),staff_id);
    }

    /**
     * The picker opens on the expense's current date and is bounded by the destination's start and
     * end calendars; it is shown through the activity's platform FragmentManager.
     */
    protected void tv_date_onclick() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.set keeps the existing time of day, which check_and_input later
                // compares against the destination bounds.
                _expense.calendar.set(year,monthOfYear,dayOfMonth);
                update_tv_date();
                hasChange = true;
                MainActivity.canLeave = false;
            }
        },_expense.calendar.get(Calendar.YEAR),_expense.calendar.get(Calendar.MONTH),_expense.calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(_destination.calendar_start);
        datePickerDialog.setMaxDate(_destination.calendar_end);

        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }
    /**
     * The displayed text always comes from the expense's own formatting of its calendar.
     */
    private void update_tv_date(){
        tv_date.setText(_expense.getDate_string());
    }

    /**
     * Removes the extra-field views and hides the staff section, but leaves _expense.list_staff
     * and map_id_value_pair untouched; check_and_input rebuilds the map from the remaining views.
     */
    private void reset_dynamic_layout(){
        list_addition_view.clear();
        linearlayout_dynamic_by_type.removeAllViews();
        linearlayout_addition_staff.setVisibility(View.GONE);

    }
    /**
     * Opens the staff search as a child fragment. Its callback scans _expense.list_staff, so that
     * list must already exist. A staff member whose staffId equals one already listed triggers an
     * alert instead of being added.
     */
    protected void tv_add_staff_onlick() {
        Fragment fragment = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {
            @Override
            public void onSelect(Favourite staff) {
                boolean exist = false;
                for(Favourite fav: _expense.list_staff){
                    if(fav.staffId.equals(staff.staffId)){
                        exist = true;
                        break;
                    }
                }
                if(exist){
                    alert(getString(R.string.claim_expense_staff_error_exist));
                }else{
                    _expense.list_staff.add(staff);
                    _expenseMainStaffAdapter.notifyDataSetChanged();
                    hasChange = true;
                    MainActivity.canLeave = false;
                }
            }
        });
        FragmentHelper.startChildFragment(getActivity(), fragment);

    }

    /**
     * An empty string from check_and_input means the form is valid: the listener gets the edited
     * clone and this fragment closes. Otherwise every collected message is shown together in one
     * dialog.
     */
    protected void on_save() {
        String error_msg = check_and_input() ;
        if(error_msg.isEmpty()){
            _onStatusChangedListener.OnSuccess(_expense);
            FragmentHelper.closeTopFragment(getActivity());
        }else{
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
     * Validates the form and copies its values into _expense at the same time, even when errors
     * are found. The messages are concatenated in a fixed order: date, type with attachment and
     * remark, currency, amount, VAT, total, then the extra fields. Each failing view is flagged
     * with setSelected(true) and each passing one is cleared.
     */
    protected String check_and_input() {
        String error_msg = "";
        //check date
        if(tv_date.getTextSize() == 0){
            error_msg += getString(R.string.travel_claim_expense_other_fragment_tv_date_empty_error);
            tv_date.setSelected(true);
        }else {
            // The bounds and the date are full Date values, so the time of day takes part in the
            // comparison.
            Date min = _destination.calendar_start.getTime();
            Date max = _destination.calendar_end.getTime();
            Date date = _expense.calendar.getTime();
            Log.d("@@@@@@@@@@ min", min.toString());
            Log.d("@@@@@@@@@@ max", max.toString());
            Log.d("@@@@@@@@@@ date", date.toString());
            Log.d("@@@@@@@@@@", "min.compareTo(date): "+ min.compareTo(date));
            Log.d("@@@@@@@@@@", "date.compareTo(max): " + date.compareTo(max));
            // Date.compareTo returns only -1, 0 or 1, so the product cannot overflow. A date
            // inside the range gives (-1)*(-1)=1 and passes. A date after the end gives
            // (-1)*(1)=-1 and fails, as does one before the start. A date equal to either bound
            // gives 0 and passes.
            if(min.compareTo(date) * date.compareTo(max) < 0) {
                error_msg += getString(R.string.travel_claim_expense_other_fragment_tv_date_data_error);
                tv_date.setSelected(true);
            }else{
                tv_date.setSelected(false);
            }
        }
        //check type
        _expense.type = (TravelClaimExpenseType)spin_type.getChoiceObject();
        // A null choice means no type was picked. The attachment and remark checks need a type, so
        // attachment_no and remarks are written only when a type is present.
        if(_expense.type == null){
            error_msg += getString(R.string.travel_claim_expense_other_fragment_spin_type_empty_error);
            spin_type.setSelected(true);
        }else{
            spin_type.setSelected(false);
            _expense.attachment_no = get_String_from_et(et_attactment_no);
            // The attachment number is required only when the type's att_num_is_mandatory is "1";
            // the remark rule below works the same way through remark_is_mandatory.
            if(_expense.attachment_no.isEmpty() && _expense.type.att_num_is_mandatory.equalsIgnoreCase("1")){
                error_msg += getString(R.string.travel_claim_expense_hotel_fragment_et_attactment_no_empty_error);
                et_attactment_no.setSelected(true);
            }else{
                et_attactment_no.setSelected(false);
            }
            _expense.remarks = get_String_from_et(et_remark);
            if(_expense.remarks.isEmpty() && _expense.type.remark_is_mandatory.equalsIgnoreCase("1")){
                error_msg += getString(R.string.travel_claim_expense_other_fragment_et_remark_empty_error);
                et_remark.setSelected(true);
            }else{
                et_remark.setSelected(false);
            }
        }
        //check amount
        _expense.currency = (Currency)spin_currency.getChoiceObject();
        // A missing currency is reported, but the remaining checks still run so that all errors
        // appear together.
        if(_expense.currency == null){
            error_msg += getString(R.string.claim_expense_currency_empty_error);
            spin_currency.setSelected(true);
        }else{
            spin_currency.setSelected(false);
        }
        // get_double_from_et returns -1 for empty or non-numeric text, so both fail the check
        // below, as do "0" and any negative entry; "12.50" passes.
        _expense.amount = get_double_from_et(et_amount);
        if(_expense.amount <= 0){
            error_msg += getString(R.string.travel_claim_expense_other_fragment_et_amount_empty_error);
            et_amount.setSelected(true);
        }else{
            et_amount.setSelected(false);
        }
        //check vat_amount
        if(_destination.show_vat.equalsIgnoreCase("Y")) {
            // The VAT field is read only when the destination shows VAT. A value of zero or less,
            // including the -1 returned for an empty field, skips the comparison with the total
            // and is stored as it is.
            _expense.vat_amount = get_double_from_et(et_vat_amount);
            if(_expense.vat_amount > 0){
                if(_expense.vat_amount > _expense.getTotal()){
                    error_msg += getString(R.string.travel_claim_expense_other_fragment_et_vat_empty_error_2);
                    et_vat_amount.setSelected(true);
                }else{
                    et_vat_amount.setSelected(false);
                }
            }
        }
        // This message is added without flagging any view.
        if(_expense.getTotal() == 0){
            error_msg += getString(R.string.travel_claim_expense_hotel_fragment_total_equal_0_error);
        }
        //check additional field
        _expense.map_id_value_pair = new HashMap<>();
        // The map is rebuilt from scratch, so values belonging to a previously chosen type are
        // dropped. Each entry maps field_id to a pair of field name and value.
        for(int i=0;i<list_addition_view.size();i++) {
           View view =  list_addition_view.get(i);
            GeneralClaimAdditionalField addition_field =(GeneralClaimAdditionalField)view.getTag();
            String field_name = addition_field.field_name;
            // A spinner with any choice passes, but only a GeneralClaimPublicOfficials choice
            // writes its value into the map.
            if (view instanceof ChoiceSpinner) {
                ChoiceSpinner spinner = (ChoiceSpinner) view;
                Object select_obj = spinner.getChoiceObject();
                if(select_obj != null){
                    view.setSelected(false);
                    if(select_obj instanceof GeneralClaimPublicOfficials){
                        GeneralClaimPublicOfficials public_officials = (GeneralClaimPublicOfficials) select_obj;
                        _expense.map_id_value_pair.put(addition_field.field_id,new Pair<>(field_name,public_officials.value));
                    }
                }else{
                    error_msg += String.format(getString(R.string.claim_expense_select_empty_error),addition_field.field_name);
                    view.setSelected(true);
                }
            }else if(view instanceof EditText) {
                // A blank text field produces an error that names the field through the format
                // string.
                EditText editText = (EditText) view;
                String str_value = editText.getText().toString();
                if (str_value.isEmpty()) {
                    error_msg += String.format(getString(R.string.claim_expense_enter_empty_error), addition_field.field_name);
                    view.setSelected(true);
                }else{
                    view.setSelected(false);
                    _expense.map_id_value_pair.put(addition_field.field_id, new Pair<>(field_name, str_value));
                }

            }else if(view instanceof ListView) {
                // The staff ids are joined with a leading comma, which substring(1) then removes:
                // ids 101 and 205 give ",101,205" and then "101,205". An empty list leaves the
                // string empty and adds an error, and a null list skips the field without any
                // error.
                if(_expense.list_staff != null){
                    String str_value = "";
                    for(Favourite favourite : _expense.list_staff){
                        str_value += ("," + favourite.staffId);
                    }
                    if(str_value.isEmpty()){
                        error_msg += (getString(R.string.claim_expense_staff_empty_error));
                    }else{
                        _expense.map_id_value_pair.put(addition_field.field_id, new Pair<>(field_name, str_value.substring(1)));
                    }
                }
            }
        }
        return error_msg;
    }
    /**
     * Backed directly by _expense.list_staff. The ListView calls these methods only after
     * setAdapter, which runs once list_staff has been made non-null.
     */
    class StaffAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _expense.list_staff.size();
        }

        @Override
        public Object getItem(int position) {
            return _expense.list_staff.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the Favourite's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills it with name, job title, company and an
            // avatar loaded by URL, falling back to the default profile icon.
            Favourite staff = _expense.list_staff.get(position);
            View item = inflater.inflate(R.layout.travel_claim_claim_other_expense_fragment_staff_item,null);
            ImageView iv_delete = (ImageView)item.findViewById(R.id.iv_delete);
            ImageView iv_icon = (ImageView)item.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView)item.findViewById(R.id.tv_name);
            TextView tv_job_title = (TextView)item.findViewById(R.id.tv_job_title);
            TextView tv_company = (TextView)item.findViewById(R.id.tv_company);
            tv_name.setText(staff.name);
            tv_job_title.setText(staff.jobTitle);
            tv_company.setText(staff.companyName);
            UrlImageViewHelper.setUrlDrawable(iv_icon,APIService.getAvatarUrl(getToken(),staff.staffId) , Constants.PROFILE_ICON_DEFAULT);
            if(mode == TravelClaimClaimDestinationFragment.MODE.READ) {
                iv_delete.setVisibility(View.GONE);
            }else{
                iv_delete.setVisibility(View.VISIBLE);
                // The position is captured when the row is bound; after a confirmed delete,
                // notifyDataSetChanged rebinds every row so each listener gets a current index.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK removes the staff member by index and marks the form changed; cancel
                        // only dismisses.
                        new AlertDialog.Builder(getContext()).setMessage(getString(R.string.claim_expense_staff_remove_dialog)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hasChange = true;
                                MainActivity.canLeave = false;
                                _expense.list_staff.remove(position);
                                StaffAdapter.this.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            }
            return item;
        }
    }

    /**
     * Returns -1 when the text is empty or not an integer.
     */
    public int get_int_from_et(EditText editText){
        try {
            return Integer.parseInt(editText.getText().toString());
        }catch (Exception e){
            return -1;
        }
    }
    /**
     * Returns -1 for any parse failure; the amount check relies on this value failing its
     * greater-than-zero test.
     */
    public double get_double_from_et(EditText editText){
        try {
            return Double.parseDouble(editText.getText().toString());
        }catch (Exception e){
            return -1;
        }
    }
    /**
     * Returns the raw text without trimming, so text made only of spaces counts as non-empty in
     * the mandatory checks.
     */
    public String get_String_from_et(EditText editText){
        return editText.getText().toString();
    }
    /**
     * Any later text change marks the form edited and clears MainActivity.canLeave, a static flag
     * shared across the app rather than kept per fragment.
     */
    private void addChangeListener(EditText editText){
        editText.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                hasChange = true;
                MainActivity.canLeave = false;
            }
        });
    }
}
