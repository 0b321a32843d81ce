/*
 * Shows an HTML-formatted declaration that the user must tick before confirming. Unlike the remark
 * dialogs, the constructor only builds the view, and the static show() calls show() afterwards. A
 * confirm toggle copies its selected state onto the submit view. A submit tap reports true to the
 * listener and closes the dialog only while that state is set, and closing through the icon never
 * calls the listener.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class ApplicationImportantDeclarationDialog extends Dialog {

    ImageView iv_close;
    TextView tv_confirm;
    TextView tv_declaration;
    TextView tv_submit;


    public interface OnSubmitListener{
        /**
         * In the code shown, this is only ever called with true, after the declaration has been
         * ticked.
         */
        void OnSubmit(boolean trueOrFalse);
    }

    public static void show(Context context, String declaration, OnSubmitListener onSubmitListener){
        ApplicationImportantDeclarationDialog applicationDeclarationDialog = new ApplicationImportantDeclarationDialog(context, declaration, onSubmitListener);
        // Required here because the constructor, unlike the remark dialogs, does not show itself.
        applicationDeclarationDialog.show();
    }


    public ApplicationImportantDeclarationDialog(Context context, String declaration, final OnSubmitListener onSubmitListener){
        super(context, R.style.NoMarginDialog);

        setCancelable(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.application_important_declaration_dialog);

        tv_declaration = (TextView) findViewById(R.id.tv_declaration);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_submit = (TextView) findViewById(R.id.tv_submit);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String declarationText = declaration;
        // The declaration is parsed as HTML, so tags in it are rendered rather than shown as text.
        tv_declaration.setText(Html.fromHtml(declarationText));

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the tick and submit mirrors it, so a second tap disables submit
                // again.
                boolean isSelected = !tv_confirm.isSelected();
                tv_confirm.setSelected(isSelected);
                tv_submit.setSelected(isSelected);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_submit.isSelected()){
                    onSubmitListener.OnSubmit(true);
                    dismiss();
                }
            }
        });
    }
}
