/*
 * Collects a mobile number, shown after the prefix from step 1's response, and a birthday day and
 * month, then sends them with the session id to the mobile/birthday check. The server's
 * verification value goes into the static verification field. Step 3 compares the typed passcode
 * with it, and step 4 sends it along with the new password. The same request also serves as the
 * re-send action: step 3 gets a listener that repeats it with isReSend true, which only refreshes
 * verification and leaves the screen alone.
 */
package com.belrovik.onetouch.login.passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckEmailResponse;
import com.belrovik.onetouch.common.model.apiresponse.ForgetPasswordCheckMobileBirthdayResponse;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.view.MonthYearPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PasswordResetStep2Fragment extends _PasswordResetFragment{

    TextView           tv_mobile_prefix;
    EditText           et_phone;
    TextView           tv_birthday,
                       tv_next_btn;

    /**
     * Holds the chosen birthday. Only its day and month reach the server, through the dd/MM
     * format.
     */
    TravelClaimCalendar calendar = new TravelClaimCalendar();
    /**
     * Stays false until the picker has been used, so an untouched birthday box keeps its layout
     * text.
     */
    boolean isDateEdited = false;
    ForgetPasswordCheckEmailResponse response;
    /**
     * It is static so steps 3 and 4 can read it without a reference to this fragment. Every
     * successful check overwrites it, including re-sends.
     */
    public static String verification; //no clear
    PasswordResetStep3Fragment fragment;

    /**
     * session_id and mobile_prefix are copied into the arguments Bundle, and the whole response is
     * also kept in the field.
     */
    public static _PasswordResetFragment newInstance(ForgetPasswordCheckEmailResponse response) {
        PasswordResetStep2Fragment f = new PasswordResetStep2Fragment();
        f.response = response;
        Bundle args = new Bundle();
        args.putString("session_id", response.session_id);
        args.putString("mobile_prefix", response.mobile_prefix);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.password_reset_step_2, null);
        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected void findViewById(ViewGroup view){
        tv_mobile_prefix = (TextView) view.findViewById(R.id.tv_mobile_prefix);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        tv_next_btn   = (TextView) view.findViewById(R.id.tv_next_btn);
    }

    protected void init_view(){

        tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_birthday_onclick();
            }
        });

        tv_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_next_btn_onclick();
            }
        });

        // Redraws the chosen birthday whenever the view is rebuilt, for instance when the user
        // comes back to this step through its tab.
        if(isDateEdited) update_date_layout();

    }


    protected void tv_birthday_onclick(){

        // The picker opens at the calendar's month and day of month. Its callback hands the
        // picker's two values to calendar.set after a fixed year.
        MonthYearPickerDialog fragment = new MonthYearPickerDialog(getActivity(), new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month) {
                final int MAGIC_YEAR = 2016; //make year always come with same value
                calendar.set(MAGIC_YEAR, year, month);
                // Setting the flag lets init_view restore the birthday text if this view is
                // rebuilt.
                isDateEdited = true;
                update_date_layout();
            }
        }, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fragment.show();
    }


    protected void tv_next_btn_onclick(){
        String error = check_before_submit();
        // An empty string from check_before_submit lets the request go ahead, and any other string
        // becomes the alert text.
        if( error.isEmpty()) {
            // Locale.US keeps the digits and separator the same on any device language; for
            // example, a birthday of 5 March is sent as 05/03.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM", Locale.US);
            ForgetPasswordCheckMobileBirthday(getArguments().getString("session_id"), et_phone.getText().toString(), formatter.format(calendar.getTime()), false);
        }
        else{
            alert(error);
        }

    }

    /**
     * Returns the error text to show, or an empty string to allow submission. As written it
     * returns empty for every input, so tv_next_btn_onclick always submits.
     */
    protected String check_before_submit(){
        return "";
    }


    protected void init_data(){
        tv_mobile_prefix.setText(getArguments().getString("mobile_prefix"));
    }


    private void update_date_layout(){
        // This formatter uses the device's default locale, so the month name follows the phone's
        // language; for example, 5 March shows as "5 Mar" in English.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM");
        tv_birthday.setText(formatter.format(calendar.getTime()));
    }




    //------------------------API Request---------------------------//

    private void ForgetPasswordCheckMobileBirthday(final String session_id, final String mobile, final String birthday, final boolean isReSend){

        APIService.ForgetPasswordCheckMobileBirthday(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String user_id) {
                closeLoadingDialog();
                // The value is stored before the isReSend check, so a re-send also refreshes the
                // code that step 3 expects.
                verification = ((ForgetPasswordCheckMobileBirthdayResponse)result).verification;
                // Only the first request builds step 3. Re-sends come from step 3 itself and leave
                // the screen as it is.
                if(!isReSend) {

                    // The listener captures the same session id, mobile and birthday, so a re-send
                    // repeats the original request unchanged except for isReSend being true.
                    fragment = PasswordResetStep3Fragment.newInstance(session_id, new OnStatusChangedListener() {
                        @Override
                        public void OnSuccess(Object result) {
                            ForgetPasswordCheckMobileBirthday(session_id, mobile, birthday, true);
                        }
                    });
                    FragmentHelper.detach_and_change_Section(getActivity(), fragment);
                    // This stores step 3 under key 2 and raises max_step to 2.
                    next_step(fragment);
                }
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
        }, session_id, mobile, birthday);

    }

    //----------------------Helper Method---------------------------//
    private DatePicker findDatePicker(ViewGroup group) {
        // Searches the view tree depth first and returns the first DatePicker found, descending
        // into each nested group before moving to the next sibling. It returns null when the group
        // is null or holds no DatePicker.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }



    @Override
    int GET_STEP() {
        return PasswordResetActivity.INT_STEP_2;
    }
}
