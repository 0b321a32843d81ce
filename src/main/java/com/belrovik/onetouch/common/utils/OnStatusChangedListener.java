/*
 * Callback that hands a successful result over as an untyped Object.
 */
package com.belrovik.onetouch.common.utils;

public interface OnStatusChangedListener {
    public void OnSuccess(Object obj);
}
