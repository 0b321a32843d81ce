// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (com.daimajia.swipe, not served here): a
// list adapter of SwipeLayout rows. A subclass makes a row in generateView and fills it in
// fillValues; getView reuses rows, closing a reused row that now shows another item, and
// closeAllItems closes every row it has handed out.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    /** Each row's SwipeLayout and the position it shows. */
    private final Map<SwipeLayout, Integer> mSwipeLayouts = new WeakHashMap<SwipeLayout, Integer>();

    /**
     * The id of the SwipeLayout inside the row made for position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        View found = view.findViewById(getSwipeLayoutResourceId(position));
        if (found instanceof SwipeLayout) {
            SwipeLayout swipeLayout = (SwipeLayout) found;
            Integer shown = mSwipeLayouts.put(swipeLayout, position);
            if (shown != null && shown != position) {
                swipeLayout.close();
            }
        }
        fillValues(position, view);
        return view;
    }

    public void closeAllItems() {
        for (SwipeLayout swipeLayout : mSwipeLayouts.keySet()) {
            swipeLayout.close();
        }
    }
}
