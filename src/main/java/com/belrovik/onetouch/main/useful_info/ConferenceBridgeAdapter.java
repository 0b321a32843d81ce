/*
 * Shows each ConferenceBridge as a list row with its key and display_value, and reports taps on
 * the value text to an optional listener as the row position. The adapter keeps the list it was
 * given, so the owner changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.belrovik.onetouch.main.useful_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ConferenceBridge;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

import java.util.List;

public class ConferenceBridgeAdapter extends BaseAdapter {
    Context _context;
    LayoutInflater inflater;
    List<ConferenceBridge> _list;
    /**
     * Read each time a row is built, so it must be set before rows are drawn. Rows built while it
     * is null get no click handler.
     */
    public OnStatusChangedListener OnItemClickListener;

    public ConferenceBridgeAdapter(Context context, List<ConferenceBridge> list) {
        this._context = context;
        inflater = LayoutInflater.from(context);
        _list = list;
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
        // The id comes from the item's hashCode, not its position, so two rows can share an id.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call and ignores the recycled view passed in.
        View rootView = inflater.inflate(R.layout.conference_bridge_lv_item, null);
        TextView tv_key, tv_value;
        tv_key = (TextView) rootView.findViewById(R.id.tv_key);
        tv_value = (TextView) rootView.findViewById(R.id.tv_value);

        ConferenceBridge item = _list.get(position);
        tv_key.setText(item.key);
        tv_value.setText(item.display_value);

        if (OnItemClickListener != null)
            tv_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position, not the item, so the receiver must index the same list
                    // this adapter draws.
                    OnItemClickListener.OnSuccess(position);
                }
            });

        return rootView;
    }
}
