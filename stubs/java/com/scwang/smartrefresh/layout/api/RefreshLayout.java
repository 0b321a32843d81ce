// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout, not served
// here): what the code asks of a pull-to-refresh layout. See SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setRefreshHeader(RefreshHeader header);

    void setOnRefreshListener(OnRefreshListener listener);

    /**
     * Ends a refresh that a pull started: the header is told, then slides away.
     */
    void finishRefresh();

    void setNoMoreData(boolean noMoreData);
}
