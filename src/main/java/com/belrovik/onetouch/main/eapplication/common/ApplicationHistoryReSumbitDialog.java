/*
 * Collects a remark in a dialog and passes it to a caller-supplied listener when Submit is
 * pressed. The constructor builds, wires and shows the dialog in one pass. A text watcher on the
 * remark field sets the submit view's selected state, and that state is the only gate between a
 * tap and the callback; closing the dialog never calls the listener.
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

public class ApplicationHistoryReSumbitDialog extends Dialog {

    ImageView iv_close;
    EditText et_remarks;
    TextView tv_submit;


    /**
     * Receives the remark as typed, untrimmed, once it has passed the non-blank check.
     */
    public interface OnSubmitListener{
        void OnSubmit(String remarks);
    }

    public static void show(Context context, OnSubmitListener onSubmitListener){
        // the constructor shows the dialog itself
        new ApplicationHistoryReSumbitDialog(context, onSubmitListener);
    }

    public ApplicationHistoryReSumbitDialog(Context context, final OnSubmitListener onSubmitListener){
        super(context, R.style.NoMarginDialog);

        setCancelable(true);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_history_resumbit_dialog);

        et_remarks = (EditText) findViewById(R.id.et_remarks);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        et_remarks.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input such as three spaces trims to length 0, so Submit stays
                // unselected and taps on it do nothing.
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
                // Taps while unselected are ignored; the listener runs first, then the dialog
                // closes.
                if(tv_submit.isSelected()){
                    onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
                }
            }
        });

        show();
    }



}
