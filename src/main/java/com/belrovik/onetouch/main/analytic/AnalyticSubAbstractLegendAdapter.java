/*
 * Binds a list of legend entries to list rows, one row per entry, and reports row taps by position
 * to an optional listener. Each row shows a colour swatch drawn as an image and the entry's name.
 * The percentage text is always hidden, and the listener is set separately.
 */
package com.belrovik.onetouch.main.analytic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.AnalyticLegend;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.List;

public class AnalyticSubAbstractLegendAdapter extends BaseAdapter {

    Context _context;
    LayoutInflater inflater;
    List<AnalyticLegend> _list;

    public AnalyticSubAbstractLegendAdapter(Context context, List<AnalyticLegend> list) {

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
        // Ids come from the entry's hashCode, so two entries that compare equal share an id.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View resultView = inflater.inflate(R.layout.analytic_sub_legend_lv_item, null);

        ImageView view_color = (ImageView)resultView.findViewById(R.id.view_color);
        TextView tv_legend = (TextView)resultView.findViewById(R.id.tv_legend);
        TextView tv_percentage = (TextView)resultView.findViewById(R.id.tv_percentage);

        AnalyticLegend obj = _list.get(i);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // legend needs a colour such as "#RRGGBB".
        view_color.setImageDrawable(new ColorDrawable(Color.parseColor(obj.color)));
        tv_legend.setText(obj.name);
        tv_percentage.setVisibility(View.GONE);

        // The final parameter i fixes the position per row, so tapping the third row reports 2.
        // With no listener set, a tap does nothing.
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_onItemClickListener != null)
                    _onItemClickListener.OnSuccess(i);
            }
        });

        return resultView;
    }

    /**
     * The field is read when a tap happens, not when the row is built, so a listener set after
     * rows exist still gets taps.
     */
    OnStatusChangedListener _onItemClickListener;
    public void setOnItemClickListener(OnStatusChangedListener i_onItemClickListener) {
        _onItemClickListener = i_onItemClickListener;
    }
}
