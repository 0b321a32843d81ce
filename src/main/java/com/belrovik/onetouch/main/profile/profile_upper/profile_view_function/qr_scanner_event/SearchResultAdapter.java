/*
 * Shows search results as a selectable list, with one row per ScanSearchResultField; each row
 * lists its fields as name:value lines next to a tick icon. Tapping a row flips its flag in
 * isSelectedList, redraws the tick and tells the listener whether any row at all is now selected.
 * isSelectedList and listDate are parallel lists indexed by position and filled by the owner.
 * context must be set before rows bind, because Glide loads the icons through it.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrovik.onetouch.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds one selection flag per row; it must have at least as many entries as listDate, or
     * binding throws IndexOutOfBoundsException.
     */
    List<Boolean> isSelectedList =new ArrayList<>();
    List<ScanSearchResultField> listDate = new ArrayList<>();
    public Context context;

    /**
     * Returns true when any flag is set and false for an empty list.
     */
    public boolean isSelectedItem(){
        boolean result =false;
        for(Boolean check :isSelectedList){
            if(check) result=true;
        }
        return result;
    }

    public interface OnItemClickListener {
        public void OnClickListener(boolean selected);
    }

    public SearchResultAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(SearchResultAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_result_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int positionNum) {
        final Holder vh = (Holder) holder;
        // The row layout contains a back button, which is hidden in this list.
        vh.naviBackButton.setVisibility(View.GONE);
        final ScanSearchResultField currResultField = listDate.get(positionNum);
        String currentValue="";

        // Joins each field as name:value, with a line break between entries and none after the
        // last; a null value shows as --. For example, Style/A1 and Colour/null give Style:A1, a
        // line break, then Colour:--.
        for(int i=0;i<currResultField.fields.size();i++){
            String value ="--";
            if(currResultField.fields.get(i).value !=null){
                value= currResultField.fields.get(i).value;
            }
            if(i==currResultField.fields.size()-1){
                currentValue += currResultField.fields.get(i).name+":"+value;
            }else {
                currentValue += currResultField.fields.get(i).name+":"+value+"\n";
            }

        }
        vh.tv_title.setText(currentValue);

        if (isSelectedList.get(positionNum)){
            Glide.with(context).load(R.drawable.important_declaration_tick_selected).into(vh.iv_icon);//for selected
        }else{
            Glide.with(context).load(R.drawable.approvals_main_btn_tick_empty).into(vh.iv_icon); //for without selected
        }

        vh.ll_full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and loads the new tick straight into this holder, so the row
                // updates without notifying the adapter.
                if(isSelectedList.get(positionNum)){
                    isSelectedList.set(positionNum,false);
                    Glide.with(context).load(R.drawable.approvals_main_btn_tick_empty).into(vh.iv_icon); //for without selected
                }else{
                    isSelectedList.set(positionNum,true);
                    Glide.with(context).load(R.drawable.important_declaration_tick_selected).into(vh.iv_icon); //for selected
                }
                // Reports the overall state after every tap; for example, clearing the last ticked
                // row sends false.
                if(isSelectedItem()){
                    if(listener!=null){
                        listener.OnClickListener(true);
                    }

                }else if(listener!=null){
                    listener.OnClickListener(false);
                }
            }
        });

    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int count = listDate.size();  //for count the total count.

        return count;
    }

    class Holder extends RecyclerView.ViewHolder {
        public ImageView naviBackButton;//for hide the back arror
        public LinearLayout ll_full_item;
        public TextView tv_title;//for the field names and values
        public ImageView iv_icon;//for the selection tick

        public Holder(View itemView) {
            super(itemView);

            this.ll_full_item = (LinearLayout) itemView.findViewById(R.id.ll_full_item);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.naviBackButton = (ImageView) itemView.findViewById(R.id.navi_back_button);
        }
    }
}
