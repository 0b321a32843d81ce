/*
 * Sends a contact action to the matching handler, with each handler in OneTouchHelper. The target
 * string picks the branch. action is read only by the phone and email branches, where it carries
 * the number or address. Any other target does nothing, and a null target throws
 * NullPointerException from the string switch.
 */
package com.belrovik.onetouch.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrovik.onetouch.R;

public class ContactActionHelper {

    public static void open(Context context, String target, String action) {
        switch (target) {
            case "call":
                OneTouchHelper.openTel(context, action);
                break;
            case "whatsapp":
                // Opens the external app by package name and passes its display name from string
                // resources.
                OneTouchHelper.openExternalApp(context, "com.whatsapp", context.getString(R.string.whatsapp));
                break;
            case "wechat":
                // This branch checks that the package is installed before launching it. Otherwise
                // it passes a store URL and a web address to check_contain_google_play. That
                // method calls back with one of them as a String, and toExternalWeb opens it.
                if (OneTouchHelper.isPackageInstalled(context, "com.tencent.mm"))
                    OneTouchHelper.openExternalApp(context, "com.tencent.mm", context.getString(R.string.wechat));
                else
                    OneTouchHelper.check_contain_google_play(context, "https://play.google.com/store/apps/details?id=com.tencent.mm&hl=en",
                            "www.wechat.com/en/webpage", new OnStatusChangedListener() {
                                @Override
                                public void OnSuccess(Object object) {
                                    OneTouchHelper.toExternalWeb(context, (String) object);
                                }
                            });
                break;
            // No app is launched for this target. A dialog that cannot be dismissed by back or
            // outside touch shows the not-installed message until OK is pressed.
            case "facetime":
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.facetime_not_installed))
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            case "qq":
                OneTouchHelper.openExternalApp(context, "com.tencent.mobileqq", context.getString(R.string.qq));
                break;
            case "email":
                OneTouchHelper.openEmail(context, action);
                break;
        }
    }
}
