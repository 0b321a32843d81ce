/*
 * Shows the final reset screen, which hides the step tabs and whose button finishes the hosting
 * activity.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;

public class PasswordResetFinishFragment extends _PasswordResetFragment{

    TextView tv_next_btn;

    /**
     * No arguments are needed, but an empty Bundle is still attached.
     */
    public static Fragment newInstance() {
        PasswordResetFinishFragment f = new PasswordResetFinishFragment();

        Bundle ba = new Bundle();
        f.setArguments(ba);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.password_reset_finish, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view){
        tv_next_btn   = (TextView) view.findViewById(R.id.tv_next_btn);
    }

    protected void init_view(){
        // -1 is outside 0–3, so the activity hides the step tabs.
        set_step_tab_selected(-1);
        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    protected void init_data(){

    }

    /**
     * This also returns -1, so the base class's onResume keeps the tabs hidden whenever this
     * screen comes back to the front.
     */
    @Override
    int GET_STEP() {
        return -1;
    }
}
