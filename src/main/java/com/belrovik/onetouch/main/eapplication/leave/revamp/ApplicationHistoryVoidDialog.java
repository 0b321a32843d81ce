/*
 * Shows a modal dialog that collects a remark and hands it to an OnSubmitListener. The constructor
 * builds, wires and shows the dialog in one step, so the static show method only needs to
 * construct it. Typing in the remark box toggles the submit view's selected state, and that state
 * alone decides whether a tap on submit reaches the listener.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;

public class ApplicationHistoryVoidDialog extends Dialog {

    TextView tv_des;
    EditText et_remarks;
    ImageView iv_close;
    TextView tv_submit;

    public static void show(Context context, OnSubmitListener onSubmitListener) {
        ApplicationHistoryVoidDialog applicationHistoryVoidDialog = new ApplicationHistoryVoidDialog(context, onSubmitListener);
    }

    public ApplicationHistoryVoidDialog(Context context, final OnSubmitListener onSubmitListener) {
        super(context, R.style.NoMarginDialog);
        // The back button may cancel the dialog; like the close icon, that path never calls the
        // listener.
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_history_void_dialog);

        et_remarks = (EditText) findViewById(R.id.et_remarks);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_des.setText(context.getString(R.string.leaveapplication_history_void_dialog_sub_title));
        et_remarks.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty, so "   " leaves submit deselected; the
                // selected state serves as the enabled flag that the submit tap checks.
                if (editable.toString().trim().length() == 0) {
                    tv_submit.setSelected(false);
                } else {
                    tv_submit.setSelected(true);
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_submit.isSelected()) {
                    // Passes the text as typed, without trimming, then dismisses; a tap while
                    // submit is deselected is ignored.
                    onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
                }
            }
        });
        show();
    }


    public interface OnSubmitListener {
        void OnSubmit(String remark);
    }

}
