/*
 * Shares one loading spinner across overlapping requests. Each show call raises a static counter,
 * and only the call that finds it at zero creates the dialog; close counts down and dismisses at
 * the last holder. Calls must be paired, since an extra show keeps the dialog up.
 */
package com.belrovik.onetouch.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.belrovik.onetouch.R;


public class LoadingDialog {
    private static ProgressDialog _ProgressDialog;
    private static int count = 0;

    public static void show(Context context) {
        show(context, false);
    }

    public static void show(Context context, boolean _cancelable) {
        if (count++ == 0) {
            try {
                _ProgressDialog = new ProgressDialog(context);
                _ProgressDialog.setMessage(context.getResources().getString(R.string.loading));
                _ProgressDialog.setIndeterminate(true);
                _ProgressDialog.setCancelable(_cancelable);
                _ProgressDialog.show();
            } catch (Exception e) {
                //Ignore the exception
            }
        }
    }

    public static void showBottom(Context context) {
        if (count++ == 0) {
            try {
                _ProgressDialog = new ProgressDialog(context);
                _ProgressDialog.setMessage(context.getResources().getString(R.string.loading));
                _ProgressDialog.setIndeterminate(true);
                _ProgressDialog.setCancelable(false);
                _ProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
                _ProgressDialog.show();
            } catch (Exception e) {
                //Ignore the exception
            }
        }
    }

    public static void close() {
        try {
            if (_ProgressDialog != null) {
                if (_ProgressDialog.isShowing()) {
                    // The test reads count before decrementing: after two shows, the first close
                    // leaves 1 and the second dismisses. If the dialog is no longer showing, as
                    // after a cancel, count resets to zero so the next show builds a new dialog.
                    if (count-- == 1) {
                        _ProgressDialog.dismiss();
                    }
                } else {
                    count = 0;
                }
            }
        } catch (Exception e) {
            //Ignore the exception
        }
    }
}
