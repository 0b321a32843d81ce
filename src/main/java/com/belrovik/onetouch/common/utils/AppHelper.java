package com.belrovik.onetouch.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrovik.onetouch.R;

public class AppHelper {

    /**
     * A plain message dialog with a single OK button that only dismisses it.
     */
    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * True for null or "". A string of spaces is not empty.
     */
    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
