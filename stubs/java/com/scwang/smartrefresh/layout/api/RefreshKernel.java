// Stand-in for SmartRefreshLayout 1.x's RefreshKernel (not served here): the layout hands one to
// its header in onInitialized; the code asks nothing of it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
