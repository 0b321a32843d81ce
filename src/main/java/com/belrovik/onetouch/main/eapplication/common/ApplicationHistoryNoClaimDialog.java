/*
 * Modal, title-less dialog that collects a remark and hands it to an OnSubmitListener. The
 * constructor inflates the layout, wires the listeners and calls show(), so constructing an
 * instance, as the static show does, is enough to display it. Submit is enabled through its
 * selected state only while the trimmed remark is non-empty; a tap then passes the untrimmed text
 * to the listener before dismissing.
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

public class ApplicationHistoryNoClaimDialog extends Dialog {

	EditText et_remarks;
	ImageView iv_close;
	TextView tv_submit;
	public ApplicationHistoryNoClaimDialog(Context context, final OnSubmitListener onSubmitListener) {

		super(context, R.style.NoMarginDialog);
		
		setCancelable(true);
		
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.application_history_no_claim_dialog);
		
		et_remarks = (EditText) this.findViewById(R.id.et_remarks);
		iv_close = (ImageView) this.findViewById(R.id.iv_close);
		tv_submit = (TextView) this.findViewById(R.id.tv_submit);
		
		et_remarks.addTextChangedListener(new DefaultTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable input) {
				
				if(input.toString().trim().length()==0) {
					tv_submit.setSelected(false);
				}
				else {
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
				// The selected state set by the text watcher acts as the enabled flag; taps while
				// it is false do nothing.
				if(tv_submit.isSelected()) {
					onSubmitListener.OnSubmit(et_remarks.getText().toString());
					dismiss();
				}
			}
		});
		
		show();
	}
	public static void show(Context context, OnSubmitListener onSubmitListener) {
		new ApplicationHistoryNoClaimDialog(context, onSubmitListener);
	}
	
	public interface OnSubmitListener {
		void OnSubmit(String remarks);
	}

}
