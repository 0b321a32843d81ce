// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (not served here): called when a pull
// past the header's height is let go.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
