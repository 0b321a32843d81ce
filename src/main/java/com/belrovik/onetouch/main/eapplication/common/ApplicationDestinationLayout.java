/*
 * Lists travel-claim destinations, each row showing the city and country, the start and end dates
 * and an expense total, plus a separate add control. updateList sorts the incoming destinations
 * into the list the adapter reads and then refreshes. Adding, deleting and opening a row are
 * handed to listeners set by the caller; delete and open pass the row position. Read-only mode
 * hides the add control and the per-row delete buttons.
 */
package com.belrovik.onetouch.main.eapplication.common;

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
import com.belrovik.onetouch.common.model.internal.TravelClaimDestination;
import com.belrovik.onetouch.common.model.internal.TravelClaimExpense;
import com.belrovik.onetouch.common.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationDestinationLayout extends LinearLayout {

    public interface OnItemAddedListener{
        void OnAdded();
    }

    public interface OnItemDeletedListener{
        void OnDeleted(int position);
    }

    public interface OnDetailClickListener{
        void OnClick(int position);
    }

    Adapter adapter = new Adapter();
    ListView lv_detail;
    TextView tv_add;

    /**
     * Read directly by the adapter. updateList is the only method here that changes it.
     */
    List<TravelClaimDestination> list = new ArrayList<>();

    boolean isReadOnly = false;

    /**
     * Must be set before the add control is tapped, since the click handler calls it without a
     * null check.
     */
    OnItemAddedListener onItemAddedListener;
    public void setOnItemAddedListener(OnItemAddedListener listener){
        onItemAddedListener = listener;
    }

    OnDetailClickListener onDetailClickListener;
    public void setOnDetailClickListener(OnDetailClickListener listener){
        onDetailClickListener = listener;
    }

    /**
     * Must be set before any delete button is tapped while editable; the delete handler calls it
     * without a null check.
     */
    OnItemDeletedListener onItemDeletedListener;
    public void setOnItemDeletedListener(OnItemDeletedListener listener){
        onItemDeletedListener = listener;
    }

    public ApplicationDestinationLayout(Context context) {
        super(context);
        init();
    }

    public ApplicationDestinationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationDestinationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.application_destination_layout,this);

        lv_detail = (ListView) view.findViewById(R.id.lv_detail);
        tv_add = (TextView) view.findViewById(R.id.tv_add);

        lv_detail.setAdapter(adapter);
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAddedListener.OnAdded();
            }
        });
    }

    public void updateList(List<TravelClaimDestination> newList){
        list.clear();
        // Sorts the caller's list in place by the destinations' natural ordering, so the caller
        // sees the new order too. The elements are then copied into the adapter's list.
        Collections.sort(newList);
        list.addAll(newList);

        adapter.notifyDataSetChanged();
    }

    public void setIsReadOnly(boolean isReadonly){
        isReadOnly = isReadonly;
        // This hides tv_add when read-only and shows it again when passed false. Delete buttons
        // follow on the next refresh.
        if(isReadOnly) {
            tv_add.setVisibility(GONE);
        }
        else {
            tv_add.setVisibility(VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the destination's hashCode, so destinations with equal hash codes report
            // the same id.
            return getItem(i).hashCode();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row instead of reusing the passed view, so the visibility
            // set below always starts from the layout's defaults.
            view = LayoutInflater.from(getContext()).inflate(R.layout.application_destination_layout_item,null);

            ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
            TextView tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
            TextView tv_total = (TextView) view.findViewById(R.id.tv_total);

            TravelClaimDestination item = list.get(i);

            tv_title.setText(item.city_name + ", " + item.country_name);
            tv_start_date.setText(item.calendar_start.get_date_string());
            tv_end_date.setText(item.calendar_end.get_date_string());

            // An empty string from getTotalString is replaced by a zero total. With currency code
            // USD the row shows "USD 0.00", and with no code it shows just "0.00".
            String total_amount = TravelClaimExpense.getTotalString(item.list_expense,-1);
            if(total_amount.isEmpty()){
                tv_total.setText(!AppHelper.isStringEmpty(item.currency_code) ? (item.currency_code + " 0.00") : "0.00");
            }
            else{
                tv_total.setText(total_amount);
            }

            // Rows bound while read-only get no delete listener at all. Editable rows report their
            // own position i to the delete listener.
            if(isReadOnly){
                img_delete.setVisibility(GONE);
            }
            else{
                img_delete.setVisibility(VISIBLE);
                img_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemDeletedListener.OnDeleted(i);
                    }
                });
            }

            // Tapping anywhere on the row reports position i. Unlike delete, a missing listener
            // here is simply skipped.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(onDetailClickListener!=null){
                       onDetailClickListener.OnClick(i);
                   }
                }
            });

            return view;
        }
    }
}
