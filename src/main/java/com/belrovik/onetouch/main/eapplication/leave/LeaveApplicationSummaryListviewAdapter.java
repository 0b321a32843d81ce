/*
 * Draws one row per label/value pair on the leave summary screen. Values carrying special markers
 * are turned into readable text before display. Empty values show "- -". The boolean markers
 * become "Yes" or "No", and a "#AdditionalDATE:" value in yyyy/MM/dd form is reformatted as
 * dd/MMM/yyyy. Each boolean conversion is also written back into the list, so anyone holding that
 * list sees the converted value.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LeaveApplicationSummaryListviewAdapter extends BaseAdapter {
    /**
     * Needed to look up the attachments label string resource.
     */
    Context _context;
    LayoutInflater inflater;
    List<String> times = new ArrayList<>();
    Map<String, Pair<String, String>> list_addition_map_id_value_pair;
    List<Pair<String, String>> list_key_value;

    public LeaveApplicationSummaryListviewAdapter(Context context, List<Pair<String,String>> _list_key_value){
        _context = context;
        inflater = LayoutInflater.from(context);
        list_key_value = _list_key_value;
    }

    @Override
    public int getCount() {
        // The count equals the pair list's size, so each row comes from the first branch of
        // getView.
        return list_key_value.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated for every position rather than reusing convertView.
        if(position < list_key_value.size()) {
            Pair<String, String> pair_key_value = list_key_value.get(position);
            convertView = inflater.inflate(R.layout.leave_application_summary_listview_adapter_item, null);
            TextView summary_key = (TextView) convertView.findViewById(R.id.summary_key);
            TextView summary_value = (TextView) convertView.findViewById(R.id.summary_value);

            summary_key.setText(pair_key_value.first);
            // This test runs first, so a null or empty value never reaches the equals and contains
            // checks below.
            if(TextUtils.isEmpty(pair_key_value.second)) {
                summary_value.setText("- -");
            }
            else if (pair_key_value.second.equals("#AdditionalBOOLEAN:{YES}")) {
                summary_value.setText("Yes");
                // Pair is immutable, so a new pair replaces the old entry in the caller's list.
                // Later binds of this row then take the plain-text branch.
                pair_key_value = new Pair<String, String>(pair_key_value.first, "Yes");
                list_key_value.set(position, pair_key_value);
            }

            else if (pair_key_value.second.equals("#AdditionalBOOLEAN:{NO}")) {
                summary_value.setText("No");
                pair_key_value = new Pair<String, String>(pair_key_value.first, "No");
                list_key_value.set(position, pair_key_value);
            }
            else if((pair_key_value.second).contains("#AdditionalDATE:")){
                SimpleDateFormat showDateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                try {
                    Date FDate = formatter.parse(pair_key_value.second.replace("#AdditionalDATE:",""));
                    String FormatDateString = showDateFormat.format(FDate);
                    summary_value.setText(FormatDateString);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else{
                summary_value.setText(pair_key_value.second);
            }
        }
        else if(position < list_key_value.size()+1){
            convertView = inflater.inflate(R.layout.leave_application_summary_listview_adapter_item, null);
            TextView summary_key = (TextView) convertView.findViewById(R.id.summary_key);
            TextView summary_value = (TextView) convertView.findViewById(R.id.summary_value);
            // Shows only the attachments label and hides the value view.
            summary_key.setText(_context.getResources().getString(R.string.travel_btn_attachments));
            summary_value.setVisibility(View.GONE);
        }

        // Every row gets an explicit white background, whichever branch built it.
        convertView.setBackgroundColor(Color.WHITE);

        return convertView;
    }
}
