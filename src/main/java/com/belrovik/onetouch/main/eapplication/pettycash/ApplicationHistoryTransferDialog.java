/*
 * Builds and immediately shows a dialog that collects transfer remarks, then asks for a second
 * confirmation in an AlertDialog before passing the remarks to the caller's OnSubmitListener. The
 * submit view is selected only while the remarks hold non-blank text, and a click on it does
 * nothing otherwise. Only the confirm path dismisses both dialogs; declining closes just the
 * confirmation and leaves the typed remarks in place.
 */
package com.belrovik.onetouch.main.eapplication.pettycash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;

public class ApplicationHistoryTransferDialog extends Dialog
{
    ImageView iv_close;
    TextView tv_submit;
    EditText et_remarks;

    public static void show(Context context, OnSubmitListener onSubmitListener)
    {
        new ApplicationHistoryTransferDialog(context, onSubmitListener);
    }

    public ApplicationHistoryTransferDialog(Context context, final OnSubmitListener onSubmitListener)
    {
        super(context, R.style.NoMarginDialog);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_history_transfer_dialog);

		et_remarks = findViewById(R.id.et_remarks);
		iv_close = findViewById(R.id.iv_close);
		tv_submit = findViewById(R.id.tv_submit);
		et_remarks.addTextChangedListener(new DefaultTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Whitespace-only input counts as empty: "  " trims to length 0 and leaves submit
				// unselected.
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
                    // The confirmation is built from this dialog's context and stacks on top of
                    // it, so the remarks dialog stays open underneath until a choice is made.
                    new AlertDialog.Builder(getContext())
                        .setMessage("Transfer Claim?")
                        .setNegativeButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The button labelled with the yes string is the negative button;
                                // it reports the untrimmed remarks, then closes the confirmation
                                // and this dialog in turn.
                                onSubmitListener.OnSubmit(et_remarks.getText().toString());
                                dialog.dismiss();
                                dismiss();
                            }
                        })
                        .setPositiveButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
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
