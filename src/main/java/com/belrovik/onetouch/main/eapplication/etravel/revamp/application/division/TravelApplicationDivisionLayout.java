/*
 * Shows a compact, tappable summary of a travel application's divisions and serialises them into a
 * JSON charge-to list. update copies in a new list and records whether values are amounts, and the
 * adapter renders each division as a single text block with its percentage or amount. In editable
 * mode a tap on the layout or the list fires OnDetailClickListener. setIsReadOnly(true) hides the
 * detail icon, removes those tap handlers and instead gives the rows the long-click callback set
 * through setLongClickCallback.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division;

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
import com.belrovik.onetouch.common.model.internal.TravelAppSetting;
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelApplicationDivisionLayout extends LinearLayout {
    View view;

    Adapter adapter = new Adapter();
    ListView lv_detail;
    ImageView iv_detail;
    View.OnLongClickListener longClickListener;

    List<TravelDivision> list = new ArrayList<>();

    /**
     * Boxed so it can be null; the adapter treats null like false and shows percentages.
     */
    Boolean isAmount;
    boolean isReadOnly = false;

    public interface OnDetailClickListener{
        void OnClick();
    }
    OnDetailClickListener onDetailClickListener;

    public TravelApplicationDivisionLayout(Context context) {
        super(context);

        init();
    }

    public TravelApplicationDivisionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TravelApplicationDivisionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setLongClickCallback(View.OnLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener){
        this.onDetailClickListener = onDetailClickListener;
    }

    /**
     * Runs from every constructor; setIsReadOnly(false) at the end installs the tap handlers.
     */
    private void init(){
        view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_division_layout, this);

        lv_detail = view.findViewById(R.id.lv_detail);
        iv_detail = view.findViewById(R.id.iv_detail);

        lv_detail.setAdapter(adapter);

        setIsReadOnly(false);
    }

    /**
     * Calls the listener without a null check, so setOnDetailClickListener must come before the
     * first tap in editable mode.
     */
    private void onDetailClick(){
        if(!isReadOnly){
            onDetailClickListener.OnClick();
        }
    }

    public void update(List<TravelDivision> list) {
        update(list, false);
    }

    /**
     * Copies the entries, so later changes to the caller's list don't show here until update runs
     * again; the list view is hidden when there are no entries.
     */
    public void update(List<TravelDivision> list,boolean isAmount) {
        this.list.clear();
        this.list.addAll(list);

        this.isAmount = isAmount;

        adapter.notifyDataSetChanged();

        if(list.isEmpty()){
            lv_detail.setVisibility(GONE);
        }else{
            lv_detail.setVisibility(VISIBLE);
        }
    }

    public List<TravelDivision> getList(){
        return list;
    }

    public void setIsReadOnly(boolean isReadOnly){
        this.isReadOnly = isReadOnly;

        if(isReadOnly){
            iv_detail.setVisibility(GONE);
        }else{
            iv_detail.setVisibility(VISIBLE);
        }

        adapter.notifyDataSetChanged();

        setClickListener();
    }

    private void setClickListener(){
        if(!isReadOnly){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDetailClick();
                }
            });
            // Returning false leaves the event to the ListView for its own handling; the finger
            // lift is what triggers the detail callback.
            lv_detail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(event.getAction() == MotionEvent.ACTION_UP){
                        onDetailClick();
                    }

                    return false;
                }
            });
        }else{
            view.setOnClickListener(null);
            lv_detail.setOnTouchListener(null);
        }
    }

    /**
     * Turns each division, in list order, into a JSON object with seq counting from 1, percent
     * from getPercentage() and charge_type from type. Other-type entries get their hb_code cleared
     * on the item itself and carry an others field instead; other entries without a homebase code
     * use the setting's default hb_code with their own ou_code. Any exception yields an empty
     * string.
     */
    public String getChargeToJson(TravelAppSetting setting) {
        try {
            JSONArray ja = new JSONArray();

            int index = 1;
            for(TravelDivision d:list){
                JSONObject jo = new JSONObject();

                jo.put("percent", d.getPercentage());
                jo.put("seq", index++);
                jo.put("charge_type", d.type);

                if(d.projectID != null){
                    jo.put("project_code", d.projectID.code);
                }

                //If it is other type, force homebase code to null first no matter what the situation
                if(d.otherType()){
                    d.hb_code = null;
                }

                if(d.getHBCode() == null){
                    if(!d.otherType()){
                        jo.put("hb_code", setting.def_charge_to_hb.key);
                        jo.put("ou_code", d.ou_code.division_id);
                    }
                }else{
                    // A non-empty code from getHBCode() is used as is; an empty one falls back to
                    // hb_code.homebase_code.
                    if(d.getHBCode() != null && !d.getHBCode().isEmpty()){
                        jo.put("hb_code", d.getHBCode());
                    }else {
                        jo.put("hb_code", d.hb_code.homebase_code);
                    }

                    jo.put("ou_code", d.ou_code.division_id);
                }

                if(d.otherType()){
                    jo.put("others", d.getDivision());
                }

                ja.put(jo);
            }

            return ja.toString();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    class Adapter extends DefaultBaseAdapter<TravelDivision>{
        @Override
        public List<TravelDivision> getList() {
            return list;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup, TravelDivision element) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_division_lv_item, null);
            TextView tv_division = convertView.findViewById(R.id.tv_division);

            // Only read-only rows get the long-click callback.
            if(isReadOnly){
                tv_division.setLongClickable(true);
                tv_division.setOnLongClickListener(longClickListener);
            }

            String projectId = "";
            String str;
            if(element.projectID != null){
                projectId = element.projectID.name;
            }

            // Amount mode shows getAmount(); otherwise the value is getPercentage(2) followed by a
            // percent sign.
            if(isAmount != null && isAmount == true){
                str = element.getAmount();
            }else{
                str = element.getPercentage(2) + "%";
            }

            // Other-type rows put name, project and value on separate lines; the rest put the
            // value after a dash with the project on the line below.
            if(element.otherType()){
                if(!projectId.isEmpty()){
                    tv_division.setText(element.getDivision() + "\n" + projectId + "\n" + str);
                }else{
                    tv_division.setText(element.getDivision() + "\n" + str);
                }
            }else {
                if(!projectId.isEmpty()){
                    tv_division.setText(element.getDivision() + " - " + str + "\n" + projectId);
                }else {
                    tv_division.setText(element.getDivision() + " - " + str);
                }
            }
            return convertView;
        }
    }
}
