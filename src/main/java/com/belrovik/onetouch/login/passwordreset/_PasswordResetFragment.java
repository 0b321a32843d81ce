/*
 * Base class for every step screen. Each subclass reports its step index through GET_STEP, which
 * sets the tab highlighted on resume and the key under which next_step stores the following step.
 * It also gives the steps shared helpers for a non-cancellable loading dialog, one-button alerts
 * and hiding the keyboard. All of these work through the hosting activity, which the cast in
 * set_step_tab_selected requires to be a PasswordResetActivity.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrovik.onetouch.R;

public abstract class _PasswordResetFragment extends Fragment {

    /**
     * Returns 0–3 for the tabbed steps and -1 for the finish screen.
     */
    abstract int GET_STEP();

    /**
     * Only one dialog is tracked at a time, and showLoadingDialog closes the previous one before
     * replacing it.
     */
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs as each step is created, so a keyboard left open by the previous step's input is
        // dismissed.
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Fall back to a fresh view when nothing has focus, so a window token is still available
        View focus = getActivity().getCurrentFocus();
        if (focus == null) {
            focus = new View(getActivity());
        }
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Highlights this step's tab whenever the fragment comes to the front, including after a
        // tab tap reattaches it.
        set_step_tab_selected(GET_STEP());
    }

    /**
     * Stores the next step's fragment and opens its tab. For example, from step 1 (index 0) it
     * writes key 1 and sets max_step to 1. max_step is assigned outright rather than raised, so
     * moving forward again from an earlier step lowers it to that step plus one.
     */
    protected void next_step(_PasswordResetFragment fragment){
        PasswordResetActivity.fragment_map.put( GET_STEP()+1 , fragment);
        PasswordResetActivity.max_step = GET_STEP()+1;
    }

    public void set_step_tab_selected(int current_step){
        ((PasswordResetActivity)getActivity()).set_step_tab_selected(current_step);
    }




    public void showLoadingDialog() {
        showLoadingDialog(false);
    }

    public void showLoadingDialog(boolean can_cancel) {
        // Closing first keeps an earlier dialog from staying on screen with no reference left to
        // dismiss it.
        closeLoadingDialog();
        // Any exception thrown while building or showing the dialog is printed rather than passed
        // to the caller.
        try {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getResources().getString(R.string.loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(can_cancel);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void closeLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a plain dialog whose single OK button only dismisses it.
     */
    public void alert(String message){
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();   }
                })
                .create().show();
    }




}
