/*
 * Collects the account email, pre-filled from the activity's intent, and sends it to the
 * forget-password email check. On success the response builds a step 2 fragment, which replaces
 * this one and is stored as index 1 in the activity's map so its tab can return to it. A failed
 * check shows the server's message in an alert.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckEmailResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentHelper;

public class PasswordResetStep1Fragment extends _PasswordResetFragment{

    EditText et_email;
    TextView tv_next_btn;
    /**
     * newInstance sets this value, and init_data copies it into the email box. It is not saved in
     * the arguments Bundle.
     */
    public String pre_email;

    public static _PasswordResetFragment newInstance(String pre_email) {
        PasswordResetStep1Fragment f = new PasswordResetStep1Fragment();
        f.pre_email = pre_email;
        Bundle ba = new Bundle();
        f.setArguments(ba);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.password_reset_step_1, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view){
        et_email      = (EditText) view.findViewById(R.id.et_email);
        tv_next_btn   = (TextView) view.findViewById(R.id.tv_next_btn);

    }

    protected void init_view(){

        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, with no checks on this side.
                ForgetPasswordCheckEmail(et_email.getText().toString());
            }
        });

    }

    protected void init_data(){

        et_email.setText(pre_email);
    }

    private void ForgetPasswordCheckEmail(String email){

        // onRequestStart opens the loading dialog, and both outcomes close it before doing
        // anything else.
        APIService.ForgetPasswordCheckEmail(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String user_id) {
                closeLoadingDialog();
                ForgetPasswordCheckEmailResponse res = (ForgetPasswordCheckEmailResponse)result;
                _PasswordResetFragment f = PasswordResetStep2Fragment.newInstance(res);
                // next_step runs after the swap and stores step 2 under key GET_STEP()+1 = 1,
                // which also raises max_step to 1.
                FragmentHelper.detach_and_change_Section(getActivity(), f);
                next_step(f);
            }

            @Override
            public void onError(String y,int error_code) {
                closeLoadingDialog();
                alert(y);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        } , email);

    }

    @Override
    int GET_STEP() { return PasswordResetActivity.INT_STEP_1; }
}
