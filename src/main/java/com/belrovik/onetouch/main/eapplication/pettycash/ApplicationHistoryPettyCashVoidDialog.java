/*
 * Builds and immediately shows a dialog that asks for remarks before a petty cash void, then hands
 * the typed text to the caller's OnSubmitListener when the user submits. A text watcher keeps the
 * submit view's selected state in step with whether the remarks hold any non-blank text. The
 * submit click acts only while the view is selected.
 */
package com.belrovik.onetouch.main.eapplication.pettycash;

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

public class ApplicationHistoryPettyCashVoidDialog extends Dialog
{
    ImageView iv_close;
    TextView tv_des;
    TextView tv_submit;
    EditText et_remarks;

    /**
     * The constructor shows the dialog itself, so this helper only creates it and keeps no
     * reference to it.
     */
    public static void show(Context context, OnSubmitListener onSubmitListener)
    {
        new ApplicationHistoryPettyCashVoidDialog(context, onSubmitListener);
    }

    public ApplicationHistoryPettyCashVoidDialog(Context context, final OnSubmitListener onSubmitListener)
    {
        super(context, R.style.NoMarginDialog);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_history_void_dialog);

		et_remarks = findViewById(R.id.et_remarks);
		iv_close = findViewById(R.id.iv_close);
		tv_submit = findViewById(R.id.tv_submit);
        tv_des = findViewById(R.id.tv_des);

        tv_des.setText(context.getString(R.string.petty_cash_void_dialog_title));
		et_remarks.addTextChangedListener(new DefaultTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.toString().trim().length() == 0)
					tv_submit.setSelected(false);
				else
					tv_submit.setSelected(true);
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		tv_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (tv_submit.isSelected())
				{
					// The listener receives the raw text, including any leading or trailing spaces
					// that the blank check trimmed away, so the listener must be non-null.
					onSubmitListener.OnSubmit(et_remarks.getText().toString());
                    dismiss();
				}
			}
		});

		show();
	}

    public interface OnSubmitListener
    {
        public void OnSubmit(String remarks);
    }
}
