/*
 * Shows a list of travel destinations, each row giving the country and city, the start and end
 * dates, a delete button and a detail button. The adapter works directly on the list it is given,
 * so deleting or editing a row changes the caller's list. Delete asks for confirmation, removes
 * the entry, tells the listener and refreshes. Detail opens TravelDestinationFragment and writes
 * the submitted destination back at the same position.
 */
package com.belrovik.onetouch.main.eapplication.etravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Destination;
import com.belrovik.onetouch.common.utils.FragmentHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Locale;

public class TravelMainDestinationAdapter extends BaseAdapter {

    public interface OnDestinationChangeListener {
        void onDelete();
    }

    List<Destination> _list;
    LayoutInflater inflater;
    OnDestinationChangeListener _onDestinationChangeListener;
    Context _context;

    /**
     * The listener is called on every confirmed delete without a null check, so it must not be
     * null. The context must be a FragmentActivity because the detail button casts it to one.
     */
    public TravelMainDestinationAdapter(Context _context, List<Destination> _list, OnDestinationChangeListener listener) {
        this._context = _context;
        this.inflater = LayoutInflater.from(_context);
        this._list = _list;
        this._onDestinationChangeListener = listener;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the destination's hashCode, so it follows however Destination defines
        // that method.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = null;

        // A new row is inflated only when no recycled view is offered. Its child views are cached
        // in a ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {

            v = inflater.inflate(R.layout.travel_destination_listview_item, null);

            holder = new ViewHolder();
            holder.img_delete = (ImageView) v.findViewById(R.id.img_delete);
            holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_start_date = (TextView) v.findViewById(R.id.tv_start_date);
            holder.tv_end_date = (TextView) v.findViewById(R.id.tv_end_date);
            holder.img_detail = (ImageView) v.findViewById(R.id.img_detail);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Destination destination = _list.get(position);

        // Shows the country name followed by the city name in parentheses, for example "Japan
        // (Osaka)".
        holder.tv_title.setText(destination.country.country_name + " (" + destination.city.city_name + ")");

        // Year, month and day are stored as strings and parsed with Integer.valueOf, so a
        // non-numeric part throws NumberFormatException. The pattern gives a two-digit day, the
        // English three-letter month and a four-digit year, separated by " / ".
        DateTime dateTime = new DateTime(Integer.valueOf(destination.start_y), Integer.valueOf(destination.start_m), Integer.valueOf(destination.start_d), 0, 0, 0, 0);
        holder.tv_start_date.setText(dateTime.format("DD / MMM / YYYY", Locale.ENGLISH));
        dateTime = new DateTime(Integer.valueOf(destination.end_y), Integer.valueOf(destination.end_m), Integer.valueOf(destination.end_d), 0, 0, 0, 0);
        holder.tv_end_date.setText(dateTime.format("DD / MMM / YYYY", Locale.ENGLISH));

        // Listeners are set again on every bind, so a recycled row acts on its current position,
        // which each handler captures.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(_context)
                        .setMessage(_context.getString(R.string.travel_btn_destinations_remove_dialog))
                        .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is removed before onDelete is called, so the listener
                                // already sees the shorter list.
                                _list.remove(position);
                                _onDestinationChangeListener.onDelete();
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(_context.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        holder.img_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment destinationFragment = TravelDestinationFragment.newInstance(_list.get(position), new TravelDestinationFragment.OnDestinationSubmitListener() {
                    @Override
                    public void onSubmit(Destination item) {
                        // The submitted destination replaces the entry at the position captured
                        // when the row was bound.
                        _list.set(position,item);
                        notifyDataSetChanged();
                    }
                });
                FragmentHelper.startChildFragment((FragmentActivity) _context, destinationFragment);
            }
        });

        return v;
    }

    public class ViewHolder {
        public ImageView img_delete;
        public TextView tv_title;
        public TextView tv_start_date;
        public TextView tv_end_date;
        public ImageView img_detail;
    }
}
