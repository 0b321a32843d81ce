/*
 * Binds legend entries to list rows that show a colour swatch, a name and a percentage. The owner
 * can replace the whole list in place and refresh the rows. Rows have no tap handling, and the
 * swatch is painted as the view's background colour.
 */
package com.belrovik.onetouch.main.analytic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.AnalyticLegend;

import java.util.List;

public class AnalyticSubLegendAdapter extends BaseAdapter {

    Context _context;
    LayoutInflater inflater;
    List<AnalyticLegend> _list;

    public AnalyticSubLegendAdapter(Context context, List<AnalyticLegend> list) {

        this._context = context;
        this.inflater = LayoutInflater.from(context);
        this._list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int i) {
        return _list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Equal entries share an id, because the id is the entry's hashCode.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View resultView = inflater.inflate(R.layout.analytic_sub_legend_lv_item, null);

        View view_color = resultView.findViewById(R.id.view_color);
        TextView tv_legend = (TextView)resultView.findViewById(R.id.tv_legend);
        TextView tv_percentage = (TextView)resultView.findViewById(R.id.tv_percentage);

        AnalyticLegend obj = _list.get(i);

        // Color.parseColor throws IllegalArgumentException if the entry's colour string cannot be
        // parsed.
        view_color.setBackgroundColor(Color.parseColor(obj.color));
        tv_legend.setText(obj.name);

        // A value of zero shows empty text rather than "0%". A value of 25 shows "25%".
        if(obj.value == 0)
            tv_percentage.setText("");
        else
            tv_percentage.setText(obj.value + "%");

        return resultView;
    }

    /**
     * Copies the entries into the list given to the constructor, which is therefore changed too,
     * then redraws the rows. Passing that same list would leave it empty, because clear runs
     * before addAll.
     */
    public void update_list(List<AnalyticLegend> list) {
        this._list.clear();
        this._list.addAll(list);
        notifyDataSetChanged();
    }
}
