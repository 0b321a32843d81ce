// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh, not
// served here): a ListView that can be pulled down to refresh (see PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final ListView mListView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, new ListView(context));
    }

    private PullToRefreshListView(Context context, AttributeSet attrs, ListView listView) {
        super(context, attrs, listView);
        mListView = listView;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
