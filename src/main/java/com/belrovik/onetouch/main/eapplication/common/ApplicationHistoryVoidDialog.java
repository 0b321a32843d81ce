/*
 * Asks for a remark in a self-showing dialog and hands the text to the caller's listener on
 * Submit. The constructor inflates the layout, attaches the watcher and click handlers, and calls
 * show() itself. The submit view's selected state, which tracks whether the remark field holds any
 * non-blank text, decides whether a tap reaches the listener; the close icon only dismisses.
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

public class ApplicationHistoryVoidDialog extends Dialog {

    ImageView iv_close;
    EditText et_remarks;
    TextView tv_submit;


    /**
     * Called at most once per dialog, because the dialog is dismissed right after the call; the
     * string keeps its leading and trailing spaces.
     */
    public interface OnSubmitListener{
        void OnSubmit(String remarks);
    }

    public static void show(Context context, OnSubmitListener onSubmitListener){
        // the constructor shows the dialog itself
        new ApplicationHistoryVoidDialog(context, onSubmitListener);
    }

    public ApplicationHistoryVoidDialog(Context context, final OnSubmitListener onSubmitListener){
        super(context, R.style.NoMarginDialog);

        setCancelable(true);

        // Must come before setContentView, since Android refuses window features after content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_history_void_dialog);

        et_remarks = (EditText) findViewById(R.id.et_remarks);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        et_remarks.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit: "ok" selects Submit, while deleting back to spaces
                // or nothing deselects it again.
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
                // Selection doubles as the enabled flag, so an unselected Submit ignores the tap.
                if(tv_submit.isSelected()){
                    onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
                }
            }
        });

        show();
    }



}
