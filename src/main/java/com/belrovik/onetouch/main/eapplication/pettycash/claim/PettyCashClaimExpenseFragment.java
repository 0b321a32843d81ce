/*
 * Shows one petty cash expense for editing, or read-only with long-press copy: date, category,
 * type, particulars, currency, amount, VAT, division split and a set of extra fields defined by
 * the server. newInstance stores the expense, company, read-only flag and listener. onCreateView
 * binds the widgets, installs the spinner controllers, then fills them from a working copy held in
 * _expense. Loading is chained: the category list comes back from the server, choosing a category
 * fetches its types, and choosing a type fetches its additional fields, whose input views are
 * built at runtime and tracked in list_addition_view. check_and_submit reads every widget back
 * into _expense and gathers error messages. If there are none it passes the expense to
 * onItemUpdatedListener and closes; otherwise it shows the errors. Edits call onDataChanged, and
 * onBackPressed uses the flag it sets to ask before discarding.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import java.util.Iterator;
import java.util.List;

/**
 * All edits go to the working copy in _expense, not to the object passed to newInstance. In
 * read-only mode the save button, click listeners and delete icons are left out.
 */
public class PettyCashClaimExpenseFragment extends _AbstractMainFragment {
	LayoutInflater inflater;
	Company company;
	boolean isReadOnly = false;
	/**
	 * Set only by onDataChanged. onBackPressed reads it to decide whether leaving needs a
	 * confirmation dialog.
	 */
	boolean hasChange = false;
	/**
	 * Null from newInstance means a new expense. initData then replaces it with either the result
	 * of clone() or a fresh Expense.
	 */
	public Expense _expense;
	TextView tv_title;
	TextView tv_save_btn;
	TextView tv_top_bar;
	TextView tv_date;
	ChoiceSpinner spin_category;
	LinearLayout ll_type;
	TextView tv_type_select;
	ChoiceSpinner spin_type;
	EditText et_particulars;
	LinearLayout ll_currency;
	TextView tv_amount;
	ChoiceSpinner spin_currency;
	EditText et_amount;
	LinearLayout linearlayout_vat_amount;
	EditText et_vat_amount;
	LinearLayout linearlayout_dynamic_by_type;
	LinearLayout linearlayout_addition_staff;
	TextView tv_staff_label;
	TextView tv_staff_add;
	ListView lv_addition_staff;
	protected TravelClaimClaimDivisionLayout layout_division;
	/**
	 * Assigned only for a new expense: a clone of the default division, which becomes the first
	 * entry of list_division.
	 */
	private TravelClaimDivision travelDivision;
	/**
	 * Serves as the input for et_amount and et_vat_amount. While it is showing, the back key only
	 * hides it.
	 */
	CustomKeyboard numberKeyboard;

	/**
	 * Replaced by the server response in getGeneralClaimE1Destination and used as that spinner's
	 * content.
	 */
	List<GeneralClaimE1Destination> LIST_DESTINATION = new ArrayList<GeneralClaimE1Destination>();
	List<GeneralClaimE1Destination> LIST_SOURCING = new ArrayList<GeneralClaimE1Destination>();
	/**
	 * Also acts as a cache. getGeneralClaimXTSCustomer skips the request when it is non-empty, and
	 * check_and_submit maps the displayed customer text back to its code through it.
	 */
	List<GeneralClaimE1Destination> LIST_XTS_CUSTOMER = new ArrayList<GeneralClaimE1Destination>();
	String xts_customer_keyword;
	DefaultAutoCompleteArrayAdapter xts_adapter;
	/**
	 * Holds one input view per additional field, each tagged with its GeneralClaimAdditionalField.
	 * reset_dynamic_layout clears it and check_and_submit walks it to collect values.
	 */
	List<View> list_addition_view = new ArrayList<View>();

	/**
	 * With these flags false, the first onChoiceSelected call for a spinner only sets the flag, so
	 * restoring a saved choice is not counted as a user change. Every later call runs
	 * onDataChanged.
	 */
	boolean isCategoryLoaded = false;
	boolean isTypeLoaded = false;
	boolean isCurrencyLoaded = false;

	/**
	 * Besides the first selection callback, the fetch callbacks also set these to true once they
	 * have applied the saved value. They are shared by all fields of the same kind.
	 */
	boolean isE1DestinationLoaded = false;
	boolean isE1SourcingLoaded = false;
	boolean isPublicOfficialsLoaded = false;

	/**
	 * The arguments go straight into fields rather than a Bundle. A null expense opens a blank new
	 * expense, and isReadOnly selects display mode with long-press copy instead of editing.
	 */
	public static Fragment newInstance(Expense expense, Company company, boolean isReadOnly, OnItemUpdatedListener onItemUpdatedListener) {
		PettyCashClaimExpenseFragment fragment = new PettyCashClaimExpenseFragment();
		fragment._expense = expense;
		fragment.company = company;
		fragment.isReadOnly = isReadOnly;
		fragment.onItemUpdatedListener = onItemUpdatedListener;
		return fragment;
	}

	@Override
	protected boolean onBackPressed() {
		if (numberKeyboard.isHidden()) {
			if (hasChange) {
				new AlertDialog.Builder(getContext()).setMessage(R.string.delegation_edit_fragment_back_warning).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FragmentHelper.closeTopFragment(PettyCashClaimExpenseFragment.this.getActivity());
						dialog.dismiss();
					}
				}).create().show();

				return true;
			}
			return false;
		} else {
			numberKeyboard.hide();
			return true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater l, ViewGroup container, Bundle savedInstanceState) {
		// Screen names are logged only in editable mode, and the name depends on whether an
		// existing expense was passed in.
		ViewGroup v = (ViewGroup) l.inflate(R.layout.general_claim_claim_expense_fragment, null);

		if (_expense != null) {
			if (!isReadOnly) {
				GALogger.logScreenName(this.getActivity(), "Expenses");
			}
		} else {
			if (!isReadOnly) {
				GALogger.logScreenName(this.getActivity(), "NewExpenses");
			}
		}

		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Maps each button of the numeric layout to a key code: digits, minus, dot, delete and
		// enter. This gives a signed decimal keypad.
		numberKeyboard = new CustomKeyboard(getActivity()) {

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

		// This order matters. The view fields must be bound before initView uses them, and the
		// spinner controllers from initView must exist before initData and the server callbacks
		// set choices, so that the selection callbacks fill _expense.
		findViewById(v);
		initView();
		initData();
		if (!isReadOnly) {
			setListener();
		} else {
			setLongClickListener();
		}

		// Returns the view wrapped by the keyboard, so the keyboard becomes part of this
		// fragment's hierarchy.
		return numberKeyboard.attachTo(v);
	}

	/**
	 * Binds every widget field from the inflated layout. All other methods rely on these being
	 * non-null.
	 */
	private void findViewById(ViewGroup v) {
		this.tv_title = (TextView) v.findViewById(R.id.tv_title);
		this.tv_save_btn = (TextView) v.findViewById(R.id.tv_save_btn);
		this.tv_top_bar = (TextView) v.findViewById(R.id.tv_top_bar);

		this.tv_date = (TextView) v.findViewById(R.id.tv_date);
		this.spin_category = (ChoiceSpinner) v.findViewById(R.id.spin_category);
		this.ll_type = (LinearLayout) v.findViewById(R.id.ll_type);
		this.tv_type_select = (TextView) v.findViewById(R.id.tv_type_select);
		this.spin_type = (ChoiceSpinner) v.findViewById(R.id.spin_type);
		this.et_particulars = (EditText) v.findViewById(R.id.et_particulars);
		this.ll_currency = (LinearLayout) v.findViewById(R.id.ll_currency);
		this.spin_currency = (ChoiceSpinner) v.findViewById(R.id.spin_currency);
		this.tv_amount = (TextView) v.findViewById(R.id.tv_amount);
		this.et_amount = (EditText) v.findViewById(R.id.et_amount);
		this.linearlayout_vat_amount = (LinearLayout) v.findViewById(R.id.linearlayout_vat_amount);
		this.et_vat_amount = (EditText) v.findViewById(R.id.et_vat_amount);

		this.linearlayout_dynamic_by_type = (LinearLayout) v.findViewById(R.id.linearlayout_dynamic_by_type);

		this.linearlayout_addition_staff = (LinearLayout) v.findViewById(R.id.linearlayout_addition_staff);
		this.tv_staff_label = (TextView) v.findViewById(R.id.tv_staff_label);
		this.tv_staff_add = (TextView) v.findViewById(R.id.tv_staff_add);
		this.lv_addition_staff = (ListView) v.findViewById(R.id.lv_addition_staff);

		this.layout_division = (TravelClaimClaimDivisionLayout) v.findViewById(R.id.layout_division);
	}

	/**
	 * Read-only mode only. initView disabled these widgets, so they are re-enabled so long presses
	 * reach the copy window. The two edit texts are made non-focusable so they still can't be
	 * typed into.
	 */
	private void setLongClickListener() {
		tv_date.setEnabled(true);
		LongClickCopyWindowHelper.setCopyWindow(getActivity(), tv_date, LongClickCopyWindowHelper.Type.RIGHT);

		spin_category.setEnabled(true);
		LongClickCopyWindowHelper.setCopyWindow(getActivity(), spin_category, LongClickCopyWindowHelper.Type.RIGHT);

		tv_type_select.setLongClickable(true);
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

		// Division rows get their copy window through a callback, because the layout builds its
		// own child views.
		layout_division.setLongClickCallback(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LongClickCopyWindowHelper.setCopyWindowForLayout(getActivity(), v, LongClickCopyWindowHelper.Type.LEFT);
				return true;
			}
		});
	}

	protected void initView() {

		// Picking a category stores it, clears the type choice and requests the types for the new
		// category. The "select type" placeholder stays in place of the type spinner until a type
		// is chosen.
		spin_category.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

			@Override
			public String getChoiceString(Object item) {
				return ((ExpenseCategory) item).name;
			}

			@Override
			public void onChoiceSelected(int position, Object item) {
				_expense.category = (ExpenseCategory) item;

				spin_type.setChoice(-1);
				getGeneralClaimExpenseType();
				tv_type_select.setVisibility(View.VISIBLE);
				spin_type.setVisibility(View.GONE);

				if (isCategoryLoaded) {
					onDataChanged();
				} else {
					isCategoryLoaded = true;
				}

			}

		});
		spin_type.setSingleLine(false);
		// Picking a type stores it, requests its additional fields, and limits the sign of amount
		// and VAT according to the type's sign.
		spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

			@Override
			public String getChoiceString(Object item) {
				return ((ExpenseType) item).name;
			}

			@Override
			public void onChoiceSelected(int position, Object item) {
				_expense.type = (ExpenseType) item;

				getGeneralClaimAdditionalField();
				tv_type_select.setVisibility(View.GONE);
				spin_type.setVisibility(View.VISIBLE);

				// The sign is matched case-insensitively. "POSITIVE" allows only positive amounts,
				// "NEGATIVE" only negative ones, and "BOTH" allows either. Any other value falls
				// back to positive only. For example, "negative" gives filters that accept
				// "-12.50" but reject "12.50", always with at most two decimals.
				boolean isAllowPositive;
				boolean isAllowNegative;

				if (_expense.type.sign.equalsIgnoreCase("POSITIVE")) {
					isAllowPositive = true;
					isAllowNegative = false;
				} else if (_expense.type.sign.equalsIgnoreCase("NEGATIVE")) {
					isAllowPositive = false;
					isAllowNegative = true;
				} else {
					if (_expense.type.sign.equalsIgnoreCase("BOTH")) {
						isAllowPositive = true;
						isAllowNegative = true;
					} else {
						isAllowPositive = true;
						isAllowNegative = false;
					}
				}

				et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, isAllowPositive, isAllowNegative) });
				et_vat_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, isAllowPositive, isAllowNegative) });

				if (isTypeLoaded) {
					onDataChanged();
				} else {
					isTypeLoaded = true;
				}
			}

		});
		// Currencies are shown by their code, and the choice is stored directly in
		// _expense.currency.
		spin_currency.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

			@Override
			public String getChoiceString(Object item) {
				return ((Currency) item).code;
			}

			@Override
			public void onChoiceSelected(int position, Object item) {
				_expense.currency = (Currency) item;
				if (isCurrencyLoaded) {
					onDataChanged();
				} else {
					isCurrencyLoaded = true;
				}
			}
		});
		// Before any type is chosen, both signs are accepted with up to two decimals. Choosing a
		// type replaces these filters.
		et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, true, true) });
		et_vat_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, true, true) });
		// Opens the division editor with the current rows, charge_by and amount. An empty or
		// unparsable amount such as "" or "-" is sent as 0.
		layout_division.setOnDetailClickListener(new TravelClaimClaimDivisionLayout.OnDetailClickListener() {

			@Override
			public void OnClick() {
				double amount;
				try {
					amount = Double.parseDouble(et_amount.getText().toString());
				} catch (Exception e) {
					amount = 0;
				}
				Fragment fragment = PettyCashClaimFragmentExpenseDivisionFragment.newInstance(layout_division.getList(), "PettyCashClaim", company, _expense.charge_by, amount, new TravelClaimClaimDivisionFragment.OnUpdatedListener() {

					// Marks a change, stores the returned charge_by and re-renders the rows in
					// amount mode when charge_by equals DIVISION_CHARGE_BY_AMOUNT. Then it closes
					// the editor.
					@Override
					public void OnUpdated(List<TravelClaimDivision> list, String charge_by) {
						onDataChanged();
						_expense.charge_by = charge_by;
						layout_division.update(list, _expense.charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT));
						FragmentHelper.closeTopFragment(getActivity());
					}
				});
				FragmentHelper.startChildFragment(getActivity(), fragment);
			}
		});

		numberKeyboard.registerEdittext(et_amount);
		numberKeyboard.registerEdittext(et_vat_amount);

		// Read-only styling: hides save, shows the top bar, tightens margins, disables inputs, and
		// draws them as plain black text on white with no padding, with amounts right-aligned.
		if (isReadOnly) {
			tv_save_btn.setVisibility(View.GONE);
			tv_top_bar.setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams) ll_currency.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
			((LinearLayout.LayoutParams) layout_division.getLayoutParams()).setMargins(0, DP.dpToPixel(1, getContext()), 0, 0);
			((LinearLayout.LayoutParams) linearlayout_dynamic_by_type.getLayoutParams()).setMargins(0, 0, 0, 0);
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
			et_particulars.setPadding(0, 0, 0, 0);
			et_amount.setPadding(0, 0, 0, 0);
			et_vat_amount.setPadding(0, 0, 0, 0);
		} else {
			// Tapping anywhere on the type row opens the type spinner, including while the
			// placeholder label is shown.
			ll_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					spin_type.callOnClick();
				}
			});
		}
	}

	private void initData() {
		// The currency choices come from PettyCashClaimFragment's static list, so that list must
		// already be loaded when this fragment is created.
		spin_currency.setContentList(PettyCashClaimFragment.LIST_CURRENCY);

		if (_expense != null) {
			if (isReadOnly) {
				tv_title.setText(R.string.general_claim_history_expense_title);
			}

			// From here on, edits go only to the value returned by clone(). Changes leave this
			// fragment only through onItemUpdatedListener.
			_expense = _expense.clone();

			et_particulars.setText(_expense.particulars);
			int index;
			// Restores the saved currency by case-insensitive code match. If nothing matches, the
			// spinner is left without a choice and check_and_submit reports it.
			for (index = 0; index < PettyCashClaimFragment.LIST_CURRENCY.size(); index++) {
				if (PettyCashClaimFragment.LIST_CURRENCY.get(index).code.equalsIgnoreCase(_expense.currency.code)) {
					spin_currency.setChoice(index);
					break;
				}
			}
		} else {
			tv_title.setText(R.string.claim_expense_new_title);
			tv_save_btn.setText(R.string.travel_tv_add);

			_expense = new Expense();
			_expense.calendar = new TravelClaimCalendar();
			_expense.list_division = new ArrayList<TravelClaimDivision>();
			// The division starts as a clone of PettyCashClaimFragment.DEFAULT_DIVISION. Its
			// projectID is kept only when company.need_fg_project is "Y", compared
			// case-insensitively.
			travelDivision = PettyCashClaimFragment.DEFAULT_DIVISION.clone();
			if ("Y".equalsIgnoreCase(company.need_fg_project)) {
				_expense.list_division.add(travelDivision);
			} else {
				travelDivision.projectID = null;
				_expense.list_division.add(travelDivision);
			}
			_expense.map_id_value_pair = new HashMap<String, Pair<String, String>>();
			// There is no break here, so if several codes match DEFAULT_CURRENCY the last index
			// wins.
			for (int i = 0; i < PettyCashClaimFragment.LIST_CURRENCY.size(); i++) {
				if (PettyCashClaimFragment.DEFAULT_CURRENCY.equalsIgnoreCase(PettyCashClaimFragment.LIST_CURRENCY.get(i).code)) {
					spin_currency.setChoice(i);
				}
			}

			// A new expense has nothing to restore, so every later selection counts as a user
			// change.
			isCategoryLoaded = true;
			isTypeLoaded = true;
			isCurrencyLoaded = true;
		}

		this.update_date_layout();

		// The amounts are moved into the text fields and then set to null in _expense. The text
		// fields stay the only source until check_and_submit parses them again. For example, 100.0
		// is shown as "100.0".
		if (_expense.amount != null) {
			et_amount.setText("" + _expense.amount);
			_expense.amount = null;
		} else {
			et_amount.setText("");
		}
		if (_expense.vat_amount != null) {
			et_vat_amount.setText("" + _expense.vat_amount);
			_expense.vat_amount = null;
		} else {
			et_vat_amount.setText("");
		}

		// Runs for existing expenses too, so project IDs are dropped from every division whenever
		// the company does not need FG projects.
		if (!"Y".equalsIgnoreCase(company.need_fg_project)) {
			for (TravelClaimDivision d : _expense.list_division) {
				d.projectID = null;
			}
		}
		layout_division.update(_expense.list_division, _expense.charge_by.equals(Constants.DIVISION_CHARGE_BY_AMOUNT));

		// Starts the chain category → type → additional fields. Each step runs in the previous
		// step's selection callback.
		this.getGeneralClaimExpenseCategory();

		// Text watchers are added only after the initial setText calls, so filling the form does
		// not count as a change.
		addChangeListener(this.et_particulars);
		addChangeListener(this.et_amount);
		addChangeListener(this.et_vat_amount);
	}

	/**
	 * Editable mode only. Read-only screens get long-click copy handlers instead.
	 */
	private void setListener() {

		tv_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tv_save_btn_onclick();
			}
		});

		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tv_date_onclick();
			}
		});

		tv_staff_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tv_add_staff_onlick();
			}
		});
	}

	protected void tv_save_btn_onclick() {
		this.check_and_submit();
	}

	/**
	 * The picker opens on the stored date, or today if none is set. The max date is today, so
	 * future dates can't be chosen. Blocking descendant focus stops the picker's number fields
	 * from opening a soft keyboard. A new date replaces the calendar with a fresh
	 * TravelClaimCalendar.
	 */
	protected void tv_date_onclick() {
		Calendar now;
		if (_expense.calendar == null) {
			now = Calendar.getInstance();
		} else {
			now = _expense.calendar;
		}

		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				_expense.calendar = new TravelClaimCalendar();
				_expense.calendar.set(year, month, day);
				PettyCashClaimExpenseFragment.this.update_date_layout();
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
		datePicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.show();
	}

	/**
	 * A staff member already in the list, matched by staffId, is rejected with an alert.
	 * list_staff and the adapter are created when an LFStaffList field is built, and the add
	 * button sits inside that field's section.
	 */
	protected void tv_add_staff_onlick() {
		Fragment fragment = TravelApprovalSearchFragment.newInstance(new TravelApprovalSearchFragment.OnUserSelectListener() {

			@Override
			public void onSelect(Favourite favourite) {
				boolean isExist = false;
				for (Favourite f : _expense.list_staff) {
					if (f.staffId.equals(favourite.staffId)) {
						isExist = true;
						break;
					}
				}
				if (isExist) {
					alert(getString(R.string.claim_expense_staff_error_exist));
				} else {
					_expense.list_staff.add(favourite);
					_expenseMainStaffAdapter.notifyDataSetChanged();
					onDataChanged();
				}
			}
		});
		FragmentHelper.startChildFragment(getActivity(), fragment);
	}

	/**
	 * Any text edit in the given field marks the expense as changed.
	 */
	private void addChangeListener(EditText editText) {
		editText.addTextChangedListener(new DefaultTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				onDataChanged();
			}
		});
	}

	/**
	 * Categories depend on company.loc_id. A saved category is re-selected by case-insensitive
	 * code, which triggers the type fetch through the category controller.
	 */
	private void getGeneralClaimExpenseCategory() {
		APIService.getPettyCashClaimExpenseCategory(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				List<ExpenseCategory> list = (ArrayList<ExpenseCategory>) result;
				spin_category.setContentList(list);
				if (_expense.category != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).code.equalsIgnoreCase(_expense.category.code)) {
							spin_category.setChoice(i);
							break;
						}
					}
				}
			}
		}), getToken(), company.loc_id);
	}

	/**
	 * Types are requested for _expense.category.code, which the category controller sets just
	 * before calling this. The type row becomes visible only after the response arrives.
	 */
	private void getGeneralClaimExpenseType() {
		APIService.getPettyCashClaimExpenseType(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				List<ExpenseType> list = (ArrayList<ExpenseType>) result;
				spin_type.setContentList(list);
				if (_expense.type != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).code.equalsIgnoreCase(_expense.type.code)) {
							spin_type.setChoice(i);
							break;
						}
					}
				}
				ll_type.setVisibility(View.VISIBLE);
			}
		}), getToken(), company.loc_id, _expense.category.code);
	}

	/**
	 * Each response rebuilds the dynamic area for the chosen type. A field's previous value is
	 * looked up in map_id_value_pair by field_id, and the pair's second element is the stored
	 * value.
	 */
	private void getGeneralClaimAdditionalField() {
		APIService.getPettyCashClaimAdditionalField(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				List<GeneralClaimAdditionalField> list = (ArrayList<GeneralClaimAdditionalField>) result;
				// Clearing first removes the views and tracked inputs of the previous type, so
				// check_and_submit only sees the current type's fields.
				reset_dynamic_layout();

				for (int i = 0; i < list.size(); i++) {
					GeneralClaimAdditionalField addition_field = list.get(i);
					String field_type = addition_field.field_type;
					Pair<String, String> value_pair = _expense.map_id_value_pair.get(addition_field.field_id);
					// Defaults to "" when the field has no saved value, so the later null checks
					// always pass.
					String pre_value = "";
					if (value_pair != null) {
						pre_value = value_pair.second;
					}

					View field_view = null;
					// Free text limited to the field's length. The EditText, not its row, is
					// tagged and tracked so check_and_submit can read it directly.
					if (field_type.equalsIgnoreCase("Textbox")) {
						final View view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);
						field_view = view;

						EditText et_field = (EditText) view.findViewById(R.id.et_addition_field);
						if (PettyCashClaimExpenseFragment.this.isReadOnly) {
							et_field.setEnabled(false);
							et_field.setBackgroundColor(Color.WHITE);
							et_field.setPadding(0, 0, 0, 0);
						}
						et_field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(addition_field.length) });
						et_field.setTag(addition_field);
						list_addition_view.add(et_field);
						if (pre_value != null) {
							et_field.setText(pre_value);
						}

						addChangeListener(et_field);
					} else if (field_type.equalsIgnoreCase("Units")) {
						final View view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_enter_field, null);
						field_view = view;

						EditText et_field = (EditText) view.findViewById(R.id.et_addition_field);
						if (PettyCashClaimExpenseFragment.this.isReadOnly) {
							et_field.setEnabled(false);
							et_field.setBackgroundColor(Color.WHITE);
							et_field.setPadding(0, 0, 0, 0);
						}
						et_field.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						et_field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(addition_field.length) });
						et_field.setTag(addition_field);
						list_addition_view.add(et_field);
						if (pre_value != null) {
							et_field.setText(pre_value);
						}

						addChangeListener(et_field);
					} else if (field_type.equalsIgnoreCase("E1Destination")) {
						final View view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
						field_view = view;

						final ChoiceSpinner spinner = (ChoiceSpinner) view.findViewById(R.id.spin_addition_field);
						if (PettyCashClaimExpenseFragment.this.isReadOnly) {
							spinner.setEnabled(false);
						}
						spinner.setTag(addition_field);
						getGeneralClaimE1Destination(spinner, pre_value);
						spinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

							@Override
							public String getChoiceString(Object item) {
								return item.toString();
							}

							@Override
							public void onChoiceSelected(int position, Object item) {
								if (isE1DestinationLoaded) {
									onDataChanged();
								} else {
									isE1DestinationLoaded = true;
								}
							}
						});

						list_addition_view.add(spinner);
					} else if (field_type.equalsIgnoreCase("E1Sourcing")) {
						final View view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
						field_view = view;

						final ChoiceSpinner spinner = (ChoiceSpinner) view.findViewById(R.id.spin_addition_field);
						if (PettyCashClaimExpenseFragment.this.isReadOnly) {
							spinner.setEnabled(false);
						}
						spinner.setTag(addition_field);

						getGeneralClaimE1Sourcing(spinner, pre_value);
						spinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

							@Override
							public String getChoiceString(Object item) {
								return item.toString();
							}

							@Override
							public void onChoiceSelected(int position, Object item) {
								if (isE1SourcingLoaded) {
									onDataChanged();
								} else {
									isE1SourcingLoaded = true;
								}
							}
						});

						list_addition_view.add(spinner);
					} else if (field_type.equalsIgnoreCase("XTSCustomer")) {
						field_view = inflater.inflate(R.layout.general_claim_expense_main_addition_xts_customer_field, null);
						TextView tv_select = (TextView) field_view.findViewById(R.id.tv_select);
						TextView tv_value = (TextView) field_view.findViewById(R.id.tv_value);
						tv_value.setTag(addition_field);
						list_addition_view.add(tv_value);

						getGeneralClaimXTSCustomer(field_view, tv_select, tv_value, pre_value);
					} else if (field_type.equalsIgnoreCase("PublicOfficials")) {
						final View view = inflater.inflate(R.layout.travel_claim_claim_expense_addition_select_field, null);
						field_view = view;

						final ChoiceSpinner spinner = (ChoiceSpinner) view.findViewById(R.id.spin_addition_field);
						if (PettyCashClaimExpenseFragment.this.isReadOnly) {
							// In editable mode, the first child of the row gets a 10dp top margin.
							spinner.setEnabled(false);
						} else {
							((LinearLayout.LayoutParams) ((ViewGroup) view).getChildAt(0).getLayoutParams()).setMargins(0, DP.dpToPixel(10, getContext()), 0, 0);
						}
						spinner.setTag(addition_field);

						getPublicOfficials(spinner, pre_value);
						spinner.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {

							@Override
							public String getChoiceString(Object item) {
								return item.toString();
							}

							@Override
							public void onChoiceSelected(int position, Object item) {
								if (isPublicOfficialsLoaded) {
									onDataChanged();
								} else {
									isPublicOfficialsLoaded = true;
								}
							}
						});

						list_addition_view.add(spinner);
					} else if (field_type.equalsIgnoreCase("LFStaffList")) {
						linearlayout_addition_staff.setVisibility(View.VISIBLE);

						if (_expense.list_staff == null) {
							_expense.list_staff = new ArrayList<Favourite>();
							String[] staffIds = pre_value.split(",");
							for (String staffId : staffIds) {
								getStaffBaseInfo(staffId);
							}
						}
						// A new adapter is made on every rebuild, but it always reads
						// _expense.list_staff, so staff already fetched stay listed.
						_expenseMainStaffAdapter = new StaffAdapter();
						lv_addition_staff.setAdapter(_expenseMainStaffAdapter);
						lv_addition_staff.setTag(addition_field);
						list_addition_view.add(lv_addition_staff);

						tv_staff_label.setText(addition_field.field_name);
					}

					// Staff fields leave field_view null because their views are part of the fixed
					// layout. Every other row gets its label from field_name.
					if (field_view != null) {
						TextView tv_title = (TextView) field_view.findViewById(R.id.tv_addition_field);
						tv_title.setText(addition_field.field_name);
						linearlayout_dynamic_by_type.addView(field_view);
					}
				}
			}
		}), getToken(), _expense.type.code);
	}

	/**
	 * Fills the spinner and restores pre_value by case-insensitive code. Setting the flag
	 * afterwards makes any later selection count as a user change.
	 */
	private void getGeneralClaimE1Destination(final ChoiceSpinner spinner, final String pre_value) {
		APIService.getPettyCashClaimE1Destination(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				LIST_DESTINATION = (List<GeneralClaimE1Destination>) result;
				spinner.setContentList(LIST_DESTINATION);
				if (pre_value != null) {
					for (int i = 0; i < LIST_DESTINATION.size(); i++) {
						if (LIST_DESTINATION.get(i).code.equalsIgnoreCase(pre_value)) {
							spinner.setChoice(i);
							break;
						}
					}
				}
				isE1DestinationLoaded = true;
			}
		}), getToken());
	}

	/**
	 * Works like the destination fetch, but uses the sourcing list and its own flag.
	 */
	private void getGeneralClaimE1Sourcing(final ChoiceSpinner spinner, final String pre_value) {
		APIService.getPettyCashClaimE1Sourcing(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				LIST_SOURCING = (List<GeneralClaimE1Destination>) result;
				spinner.setContentList(LIST_SOURCING);
				if (pre_value != null) {
					for (int i = 0; i < LIST_SOURCING.size(); i++) {
						if (LIST_SOURCING.get(i).code.equalsIgnoreCase(pre_value)) {
							spinner.setChoice(i);
							break;
						}
					}
				}
				isE1SourcingLoaded = true;
			}
		}), getToken());
	}

	/**
	 * The same listener handles both a fresh server response and the cached LIST_XTS_CUSTOMER. A
	 * saved code is shown as the customer's toString text.
	 */
	private void getGeneralClaimXTSCustomer(final View parent, final TextView tv_label, final TextView tv_value, final String pre_value) {
		final DefaultVolleyCallback.OnCallBackListener listener = new DefaultVolleyCallback.OnCallBackListener() {

				@Override
				public void onResponse(Object result, String msg) {
					LIST_XTS_CUSTOMER = (List<GeneralClaimE1Destination>) result;
					if (pre_value != null) {
						for (GeneralClaimE1Destination destination : LIST_XTS_CUSTOMER) {
							if (destination.code.equalsIgnoreCase(pre_value)) {
								tv_label.setVisibility(View.GONE);
								tv_value.setVisibility(View.VISIBLE);
								tv_value.setText(destination.toString());
								break;
							}
						}
					}
					// The search picker is attached only when there is more than one customer.
					// With zero or one customer the row does nothing on tap.
					if (LIST_XTS_CUSTOMER.size() > 1) {
						parent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The search screen gets the full list and the field's name as its
								// title. A pick marks a change, shows the customer's text and
								// closes the search.
								Fragment fragment = PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment.newInstance(LIST_XTS_CUSTOMER, ((GeneralClaimAdditionalField) tv_value.getTag()).field_name, new PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment.OnItemSelectedListener() {

									@Override
									public void OnSelected(GeneralClaimE1Destination destination) {
										onDataChanged();
										tv_label.setVisibility(View.GONE);
										tv_value.setVisibility(View.VISIBLE);
										tv_value.setText(destination.toString());
										FragmentHelper.closeTopFragment(getActivity());
									}
								});
								FragmentHelper.startChildFragment(getActivity(), fragment);
							}
						});
					}
				}
			};
		// The request goes out only while the cache is empty. Otherwise the listener runs at once
		// with a null message.
		if (LIST_XTS_CUSTOMER.isEmpty()) {
			APIService.getPettyCashClaimXTSCustomer(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), listener), getToken());
		} else {
			listener.onResponse(LIST_XTS_CUSTOMER, null);
		}
	}

	/**
	 * Unlike the E1 lists, public officials are matched on value rather than code.
	 */
	private void getPublicOfficials(final ChoiceSpinner spinner, final String pre_value) {
		APIService.getPublicOfficials(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				List<GeneralClaimPublicOfficials> list = (List<GeneralClaimPublicOfficials>) result;
				spinner.setContentList(list);
				if (pre_value != null) {
					for (int i = 0; i < list.size(); i++) {
						if (pre_value.equalsIgnoreCase(list.get(i).value)) {
							spinner.setChoice(i);
							break;
						}
					}
				}
				isPublicOfficialsLoaded = true;
			}
		}), getToken());
	}

	/**
	 * Each response is appended to list_staff, so staff appear in the order the responses arrive,
	 * not the saved order.
	 */
	private void getStaffBaseInfo(String staffId) {
		if (staffId.isEmpty()) {
			return;
		}
		APIService.getStaffBaseInfo(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {

			@Override
			public void onResponse(Object result, String msg) {
				Favourite favourite = (Favourite) result;
				_expense.list_staff.add(favourite);
				_expenseMainStaffAdapter.notifyDataSetChanged();
			}
		}), getToken(), staffId);
	}

	StaffAdapter _expenseMainStaffAdapter;

	/**
	 * Backed directly by _expense.list_staff, so adding or removing items there and then calling
	 * notifyDataSetChanged updates the list.
	 */
	class StaffAdapter extends DefaultBaseAdapter<Favourite> {
		@Override
		public List<Favourite> getList() {
			return _expense.list_staff;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup, Favourite favourite) {
			// A new row is inflated for every call and the recycled view is not used.
			View v = inflater.inflate(R.layout.travel_claim_claim_other_expense_fragment_staff_item, null);
			ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
			ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			TextView tv_staff_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_staff_job_title = (TextView) v.findViewById(R.id.tv_job_title);
			TextView tv_staff_company = (TextView) v.findViewById(R.id.tv_company);

			tv_staff_name.setText(favourite.name);
			tv_staff_job_title.setText(favourite.jobTitle);
			tv_staff_company.setText(favourite.companyName);
			UrlImageViewHelper.setUrlDrawable(iv_icon, APIService.getAvatarUrl(PettyCashClaimExpenseFragment.this.getToken(), favourite.staffId), Constants.PROFILE_ICON_DEFAULT);
			if (PettyCashClaimExpenseFragment.this.isReadOnly) {
				iv_delete.setVisibility(View.GONE);
			} else {
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The row position captured when the row was built is the index removed
						// after the user confirms.
						new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.are_you_sure)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								onDataChanged();
								_expense.list_staff.remove(position);
								notifyDataSetChanged();
								dialogInterface.dismiss();
							}
						}).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				});
			}
			return v;
		}
	}

	/**
	 * Shows the stored calendar's formatted date.
	 */
	private void update_date_layout() {
        this.tv_date.setText(_expense.calendar.get_date_string());
	}

	/**
	 * Clears the tracked inputs and dynamic rows and hides the staff section until an LFStaffList
	 * field shows it again.
	 */
	private void reset_dynamic_layout() {
		list_addition_view.clear();
		linearlayout_dynamic_by_type.removeAllViews();
		linearlayout_addition_staff.setVisibility(View.GONE);
	}

	/**
	 * Checks every input and appends one message per problem. setSelected(true) marks each invalid
	 * widget, and valid ones are cleared so old marks go away.
	 */
	protected void check_and_submit() {
		String error_message = "";

		if (_expense.calendar == null) {
			error_message += ("" + getString(R.string.claim_expense_date_empty_error));
			tv_date.setSelected(true);
		} else {
			tv_date.setSelected(false);
		}
		if (spin_category.getChoiceObject() == null) {
			error_message += (getString(R.string.claim_expense_category_empty_error));
			spin_category.setSelected(true);
		} else {
			spin_category.setSelected(false);
		}
		if (spin_type.getChoiceObject() == null) {
			error_message += (getString(R.string.claim_expense_type_empty_error));
			spin_type.setSelected(true);
		} else {
			spin_type.setSelected(false);
		}

		// Particulars are written into _expense before validation, so this value stays on the
		// working copy even when the form is rejected.
		_expense.particulars = et_particulars.getText().toString();
		if (_expense.particulars.isEmpty()) {
			error_message += (getString(R.string.claim_expense_particulars_empty_error));
			et_particulars.setSelected(true);
		} else {
			et_particulars.setSelected(false);
		}
		if (spin_currency.getChoiceObject() == null) {
			error_message += (getString(R.string.claim_expense_currency_empty_error));
			spin_currency.setSelected(true);
		} else {
			spin_currency.setSelected(false);
		}
		// An unparsable amount, such as "" or "-", adds the amount error. VAT is optional: if it
		// fails to parse it becomes null with no error.
		try {
			_expense.amount = Double.parseDouble(this.et_amount.getText().toString());
			this.et_amount.setSelected(false);

			try {
				_expense.vat_amount = Double.parseDouble(this.et_vat_amount.getText().toString());

				// VAT must have the same sign as the amount and be no larger in size. Amount -50
				// allows VAT from -50 to 0, so -60 or 5 fails. Amount 100 allows VAT from 0 to
				// 100, so 120 or -1 fails.
				if (_expense.amount < 0) {
					if (_expense.vat_amount < _expense.amount || _expense.vat_amount > 0) {
						error_message += (getString(R.string.claim_expense_amount_vat_larger_error_2));
						this.et_vat_amount.setSelected(true);
					} else {
						this.et_vat_amount.setSelected(false);
					}
				} else {
					if (_expense.vat_amount > _expense.amount || _expense.vat_amount < 0) {
						error_message += (getString(R.string.claim_expense_amount_vat_larger_error));
						this.et_vat_amount.setSelected(true);
					} else {
						this.et_vat_amount.setSelected(false);
					}
				}
			} catch (Exception e) {
				_expense.vat_amount = null;
			}
		} catch (Exception e) {
			error_message += (getString(R.string.claim_expense_amount_empty_error));
			this.et_amount.setSelected(true);
		}

		// A new map replaces the old one, so values from a previous type's fields are not kept.
		// Each entry is keyed by field_id and holds a (field name, value) pair.
		_expense.list_division = layout_division.getList();
		_expense.map_id_value_pair = new HashMap<String, Pair<String, String>>();
		for (int i = 0; i < list_addition_view.size(); i++) {
			// Validate each additional field and collect its value
			View view = list_addition_view.get(i);
			GeneralClaimAdditionalField addition_field = (GeneralClaimAdditionalField) view.getTag();
			String field_name = addition_field.field_name;
			// EditText is a subclass of TextView, so its branch has to come before the final
			// TextView branch, which handles the XTS customer value.
			if (view instanceof ChoiceSpinner) {
				Object object = ((ChoiceSpinner) view).getChoiceObject();
				if (object != null) {
					((ChoiceSpinner) view).setSelected(false);
					// Public officials store their value, and E1 destination-type items store
					// their code.
					if (object instanceof GeneralClaimPublicOfficials) {
						GeneralClaimPublicOfficials public_officials = (GeneralClaimPublicOfficials) object;
						_expense.map_id_value_pair.put(addition_field.field_id, new Pair<String, String>(field_name, public_officials.value));
					} else if (object instanceof GeneralClaimE1Destination) {
						GeneralClaimE1Destination e1 = (GeneralClaimE1Destination) object;
						_expense.map_id_value_pair.put(addition_field.field_id, new Pair<String, String>(field_name, e1.code));
					}
				} else {
					error_message += String.format(getString(R.string.claim_expense_select_empty_error), addition_field.field_name);
					view.setSelected(true);
				}
			} else if (view instanceof EditText) {
				String value = ((EditText) view).getText().toString();
				if (value.isEmpty()) {
					error_message += String.format(getString(R.string.claim_expense_enter_empty_error), addition_field.field_name);
					view.setSelected(true);
				} else {
					view.setSelected(false);
					_expense.map_id_value_pair.put(addition_field.field_id, new Pair<String, String>(field_name, value));
				}
			} else if (view instanceof ListView) {
				// IDs are joined with a leading comma that substring(1) strips, so staff A1 and B2
				// become "A1,B2". An empty list gives the staff error. A null list adds neither an
				// error nor a value.
				if (_expense.list_staff != null) {
					String value = "";
					Iterator<Favourite> it = _expense.list_staff.iterator();
					while (it.hasNext()) {
						Favourite favourite = it.next();
						value += "," + favourite.staffId;
					}
					if (value.isEmpty()) {
						error_message += (getString(R.string.claim_expense_staff_empty_error));
					} else {
						_expense.map_id_value_pair.put(addition_field.field_id, new Pair<String, String>(field_name, value.substring(1)));
					}
				}
			} else if (view instanceof TextView) {
				// The displayed text is mapped back to a customer code by comparing it with each
				// customer's toString. Empty text reports the field as missing.
				String value = ((TextView) view).getText().toString();
				if (value.isEmpty()) {
					error_message += String.format(getString(R.string.claim_expense_enter_empty_error), addition_field.field_name);
				} else {
					if (addition_field.field_type.equalsIgnoreCase("XTSCustomer")) {
						for (GeneralClaimE1Destination xts_customer : LIST_XTS_CUSTOMER) {
							if (value.equalsIgnoreCase(xts_customer.toString())) {
								_expense.map_id_value_pair.put(addition_field.field_id, new Pair<String, String>(field_name, xts_customer.code));
								break;
							}
						}

					}
				}
			}
		}

		// On success the working copy goes to the listener and the screen closes. On failure the
		// amounts are set back to null, so the text fields stay the only source when the user
		// tries again.
		if (error_message.isEmpty()) {
			onItemUpdatedListener.onUpdated(_expense);
			FragmentHelper.closeTopFragment(getActivity());
		} else {
			this._expense.amount = null;
			this._expense.vat_amount = null;

			new AlertDialog.Builder(getActivity()).setTitle(R.string.travel_empty_error_title).setMessage(error_message).setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	public OnItemUpdatedListener onItemUpdatedListener;

	public interface OnItemUpdatedListener {
		public void onUpdated(Expense expense);
	}

	/**
	 * Besides the local flag, it clears MainActivity's static canLeave flag, which is shared with
	 * the rest of the app.
	 */
	private void onDataChanged() {
		this.hasChange = true;
		MainActivity.canLeave = false;
	}

	/**
	 * Links this screen to the general claim section, marks it as a detail page, and hides the
	 * menu.
	 */
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_GENERAL_CLAIM;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

	@Override
	protected boolean isMenuDisplay() {
		return false;
	}
}
