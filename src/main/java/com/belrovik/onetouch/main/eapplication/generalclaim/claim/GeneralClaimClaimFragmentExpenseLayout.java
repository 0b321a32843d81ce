/*
 * Editable list of a claim's expenses. The parent calls init(Listener) to supply the company and
 * receive change notices, updateList to hand over its list, and setMode to choose between editable
 * and read-only. Add (tv_add, index -1), edit (row tap) and delete (the icon, after a confirm
 * dialog) all change list in place, refresh the adapter and then call listener.OnUpdated.
 * init(Listener) must run before any of these, because listener is used without a null check.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Expense;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class GeneralClaimClaimFragmentExpenseLayout extends LinearLayout {
	private Context context;
	TextView tv_add;
	ListView lv_detail;
	private Adapter adapter = new Adapter();
	/**
	 * updateList replaces this reference, so the layout edits the caller's own list, and getList
	 * returns that same object.
	 */
	List<Expense> list = new ArrayList<Expense>();
	private Listener listener;
	GeneralClaimClaimFragment.MODE mode;
	boolean isReadOnly = false;

	public GeneralClaimClaimFragmentExpenseLayout(Context context) {
		super(context);
		init();
	}
	public GeneralClaimClaimFragmentExpenseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GeneralClaimClaimFragmentExpenseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		this.context = this.getContext();
		View view = android.view.LayoutInflater.from(context).inflate(R.layout.travel_claim_claim_destination_expense_layout, this);
	
		lv_detail = (ListView) view.findViewById(R.id.lv_detail);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		
		lv_detail.setAdapter(adapter);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToDetail(-1);				
			}
		});
	}
	
	public void init(Listener listener) {
		this.listener = listener;
	}
	
	public List<Expense> getList() {
		return list;
	}
	
	public void updateList(List<Expense> list) {
		this.list = list;
		adapter.notifyDataSetChanged();
	}
	
	public void setMode(GeneralClaimClaimFragment.MODE mode) {
		this.mode = mode;
		// Every mode other than ALL is read-only. For example, READ hides the add button and each
		// delete icon.
		isReadOnly = mode != GeneralClaimClaimFragment.MODE.ALL;
		if (isReadOnly) {
			// tv_add is only ever hidden here, never made visible, so it stays hidden if the mode
			// later goes back to ALL.
			tv_add.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
	}
	
	class Adapter extends DefaultBaseAdapter<Expense> {
		@Override
		public List<Expense> getList() {
			return list;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent, Expense item) {
			// A new row is inflated for every position, and convertView is not reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_fragment_expense_item, null);
			ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			TextView tv_vat = (TextView) convertView.findViewById(R.id.tv_vat);

			if (isReadOnly) {
				img_delete.setVisibility(View.GONE);
			} else {
				img_delete.setVisibility(View.VISIBLE);
				img_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getContext())
							.setMessage(R.string.are_you_sure)
							.setPositiveButton(getContext().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {											
											// Removes the row directly, then notifies the parent
											// through listener.OnUpdated, as add and edit do.
											getList().remove(position);
											notifyDataSetChanged();
											listener.OnUpdated();
											dialog.dismiss();
										}
									})
							.setNegativeButton(getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
					}
				});
			}
			
			// Category, type, calendar, currency and amount are all read without checks, so every
			// expense must have them set.
			tv_title.setText(item.category.name + " - " + item.type.name);
			tv_date.setText(item.calendar.get_date_string());
			tv_total.setText(item.currency.code + " " + ApplicationUtil.getFormattedAmount(item.amount.doubleValue(), true));
			// The VAT line shows only for a non-null, non-zero amount. For example, a vat_amount
			// of 0 hides it.
			if (item.vat_amount != null && item.vat_amount.doubleValue() != 0) {
				tv_vat.setVisibility(View.VISIBLE);
				tv_vat.setText(context.getString(R.string.claim_expense_vat_amount_title) + " " + ApplicationUtil.getFormattedAmount(item.vat_amount.doubleValue(), true));
			} else {
				tv_vat.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows open the editor in every mode, including read-only ones.
					goToDetail(position);
				}
			});

			return convertView;
		}
	}
	
	
	private void goToDetail(final int position) {
		// The editor's read-only flag is true only for MODE.READ, which is a narrower test than
		// isReadOnly.
		Fragment f = GeneralClaimClaimExpenseFragment.newInstance((position < 0) ? null : list.get(position), this.listener.getCompany(), mode == GeneralClaimClaimFragment.MODE.READ, new GeneralClaimClaimExpenseFragment.OnItemUpdatedListener() {
			@Override
			public void onUpdated(Expense expense) {
				// A negative position appends the new expense. Otherwise the expense at that
				// position is replaced.
				if (position < 0)
					list.add(expense);
				else
					list.set(position, expense);

				adapter.notifyDataSetChanged();
				listener.OnUpdated();				
			}
		});
		
		FragmentHelper.startChildFragment((FragmentActivity) this.context, f);		
	}
	
	public static interface Listener {
		void OnUpdated();
		Company getCompany();
	}
}
