/*
 * Displays one HTML-formatted declaration and forwards long presses on it to a callback set by the
 * host. Every constructor inflates the same content through init, and update() replaces the text
 * whenever new data arrives.
 */
package com.belrovik.onetouch.main.eapplication.common;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class ApplicationImportantDeclarationHistoryLayout extends LinearLayout {

    TextView tv_value;
    /**
     * Read only when a long press happens, so it can be assigned at any time before the first long
     * press.
     */
    public OnLongClickListener longClickListener;

    public void setLongClickCallback(OnLongClickListener onLongClickListener){
        this.longClickListener = onLongClickListener;
    }

    public ApplicationImportantDeclarationHistoryLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public ApplicationImportantDeclarationHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApplicationImportantDeclarationHistoryLayout(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children directly into this
        // LinearLayout.
        View view = inflater.inflate(R.layout.application_important_declaration_history_layout, this);

        tv_value = (TextView) view.findViewById(R.id.tv_value);
        tv_value.setLongClickable(true);
        tv_value.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed, so no other long-press handling
                // follows it.
                longClickListener.onLongClick(v);
                return true;
            }
        });
    }

    public void update(String value){
        // The value is parsed as HTML, so markup is rendered rather than shown as text.
        tv_value.setText(Html.fromHtml(value));
    }

}
