/*
 * Fills a list with one row per office group. Each row shows the country name, how many offices
 * match the selected type, an optional headcount, and the group's local time and weekday-and-date.
 * selected_type must be set before any row is drawn, because getView calls equalsIgnoreCase on it.
 * Tapping a row that has matching offices passes its position to the status listener. When
 * headcount is shown, tapping the breakdown area fetches that country's headcount and may open a
 * breakdown dialog.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.getHeadCountResponse;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.OfficeGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.BreakdownDialog;
import com.belrovik.onetouch.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GlobalOfficesCountryAdapter extends BaseAdapter{
    String selected_type;
    Context context;
    ArrayList<OfficeGroup> mOfficeGroupList;
    OnStatusChangedListener onStatusChangedListener;
    boolean showHeadcount = false;

    public GlobalOfficesCountryAdapter(Context context, ArrayList<OfficeGroup> mOfficeGroupList, OnStatusChangedListener onStatusChangedListener) {
        this.context = context;
        this.mOfficeGroupList = mOfficeGroupList;
        this.onStatusChangedListener = onStatusChangedListener;
    }

    public String get_selected_type() {
        return selected_type;
    }

    public void set_selected_type(String selected_type) {
        this.selected_type = selected_type;
    }

    @Override
    public int getCount() {
        return mOfficeGroupList.size();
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
        // A new row view is inflated on every call and convertView is never reused, so listeners
        // set on an earlier row cannot carry over to this one.
        View view = LayoutInflater.from(context).inflate(R.layout.globaloffices_country_item, null);
        LinearLayout ll_breakdown = (LinearLayout)view.findViewById(R.id.ll_breakdown);
        TextView globaloffices_country_item_country = (TextView) view.findViewById(R.id.globaloffices_country_item_country);
        TextView globaloffices_country_item_staff_no = (TextView) view.findViewById(R.id.tv_country_staff_no);
        TextView globaloffices_country_item_num = (TextView) view.findViewById(R.id.globaloffices_country_item_num);
        TextView globaloffices_country_item_timezone = (TextView) view.findViewById(R.id.globaloffices_country_item_timezone);
        TextView globaloffices_country_item_timezone_day = (TextView) view.findViewById(R.id.globaloffices_country_item_timezone_day);
        ImageView iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);

        final OfficeGroup officeGroup = mOfficeGroupList.get(position);
        globaloffices_country_item_country.setText(officeGroup.country.country_name);

        int num = 0;
        // With the all-types constant, every office counts. Otherwise offices are counted by a
        // case-insensitive type match: types "Office", "office" and "Lab" with selected "OFFICE"
        // give 2.
        if (selected_type.equalsIgnoreCase(Constants.GLOBAL_OFFICES_TYPE_ALL)){
            globaloffices_country_item_num.setText(officeGroup.officeList.size() + "");
            num = officeGroup.officeList.size();
        }else{
            for (Office o:officeGroup.officeList){
                if (o.property_type.equalsIgnoreCase(selected_type)){
                    num++;
                }
            }
            globaloffices_country_item_num.setText(num + "");
        }

        if (selected_type.equalsIgnoreCase(Constants.GLOBAL_OFFICES_TYPE_ALL) && showHeadcount){
            globaloffices_country_item_staff_no.setPaintFlags(globaloffices_country_item_staff_no.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            globaloffices_country_item_staff_no.setVisibility(View.VISIBLE);
            // Takes the country headcount from the first office, so this branch needs a non-empty
            // office list.
            globaloffices_country_item_staff_no.setText(officeGroup.officeList.get(0).country_headcount + "");

            ll_breakdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHeadCount(officeGroup.country.country_name);
                }
            });
        }else{
            globaloffices_country_item_staff_no.setVisibility(View.GONE);
        }

        String day = officeGroup.local_dt;
        // If parsing fails, the exception is swallowed and the raw local_dt text is shown
        // unchanged. Otherwise it is shown as an English weekday, day and month abbreviation.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("E dd-MMM",  Locale.ENGLISH);
        try {
            Date date = dt.parse(day);
            day = dateFormatter.format(date);
        }catch (Exception e){}
        globaloffices_country_item_timezone.setText(officeGroup.local_time);
        globaloffices_country_item_timezone_day.setText(day);

        if (num == 0){
            // INVISIBLE keeps the arrow's space so the rows stay aligned, and with no click
            // listener a row with no matching offices cannot be opened.
            iv_arrow.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        } else {
            iv_arrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusChangedListener.OnSuccess(position);
                }
            });
        }

        return view;
    }

    public void setShowHeadcount(boolean showHeadcount){
        this.showHeadcount = showHeadcount;
    }

    protected void getHeadCount(final String country) {
        // The adapter's context is cast to MainActivity both for the callback and for the token,
        // so this adapter must be created with a MainActivity. The dialog opens only when the
        // response's showHeadcount flag is true.
        APIService.getHeadCount(context, new DefaultVolleyCallback((MainActivity)context, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String result_code) {
                getHeadCountResponse res = (getHeadCountResponse) result;
                if (res.showHeadcount){
                    BreakdownDialog.show(context, country, res.list);
                }
            }
        }), ((MainActivity)context).getToken(), country);
    }
}
