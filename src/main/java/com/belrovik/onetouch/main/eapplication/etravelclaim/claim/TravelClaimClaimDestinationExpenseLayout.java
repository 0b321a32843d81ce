/*
 * Lists a destination's expenses, and how it behaves depends on the MODE from
 * TravelClaimClaimDestinationFragment: the add button and per-row delete icons appear only in
 * MODE.ALL. The view holds no expense logic itself. Add, row tap and delete are reported to
 * listeners, the last two by position. The owner changes its data and calls updateList, and
 * changes appear only then. updateList keeps the caller's list object, and the adapter reads it
 * directly.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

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
import com.belrovik.onetouch.common.model.internal.TravelClaimExpense;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimDestinationExpenseLayout extends LinearLayout {

    ListView lv_detail;

    TextView tv_add;

    /**
     * The adapter reads the list field, which starts empty, so nothing is shown until updateList
     * is called.
     */
    Adapter adapter = new Adapter();

    /////////////////////////////////////
    /* P2 : PRIVATE MEMBER VARIABLES */
    /////////////////////////////////////

    List<TravelClaimExpense> list = new ArrayList<>();

    /////////////////////////////////////
    /* P4 : INTERFACE */
    /////////////////////////////////////

    OnItemAddedListener onItemAddedListener;

    public interface OnItemAddedListener{
        /**
         * Carries no data, so the listener decides what a new expense looks like.
         */
        void OnAdded();
    }

    public void setOnItemAddedListener(OnItemAddedListener onItemAddedListener){

        this.onItemAddedListener = onItemAddedListener;

    }

    OnDetailClickListener onDetailClickListener;

    public interface OnDetailClickListener{
        void OnClick(int position);
    }

    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener){

        this.onDetailClickListener = onDetailClickListener;

    }

    OnItemDeletedListener onItemDeletedListener;

    public interface OnItemDeletedListener{
        /**
         * Receives the position of the row whose delete icon was tapped.
         */
        void OnUpdated(int position);
    }

    public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener){

        this.onItemDeletedListener = onItemDeletedListener;

    }



    /////////////////////////////////////
    /* P5 : PRIVATE MEMBER VARIABLES */
    /////////////////////////////////////

    TravelClaimClaimDestinationFragment.MODE mode;



    /////////////////////////////////////
    /* P6 : Constructors */
    /////////////////////////////////////

    public TravelClaimClaimDestinationExpenseLayout(Context context) {
        super(context);

        init();
    }

    public TravelClaimClaimDestinationExpenseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TravelClaimClaimDestinationExpenseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init(){

        /* Inflate XML */
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_destination_expense_layout,this);

        /* Members */
        lv_detail = layout.findViewById(R.id.lv_detail);
        tv_add = layout.findViewById(R.id.tv_add);

        lv_detail.setAdapter(adapter);

        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Called without a null check, so setOnItemAddedListener must run before the add
                // button can be tapped.
                onItemAddedListener.OnAdded();

            }
        });


    }

    public void init(TravelClaimClaimDestinationFragment.MODE mode){

        this.mode = mode;

        // Only hides the add button. A later call with MODE.ALL does not make it visible again.
        if (this.mode != TravelClaimClaimDestinationFragment.MODE.ALL) {

            tv_add.setVisibility(GONE);

        }

    }

    public void updateList(List<TravelClaimExpense> list){

        // Keeps the caller's list object rather than a copy, so later changes by the caller show
        // on the next redraw.
        this.list = list;

        adapter.notifyDataSetChanged();

    }


    /////////////////////////////////////
    /* P7 : ADAPTER */
    /////////////////////////////////////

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

            // The id comes from the item's hashCode, so two equal expenses can share an id.
            return getItem(position).hashCode();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TravelClaimExpense item = list.get(position);

            // Rows are inflated fresh on every call, and the click listeners below capture the
            // position from this binding.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_destination_expense_layout_lv_item,null);

            ImageView img_delete = view.findViewById(R.id.img_delete);

            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_start_date = view.findViewById(R.id.tv_start_date);
            TextView tv_total = view.findViewById(R.id.tv_total);

            // Visibility is decided per row on every getView, so a mode set after the first draw
            // applies on the next refresh.
            if (mode != TravelClaimClaimDestinationFragment.MODE.ALL){
                img_delete.setVisibility(GONE);
            } else {

                img_delete.setVisibility(VISIBLE);

                img_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The delete and detail listeners are null-checked, so taps are ignored
                        // until they are set.
                        if (onItemDeletedListener != null){
                            onItemDeletedListener.OnUpdated(position);

                        }

                    }
                });

            }

            tv_title.setText(item.getTitle_string());
            tv_start_date.setText(item.getDate_string());
            tv_total.setText(item.getTotal_string());

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onDetailClickListener != null){
                        onDetailClickListener.OnClick(position);
                    }

                }
            });

            return view;

        }
    }



}
