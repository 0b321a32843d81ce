/*
 * Asks for the passcode and checks it on the device against the verification value that step 2
 * stored. A match builds step 4 with the same session id, swaps it in and stores it in the
 * activity's map, and a mismatch shows an error alert. The re-send button calls the listener from
 * step 2, which repeats step 2's request and refreshes the stored value.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;

public class PasswordResetStep3Fragment extends _PasswordResetFragment{

    TextView tv_passcode_label,
             tv_next_btn,
             tv_re_send_btn;
    EditText et_passcode;
    OnStatusChangedListener onReSendListener;

    /**
     * newInstance sets this field and also copies it into the arguments, so onCreateView can
     * recover it from there when the field is null.
     */
    String session_id; //no clear


    public static PasswordResetStep3Fragment newInstance(String session_id, OnStatusChangedListener onReSendListener) {
        PasswordResetStep3Fragment f = new PasswordResetStep3Fragment();
        f.session_id = session_id;
        f.onReSendListener = onReSendListener;
        Bundle args = new Bundle();
        args.putString("session_id", session_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the arguments copy when the field is null, as on an instance not built by
        // this class's newInstance.
        if (session_id == null && getArguments() != null) {
            session_id = getArguments().getString("session_id");
        }
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.password_reset_step_3, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view){
        tv_passcode_label = (TextView) view.findViewById(R.id.tv_passcode_label);
        et_passcode = (EditText) view.findViewById(R.id.et_passcode);
        tv_re_send_btn = (TextView) view.findViewById(R.id.tv_re_send_btn);
        tv_next_btn   = (TextView) view.findViewById(R.id.tv_next_btn);
    }

    protected void init_view(){

        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_next_btn_onclick();
            }
        });

        tv_re_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from step 2 ignores its argument, so null is passed.
                onReSendListener.OnSuccess(null);
            }
        });

    }

    protected void init_data(){
        // The label string is parsed as HTML so that markup inside the resource is rendered.
        tv_passcode_label.setText( Html.fromHtml(getString(R.string.password_reset_step_3_et_passcode_label))   );
    }

    protected void tv_next_btn_onclick(){

        // The comparison is an exact, case-sensitive match with step 2's static value. If that
        // value is null, equals returns false and the error alert shows.
        if(et_passcode.getText().toString().equals(PasswordResetStep2Fragment.verification)) {
            _PasswordResetFragment f = PasswordResetStep4Fragment.newInstance(session_id);
            FragmentHelper.detach_and_change_Section(getActivity(),f);
            // This stores step 4 under key 3 and raises max_step to 3, the last tab.
            next_step(f);
        }else{
            alert(getString(R.string.password_reset_step_3_passcode_error));
        }
    }

    @Override
    int GET_STEP() {
        return PasswordResetActivity.INT_STEP_3;
    }
}
