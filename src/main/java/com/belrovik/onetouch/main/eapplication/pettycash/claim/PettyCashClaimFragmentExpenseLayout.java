/*
 * Lists a claim's expenses and lets the user add, open and delete them. Adding or tapping a row
 * opens PettyCashClaimExpenseFragment; its result is appended or written over the tapped slot, and
 * after every change the layout refreshes and calls Listener.OnUpdated so the owner can react.
 * init(Listener) must be called before any row or the add button is used, because the listener is
 * read without a check. setMode decides whether the add and delete controls appear.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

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

public class PettyCashClaimFragmentExpenseLayout extends LinearLayout {
    private Context context;
    private Listener listener;
    /* VIEWS */
    ListView lv_detail;
    TextView tv_add;
    /* ADAPTER */
    private Adapter adapter = new Adapter();
    /* DATA */
    List<Expense> list = new ArrayList<>();
    PettyCashClaimFragment.MODE mode;
    /**
     * True for every mode other than MODE.ALL; it hides the add button and each row's delete icon.
     */
    boolean isReadOnly = false;

    public PettyCashClaimFragmentExpenseLayout(Context context) {
        super(context);
        init();
    }

    public PettyCashClaimFragmentExpenseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PettyCashClaimFragmentExpenseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.travel_claim_claim_destination_expense_layout, this);

        lv_detail = (ListView) view.findViewById(R.id.lv_detail);
        tv_add = (TextView) view.findViewById(R.id.tv_add);

        lv_detail.setAdapter(adapter);
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks a new expense: the editor gets null and the result is appended.
                goToDetail(-1);
            }
        });
    }

    public void init(Listener listener){
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, so the owner sees every add, edit and delete made here.
     */
    public List<Expense> getList(){
        return list;
    }

    /**
     * Keeps the caller's list object itself, so edits made here change that same list.
     */
    public void updateList(List<Expense> list){
        this.list = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only MODE.ALL is editable. The add button is hidden when read-only, and rows are redrawn so
     * their delete icons follow the new mode.
     */
    public void setMode(PettyCashClaimFragment.MODE mode) {
        this.mode = mode;
        isReadOnly = !(mode == PettyCashClaimFragment.MODE.ALL);
        if(isReadOnly) { tv_add.setVisibility(View.GONE); }
        adapter.notifyDataSetChanged();
    }

    private void goToDetail(final int position){
        // The editor is opened read-only only when mode is MODE.READ; the company comes from the
        // listener.
        Fragment fragment = PettyCashClaimExpenseFragment.newInstance(position < 0 ? null : list.get(position), listener.getCompany(), mode == PettyCashClaimFragment.MODE.READ, new PettyCashClaimExpenseFragment.OnItemUpdatedListener() {

            @Override
            public void onUpdated(Expense item) {
                // Example: with three expenses, a new one (position -1) becomes the fourth, while
                // an edit from row 1 replaces the entry at index 1.
                if (position < 0) {
                    list.add(item);
                } else {
                    list.set(position, item);
                }
                adapter.notifyDataSetChanged();
                // Fires only after the list and adapter are updated, so the owner reads the new
                // contents.
                listener.OnUpdated();
            }
        });

        FragmentHelper.startChildFragment((FragmentActivity) context, fragment);
    }

    class Adapter extends DefaultBaseAdapter<Expense> {
        @Override
        public List<Expense> getList() {
            return list;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent, final Expense expense) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_fragment_expense_item, null);
            ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            TextView tv_total = (TextView) view.findViewById(R.id.tv_total);
            TextView tv_vat = (TextView) view.findViewById(R.id.tv_vat);

            // In read-only mode the delete icon is hidden and gets no click handler.
            if(isReadOnly){
                img_delete.setVisibility(View.GONE);
            }
            else {
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion waits for confirmation; Cancel only closes the dialog and
                        // leaves the list unchanged.
                        new AlertDialog.Builder(getContext()).setMessage(R.string.are_you_sure).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by the position captured when this row was built.
                                // Deletion calls listener.OnUpdated(), as add and edit do.
                                getList().remove(position);
                                // Redrawing rebuilds every row, so later rows capture their new,
                                // shifted positions.
                                notifyDataSetChanged();
                                listener.OnUpdated();
                                dialog.dismiss();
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

            // category, type, calendar, currency and amount must all be non-null, as each is read
            // without a check.
            tv_title.setText(expense.category.name + " - " + expense.type.name);
            tv_date.setText(expense.calendar.get_date_string());
            tv_total.setText(expense.currency.code + " " + ApplicationUtil.getFormattedAmount(expense.amount.doubleValue(), true));
            // The VAT line from the shared row layout is always hidden here.
            tv_vat.setVisibility(View.GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToDetail(position);
                }
            });
            return view;

        }
    }

    /**
     * Implemented by the owner: OnUpdated is called after any add, edit or delete, and getCompany
     * supplies the company handed to the expense editor.
     */
    public interface Listener{
        public void OnUpdated();
        public Company getCompany();
    }

}
