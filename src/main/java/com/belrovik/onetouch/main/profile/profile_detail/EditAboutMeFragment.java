/*
 * Edits the profile's about-me text by reusing the interest editing screen it extends. The
 * parent's onCreateView finds the views and wires the buttons, then calls the overridden
 * init_data, which retitles the screen, caps input at MAX_LENGTH characters and fills the field
 * with the decoded cached aboutMe. The next button reaches updateProfile_aboutMe, which sends the
 * encoded text. Only after the server accepts it does the callback update the cached profile,
 * close the screen and notify onSaveListener.
 */
package com.belrovik.onetouch.main.profile.profile_detail;

import android.support.v4.app.Fragment;
import android.text.InputFilter;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.APIService.VolleyCallback;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;

public class EditAboutMeFragment extends EditInterestFragment {

    /**
     * Hides the parent's field of the same name. Both newInstance and the success callback here
     * use this one, so the parent's newInstance is not needed.
     */
    public OnStatusChangedListener onSaveListener;
    public final int MAX_LENGTH = 2500;

    public static Fragment newInstance(OnStatusChangedListener onSavedListener) {
        Fragment fragment = new EditAboutMeFragment();
        ((EditAboutMeFragment) fragment).onSaveListener = onSavedListener;
        return fragment;
    }
    @Override
    protected void btn_next_onclick() {
        updateProfile_aboutMe(et_interest.getText().toString());
    }

    @Override
    protected void init_data() {
        tv_title.setText(R.string.edit_about_me_fragment_title);
        // The filter is installed before setText, so a longer stored text is cut to the same 2500
        // characters as typed input.
        et_interest.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(MAX_LENGTH)
        });
        String aboutMe = ((MainActivity)getActivity()).getProfileResponse().profile.aboutMe;
        et_interest.setText(OneTouchHelper.decodeUTF8String(aboutMe));
    }

    private void updateProfile_aboutMe(final String aboutMe) {
        VolleyCallback callback = new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object responseData, String message) {
                ProfileResponse response = ((MainActivity)getActivity()).getProfileResponse();
                // The cached profile is changed only after the server accepts the save. It keeps
                // the encodeStringToUTF8 form the request carries, as its readers decode it.
                response.profile.aboutMe = OneTouchHelper.encodeStringToUTF8(aboutMe);
                FragmentHelper.closeTopFragment(getActivity());
                onSaveListener.OnSuccess(null);
            }
        });
        // The raw string is captured by the callback, which re-encodes it for the cache. The
        // request itself carries the encoded form.
        APIService.updateProfile_aboutMe(this, callback, getToken(), OneTouchHelper.encodeStringToUTF8(aboutMe));
    }
}
