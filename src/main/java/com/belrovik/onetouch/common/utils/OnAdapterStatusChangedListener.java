/*
 * Callback for a successful untyped response plus a show-search-message flag.
 */
package com.belrovik.onetouch.common.utils;

public interface OnAdapterStatusChangedListener {
    public void OnSuccess(Object response, boolean isShowSearchMessage);
}
