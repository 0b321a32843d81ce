/*
 * Warns that expenses exceed a limit and asks for a justifying remark, which is passed to the
 * caller's listener on Submit. The constructor fills in the caller's message and hint, wires the
 * handlers and shows the dialog itself. Submit acts only while the remark field holds non-blank
 * text, which a text watcher records in the submit view's selected state. Closing through the icon
 * dismisses without a callback.
 */
package com.belrovik.onetouch.main.eapplication.common;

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

public class ExcessiveExpensesDialog extends Dialog {

    ImageView iv_close;
    /**
     * Shows the caller-supplied explanation of what was exceeded.
     */
    TextView tv_exceed_message;
    EditText et_remarks;
    TextView tv_submit;


    public interface OnSubmitListener{
        /**
         * Gets the remark untrimmed; it is called only after the field has held non-blank text.
         */
        void OnSubmit(String remarks);
    }

    public static void show(Context context, String exceedMessage, String remarksHint, OnSubmitListener onSubmitListener){
        // the constructor shows the dialog itself
        new ExcessiveExpensesDialog(context, exceedMessage, remarksHint, onSubmitListener);
    }

    public ExcessiveExpensesDialog(Context context, String exceedMessage, String remarksHint, final OnSubmitListener onSubmitListener){
        super(context, R.style.NoMarginDialog);

        setCancelable(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before content is set, because Android forbids requesting
        // features afterwards.
        setContentView(R.layout.application_excessive_expense_dialog);

        tv_exceed_message = (TextView) findViewById(R.id.tv_exceed_message);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_exceed_message.setText(exceedMessage);
        // The hint is set per call, so each caller can describe what remark it expects.
        et_remarks.setHint(remarksHint);

        et_remarks.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // For example, an empty field or one holding only spaces deselects Submit, and any
                // visible character selects it.
                if(s.toString().trim().length() == 0){
                    tv_submit.setSelected(false);
                }else{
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
                // The selected state acts as the enabled flag; the listener runs before the dialog
                // closes, so it sees the dialog still open.
                if(tv_submit.isSelected()){
                    onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
                }
            }
        });

        show();
    }



}
