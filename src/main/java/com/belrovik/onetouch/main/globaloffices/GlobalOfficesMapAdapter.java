/*
 * Backs a list of one country's offices. Each row shows an icon for the office's property type,
 * the office name and address, and the local-language address. A tap sends the row position to the
 * supplied listener. The adapter keeps the caller's list, so later changes to that list appear
 * after notifyDataSetChanged.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.List;

public class GlobalOfficesMapAdapter extends BaseAdapter {

    Context context;
    List<Office> mOfficeList;
    OnStatusChangedListener onStatusChangedListener;

    public GlobalOfficesMapAdapter(Context context, List<Office> mOfficeList,
                                   OnStatusChangedListener onStatusChangedListener) {
        super();
        this.context = context;
        this.mOfficeList = mOfficeList;
        this.onStatusChangedListener = onStatusChangedListener;
    }

    @Override
    public int getCount() {
        return mOfficeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused; a layout is inflated only when none is supplied.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.globaloffices_list_item, null);
        }
        ImageView ImgIcon = rowView.findViewById(R.id.imgIcon);
        TextView tv_title = rowView.findViewById(R.id.globaloffices_item_address_title);
        TextView tv_address = rowView.findViewById(R.id.globaloffices_item_address);

        Office currentOffice = mOfficeList.get(position);

        // The icon is looked up by property_type as stored, with no lower-casing; a type with no
        // entry gives resource 0, so no image is set.
        Integer icon = Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.get(currentOffice.property_type);
        ImgIcon.setImageResource(icon == null ? 0 : icon);

        // The name and a newline go first only when the name is neither null nor empty; otherwise
        // the title is the address alone.
        String address_title = currentOffice.office_name != null && !currentOffice.office_name.equals("") ? currentOffice.office_name
                + "\n"
                : "";
        address_title += currentOffice.property_address;
        tv_title.setText(address_title);
        tv_address.setText(currentOffice.local_language_address);

        // The listener is set on every bind, because a recycled row would otherwise report the
        // position it had before.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusChangedListener.OnSuccess(position);
            }
        });
        return rowView;
    }

}
