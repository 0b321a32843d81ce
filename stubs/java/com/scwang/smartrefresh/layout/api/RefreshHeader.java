// Stand-in for SmartRefreshLayout 1.x's RefreshHeader (not served here): the view shown above the
// content while it is pulled down, told by SmartRefreshLayout how far it is pulled and what the
// refresh state is.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /**
     * Called once the header has been measured; height is the pull that starts a refresh.
     */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /**
     * While the finger pulls: percent is offset / height.
     */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /**
     * While the header slides back after the finger has let go.
     */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    /**
     * The finger let go past height: a refresh starts.
     */
    void onReleased(RefreshLayout layout, int height, int maxDragHeight);

    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /**
     * The refresh ended; returns how many milliseconds the header stays before sliding away.
     */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
