/*
 * Supplies a row of office-type tabs, one per entry of Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP
 * in index order. Each tab shows the type's icon, its name and a count looked up in
 * map_type_count. Tapping a tab only reports the type to the listener. The caller must call
 * set_selected_type and refresh the list to move the highlight.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.Map;

public class GlobalOfficesOfficeTypeAdapter extends RecyclerView.Adapter<GlobalOfficesOfficeTypeAdapter.ViewHolder> {

    Map<String, Integer> map_type_count;
    /**
     * The first type by index is selected until set_selected_type is called.
     */
    String selected_type = Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.getKey(0);
    OnStatusChangedListener listener;

    public GlobalOfficesOfficeTypeAdapter(Map<String, Integer> map_type_count, OnStatusChangedListener listener) {
        this.map_type_count = map_type_count;
        this.listener = listener;
    }

    /**
     * This does not redraw the list. Existing rows keep their old highlight until they are
     * rebound.
     */
    public void set_selected_type(String selected_type) {
        this.selected_type = selected_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_offices_country_type_adapter_item, null);
        // Each tab gets an equal share of the parent's width. Example: a 1080px parent with 4
        // types gives 270px per tab.
        int itemWidth = parent.getMeasuredWidth() / getItemCount();
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String type = Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.getKey(position);
        int type_icon_id = Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.get(type);
        holder.iv_type.setImageResource(type_icon_id);
        holder.tv_type.setText(type);
        // The count map is keyed by lower-case type. Example: a type "Office" is looked up as
        // "office", and a missing key shows "0".
        Integer total_count_obj = map_type_count.get(type.toLowerCase());
        String total_count_text = total_count_obj == null ? "0" : total_count_obj + "";
        holder.tv_count.setText(total_count_text);

        // The match ignores case. The icon's selected flag is set opposite to the other three
        // views, so its drawable uses its states the other way round.
        if (type.equalsIgnoreCase(selected_type)) {
            holder.bg.setSelected(true);
            holder.iv_type.setSelected(false);
            holder.tv_type.setSelected(true);
            holder.tv_count.setSelected(true);
        } else {
            holder.bg.setSelected(false);
            holder.iv_type.setSelected(true);
            holder.tv_type.setSelected(false);
            holder.tv_count.setSelected(false);
        }

        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tapped type. This adapter does not change the highlight itself.
                listener.OnSuccess(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        View bg;
        ImageView iv_type;
        TextView tv_type;
        TextView tv_count;

        public ViewHolder(View v) {
            super(v);
            bg = v;
            iv_type = (ImageView) bg.findViewById(R.id.iv_type);
            tv_type = (TextView) bg.findViewById(R.id.tv_type);
            tv_count = (TextView) bg.findViewById(R.id.tv_count);
        }
    }
}
