/*
 * Takes the new password twice and, when both entries match, submits it with the session id and
 * step 2's verification value to the forget-password submit call. On success the finish screen
 * replaces this one through changeSection. It is not put in the activity's map, so no tab leads to
 * it. A failed call shows the server's message in an alert.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentHelper;

public class PasswordResetStep4Fragment extends _PasswordResetFragment{

    EditText et_pw_1,
            et_pw_2;
    TextView tv_next_btn;

    /**
     * Works like step 3's field: newInstance sets it, and onCreateView restores it from the
     * arguments when it is null.
     */
    String session_id;

    public static _PasswordResetFragment newInstance(String session_id) {
        PasswordResetStep4Fragment f = new PasswordResetStep4Fragment();
        f.session_id = session_id;
        Bundle args = new Bundle();
        args.putString("session_id", session_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (session_id == null && getArguments() != null) {
            session_id = getArguments().getString("session_id");
        }
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.password_reset_step_4, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view){
        et_pw_1 = (EditText) view.findViewById(R.id.et_pw_1);
        et_pw_2 = (EditText) view.findViewById(R.id.et_pw_2);
        tv_next_btn   = (TextView) view.findViewById(R.id.tv_next_btn);
    }

    protected void init_view(){

        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_next_btn_onclick();
            }
        });

    }

    protected void init_data(){

    }


    protected void tv_next_btn_onclick(){

        String pw1 = et_pw_1.getText().toString();
        String pw2 = et_pw_2.getText().toString();
        // The entries are compared exactly as typed, so two empty boxes also match and get
        // submitted.
        if(pw1.equals(pw2)){
            ForgetPasswordSubmit(pw1);
        }
        else{
            alert(getString(R.string.password_reset_step_4_password_error));
        }
    }




    private void ForgetPasswordSubmit(String password){

        // onRequestStart shows the loading dialog, and both outcomes close it first.
        APIService.ForgetPasswordSubmit(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String user_id) {
                closeLoadingDialog();
                // Unlike the earlier steps, this uses changeSection rather than
                // detach_and_change_Section and calls no next_step, so max_step stays at 3.
                FragmentHelper.changeSection(getActivity(), PasswordResetFinishFragment.newInstance());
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
        }, session_id, PasswordResetStep2Fragment.verification, password);

    }

    @Override
    int GET_STEP() {
        return PasswordResetActivity.INT_STEP_4;
    }
}
