/*
 * Shows a list of cash-in-advance items inside a LinearLayout and reports user taps back to its
 * host. It inflates a ListView and an add button, and the inner adapter reads rows from the
 * layout's own list field. Callers push data through updateList, which replaces that list and
 * shows the add button only when the incoming list is empty. Taps go out through three listener
 * interfaces: add to OnItemAddedListener, the delete icon to OnItemDeletedListener, and a row tap
 * to OnDetailClickListener. The add and delete listeners are called without a null check, so they
 * must be set before the user can tap.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelAppCashInAdvanceItem;

import java.util.ArrayList;
import java.util.List;

public class TravelApplicationCashInAdvanceLayout extends LinearLayout {
    /**
     * Reads from the list field below, so notifyDataSetChanged after changing that list is what
     * refreshes the rows.
     */
    Adapter adapter=new Adapter();
    /**
     * Owned by this layout; updateList copies the caller's elements into it instead of keeping the
     * caller's list object.
     */
    List<TravelAppCashInAdvanceItem> list=new ArrayList<TravelAppCashInAdvanceItem>();
    /**
     * When true, getView hides each row's delete icon and attaches no delete handler.
     */
    boolean isReadOnly=false;
    OnDetailClickListener onDetailClickListener;
    OnItemDeletedListener onItemDeletedListener;
    TextView tv_add;
    public void setOnItemAddedListener(OnItemAddedListener onItemAddedListener) {
        this.onItemAddedListener = onItemAddedListener;
    }

    OnItemAddedListener onItemAddedListener;


    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener;
    }


    public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener) {
        this.onItemDeletedListener = onItemDeletedListener;
    }



    public TravelApplicationCashInAdvanceLayout(Context context) {
        super(context);
        init();
    }

    public TravelApplicationCashInAdvanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelApplicationCashInAdvanceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void initView() {




    }

    private void init() {
        // Passing this as the root attaches the inflated children here, which is why the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.revamp_travel_application_cash_in_advance_layout, this);
        ListView lv_detail=(ListView) findViewById(R.id.lv_detail);
        tv_add=(TextView)findViewById(R.id.tv_add);
        lv_detail.setAdapter(adapter);
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check, so setOnItemAddedListener must have been called before the add
                // button is tapped.
                onItemAddedListener.OnAdded();
            }
        });

    }

    public void updateList(List<TravelAppCashInAdvanceItem> list){

        // The size check uses the incoming list before the copy: an empty list shows the add
        // button, and a list of one or more items hides it.
        updateAddVisibility(list.size()==0);
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void updateAddVisibility(boolean visible){
        if(visible)
        {
            tv_add.setVisibility(View.VISIBLE);
        }
        else
            tv_add.setVisibility(View.GONE);
    }

    public void setMth() {



    }





    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so each row is built
            // from scratch.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.revamp_travel_application_cash_in_advance_item, null);
            ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
            TextView tv_company=(TextView)v.findViewById(R.id.tv_company);
            TextView tv_fna_staff=(TextView)v.findViewById(R.id.tv_fna_staff);
            TextView tv_payment_method=(TextView)v.findViewById(R.id.tv_payment_method);
            TextView tv_total=(TextView)v.findViewById(R.id.tv_total);


            final TravelAppCashInAdvanceItem item = list.get(position);
            tv_company.setText(item.company_name);
            tv_fna_staff.setText(item.staff_desc);
            // Maps the stored method to localized text: "Cr. to A/C" or the already-localized
            // credit text gives credit_to_account, and "Bank Note" gives bank_note. Any other
            // value leaves the text the row layout was inflated with.
            if("Cr. to A/C".equals(item.adv_cash_payment_mthd)||item.adv_cash_payment_mthd.equals(getContext().getString(R.string.credit_to_account)))
                tv_payment_method.setText(parent.getContext().getString(R.string.credit_to_account));
            else if("Bank Note".equals(item.adv_cash_payment_mthd))
                tv_payment_method.setText(parent.getContext().getString(R.string.bank_note));


            tv_total.setText(item.total_amount);

            // In editable mode the delete handler captures this row's position.
            if (!isReadOnly) {
                img_delete.setVisibility(VISIBLE);
                img_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the index in the list last passed to updateList.
                        onItemDeletedListener.OnDeleted(position);
                    }
                });
            } else
                img_delete.setVisibility(GONE);

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the add and delete callbacks, this one is optional because it is
                    // null-checked.
                    if (onDetailClickListener != null)
                        onDetailClickListener.OnClick(position);
                }
            });
            return v;
        }
    }

    public interface OnDetailClickListener {
        void OnClick(int position);
    }

    public interface OnItemDeletedListener{
        void OnDeleted(int position);
    }
    public interface OnItemAddedListener{
        void OnAdded();
    }
}
