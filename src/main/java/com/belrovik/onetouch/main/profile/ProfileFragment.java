/*
 * Shows a staff profile page: the signed-in user's own profile when no profile is passed in, or
 * another user's profile passed to newInstance. onCreateView binds the views, wires the
 * people-search box with server-side autocomplete, a two-tab detail list nested in a scroll view,
 * and the header callbacks that open child fragments. It then fills the header and list and sends
 * three independent requests for today's holiday, staff leave and local time. Every callback reads
 * the shared _profileResponse, which is replaced when the detail list reports a change and patched
 * when the favourite flag changes. The vCard action fetches contacts, builds a vCard file and
 * hands it to a share intent.
 */
package com.belrovik.onetouch.main.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetLocalTimeResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetStaffLeaveResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetTodayHolidayResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.Contact;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.ProfileContact;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.GenericFileProvider;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.VCardHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.DefaultAutoCompleteArrayAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.media.MediaPhotoGalleryWithShareFragment;
import com.belrovik.onetouch.main.profile.profile_detail.ProfileDetailListview;
import com.belrovik.onetouch.main.profile.profile_detail.SummaryFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditStatusFragment;
import com.belrovik.onetouch.main.profile.profile_upper.ProfileView;
import com.belrovik.onetouch.main.profile.profile_upper.UploadPhotoFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UserDetailsMapFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UserOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.favouritecontact.FavouriteContactFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share.QRCodeShowFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.snap_review.SnapReviewFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card.StaffCardActivity;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar.TeamMovementCalendarFragment;
import com.belrovik.onetouch.main.profile.voice_mail.VoiceMailFragment;
import com.belrovik.onetouch.main.search.SearchFragment;

import hirondelle.date4j.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProfileFragment extends _AbstractMainFragment {

    /**
     * Profile being shown. It is null when the factory creates the own-profile page, and
     * onCreateView then fills it from getProfileResponse. Every request below takes
     * userDetail.userId from it.
     */
    ProfileResponse _profileResponse;
    /**
     * Public static, so it is shared by every instance. It is set to true in initData and again in
     * onDestroy.
     */
    public static boolean isOpening;
    /**
     * Three states: null means unknown. Only an explicit FALSE makes checkHasOffice show the
     * edit-office prompt.
     */
    public static Boolean isOfficeFloorSet = null;
    ProfileView profile_view;
    SearchView search_view;
    ScrollView sv_main;

    TabLayout tab_layout;
    ProfileDetailListview lv_detail;

    ArrayAdapter searchviewAdapter;
    List<Favourite> list_favourite = new ArrayList<>();
    /**
     * Newest keyword sent to the search API. getAllUserNameList compares each response's keyword
     * against it and discards responses that do not match.
     */
    String string_keyword;

    /**
     * True only when this fragment loaded its own profile itself, because no response was passed
     * in. It gates photo upload, office editing, the staff card and the header refresh in
     * onHiddenChanged.
     */
    boolean _isMyself;
    boolean _isDetailPage;

    /**
     * Y of the last ACTION_DOWN on the detail list. Later moves compare against it to tell the
     * scroll direction, and the touch-up compares against it to tell a tap.
     */
    float lv_y_position = 0.0F;

    @Override
    protected boolean isDetailPage() {
        return _isDetailPage;
    }

    /**
     * Used for the main profile section: it builds the own-profile page (null response) with the
     * detail-page flag off.
     */
    public static FragmentFactory getFragmentFactory(){
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return ProfileFragment.newInstance(null,false);
            }
        };
    }

    /**
     * Opening another user's profile always makes a detail page.
     */
    public static Fragment newInstance(ProfileResponse profileResponse){
        return newInstance(profileResponse,true);
    }

    public static Fragment newInstance(ProfileResponse profileResponse, boolean isDetailPage) {
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment._profileResponse = profileResponse;
        profileFragment._isDetailPage = isDetailPage;
        return profileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  hide keyboard
        ((MainActivity) getActivity()).hideKeyboard();

        // Inflating with a null parent means no layout params from the container are applied; the
        // fragment manager attaches the returned view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.profile_fragment, null);

        // A builder with no detections enabled gives an empty VM policy. It replaces whatever
        // process-wide VM policy was active, for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        GALogger.logScreenName(getActivity(), "MyProfile");

        // No profile passed in means the page shows the signed-in user, so the cached profile is
        // used and _isMyself is set before initView reads it.
        if (_profileResponse == null) {
            _profileResponse = getProfileResponse();
            _isMyself = true;
        }
        // Order matters: initView and initData dereference the view fields set here, and
        // profile_view.init in initView reads _isMyself.
        findViewById(rootView);
        initView();
        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ApplicationUtil.isCheckAddress is shared state. The inherited office check runs only
        // when the flag is true, and every resume resets it to true, so clearing it elsewhere
        // skips exactly one check.
        if (ApplicationUtil.isCheckAddress) {
            checkOfficeUpdate();
        }
        ApplicationUtil.isCheckAddress = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOpening = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // My own profile shown again takes the user detail of MainActivity's copy, which the
        // status and office editors read again after saving.
        if (!hidden && _isMyself) {
            // Only userDetail is copied. The detail list keeps the data it was given earlier.
            _profileResponse.userDetail = getProfileResponse().userDetail;
            profile_view.putInfo(getToken(), _profileResponse);
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MYPROFILE;
    }

    protected void findViewById(ViewGroup rootView) {
        search_view = (SearchView) rootView.findViewById(R.id.search_view);
        sv_main = (ScrollView) rootView.findViewById(R.id.sv_main);
        profile_view = (ProfileView) rootView.findViewById(R.id.profile_view);

        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        lv_detail = (ProfileDetailListview) rootView.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        search_view.setHint(getString(R.string.people_search));
        search_view.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String string) {
                // Suggestions are requested only from two characters up. Shorter text leaves the
                // last suggestion list in place.
                if (string.length() >= 2) {
                    getAllUserNameList(string);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String _input) {
                // Submitting empty text just drops focus and the keyboard. Any other text opens
                // the full search results page.
                if (TextUtils.isEmpty(_input)) {
                    search_view.clearFocus();
                    hideKeyboard();
                } else {
                    Fragment fragment = SearchFragment.newInstance(_input);
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            }
        });

        // Backed by list_favourite, which getAllUserNameList refills. filter_results returning
        // true lets every server result pass the adapter's local filter, since the server already
        // matched the keyword.
        searchviewAdapter = new DefaultAutoCompleteArrayAdapter(
                getActivity(), R.layout.general_claim_fragment_list_item,
                list_favourite) {

            @Override
            public boolean filter_results(String constraint, CharSequence e) {
                return true;
            }
        };

        search_view.get_AutoCompleteTextView().setAdapter(searchviewAdapter);
        // With a threshold of 256 characters the view never opens its dropdown by itself while
        // typing. The dropdown is opened explicitly in getAllUserNameList once results arrive.
        search_view.get_AutoCompleteTextView().setThreshold(256);
        search_view.get_AutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delayed runnable in getAllUserNameList reads this flag, so a pick made
                // before that runnable fires keeps the dropdown from reopening.
                isSearchItemClicked = true;
                ProfileFragment.this.hideKeyboard();
                gotoUser(((Favourite) searchviewAdapter.getItem(position)).userId);
            }
        });

        // Runs once after the first layout. It caps the list height at the scroll view height
        // minus the tab bar; for example, a 1600 px scroll view and 120 px tabs give 1480 px, so
        // the tabs and list fit one screen. Removing the listener stops this recomputing on every
        // layout pass.
        sv_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lv_detail.setMaxHeight(sv_main.getHeight() - tab_layout.getHeight());
                sv_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The list scrolls inside sv_main, so this listener decides which of the two gets each
        // gesture.
        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lv_y_position = ev.getY();
                    // On touch down the parent is told not to intercept, so the list gets the
                    // gesture first.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // The gesture stays in the list in two cases: the outer view is scrolled to
                    // its bottom and the finger moves up, or the finger moves down while the list
                    // is past its first row. For example, content height 2000, view height 1600
                    // and scrollY 400 count as the bottom. In any other case scrolling goes back
                    // to sv_main.
                    if ((sv_main.getChildAt(0).getHeight() == sv_main.getHeight() + sv_main.getScrollY() && lv_y_position > ev.getY())
                            || (lv_y_position < ev.getY() && lv_detail.getFirstVisiblePosition() > 0)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // A lift within 10 px vertically of the touch-down point counts as a tap; for
                    // example, down at 300 and up between 291 and 309. The row under the finger is
                    // then passed by hand to the list's item listener.
                    if (ev.getY() > (lv_y_position - 10) && ev.getY() < (lv_y_position + 10)) {
                        View targetView = null;
                        Rect bounds = new Rect();
                        int childCount = lv_detail.getChildCount();

                        int[] listViewCoordinates = new int[2];
                        lv_detail.getLocationOnScreen(listViewCoordinates);

                        // Calculate coordinates of click relative to list view

                        int x = (int) ev.getRawX() - listViewCoordinates[0];
                        int y = (int) ev.getRawY() - listViewCoordinates[1];

                        // Loop through list view items to find the target

                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                            View child = lv_detail.getChildAt(childIndex);
                            // getHitRect gives the child's bounds in the list's own coordinate
                            // space, which matches the x and y offsets computed above.
                            child.getHitRect(bounds);

                            if (bounds.contains(x, y)) {
                                targetView = child;
                                break;
                            }
                        }

                        // Perform some task on the target
                        if (targetView != null) {
                            int position = lv_detail.getPositionForView(targetView);
                            lv_detail.getonItemClickListener().OnSuccess(position);
                        }
                        // Both paths return false, so the list still runs its own touch handling
                        // after this listener.
                        return false;
                    }
                }
                return false;
            }
        });

        // Each header callback either opens a child fragment or runs an action on
        // _profileResponse. The photo, office and staff-card actions depend on _isMyself.
        profile_view.init(_isMyself, new ProfileView.ProfileViewCallback() {
            @Override
            public void onEditStatusClick() {
                Fragment fragment = EditStatusFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onAddFriendClick(boolean isFavourite) {
                updateFavourite(isFavourite);
            }

            @Override
            public void onVcardClick() {
                // The vCard is written to a download folder, so it is only built when the storage
                // permission check passes.
                if (OneTouchHelper.checkStoragePermission(getActivity())) {
                    createVCardAndShare();
                }
            }

            @Override
            public void onQRClick() {
                // The null check is on the signed-in user's cached profile, while the QR fragment
                // is given the profile being shown.
                if (OneTouchHelper.checkPermission(getActivity()) && getProfileResponse() != null) {
                    Fragment fragment = QRCodeShowFragment.newInstance(2, _profileResponse);
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            }

            @Override
            public void onVoicemailClick() {
                FragmentHelper.startChildFragment(getActivity(), VoiceMailFragment.newInstance(null));
            }

            @Override
            public void onSummaryClick() {
                Fragment fragment = SummaryFragment.newInstance(_profileResponse.userDetail.userId);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onFavoriteClick() {
                Fragment fragment = FavouriteContactFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onProfileClick(String url, String userId) {
                // On your own profile the photo opens the upload screen. On anyone else's it opens
                // a gallery view that offers sharing.
                if (_isMyself) {
                    Fragment fragment = UploadPhotoFragment.newInstance(url, "", "", userId);
                    FragmentHelper.startChildFragment(((FragmentActivity) getContext()), fragment);
                } else {
                    Fragment fragment = MediaPhotoGalleryWithShareFragment.newInstance(url, "", "", Constants.PROFILE_ICON_DEFAULT, userId);
                    FragmentHelper.startChildFragment(((FragmentActivity) getContext()), fragment);
                }
            }

            @Override
            public void onLocationClick() {
                if (OneTouchHelper.checkLocationPermission(getActivity(), 30)) {
                    locationClickChecking();
                }
            }

            @Override
            public void onTeamMovementClick() {
                hideKeyboard();
                Fragment fragment = TeamMovementCalendarFragment.newInstance(_profileResponse.userDetail.userId);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }

            @Override
            public void onStaffCardClick() {
                // Only on your own profile does this open the staff card. On another user's
                // profile the click does nothing.
                if (_isMyself) {
                    gotofragment(Constants.SECTION_STAFF_CARD, true);
                }
            }

            @Override
            public void onSnapReviewClick() {
                FragmentHelper.startChildFragment(getActivity(),SnapReviewFragment.newInstance(_profileResponse.userDetail));
            }
        });

        // Each tab tag is the index passed to updateTabIndex. Organization, added first and so
        // selected by default, carries 1, which matches initData's updateTabIndex(1); Profile
        // carries 0.
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.profile_tab_layout_tab_organization)).setTag(1));
        tab_layout.addTab(tab_layout.newTab().setText(getString(R.string.profile_tab_layout_tab_profile)).setTag(0));
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                lv_detail.updateTabIndex((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When the detail list reports a change, the profile is fetched again and the list is
        // rebound to it. The header is not redrawn here.
        lv_detail.setonDataUpdatedListener(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object response) {
                APIService.getProfile(getActivity(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String message) {
                        // The whole shared profile is replaced, so later header callbacks see the
                        // fresh data.
                        _profileResponse = (ProfileResponse) response;
                        lv_detail.setProfileResponse(_profileResponse, _isMyself);
                    }
                }), getToken(), _profileResponse.userDetail.userId, null, null);
            }
        });

    }

    /**
     * Your own profile opens the office editor. Another user's profile opens the office/floor view
     * when both officeDetail and staff_floors are present, and the map view otherwise.
     */
    public void locationClickChecking() {
        if (_isMyself) {
            editMyProfileOffice();
        } else {
            if (_profileResponse.userDetail.officeDetail != null && _profileResponse.userDetail.officeDetail.staff_floors != null) {
                Fragment fragment = UserOfficeFragment.newInstance(_profileResponse.userDetail);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            } else {
                Fragment fragment = UserDetailsMapFragment.newInstance(_profileResponse.userDetail);
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        }
    }

    /**
     * The header and list are filled before the three requests go out. Their replies arrive in any
     * order, and each updates only its own part of the header.
     */
    protected void initData() {
        isOpening = true;
        profile_view.putInfo(getToken(), _profileResponse);
        lv_detail.setProfileResponse(_profileResponse, _isMyself);
        lv_detail.updateTabIndex(1);

        // When the static StaffCardActivity.isStartFirst flag is set, the page jumps straight to
        // the staff-card section after loading.
        if (StaffCardActivity.isStartFirst) {
            gotofragment(Constants.SECTION_STAFF_CARD, true);
        }

        getUserHoliday();
        getStaffLeave();
        getLocalTime();
    }

    private void checkHasOffice() {
        // null or true shows nothing. The dialog cannot be cancelled, so OK, which opens the
        // office editor, is its only way out.
        if (isOfficeFloorSet != null && !isOfficeFloorSet) {
            new AlertDialog.Builder(getActivity()).setCancelable(false)
                    .setMessage(R.string.myprofile_photo_alert_edit_office)
                    .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    editMyProfileOffice();
                }
            }).create().show();
        }
    }

    private void editMyProfileOffice() {
        Fragment fragment = EditOfficeFragment.newInstance();
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    /**
     * Sends the requested favourite state and, on success, stores it and redraws the header. On
     * error, status 103 shows the expired-login notice, 117 marks the user favourite and 118 marks
     * them not favourite; any other status leaves the flag unchanged.
     */
    private void updateFavourite(final boolean isFavourite) {

        APIService.updateFavourite(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String message) {
                closeLoadingDialog();
                _profileResponse.userDetail.isFavourite = isFavourite;
                profile_view.putInfo(getToken(), _profileResponse);
            }

            @Override
            public void onError(String message, int status) {
                closeLoadingDialog();
                if (status == 103) {
                    showLoginExpired();
                } else if (status == 117) {
                    _profileResponse.userDetail.isFavourite = true;
                    profile_view.putInfo(getToken(), _profileResponse);
                }
                // Separate from the else-if chain above, but the statuses are distinct, so at most
                // one branch runs per error.
                if (status == 118) {
                    _profileResponse.userDetail.isFavourite = false;
                    profile_view.putInfo(getToken(), _profileResponse);
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken(), _profileResponse.userDetail.userId, null, isFavourite);
    }

    private void getUserHoliday() {
        APIService.getTodayHoliday(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String message) {
                GetTodayHolidayResponse holidayResponseList = (GetTodayHolidayResponse) response;
                // Only the first holiday's name is shown. An empty list leaves the header
                // unchanged.
                if (holidayResponseList.list.size() > 0) {
                    profile_view.setHoliday(true, holidayResponseList.list.get(0).name, true);
                }
            }

            @Override
            public void onError(String message, int status) {
                if (status == 103) showLoginExpired();
            }

            @Override
            public void onRequestStart() {

            }
        }, getToken(), _profileResponse.userDetail.userId);
    }

    private void getStaffLeave() {
        APIService.getStaffLeave(this, new APIService.VolleyCallback() {

            @Override
            public void onResponse(Object response, String message) {
                GetStaffLeaveResponse staffLeaveResponse = (GetStaffLeaveResponse) response;
                // Only is_leave equal to 1 shows the leave message. Any other value leaves the
                // header unchanged.
                if (staffLeaveResponse.is_leave == 1) {
                    profile_view.setLeave(true, staffLeaveResponse.message, true);
                }
            }

            @Override
            public void onError(String message, int status) {
                if (status == 103) showLoginExpired();
            }

            @Override
            public void onRequestStart() {

            }
        }, getToken(), _profileResponse.userDetail.userId);
    }

    private void getLocalTime() {

        APIService.getLocalTime(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                GetLocalTimeResponse getLocalTimeResponse = (GetLocalTimeResponse) response;
                profile_view.updateTimezone(getLocalTimeResponse.userDetail.local_time);
            }
        }) {
            @Override
            public void onError(String message, int status) {
                super.onError(message, status);
                // If the request fails, the device clock in the default time zone is shown
                // instead. "hh12:mm a" gives a 12-hour time, so 14:05 becomes "02:05 PM" and then
                // "02:05 pm" after lowercasing.
                DateTime dt = DateTime.forInstant(Calendar.getInstance().getTimeInMillis(), TimeZone.getDefault());
                profile_view.updateTimezone(dt.format("hh12:mm a", Locale.ENGLISH).toLowerCase());
            }
        }, getToken(), _profileResponse.userDetail.userId);
    }

    boolean isSearchItemClicked = false;

    private void getAllUserNameList(final String keyword) {
        // Written before the request is sent, so a reply to any earlier keyword fails the equality
        // check in onResponse.
        string_keyword = keyword;
        APIService.searchAllUserNameList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                if (!keyword.equals(string_keyword)) return;
                list_favourite.clear();
                // The response is cast unchecked; it is expected to be a List<Favourite>.
                list_favourite.addAll((List<Favourite>) response);
                searchviewAdapter.notifyDataSetChanged();
                // Running the filter with the keyword fills the adapter's displayed list.
                // filter_results accepts every entry.
                searchviewAdapter.getFilter().filter(keyword);

                // After 100 ms the dropdown opens only if no item was picked meanwhile and the
                // response belongs to the newest keyword. A late reply for an older keyword is
                // dropped above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearchItemClicked) {
                            isSearchItemClicked = false;
                        } else {
                            if (string_keyword.equals(keyword)) {
                                search_view.get_AutoCompleteTextView().showDropDown();
                            }
                        }

                    }
                }, 100);
            }
        }) {
            // An empty override, so the default request-start handling is skipped for these
            // per-keystroke requests.
            @Override
            public void onRequestStart() {

            }
        }, getToken(), keyword);
    }

    /**
     * Downloads the image synchronously, decodes it, re-encodes it as JPEG at quality 100 and
     * returns it as Base64. It returns null on an IOException or when the data cannot be decoded.
     */
    public static String getBitmapFromURL(String imageUrl) {
        try {
            // permitAll stops StrictMode from flagging the blocking network read below. The policy
            // stays set on the calling thread after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            android.graphics.Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            // The response may not be a decodable image
            if (myBitmap == null) {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            myBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // NO_WRAP gives one line with no breaks, which is the form passed to putPhoto.
            String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            return encodedImage;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fetches the shown user's contact list, builds a vCard 3.0 from it plus the profile fields,
     * writes it to the download folder and offers it through a share intent.
     */
    public void createVCardAndShare() {
        APIService.GetContactList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                ProfileContact profileContact = (ProfileContact) response;

                VCardHelper vCardHelper = new VCardHelper();
                vCardHelper.putVersion("3.0");
                vCardHelper.putName(_profileResponse.userDetail.name);
                vCardHelper.putTitle(_profileResponse.userDetail.jobTitle);
                vCardHelper.putOrgUnit(_profileResponse.userDetail.vcard_company);
                vCardHelper.putAddress(_profileResponse.userDetail.vcard_address);
                // The avatar download blocks the thread running this callback until it finishes. A
                // null result is passed on to putPhoto unchanged.
                String base64 = getBitmapFromURL(APIService.getAvatarUrl(getToken(), _profileResponse.userDetail.avatarId));
                vCardHelper.putPhoto(base64);

                Contact email = profileContact.getEmail();
                // Each contact is added only when present with a non-empty value. Value itself is
                // assumed non-null.
                if (email != null && !email.value.isEmpty()) {
                    vCardHelper.putWorkEmail(email.value);
                }

                Contact email_home = profileContact.getPersonalEmail();
                if (email_home != null && !email_home.value.isEmpty()) {
                    vCardHelper.putHomeEmail(email_home.value);
                }

                Contact defaultMobile = profileContact.getDefaultMobile();
                if (defaultMobile != null && !defaultMobile.value.isEmpty()) {
                    vCardHelper.putDefaultWorkPhone(defaultMobile.value);
                }

                Contact office = profileContact.getOffice();
                if (office != null && !office.value.isEmpty()) {
                    vCardHelper.putOfficeWokrPhone(office.value);
                }

                if (profileContact.mobileList != null) {
                    vCardHelper.putMobileArrayList(profileContact.mobileList);
                }

                Contact watsapp = profileContact.getWhatsapp();
                if (watsapp != null && !watsapp.value.isEmpty()) {
                    vCardHelper.putWhatsApp(watsapp.value);
                }

                // The note collects QQ, WeChat and FaceTime as "label : value" entries. The "\\n"
                // in the source puts a literal backslash-n into the text, the vCard escaped line
                // break; the last entry gets none.
                String note = "";
                Contact qq = profileContact.getQQ();
                if (qq != null && !qq.value.isEmpty()) {
                    note += getString(R.string.qq) + " : " + qq.value + "\\n";
                }
                Contact wechat = profileContact.getWechat();
                if (wechat != null && !wechat.value.isEmpty()) {
                    note += getString(R.string.wechat) + " : " + wechat.value + "\\n";
                }

                Contact facetime = profileContact.getFaceTime();
                if (facetime != null && !facetime.value.isEmpty()) {
                    note += getString(R.string.facetime) + " : " + facetime.value;
                }
                vCardHelper.putNote(note);

                File dir = new File(Constants.OneTouchDownloadFolder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Spaces are removed from the name, so "Ann Lee" becomes "AnnLee.vcf". A later
                // export for the same name overwrites the file.
                File file = new File(dir, _profileResponse.userDetail.name.replace(" ", "") + ".vcf");
                try {
                    FileWriter myOutWriter = new FileWriter(file);
                    myOutWriter.write(vCardHelper.getVCardString());
                    myOutWriter.close();
                } catch (IOException e) {
                    // A write failure is only logged, and sharing still goes ahead with whatever
                    // file exists at that path.
                    e.printStackTrace();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                // The authority, package name plus ".provider", must match the FileProvider
                // declared in the manifest, or getUriForFile throws.
                Uri uri = GenericFileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);

                // The grant flags let the receiving app open the content URI without storage
                // permission of its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The share starts only when some app handles ACTION_SEND. Otherwise the click
                // ends silently.
                if (share.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(share);
                }
            }
        }), getToken(), _profileResponse.userDetail.userId);
    }

}
