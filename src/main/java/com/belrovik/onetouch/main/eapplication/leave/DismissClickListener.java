/*
 * Dialog button listener whose click only dismisses the dialog; it keeps the given leave fragment,
 * and alertAndFinish subclasses it to add work after calling super.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final LeaveApplicationFragment leaveApplicationFragment;

    DismissClickListener(LeaveApplicationFragment fragment) {
        this.leaveApplicationFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
