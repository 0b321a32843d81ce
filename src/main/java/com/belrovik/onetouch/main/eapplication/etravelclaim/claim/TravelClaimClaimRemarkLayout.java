/*
 * An editable remarks box that tells a listener whenever its text changes. setRemarks loads stored
 * text by decoding it from UTF-8 and then replacing emoji codes, and it does this without
 * notifying the listener. getRemarks returns whatever the field holds at that moment.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.EmojiMapUtil;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.wrapper.DefaultTextWatcher;

public class TravelClaimClaimRemarkLayout extends LinearLayout {
    EditText et_remarks;

    public TravelClaimClaimRemarkLayout(Context context) {
        super(context);
        init();
    }

    public TravelClaimClaimRemarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TravelClaimClaimRemarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_remark_layout, this);
        et_remarks = view.findViewById(R.id.et_remarks);
        // afterTextChanged runs on every edit, including each keystroke, and reads the field at
        // call time, so a listener set later still receives events.
        et_remarks.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                if (onUpdatedListener != null)
                    onUpdatedListener.onUpdated();
            }
        });
    }

    public void setRemarks(String remarks) {
        // Detach the listener so programmatic text changes don't trigger it
        OnUpdatedListener originalListener = onUpdatedListener;
        onUpdatedListener = null;
        // The text is decoded first and then has its emoji codes replaced, and it is set while the
        // listener is null.
        String decoded = EmojiMapUtil.replaceCheatSheetEmojis(OneTouchHelper.decodeUTF8String(remarks));
        et_remarks.setText(decoded);
        onUpdatedListener = originalListener;
    }

    public String getRemarks() {
        // Returns the field's raw text. The decoding done in setRemarks is not reversed here.
        return et_remarks.getText().toString();
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    OnUpdatedListener onUpdatedListener;

    public interface OnUpdatedListener {
        void onUpdated();
    }

}
