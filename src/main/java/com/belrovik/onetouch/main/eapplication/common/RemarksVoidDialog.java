/*
 * Requests a remark before voiding, in a dialog that builds and shows itself from the constructor.
 * The remark field's text watcher turns the submit view's selected state on for non-blank text and
 * off otherwise. A tap on Submit while it is selected passes the untrimmed text to the listener
 * and dismisses; the close icon dismisses without calling the listener.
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

public class RemarksVoidDialog extends Dialog {

    ImageView iv_close;
    TextView tv_remarks_message;
    EditText et_remarks;
    TextView tv_submit;


    public interface OnSubmitListener{
        /**
         * Called at most once per dialog, since the dialog is dismissed right after the call.
         */
        void OnSubmit(String remarks);
    }

    public static void show(Context context, OnSubmitListener onSubmitListener){
        // the constructor shows the dialog itself
        new RemarksVoidDialog(context, onSubmitListener);
    }

    public RemarksVoidDialog(Context context, final OnSubmitListener onSubmitListener){
        super(context, R.style.NoMarginDialog);

        setCancelable(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, because Android rejects window features once content
        // exists.
        setContentView(R.layout.application_remarks_for_void_dialog);

        tv_remarks_message = (TextView) findViewById(R.id.tv_remarks_message);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        et_remarks.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means spaces or line breaks alone keep Submit unselected.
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
                // An unselected Submit swallows the tap, so blank remarks never reach the
                // listener.
                if(tv_submit.isSelected()){
                    onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
                }
            }
        });

        show();
    }



}
