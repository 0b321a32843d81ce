/*
 * A base class for fragments hosted in MainActivity. It casts the activity to MainActivity to
 * delegate the keyboard, navigation, the token, profile data and alerts. On every resume it
 * updates the menu section and navigation bar, installs its back-press handler on the activity,
 * and reapplies the language. The back handler blocks normal back navigation while the profile's
 * office floor is marked as unset, and otherwise defers to the overridable onBackPressed.
 * Subclasses supply isDetailPage and getSectionForUpdateUI. onDestroy dismisses the loading dialog
 * and clears the activity's back listener.
 */
package com.belrovik.onetouch.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.LanguageHelper;
import com.belrovik.onetouch.common.utils.LoadingDialog;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main.profile.ProfileFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFloorFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFragment;
import com.belrovik.onetouch.main.search.SearchErrorFragment;

public abstract class _AbstractMainFragment extends Fragment {
    private ImageView backButton;
    ProgressDialog loadingDialog;
    /**
     * Both QR flags are read only by updateNaviUI, where they override the back button's
     * visibility on QR event pages.
     */
    private boolean isHideBackBtn = false;
    private boolean qr_event_page = false;

    public void setQREventHideBackBtn(boolean b) {
        this.isHideBackBtn = b;
    }

    public void setQREventPage(boolean b) {
        this.qr_event_page = b;
    }

    public ImageView getBackButton() {
        return this.backButton;
    }

    /**
     * Defaults to a modal loading dialog.
     */
    public void showLoadingDialog() {
        showLoadingDialog(false);
    }

    public void showLoadingDialog(boolean isModeless) {
        LoadingDialog.show(getContext(), isModeless);
    }

    public void closeLoadingDialog() {
        LoadingDialog.close();
    }

    @Override
    public void onPause() {

        ((MainActivity) getActivity()).hideKeyboard();
        super.onPause();
        Log("onPause");
    }

    /**
     * The activity holds a single back listener, so a fragment shown again must reinstall its own.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            setOnBackPressedListener();
        }
    }

    @Override
    public void onResume() {


        super.onResume();
        Log("onResume");
        ((MainActivity) getActivity()).hideKeyboard();

        ((MainActivity) getActivity()).updateMenuSection(getSectionForUpdateUI());
        updateNaviUI(isMenuDisplay(), isDetailPage(), ((MainActivity) getActivity()).getApprovalNum());
        setOnBackPressedListener();
        // The saved language is reapplied on each resume.
        LanguageHelper.setLanguage(getActivity(), LanguageHelper.getLanguage(getActivity()), true);
    }

    public boolean needUpdateOffice() {
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);

        // isOfficeFloorSet is a nullable Boolean: null means not yet known and causes no prompt.
        // False requires an update unless the floor editor is already on screen.
        if (ProfileFragment.isOfficeFloorSet != null && !ProfileFragment.isOfficeFloorSet && !(currentFragment instanceof EditOfficeFloorFragment)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEditOfficeFragment() {
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);

        if (currentFragment instanceof EditOfficeFragment) {
            return true;
        } else {
            return false;
        }
    }

    public void checkOfficeUpdate() {


        if (needUpdateOffice()) {


            // The dialog cannot be cancelled, so the user must tap OK, which opens
            // EditOfficeFragment.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(R.string.myprofile_photo_alert_edit_office)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Fragment fragment = EditOfficeFragment.newInstance();
                            FragmentHelper.startChildFragment(getActivity(), fragment);
                        }
                    });

            dialog.create().show();
        }
    }

    /**
     * This replaces whatever listener another fragment installed, so the fragment that last
     * resumed or was last shown handles back presses.
     */
    private void setOnBackPressedListener() {
        ((MainActivity) getActivity()).onBackPressedListeners = new _AbstractActivity.OnBackPressedListener() {

            @Override
            public boolean onPressed() {
                // Returning true marks the press as consumed. While an office update is pending,
                // back either signs out from the office editor or repeats the prompt.
                if (needUpdateOffice()) {
                    if (isEditOfficeFragment()) {
                        ((MainActivity) getActivity()).sign_out();
                    } else {
                        checkOfficeUpdate();

                    }
                    return true;
                } else {
                    // With no pending office update, the subclass decides; the default returns
                    // false.
                    return onBackPressed();
                }
            }
        };
    }

    /**
     * The approval count passed in is not shown here, and the menu button and approval badge are
     * always hidden.
     */
    public void updateNaviUI(boolean isMenuDisplay, boolean isDetailPage, int notificationNum) {
        View view = getView();
        // Before the view is created or after it is destroyed, there is nothing to update.
        if (view == null) {
            return;
        }

        ImageView menu_button = (ImageView) view.findViewById(R.id.navi_menu_button);
        backButton = (ImageView) view.findViewById(R.id.navi_back_button);
        TextView approvalNumText = (TextView) view.findViewById(R.id.navi_approval_num);
        RelativeLayout approvalNumLayout = (RelativeLayout) view.findViewById(R.id.navi_approval_num_layout);
        approvalNumLayout.setVisibility(View.GONE);
        menu_button.setVisibility(View.GONE);
        if (backButton != null && isDetailPage) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackButtonClick();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }


        //close back button if qr event page && from qr event
        if (qr_event_page && isHideBackBtn) {
            // On QR event pages these flags win over isDetailPage: the back button is hidden when
            // the hide flag is set and shown otherwise, even on non-detail pages.
            this.backButton.setVisibility(View.GONE);
        } else if (qr_event_page && !isHideBackBtn) {
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tagged with the runtime subclass name, so log lines show which concrete fragment wrote them.
     */
    public void Log(String messgae) {
        android.util.Log.d(getClass().getSimpleName(), messgae);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
    }

    public void alert(String message) {
        alert(message, null);
    }

    public void alert(String message, OnStatusChangedListener listener) {
        ((_AbstractActivity) getActivity()).alert(message, listener);
    }

    protected ProfileResponse getProfileResponse() {
        return ((MainActivity) getActivity()).getProfileResponse();
    }

    protected void setMyUserDetail(ProfileResponse profileResponse) {
        ((MainActivity) getActivity()).setProfileResponse(profileResponse);
    }


    public String getToken() {
        return ((MainActivity) getActivity()).getToken();
    }

    public String getUserCode() {
        return ((MainActivity) getActivity()).getUserCode();
    }

    /**
     * When true, updateNaviUI shows the back button and wires it to onBackButtonClick.
     */
    protected abstract boolean isDetailPage();

    /**
     * Passed to MainActivity.updateMenuSection on every resume.
     */
    protected abstract int getSectionForUpdateUI();

    protected void openMenu() {
        ((MainActivity) getActivity()).hideKeyboard();
        ((MainActivity) getActivity()).openMenu();
    }

    /**
     * Subclasses override this to consume back presses; false leaves the press unconsumed.
     */
    protected boolean onBackPressed() {
        return false;

    }

    protected void showLoginExpired() {
        ((MainActivity) getActivity()).showLoginExpired();
    }

    protected boolean isMenuDisplay() {
        return true;
    }

    public void gotoUser(String userCode, String showGroupIntroduction) {
        ((MainActivity) getActivity()).gotoUser(userCode, showGroupIntroduction);
    }

    public void gotoUser(String userCode) {
        ((MainActivity) getActivity()).gotoUser(userCode);
    }

    public void gotoUserByQRCode(String qrCode) {
        // A loading dialog opens when the request starts and closes on both success and error.
        // Success opens the returned profile; error 103 shows the expired-login flow; any other
        // error opens SearchErrorFragment.
        APIService.getProfile(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String responseString) {
                closeLoadingDialog();
                Fragment fragment = ProfileFragment.newInstance((ProfileResponse) response);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onError(String message, int errorCode) {

                closeLoadingDialog();
                if (errorCode == 103) {
                    showLoginExpired();
                    return;
                }
                Fragment fragment = SearchErrorFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);

            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();

            }
        }, getToken(), null, null, qrCode);
    }

    public void gotofragment(int section, boolean clearPreviousFragment) {
        ((MainActivity) getActivity()).gotofragment(section, clearPreviousFragment);
    }


    /**
     * Keeps earlier fragments in place.
     */
    public void gotofragment(int section) {
        gotofragment(section, false);
    }

    public void goToLandingPage() {
        ((MainActivity) getActivity()).goToLandingPage();
    }

    protected void onBackButtonClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any loading dialog still open is closed, and the activity's back listener is cleared.
        closeLoadingDialog();
        ((MainActivity) getActivity()).onBackPressedListeners = null;

    }

    protected void showChooseMediaDialog() {
        ((MainActivity) getActivity()).showChooseMediaDialog();
    }

    protected void hideKeyboard() {
        ((MainActivity) getActivity()).hideKeyboard();
    }

    /**
     * Holds the same simple class name that Log uses as its tag.
     */
    public String TAG = getClass().getSimpleName();
}
