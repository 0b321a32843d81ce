/*
 * Base activity that screens extend for shared helpers. onCreate runs Constants.init and logs. A
 * back press first goes to an optional listener that may consume it, and otherwise to
 * doBackPressed. Loading dialogs go to LoadingDialog's static methods, and alert shows an OK
 * dialog with an optional callback.
 */
package com.belrovik.onetouch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

public class _AbstractActivity extends FragmentActivity {

    /**
     * Return true when the press was handled; the default back action then does not run.
     */
    public interface OnBackPressedListener {
        public boolean onPressed();
    }

    /**
     * Holds one listener at a time: assigning replaces the previous one, and null sends every back
     * press straight to doBackPressed.
     */
    public OnBackPressedListener onBackPressedListeners;

    ProgressDialog loadingDialog;

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showLoadingDialog() {
        LoadingDialog.show(this);
    }

    public void showBottomLoadingDialog() {
        LoadingDialog.showBottom(this);
    }

    public void closeLoadingDialog() {
        LoadingDialog.close();
    }

    public void Log(String txt) {
        // The tag is the runtime subclass's simple name, so each screen logs under its own class
        // name.
        Log.d(this.getClass().getSimpleName(), txt);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.init(this);

        Log("onCreate");
    }


    @Override
    public void onBackPressed() {
        if (onBackPressedListeners != null && onBackPressedListeners.onPressed()) return;

        doBackPressed();
    }

    /**
     * 真正的 onBackPressed
     */
    public void doBackPressed() {
        // Calls the framework default directly, so a listener that handled a press can still
        // trigger normal back navigation without re-entering onBackPressed.
        super.onBackPressed();
    }

    public void alert(String txt) {
        alert(txt, null);
    }

    public void alert(String txt, final OnStatusChangedListener onStatusChangedListener) {
        new AlertDialog.Builder(this).setMessage(txt)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback fires only through the OK button, with a null argument;
                        // closing the dialog another way skips it.
                        if (onStatusChangedListener != null) {
                            onStatusChangedListener.OnSuccess(null);
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
