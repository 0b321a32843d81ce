/*
 * Supplies autocomplete suggestions of charge-to divisions by matching the typed text
 * case-insensitively anywhere in each division name. The full master list is held by reference and
 * is only read. The filter builds a new suggestion list, and getCount and getItem read only that
 * list, so nothing shows until a filter pass finds a match.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.belrovik.onetouch.common.model.internal.ChargeToDivision;

import java.util.ArrayList;
import java.util.List;

public class TravelDivisionNewDivisionAdapter extends ArrayAdapter{

    List<ChargeToDivision> LIST_ChargeToDivision;
    List<ChargeToDivision> list_ChargeToDivision_suggest;

    public TravelDivisionNewDivisionAdapter(Context context, int textViewResourceId, List<? extends ChargeToDivision> list) {
        // No items are passed to ArrayAdapter here; its own store is filled later in
        // publishResults.
        super(context, textViewResourceId);
        LIST_ChargeToDivision = (List<ChargeToDivision>)list;
        list_ChargeToDivision_suggest = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list_ChargeToDivision_suggest.size();
    }

    @Override
    public ChargeToDivision getItem(int position) {
        return list_ChargeToDivision_suggest.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields results with count 0, which publishResults ignores.
            if (constraint == null) return new FilterResults();
            ArrayList<ChargeToDivision> suggest = new ArrayList<>();
            for (ChargeToDivision ctd: LIST_ChargeToDivision) {
                if (ctd.division.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    suggest.add(ctd);
                }
            }
            FilterResults results = new FilterResults();
            results.values = suggest;
            results.count = suggest.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ChargeToDivision> arrList = (ArrayList<ChargeToDivision>) results.values;
            // Only a non-empty result replaces the suggestions; when nothing matches, the previous
            // suggestions stay. For example, typing "ale" keeps every entry whose division
            // contains "ale" in any letter case.
            if (results != null && results.count > 0) {
                list_ChargeToDivision_suggest = arrList;
                clear();
                for (ChargeToDivision ctd: arrList) {
                    add(ctd);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
