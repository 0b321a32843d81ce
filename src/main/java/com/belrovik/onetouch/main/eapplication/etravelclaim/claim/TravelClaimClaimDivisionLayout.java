/*
 * Shows a compact, tappable summary of a claim's divisions and forwards taps to an
 * OnDetailClickListener so the host can open an editor. update replaces the internal list and
 * display mode and hides the list when it is empty. The inner Adapter formats each row as division
 * and share, then project name and customer on the following lines. Read-only mode stops tap
 * forwarding and hides iv_detail.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.TravelClaimDivision;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimDivisionLayout extends LinearLayout {

    View view;
    ListView lv_detail;
    ImageView iv_detail;

    Adapter adapter = new Adapter();
    List<TravelClaimDivision> list = new ArrayList<TravelClaimDivision>();
    /**
     * Boxed so it stays null until update sets it; null displays percentages.
     */
    Boolean isAmount;
    boolean isReadOnly = false;

    /**
     * Attached to every row's text view, so long presses on rows reach the host.
     */
    public View.OnLongClickListener longClickListener;
    OnDetailClickListener onDetailClickListener;

    public TravelClaimClaimDivisionLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimDivisionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimDivisionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setLongClickCallback(View.OnLongClickListener onLongClickListener){
        longClickListener = onLongClickListener;
    }

    public void setOnDetailClickListener(OnDetailClickListener listener){
        onDetailClickListener = listener;
    }

    private void init(){
        // Inflating with this as root attaches the layout to this control and returns it, so the
        // click listener below covers the whole control.
        view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_division_layout, this);
        lv_detail = view.findViewById(R.id.lv_detail);
        iv_detail = view.findViewById(R.id.iv_detail);
        lv_detail.setAdapter(adapter);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailClick();
            }
        });
        lv_detail.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every finger lift on the list counts as a detail tap, and returning false still
                // lets the ListView handle the touch itself.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    onDetailClick();
                }
                return false;
            }
        });
    }

    private void onDetailClick(){
        // onDetailClickListener must be set through setOnDetailClickListener before a tap arrives
        // in editable mode.
        if(!isReadOnly){
            onDetailClickListener.OnClick();
        }
    }

    public void update(List<TravelClaimDivision> newList) {
        // The one-argument form always displays percentages.
        update(newList, false);
    }

    public void update(List<TravelClaimDivision> newList, boolean isAmount) {
        // The entries are copied into the internal list, so later changes to newList itself do not
        // affect this view.
        list.clear();
        list.addAll(newList);
        this.isAmount = isAmount;
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            lv_detail.setVisibility(GONE);
        } else {
            lv_detail.setVisibility(VISIBLE);
        }
    }

    public List<TravelClaimDivision> getList() {
        // Returns the internal list itself; changes made through it show after the next adapter
        // refresh.
        return list;
    }

    public void setIsReadOnly(boolean isReadOnly){
        this.isReadOnly = isReadOnly;
        // Only hides iv_detail; passing false later does not show it again.
        if(isReadOnly){
            iv_detail.setVisibility(GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnDetailClickListener {
        void OnClick();
    }

    class Adapter extends DefaultBaseAdapter<TravelClaimDivision> {
        @Override
        public List<TravelClaimDivision> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, TravelClaimDivision item) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_division_lv_item, null);
            TextView tv_division = view.findViewById(R.id.tv_division);

            tv_division.setLongClickable(true);
            tv_division.setOnLongClickListener(longClickListener);

            // Row text starts with the division, " - " and the share: the amount text, or
            // getPercentage(2) followed by "%".
            String projectID = "";
            if(item.projectID != null && item.projectID.name != null && !item.projectID.name.isEmpty()){
                projectID = item.projectID.name;
            }
            String amount = "";
            if(isAmount != null && isAmount){
                amount = item.getAmount();
            } else{
                amount = item.getPercentage(2)+"%";
            }
            // With a project name, the customer line is added only when it is non-empty; without a
            // project name the customer text is always appended after a line break.
            if(projectID != null && !projectID.isEmpty()){
                if(item.getCustomer(getContext()) != null && !item.getCustomer(getContext()).isEmpty()){
                    tv_division.setText(item.getDivision()+" - "+amount+"\n"+projectID+"\n"+item.getCustomer(getContext()));
                } else{
                    tv_division.setText(item.getDivision()+" - "+amount+"\n"+projectID);
                }
            } else{
                tv_division.setText(item.getDivision()+" - "+amount+"\n"+item.getCustomer(getContext()));
            }

            return view;
        }
    }
}
