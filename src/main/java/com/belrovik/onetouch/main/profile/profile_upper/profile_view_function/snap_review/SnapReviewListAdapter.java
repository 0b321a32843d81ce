/*
 * Binds a list of SnapReview entries to a ListView, one row per entry. Each row is built from the
 * snap_review_list_item layout, with the entry's title, perspective and description copied into
 * three TextViews. The row count follows the size of the list passed in, which the adapter holds
 * by reference.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.SnapReview;

import java.util.List;

public class SnapReviewListAdapter extends BaseAdapter {
    private LayoutInflater _inflater;

    private Context _context;
    private List<SnapReview> _list;

    /**
     * The inflater is fetched once here from the given context and reused by getView for every
     * row.
     */
    public SnapReviewListAdapter(Context context, List<SnapReview> _list) {
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this._list = _list;
    }

    @Override
    public int getCount() {
        return _list.size();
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
        // position runs from 0 to getCount() minus one, so it indexes the held list directly.
        SnapReview snapReview = _list.get(position);
        View view = _inflater.inflate(R.layout.snap_review_list_item, null);
        View _view = view;
        TextView tv_title = (TextView) _view.findViewById(R.id.tv_title);
        TextView tv_perspective = (TextView) _view.findViewById(R.id.tv_perspective);
        TextView tv_description = (TextView) _view.findViewById(R.id.tv_description);

        tv_title.setText(snapReview.title);
        tv_perspective.setText(snapReview.perspective);
        tv_description.setText(snapReview.description);
        return view;
    }
}
