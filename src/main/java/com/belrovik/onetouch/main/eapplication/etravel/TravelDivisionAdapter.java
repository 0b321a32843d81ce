/*
 * A list adapter shows travel division rows (division name, home base name and percentage) from a
 * list the caller owns and edits. The delete icon removes an entry after the user confirms. The
 * detail icon opens TravelDivisionNewFragment, and its save replaces the entry at the same
 * position. Rows are recycled through a ViewHolder kept in each row's tag. The detail action casts
 * _context to FragmentActivity, so that is the context it needs.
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
import com.belrovik.onetouch.common.model.internal.TravelDivision;
import com.belrovik.onetouch.common.utils.FragmentHelper;

import java.util.List;

public class TravelDivisionAdapter extends BaseAdapter {

    Context _context;
    LayoutInflater inflater;
    /**
     * The caller's list itself, so deletions and replacements made here show in the caller's data.
     */
    List<TravelDivision> _list;

    public TravelDivisionAdapter(Context context, List<TravelDivision> list){
        _context = context;
        inflater = LayoutInflater.from(context);
        _list = list;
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
        // The id comes from the item's hashCode, so two rows can share an id, and an id can change
        // if the item changes.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled row is passed in; otherwise its cached holder is
        // reused.
        if(row == null) {
            row = inflater.inflate(R.layout.travel_division_listview_item, null);
            holder = new ViewHolder();
            holder.img_delete = (ImageView) row.findViewById(R.id.img_delete);
            holder.tv_title = (TextView) row.findViewById(R.id.tv_title);
            holder.tv_location = (TextView) row.findViewById(R.id.tv_location);
            holder.tv_division = (TextView) row.findViewById(R.id.tv_division);
            holder.img_detail = (ImageView) row.findViewById(R.id.img_detail);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final TravelDivision vo = _list.get(position);

        // ou_code and hb_code are dereferenced directly, so every TravelDivision needs both set.
        holder.tv_title.setText(vo.ou_code.division_name);
        holder.tv_location.setText(vo.hb_code.homebase_name);
        // A percentage of 25 shows as "25%".
        holder.tv_division.setText(vo.percentage + "%");

        // Listeners are set again on every getView, so a recycled row acts on its current position
        // rather than an old one.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog confirmDialog = new AlertDialog.Builder(_context).setMessage(_context.getString(R.string.travel_btn_divisions_remove_dialog))
                        .setPositiveButton(_context.getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removes by the captured position; later rows move up one place
                                // and are rebound by notifyDataSetChanged.
                                _list.remove(position);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(_context.getString(R.string.cancel_uc), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                confirmDialog.show();
            }
        });

        holder.img_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = TravelDivisionNewFragment.newInstance(_list.get(position), new TravelDivisionNewFragment.OnDivisionChangeListener() {
                    @Override
                    public void onSave(TravelDivision vo){
                        // The edited division replaces the entry at the captured position, and the
                        // list then redraws.
                        _list.set(position, vo);
                        notifyDataSetChanged();
                    }
                });
                FragmentHelper.startChildFragment(((FragmentActivity)_context), fragment);
            }
        });

        return row;
    }

    public class ViewHolder{
        public ImageView img_delete;
        public TextView tv_title;
        public TextView tv_location;
        public TextView tv_division;
        public ImageView img_detail;
    }
}
