// Stand-in for SmartRefreshLayout 1.x's RefreshState (not served here): the states
// SmartRefreshLayout goes through for a pull.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /** Nothing pulled, or the header has slid back after a pull or a refresh. */
    None,
    /** Pulled less than the header's height: letting go cancels. */
    PullDownToRefresh,
    /** Pulled at least the header's height: letting go refreshes. */
    ReleaseToRefresh,
    /** The listener was called and finishRefresh() has not come yet. */
    Refreshing
}
