/*
 * Base screen for editing one free-text profile field, used as-is for "my interest" and extended
 * by EditAboutMeFragment. onCreateView inflates the layout, then calls findViewById, init_view and
 * init_data in that order. Subclasses override the last of these, or the button hooks, to change
 * behaviour. By default the field is filled from MainActivity's cached profile after decoding.
 * Next sends the encoded text, and on success updates that cache, closes the screen and calls
 * onSaveListener.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.APIService.VolleyCallback;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class EditInterestFragment extends _AbstractMainFragment {
    /**
     * These views are package-visible so subclasses can retitle the screen and read or filter the
     * text field.
     */
    TextView tv_title;
    EditText et_interest;
    TextView btn_cancel;
    TextView btn_next;

    public static Fragment newInstance(OnStatusChangedListener onSavedListener) {
        Fragment fragment = new EditInterestFragment();
        ((EditInterestFragment)fragment).onSaveListener = onSavedListener;
        return fragment;
    }
    /**
     * The success callback calls this without a null check, so it must be set, as newInstance
     * does, before a save succeeds.
     */
    public OnStatusChangedListener onSaveListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vGroup = (ViewGroup) inflater.inflate(R.layout.edit_interest_fragment, null);
        findViewById(vGroup);
        // init_data runs last because it writes into views that findViewById has just looked up.
        init_view();
        init_data();
		return vGroup;
	}

    protected void findViewById(ViewGroup vGroup) {
        et_interest = (EditText) vGroup.findViewById(R.id.et_interest);
        tv_title = (TextView) vGroup.findViewById(R.id.tv_title);
        btn_cancel = (TextView) vGroup.findViewById(R.id.btn_cancel);
        btn_next = (TextView) vGroup.findViewById(R.id.btn_next);
    }

    protected void init_view() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_cancel_onclick();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next_onclick();
            }
        });
    }

    /**
     * Closes without saving; the cached profile is left unchanged.
     */
    protected void btn_cancel_onclick() {
        FragmentHelper.closeTopFragment(getActivity());
    }

    protected void btn_next_onclick() {
        updateProfile_myInterest(et_interest.getText().toString());
    }

    /**
     * The cache holds the encodeStringToUTF8 form, so it is decoded before display.
     */
    protected void init_data() {
        String myInterest = ((MainActivity)getActivity()).getProfileResponse().profile.myInterest;
        et_interest.setText(OneTouchHelper.decodeUTF8String(myInterest));
    }

    /**
     * The screen closes and the cache changes only in the success callback. Otherwise the cache
     * keeps its earlier value.
     */
    private void updateProfile_myInterest(final String myInterest) {
        VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object responseData, String message) {
                ProfileResponse response = ((MainActivity)getActivity()).getProfileResponse();
                // Stores the encoded form, matching what init_data expects to decode next time.
                response.profile.myInterest = OneTouchHelper.encodeStringToUTF8(myInterest);
                FragmentHelper.closeTopFragment(getActivity());
                onSaveListener.OnSuccess(null);
            }
        });
        APIService.updateProfile_myInterest(this, callback, getToken(), OneTouchHelper.encodeStringToUTF8(myInterest));
    }

    /**
     * Reports the my-profile section to the base class and marks this screen as a detail page.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
