/*
 * Callback that ListDialogGenerator runs when its matching list item is tapped.
 */
package com.belrovik.onetouch.common.utils;

public interface OnSelectedListener {
    public void onSelected();
}
