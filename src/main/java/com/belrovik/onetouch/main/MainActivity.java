/*
 * Runs the app's main screen: a full-width left drawer with a function list and people search, a
 * bottom bar of four feature slots plus a More slot, and a content frame whose sections
 * FragmentHelper swaps. Start-up takes the login detail from the intent or SPManager, fetches the
 * user's profile, and from its access flags and server menu rebuilds the static menu collections
 * that the bar, the drawer list and other screens read. The profile callback then loads staff
 * offices, opens the saved landing page and handles start-up targets parked in static fields of
 * other fragments, while approval, feature and voice-mail counts feed the badges. Every section
 * change goes through gotofragment, which asks for confirmation while the static canLeave flag is
 * false; permission and activity results are routed to the fragment shown in R.id.main.
 */
package com.belrovik.onetouch.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.apiresponse.GetApprovalCountResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetFeatureAnnouncementResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserCodeResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.ApprovalGroup;
import com.belrovik.onetouch.common.model.internal.BookingConfirmation;
import com.belrovik.onetouch.common.model.internal.Favourite;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.model.internal.MenuBarItem;
import com.belrovik.onetouch.common.model.internal.MenuItem;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.TrackingInfo;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.BitmapHelper;
import com.belrovik.onetouch.common.utils.BlurBuilder;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.ExifUtil;
import com.belrovik.onetouch.common.utils.FileHelper;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.GenericFileProvider;
import com.belrovik.onetouch.common.utils.LocationHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedFragment;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedLikePeopleFragment;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedPostFragment;
import com.belrovik.onetouch.main.analytic.AnalyticCEOFragment;
import com.belrovik.onetouch.main.analytic.AnalyticLfFragment;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalDetailsFragment;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryDetailFragment;
import com.belrovik.onetouch.main.features.FeaturesActivity;
import com.belrovik.onetouch.main.profile.ProfileFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFloorFragment;
import com.belrovik.onetouch.main.profile.profile_upper.EditOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.UserOfficeFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card.StaffCardActivity;
import com.belrovik.onetouch.main.search.SearchErrorFragment;
import com.belrovik.onetouch.main.setting.SettingFragment;
import com.belrovik.onetouch.main.tracking.TrackingFragment;
import com.belrovik.onetouch.main.useful_info.NotificationMessageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends _AbstractActivity implements View.OnClickListener{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Navigation guard shared by all screens: while false, gotofragment and selectMenuItem first
     * show a yes/no dialog, and answering yes sets it back to true before moving on. Being static
     * it outlives this activity, which is why onCreate resets it.
     */
    public static Boolean canLeave = true;
    /**
     * Language code from APIService.getLangToServer, set in initData; setMemuItem compares it
     * case-insensitively with "tc" and "sc" to pick name_ch or name_sc, and any other value keeps
     * the default name.
     */
    public static String currentLang = "en";
    /**
     * Unread voice-mail count written by getVoiceMailUnreadCount; updateMenuUnread copies it onto
     * the SECTION_MYPROFILE bar item as its badge.
     */
    public static int voice_mail_unread_count =0;
    /**
     * Every known feature key, not filtered by access flags, narrowed to the keys in the server
     * menu by set_no_filter_full_menubar_function. reloadBottomMenuItem looks bottom-bar keys up
     * here, so a bar slot can hold a feature the flags exclude; selectMenuItem checks that against
     * full_menubar_function when the slot is tapped.
     */
    public static IndexedLinkedHashMap<String, MenuBarItem> no_filter_full_menubar_function = new IndexedLinkedHashMap<>();
    /**
     * Features allowed by the profile's access flags, narrowed to the server menu and titled from
     * it, in server menu order. setMenuBarItems replaces the map object rather than refilling it,
     * so a map obtained earlier through getFullMeanItems is left empty after a rebuild.
     */
    public static IndexedLinkedHashMap<String, MenuBarItem> full_menubar_function = new IndexedLinkedHashMap<>();
    /**
     * Items in bar slots 0 to 3 in order; currentMenuItem indexes this list, and 4 stands for the
     * More slot instead. setCurrentMeanItems refills it in place, so references handed out by
     * getCurrentMeanItems stay current.
     */
    public static ArrayList<MenuBarItem> current_menubar_function = new ArrayList<>();
    /**
     * Items named by the server menu's defaultFront list, filled by reloadBottomMenuItem and
     * exposed through getDefaultMeanItems; nothing in this class draws it.
     */
    public static ArrayList<MenuBarItem> default_menubar_function = new ArrayList<>();

    /**
     * Handed to ApprovalFragment.check_Yapproval when approveTVClick gets the
     * "ApprovalFragment_Yapproval" name.
     */
    public ApprovalGroup approvalGroup;

    DrawerLayout drawer_layout;
    FrameLayout frameLayout_main;
    ImageView iv_drawer_bg;
    LinearLayout.LayoutParams iv_drawer_bg_lp;
    LinearLayout drawer_left;
    ImageView menu_top_back;
    SearchView searchview;
    ImageView menu_top_setting;
    /**
     * Drawer function list; findViewById gives it this activity, and its selection listener calls
     * gotofragment with the chosen section.
     */
    MenuFunctionListview lv_menu_function;
    MenuSearchListview lv_search;
    /**
     * Bottom-bar slots; onClick maps rl_menu1 to rl_menu4 onto selectMenuItem(0) to
     * selectMenuItem(3) and rl_menu5 onto openMenu. The notification, icon and title views with
     * the same suffix belong to the same slot and are filled by setMenuUI.
     */
    RelativeLayout rl_menu1, rl_menu2, rl_menu3, rl_menu4, rl_menu5;
    ImageView iv_notification1, iv_notification2, iv_notification3, iv_notification4, iv_notification5;
    ImageView iv_icon1, iv_icon2, iv_icon3, iv_icon4, iv_icon5;
    TextView tv_title1, tv_title2, tv_title3, tv_title4, tv_title5;
    LinearLayout ll_botttom_menu;

    /**
     * Pending approval count from getApprovalNumAPI; updateApprovalNum pushes it to main
     * fragments, the drawer list and the approval bar badge.
     */
    private int mApprovalNum;
    /**
     * CEO dashboard unread count read from the profile at the end of setMenuBarItems and cleared
     * by updateCEONotification.
     */
    private int mCeoDashboardUnreadCount;
    /**
     * Unread feature-announcement count from getFeaturesNumAPI, readable through getFeaturesNum.
     */
    private int mFeaturesNum;
    /**
     * Selected bar slot: 0 to 3 index current_menubar_function, 4 is the More slot, and -1 means
     * nothing has been selected yet. updateMenuItem colours the slots from it.
     */
    public Integer currentMenuItem = -1;

    /**
     * Signed-in user's own profile; may arrive as an intent extra and is replaced when
     * updateProfile succeeds. Menu building, landing-page choice and several prompts dereference
     * it, so they must run after it is set.
     */
    ProfileResponse profileResponse;

    /**
     * Source of the token for getToken and so for every API call here; initData takes it from the
     * intent, then SPManager, and logs out when both are null.
     */
    LoginDetail mLoginDetail;
    String loginEmail;
    /**
     * Read from the intent in initData; when true the empty-avatar prompt is skipped.
     */
    boolean isAutoLogin;
    int sessionExpiryHour;

    /**
     * Holds the OTS user code returned by getOTSUserCode; getUserCode returns null until one of
     * those calls has answered.
     */
    TrackingInfo trackingInfo;

    /**
     * Deep links are dispatched on the URI host, with the branches tried in order: "member" with
     * staff_id opens that profile, "other_like" with post_id lists who liked the post, "hashtag"
     * opens the feed for the tag parameter, and "member" with only m_id shows the nonLFmember
     * alert. Other hosts, a missing host or missing parameters do nothing. setIntent is not
     * called, so getIntent keeps returning the launch intent that initData and
     * load_after_get_staff_office read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getData() != null) {
            String deeplinkName = intent.getData().getHost();

            if (deeplinkName == null) {
                return;
            }
            Log.d("@@@@@@@@@", "getDataString: " + intent.getDataString());
            if (deeplinkName.equals("member") && intent.getData().getQueryParameter("staff_id") != null) {
                // The null userId with a staff id goes to the three-argument overload, which opens
                // the profile as a detail page.
                gotoUser(null, intent.getData().getQueryParameter("staff_id"));
            } else if (deeplinkName.equals("other_like") && intent.getData().getQueryParameter("post_id") != null) {
                Fragment fragment = ActivityFeedLikePeopleFragment.newInstance(intent.getData().getQueryParameter("post_id"));
                FragmentHelper.startChildFragment(MainActivity.this, fragment);
            } else if (deeplinkName.equals("hashtag")) {
                Log.d("alexis", "MainActivity " + intent.getData().getQueryParameterNames().toString());
                Log.d("alexis", "MainActivity " + intent.getDataString());
                Log.d("alexis", "MainActivity " + intent.getData().getQueryParameter("tag"));
                // When the link has no tag parameter, getQueryParameter returns null and that null
                // is what the feed fragment receives.
                Fragment fragment = ActivityFeedFragment.newInstance(intent.getData().getQueryParameter("tag"), null);
                FragmentHelper.startChildFragment(MainActivity.this, fragment);
            } else if (deeplinkName.equals("member") && intent.getData().getQueryParameter("m_id") != null) {
                alert(getString(R.string.nonLFmember));
            }
        }

    }

    /**
     * Sets the layout, binds views, wires listeners and starts the asynchronous profile load; the
     * order matters because initView uses the bound views and initData's callbacks update the
     * drawer list and bottom bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from a saved state: many keep their data and listeners only in
        // fields, and initData opens its start section again after a recreation anyway.
        super.onCreate(null);
        // The launch intent must carry extras, since getExtras is dereferenced directly; a profile
        // passed there lets onResume work before updateProfile answers.
        if(getIntent().getExtras().get("profileResponse")!=null)
            profileResponse = (ProfileResponse) getIntent().getExtras().get("profileResponse");
        setContentView(R.layout.activity_main);
        // Initialises the Google Maps classes once so map-based sections can create map objects.
        MapsInitializer.initialize(getApplicationContext());


        // The static flag may still be false from an earlier instance that was left while a page
        // blocked leaving.
        canLeave = true;

        findViewById();

        initView();

        initData();

        Log.d("@@@@@@@@@", "onCreate: MainActivity");
    }

    /**
     * Overloads Activity's lookup with a no-argument version that fills every view field; the
     * calls inside use the int overload. It must run before initView, which dereferences these
     * fields.
     */
    private void findViewById() {
        drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        frameLayout_main = (FrameLayout)findViewById(R.id.main);
        iv_drawer_bg = (ImageView)findViewById(R.id.iv_drawer_bg);
        drawer_left = (LinearLayout)findViewById(R.id.drawer_left);
        menu_top_back = (ImageView)findViewById(R.id.menu_top_back);
        searchview = (SearchView)findViewById(R.id.searchview);
        menu_top_setting = (ImageView)findViewById(R.id.menu_top_setting);
        lv_menu_function = (MenuFunctionListview)findViewById(R.id.lv_menu_function);
        // Gives the drawer list a back reference to this activity.
        lv_menu_function.activity = this;
        lv_search = (MenuSearchListview)findViewById(R.id.lv_search);
        rl_menu1= (RelativeLayout)findViewById(R.id.rl_menu1);
        rl_menu2= (RelativeLayout)findViewById(R.id.rl_menu2);
        rl_menu3= (RelativeLayout)findViewById(R.id.rl_menu3);
        rl_menu4= (RelativeLayout)findViewById(R.id.rl_menu4);
        rl_menu5= (RelativeLayout)findViewById(R.id.rl_menu5);
        iv_notification1= (ImageView)findViewById(R.id.iv_notification1);
        iv_notification2= (ImageView)findViewById(R.id.iv_notification2);
        iv_notification3= (ImageView)findViewById(R.id.iv_notification3);
        iv_notification4= (ImageView)findViewById(R.id.iv_notification4);
        iv_notification5= (ImageView)findViewById(R.id.iv_notification5);
        iv_icon1= (ImageView)findViewById(R.id.iv_icon1);
        iv_icon2= (ImageView)findViewById(R.id.iv_icon2);
        iv_icon3= (ImageView)findViewById(R.id.iv_icon3);
        iv_icon4= (ImageView)findViewById(R.id.iv_icon4);
        iv_icon5= (ImageView)findViewById(R.id.iv_icon5);
        tv_title1= (TextView)findViewById(R.id.tv_title1);
        tv_title2= (TextView)findViewById(R.id.tv_title2);
        tv_title3= (TextView)findViewById(R.id.tv_title3);
        tv_title4= (TextView)findViewById(R.id.tv_title4);
        tv_title5= (TextView)findViewById(R.id.tv_title5);
        ll_botttom_menu= (LinearLayout)findViewById(R.id.ll_botttom_menu);
    }

    /**
     * Sizes the drawer, locks it, and attaches the drawer, search, settings, function-list and
     * search-result listeners.
     */
    private void initView() {
        int width = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer_left.getLayoutParams();
        // The drawer is as wide as the screen, so when open it covers the content frame
        // completely.
        params.width = width;
        drawer_left.setLayoutParams(params);
        // Locked closed, the drawer cannot be swiped open; openMenu opens it in code.
        setMenuDraggable(false);

        // Cached once so the slide callback can resize the background image each frame without
        // re-reading its params.
        iv_drawer_bg_lp = (LinearLayout.LayoutParams) iv_drawer_bg.getLayoutParams();

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // slideOffset runs from 0 closed to 1 open. On the first frame with no drawable the
            // blurred snapshot is made; on later frames the image width follows the drawer, e.g. a
            // 1080 px content frame at offset 0.5 gives a 540 px wide image. Nothing happens while
            // the image is hidden, which closeMenu arranges before closing.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset > 0) {
                    View bgView = frameLayout_main;
                    if(iv_drawer_bg.getVisibility() == View.VISIBLE) {
                        if (iv_drawer_bg.getDrawable() != null) {
                            iv_drawer_bg_lp.width =(int) (bgView.getWidth() * slideOffset);
                            iv_drawer_bg.setLayoutParams(iv_drawer_bg_lp);
                        } else {
                            // Blurred snapshot of the main content behind the drawer
                            Bitmap destImg = BlurBuilder.blur(bgView);
                            iv_drawer_bg.setImageBitmap(Bitmap.createScaledBitmap(destImg, bgView.getWidth(), bgView.getHeight(), false));
                        }
                    }

                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hideKeyboard();
            }

            // Undoes closeMenu's hiding and drops the bitmap, so the next opening takes a fresh
            // snapshot of whatever the content frame then shows; expanded groups in the function
            // list are collapsed too.
            @Override
            public void onDrawerClosed(View drawerView) {
                iv_drawer_bg.setVisibility(View.VISIBLE);
                iv_drawer_bg.setImageDrawable(null);
                hideKeyboard();
                lv_menu_function.collapseGroup();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // A zero, fully transparent scrim leaves the content behind the drawer undimmed.
        drawer_layout.setScrimColor(0);



        menu_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchview.setHint(getString(R.string.people_search));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {
                // Reads the current text straight from the view instead of using the callback
                // argument.
                text = searchview.getText();
                // Fewer than two characters hides the result list; e.g. "a" hides it, while "ab"
                // shows it and calls search with the text and 0.
                if(text.length() < 2) {
                    lv_search.setVisibility(View.GONE);
                }
                else{
                    lv_search.setVisibility(View.VISIBLE);
                    lv_search.search(text, 0);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String keyword) {
                hideKeyboard();
            }
        });
        menu_top_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotofragment(Constants.SECTION_SETTING);
            }
        });
        lv_menu_function.setOnFunctionSelectedListener(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object data) {
                // The function list reports the chosen section as an Integer.
                int section = (Integer) data;
                gotofragment(section);
            }
        });

        lv_search.setOnUserSelectedListener(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object data) {
                Favourite user = (Favourite) data;
                // Saves the pick to the recent-search list before leaving the drawer.
                SPManager.putRecentSearch_alphabet(MainActivity.this, user);
                // With the drawer open and results showing, the first back press clears the search
                // box and hides the results, and the second closes the drawer (see onBackPressed);
                // then the profile opens as a non-detail page.
                onBackPressed();
                onBackPressed();
                gotoUser(user.userId, false);
            }
        });
    }

    /**
     * Rebuilds the menu maps, refills bar slots 0 to 3, redraws the More slot and reapplies badge
     * counts, in that order, because each step reads what the previous one produced.
     */
    public void updateMenuBar() {
        setMenuBarItems();
        reloadBottomMenuItem();
        setMenuUI(new MenuBarItem(Constants.SECTION_MORE, R.drawable.icon_more_on, R.drawable.icon_more, R.string.menu_more), iv_notification5, iv_icon5, tv_title5, getString(R.string.menu_more));
        updateMenuUnread();
    }

    /**
     * Resolves language and login detail, then defers the rest of start-up to the callback of
     * updateProfile, since every later step needs the profile.
     */
    private void initData() {
        currentLang = APIService.getLangToServer(this);
        sessionExpiryHour = 1;

        mLoginDetail = (LoginDetail) getIntent().getSerializableExtra("loginDetail");
        // Login detail comes from the intent first, then SPManager; with neither, the activity
        // logs out with auto-login allowed and start-up stops here.
        if (mLoginDetail == null) {
            mLoginDetail = SPManager.loadLoginDetail(MainActivity.this);
            if (mLoginDetail == null) {
                logout();
                return;
            }
        }
        loginEmail = getIntent().getStringExtra("loginEmail");
        isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);

        // If the profile request fails, updateProfile's error branch shows the expired-login
        // dialog and none of this callback runs.
        updateProfile(new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object data) {
                // The tracking user code is fetched only for users allowed OTS.
                if(profileResponse.access.allowOTS)
                    getTrackingInfoAPI();

                // Reset to false first so a value left by an earlier profile is not kept; if
                // reading the flag throws, it stays false.
                Constants.APP_SETTING.allowDeleteUser=false;
                try {
                    if(profileResponse.access.allowDeleteUser){
                        Constants.APP_SETTING.allowDeleteUser=profileResponse.access.allowDeleteUser;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Menus must exist before the counts are reset, because setApprovalNum and
                // setFeaturesNum update the drawer list and the bar badges.
                updateMenuBar();
                lv_menu_function.updateMenuFunctionList();
                setApprovalNum(0);
                setFeaturesNum(0);
                // hasExtra tests presence only, so sign-in is logged whenever the extra was put,
                // even with the value false.
                if(getIntent().hasExtra("isAutoLogin"))
                    GALogger.onUserSignIn(MainActivity.this, profileResponse.userDetail.userId);
                // Start targets in priority order: settings after a restart request (flag cleared
                // once used), the staff card profile, a pending approval, and otherwise the normal
                // start below. checkHasFirstLoadApproval navigates by itself when it returns true.
                if (SettingFragment.needRestart) {
                    gotofragment(Constants.SECTION_SETTING);
                    SettingFragment.needRestart = false;
                }else if (StaffCardActivity.isStartFirst){
                    gotofragment(Constants.SECTION_MYPROFILE);
                }
                else if (!checkHasFirstLoadApproval()){
                    // The empty-avatar prompt is only for manual sign-in; the return-from-leave
                    // prompt is checked either way.
                    if(!isAutoLogin)
                        checkIfUserPicEmpty();
                    checkIfUserReturnFromLeave();
                    boolean first = false;
                    String newVersion = "";
                    String oldVersion = "";
                    // first becomes true when the versionName differs from the "version" saved in
                    // ONETOUCH_DATA, e.g. a fresh install with no saved value compares "" to the
                    // installed name; the new name is saved at once. If the package lookup throws,
                    // newVersion stays "".
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        newVersion = version;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences preferences = getSharedPreferences("ONETOUCH_DATA", 0);
                    oldVersion = preferences.getString("version", "");
                    if (!oldVersion.equals(newVersion)) {
                        first = true;
                        preferences.edit().putString("version", newVersion).commit();
                    }
                    // getStaffOffice leads on to the landing page; onResumeAfterGetProfile loads
                    // counts and, when first is true, shows the feature announcement.
                    getStaffOffice();
                    onResumeAfterGetProfile(first);
                }

            }
        });
    }

    /**
     * Clears the shared menu lists and Constants.apiTitleList, adds one MenuBarItem per access
     * flag that is true, then keeps only the keys present in the server menu and applies their
     * server titles. It ends by rebuilding the unfiltered map and reading the CEO unread count, so
     * it must run after profileResponse is set.
     */
    public void setMenuBarItems() {
        default_menubar_function.clear();
        current_menubar_function.clear();
        full_menubar_function.clear();
        Constants.apiTitleList.clear();

        // Keys must equal the server menu keys exactly as written, since the filtering below
        // compares them with String.equals.
        if (profileResponse.access.allowSearch)
            full_menubar_function.put("search", new MenuBarItem(Constants.SECTION_SEARCH, R.drawable.icon_search_red, R.drawable.icon_search_grey, R.string.menu_search_b));

        if (profileResponse.access.allowProfile)
            full_menubar_function.put("profile", new MenuBarItem(Constants.SECTION_MYPROFILE, R.drawable.icon_profile_red, R.drawable.icon_profile_grey, R.string.menu_my_profile));

        if (profileResponse.access.allowFeed)
            full_menubar_function.put("feed", new MenuBarItem(Constants.SECTION_ACTIVITY_FEED, R.drawable.icon_feed_red, R.drawable.icon_feed_grey, R.string.menu_activity_feed));

        if (profileResponse.access.allowELeave)
            full_menubar_function.put("e_leave", new MenuBarItem(Constants.SECTION_LEAVE_APPLICATION, R.drawable.icon_application_red, R.drawable.icon_application_grey, R.string.menu_leave_application));

        if (profileResponse.access.allowApproval)
            full_menubar_function.put("approval", new MenuBarItem(Constants.SECTION_MYAPPROVALS, R.drawable.icon_approval_red, R.drawable.icon_approval_grey, R.string.menu_my_approval));

        if (profileResponse.access.allowOfNews)
            full_menubar_function.put("of_news", new MenuBarItem(Constants.SECTION_FAMILY, R.drawable.icon_lf_feed_red, R.drawable.icon_lf_feed_grey, R.string.menu_ofnews_b));

        if (profileResponse.access.allowEventCalendar)
            full_menubar_function.put("event_calendar", new MenuBarItem(Constants.SECTION_EVENT_CALENDAR, R.drawable.icon_event_red, R.drawable.icon_event_grey, R.string.menu_event_calendar));

        if (profileResponse.access.allowDelegation)
            full_menubar_function.put("delegatioin", new MenuBarItem(Constants.SECTION_DELEGATION, R.drawable.icon_delegation_red, R.drawable.icon_delegation_grey, R.string.menu_delegation));

        if (profileResponse.access.allowETravelApp)
            full_menubar_function.put("e_travel_app", new MenuBarItem(Constants.SECTION_TRAVEL_APPLICATION, R.drawable.icon_application_red, R.drawable.icon_application_grey, R.string.menu_travel_application));

        if (profileResponse.access.allowETravelClaim)
            full_menubar_function.put("e_travel_claim", new MenuBarItem(Constants.SECTION_TRAVEL_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_travel_claim_b));

        if (profileResponse.access.allowGeneralClaim)
            full_menubar_function.put("general_claim", new MenuBarItem(Constants.SECTION_GENERAL_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_general_claim_b));

        if (profileResponse.access.allowPettyCashClaim)
            full_menubar_function.put("petty_cash_claim", new MenuBarItem(Constants.SECTION_PETTY_CASH_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_pc_claim_b));

        if (profileResponse.access.allowOneService)
            full_menubar_function.put("one_service", new MenuBarItem(Constants.SECTION_ONE_SERVICE, R.drawable.icon_one_service_red, R.drawable.icon_one_service_grey, R.string.menu_one_service));

        if (profileResponse.access.allowOTS)
            full_menubar_function.put("tracking", new MenuBarItem(Constants.SECTION_TRACKING, R.drawable.icon_track_red, R.drawable.icon_track_grey, R.string.menu_tracking));

        if (profileResponse.access.allowExecutiveDashboard)
            full_menubar_function.put("executive_dashboard", new MenuBarItem(Constants.SECTION_EXECUTIVE_DASHBOARD, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_executive_dashboard_b));

        if (profileResponse.access.allowHRAnalytic)
            full_menubar_function.put("hr_dashboard", new MenuBarItem(Constants.SECTION_HR_ANALYRIC, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_hr_db_b));

        if (profileResponse.access.allowCEODashboard)
            full_menubar_function.put("ceo_dashboard", new MenuBarItem(Constants.SECTION_CEO_ANALYRIC, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_ceo_db_b));

        if (profileResponse.access.allowLogistics)
            full_menubar_function.put("lf_logistics", new MenuBarItem(Constants.SECTION_LOGISTICS, R.drawable.icon_lred, R.drawable.icon_ldgrey, R.string.menu_lln));

        if (profileResponse.access.allowOffice)
            full_menubar_function.put("office", new MenuBarItem(Constants.SECTION_GLOBALOFFICES, R.drawable.icon_global_office_red , R.drawable.icon_global_office_grey, R.string.menu_global_office));

        if (profileResponse.access.allowInformation)
            full_menubar_function.put("information", new MenuBarItem(Constants.SECTION_HELPDESK, R.drawable.icon_useful_info_red, R.drawable.icon_useful_info_grey, R.string.menu_useinfo_b));

        if (profileResponse.access.allowOtherApps)
            full_menubar_function.put("other_apps", new MenuBarItem(Constants.SECTION_OTHER_APPS, R.drawable.icon_other_app_red, R.drawable.icon_other_app_grey, R.string.menu_other_apps));

        // These two start with the More string as title; a matching server menu entry replaces it
        // through setTitle.
        if (profileResponse.access.allowWebexCreate)
            full_menubar_function.put("webex_create", new MenuBarItem(Constants.SECTION_ConferenceBridgeCreate_EVENT, R.drawable.webcam_64, R.drawable.webex_64, R.string.menu_more));

        if (profileResponse.access.allowCtChatbot)
            full_menubar_function.put("ct_chatbot", new MenuBarItem(Constants.SECTION_CT_CHAT_BOT, R.drawable.icon_chatbot_red, R.drawable.icon_chatbot_grey, R.string.menu_more));

        // Staff-card start applies when the server home key is "staff_card" and no approval is
        // waiting to open first.
        Boolean isStaffCardStart = profileResponse.menu.home.equals("staff_card") && ApprovalFragment.runFirstApproval == null;
        // Keep only the entries listed by the server menu, applying its titles
        IndexedLinkedHashMap<String, MenuBarItem> tempFull_menubar_function = new IndexedLinkedHashMap<>();
        // Walks the server menu in its order, so the filtered map follows that order. A top-level
        // key match ends the scan for that menu item; for a parent item (is_parent "1") every
        // entry matching one of its submenu keys is added, in this map's order. E.g. more =
        // [profile, a parent with submenu general_claim and petty_cash_claim] gives profile,
        // general_claim, petty_cash_claim.
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem moreItem = profileResponse.menu.more.get(i);
            Iterator it = full_menubar_function.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (((String) pair.getKey()).equals(moreItem.key)) {
                    ((MenuBarItem) pair.getValue()).setTitle(moreItem.name, moreItem.name_ch, moreItem.name_sc, moreItem.setting_name, moreItem.setting_name_ch, moreItem.setting_name_sc, moreItem.more_name, moreItem.more_name_ch, moreItem.more_name_sc);
                    tempFull_menubar_function.put((String) pair.getKey(), (MenuBarItem) pair.getValue());
                    Constants.apiTitleList.add(moreItem);
                    // The landing page is saved when the server home key matches an allowed entry,
                    // unless the staff card start takes precedence.
                    if (!isStaffCardStart && profileResponse.menu.home.equals(pair.getKey())) {
                        SPManager.saveLandingPage(this, ((MenuBarItem) pair.getValue()).section);
                    }
                    break;
                } else if (moreItem.is_parent.equals("1")) {
                    for (int j = 0; j < moreItem.submenu.size(); j++) {
                        if (((String) pair.getKey()).equals(moreItem.submenu.get(j).key)) {
                            ((MenuBarItem) pair.getValue()).setTitle(moreItem.submenu.get(j).name, moreItem.submenu.get(j).name_ch, moreItem.submenu.get(j).name_sc, moreItem.submenu.get(j).setting_name, moreItem.submenu.get(j).setting_name_ch, moreItem.submenu.get(j).setting_name_sc, moreItem.submenu.get(j).more_name, moreItem.submenu.get(j).more_name_ch, moreItem.submenu.get(j).more_name_sc);
                            Constants.apiTitleList.add(moreItem.submenu.get(j));
                            tempFull_menubar_function.put((String) pair.getKey(), (MenuBarItem) pair.getValue());
                            if (!isStaffCardStart && profileResponse.menu.home.equals(pair.getKey())) {
                                SPManager.saveLandingPage(this, ((MenuBarItem) pair.getValue()).section);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Staff card start only takes effect for users with a digital staff card; it flags
        // StaffCardActivity so initData opens the profile section, and saves the staff card
        // section as landing page.
        if (isStaffCardStart && profileResponse.access.hasDigitalStaffCard) {
            StaffCardActivity.isStartFirst = true;
            SPManager.saveLandingPage(this, Constants.SECTION_STAFF_CARD);
        }
        // The old map is emptied and the static field then points at the new one.
        full_menubar_function.clear();
        full_menubar_function = tempFull_menubar_function;
        // Built after the filtered map, and it appends its own matches to Constants.apiTitleList
        // after the ones added above.
        set_no_filter_full_menubar_function();
        // Uses the getter, which returns the same profileResponse field.
        mCeoDashboardUnreadCount = getProfileResponse().userDetail.ceoDashboardUnreadCount;

    }

    /**
     * Builds the same server-filtered, server-titled map as setMenuBarItems but starting from
     * every known feature, whatever the access flags say. A later put with a key already present
     * replaces its value.
     */
    private void set_no_filter_full_menubar_function(){
        no_filter_full_menubar_function.clear();
        no_filter_full_menubar_function.put("search", new MenuBarItem(Constants.SECTION_SEARCH, R.drawable.icon_search_red, R.drawable.icon_search_grey, R.string.menu_search_b));
        no_filter_full_menubar_function.put("profile", new MenuBarItem(Constants.SECTION_MYPROFILE, R.drawable.icon_profile_red, R.drawable.icon_profile_grey, R.string.menu_my_profile));
        no_filter_full_menubar_function.put("feed", new MenuBarItem(Constants.SECTION_ACTIVITY_FEED, R.drawable.icon_feed_red, R.drawable.icon_feed_grey, R.string.menu_activity_feed));
        no_filter_full_menubar_function.put("e_leave", new MenuBarItem(Constants.SECTION_LEAVE_APPLICATION, R.drawable.icon_application_red, R.drawable.icon_application_grey, R.string.menu_leave_application));
        no_filter_full_menubar_function.put("information", new MenuBarItem(Constants.SECTION_HELPDESK, R.drawable.icon_useful_info_red, R.drawable.icon_useful_info_grey, R.string.menu_help_desk));
        no_filter_full_menubar_function.put("approval", new MenuBarItem(Constants.SECTION_MYAPPROVALS, R.drawable.icon_approval_red, R.drawable.icon_approval_grey, R.string.menu_my_approval));
        no_filter_full_menubar_function.put("lf_logistics", new MenuBarItem(Constants.SECTION_LOGISTICS, R.drawable.icon_lred, R.drawable.icon_ldgrey, R.string.menu_lln));
        no_filter_full_menubar_function.put("of_news", new MenuBarItem(Constants.SECTION_FAMILY, R.drawable.icon_lf_feed_red, R.drawable.icon_lf_feed_grey, R.string.menu_ofnews_b));
        no_filter_full_menubar_function.put("event_calendar", new MenuBarItem(Constants.SECTION_EVENT_CALENDAR, R.drawable.icon_event_red, R.drawable.icon_event_grey, R.string.menu_event_calendar));
        no_filter_full_menubar_function.put("delegatioin", new MenuBarItem(Constants.SECTION_DELEGATION, R.drawable.icon_delegation_red, R.drawable.icon_delegation_grey, R.string.menu_delegation));
        no_filter_full_menubar_function.put("e_travel_app", new MenuBarItem(Constants.SECTION_TRAVEL_APPLICATION, R.drawable.icon_application_red, R.drawable.icon_application_grey, R.string.menu_travel_application));
        no_filter_full_menubar_function.put("e_travel_claim", new MenuBarItem(Constants.SECTION_TRAVEL_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_travel_claim_b));
        no_filter_full_menubar_function.put("general_claim", new MenuBarItem(Constants.SECTION_GENERAL_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_general_claim_b));
        no_filter_full_menubar_function.put("petty_cash_claim", new MenuBarItem(Constants.SECTION_PETTY_CASH_CLAIM, R.drawable.icon_claim_red, R.drawable.icon_claim_grey, R.string.menu_pc_claim_b));
        no_filter_full_menubar_function.put("one_service", new MenuBarItem(Constants.SECTION_ONE_SERVICE, R.drawable.icon_one_service_red, R.drawable.icon_one_service_grey, R.string.menu_one_service));
        no_filter_full_menubar_function.put("tracking", new MenuBarItem(Constants.SECTION_TRACKING, R.drawable.icon_track_red, R.drawable.icon_track_grey, R.string.menu_tracking));
        no_filter_full_menubar_function.put("executive_dashboard", new MenuBarItem(Constants.SECTION_EXECUTIVE_DASHBOARD, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_executive_dashboard_b));
        no_filter_full_menubar_function.put("hr_dashboard", new MenuBarItem(Constants.SECTION_HR_ANALYRIC, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_hr_db_b));
        no_filter_full_menubar_function.put("ceo_dashboard", new MenuBarItem(Constants.SECTION_CEO_ANALYRIC, R.drawable.icon_analytic_red, R.drawable.icon_analytic_grey, R.string.menu_ceo_db_b));
        no_filter_full_menubar_function.put("office", new MenuBarItem(Constants.SECTION_GLOBALOFFICES, R.drawable.icon_global_office_red , R.drawable.icon_global_office_grey, R.string.menu_global_office));
        no_filter_full_menubar_function.put("information", new MenuBarItem(Constants.SECTION_HELPDESK, R.drawable.icon_useful_info_red, R.drawable.icon_useful_info_grey, R.string.menu_useinfo_b));
        no_filter_full_menubar_function.put("other_apps", new MenuBarItem(Constants.SECTION_OTHER_APPS, R.drawable.icon_other_app_red, R.drawable.icon_other_app_grey, R.string.menu_other_apps));
        no_filter_full_menubar_function.put("webex_create", new MenuBarItem(Constants.SECTION_ConferenceBridgeCreate_EVENT, R.drawable.webcam_64, R.drawable.webex_64, R.string.menu_more));
        no_filter_full_menubar_function.put("ct_chatbot", new MenuBarItem(Constants.SECTION_CT_CHAT_BOT, R.drawable.icon_chatbot_red, R.drawable.icon_chatbot_grey, R.string.menu_more));


        // Because this pass ignores access flags, a home key the user has no access to is still
        // saved as landing page here; goToLandingPage then finds no such section in
        // full_menubar_function and shows the no-permission dialog.
        Boolean isStaffCardStart = profileResponse.menu.home.equals("staff_card") && ApprovalFragment.runFirstApproval == null;
        IndexedLinkedHashMap<String, MenuBarItem> tempFull_menubar_function = new IndexedLinkedHashMap<>();
        for (int i = 0; i < profileResponse.menu.more.size(); i++) {
            MenuItem moreItem = profileResponse.menu.more.get(i);
            Iterator it = no_filter_full_menubar_function.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (((String) pair.getKey()).equals(moreItem.key)) {
                    ((MenuBarItem) pair.getValue()).setTitle(moreItem.name, moreItem.name_ch, moreItem.name_sc, moreItem.setting_name, moreItem.setting_name_ch, moreItem.setting_name_sc, moreItem.more_name, moreItem.more_name_ch, moreItem.more_name_sc);
                    tempFull_menubar_function.put((String) pair.getKey(), (MenuBarItem) pair.getValue());
                    Constants.apiTitleList.add(moreItem);
                    if (!isStaffCardStart && profileResponse.menu.home.equals(pair.getKey())) {
                        SPManager.saveLandingPage(this, ((MenuBarItem) pair.getValue()).section);
                    }
                    break;
                } else if (moreItem.is_parent.equals("1")) {
                    for (int j = 0; j < moreItem.submenu.size(); j++) {
                        if (((String) pair.getKey()).equals(moreItem.submenu.get(j).key)) {
                            ((MenuBarItem) pair.getValue()).setTitle(moreItem.submenu.get(j).name, moreItem.submenu.get(j).name_ch, moreItem.submenu.get(j).name_sc, moreItem.submenu.get(j).setting_name, moreItem.submenu.get(j).setting_name_ch, moreItem.submenu.get(j).setting_name_sc, moreItem.submenu.get(j).more_name, moreItem.submenu.get(j).more_name_ch, moreItem.submenu.get(j).more_name_sc);
                            Constants.apiTitleList.add(moreItem.submenu.get(j));
                            tempFull_menubar_function.put((String) pair.getKey(), (MenuBarItem) pair.getValue());
                            if (!isStaffCardStart && profileResponse.menu.home.equals(pair.getKey())) {
                                SPManager.saveLandingPage(this, ((MenuBarItem) pair.getValue()).section);
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (isStaffCardStart && profileResponse.access.hasDigitalStaffCard) {
            StaffCardActivity.isStartFirst = true;
            SPManager.saveLandingPage(this, Constants.SECTION_STAFF_CARD);
        }
        no_filter_full_menubar_function.clear();
        no_filter_full_menubar_function = tempFull_menubar_function;

    }

    /**
     * For each index of the server defaultFront list, adds that default item, and puts the front
     * item at the same index into bar slot i and current_menubar_function. Keys missing from the
     * unfiltered map are skipped: the slot keeps what it showed before and
     * current_menubar_function ends shorter than the slot count. Expects both lists cleared
     * beforehand, as setMenuBarItems does.
     */
    private void reloadBottomMenuItem() {

        for (int i = 0; i < profileResponse.menu.defaultFront.size(); i++) {
            if (no_filter_full_menubar_function.containsKey(profileResponse.menu.defaultFront.get(i).key))
                default_menubar_function.add(no_filter_full_menubar_function.get(profileResponse.menu.defaultFront.get(i).key));
            // front is read with the same index as defaultFront, so the two server lists are
            // walked in step.
            if (no_filter_full_menubar_function.containsKey(profileResponse.menu.front.get(i).key)) {
                setMemuItem(i, no_filter_full_menubar_function.get(profileResponse.menu.front.get(i).key));
                current_menubar_function.add(no_filter_full_menubar_function.get(profileResponse.menu.front.get(i).key));
            }
        }
        // The bar is shown once filled, even if a page had hidden it.
        ll_botttom_menu.setVisibility(View.VISIBLE);
    }


    /**
     * Picks the label for the current language, then draws the item in slot i: 0 to 3 are the
     * feature slots, 4 is the More slot, which shows the More string; other indexes draw nothing.
     */
    private void setMemuItem(int i, MenuBarItem menubarItem) {
        String buttonText = "";
        buttonText = menubarItem.name;
        if ("tc".equalsIgnoreCase(currentLang)) {
            buttonText = menubarItem.name_ch;
        } else if ("sc".equalsIgnoreCase(currentLang)) {
            buttonText = menubarItem.name_sc;
        }
        switch (i) {
            case 0:
                setMenuUI(menubarItem, iv_notification1, iv_icon1, tv_title1, buttonText);
                break;
            case 1:
                setMenuUI(menubarItem, iv_notification2, iv_icon2, tv_title2, buttonText);
                break;
            case 2:
                setMenuUI(menubarItem, iv_notification3, iv_icon3, tv_title3, buttonText);
                break;
            case 3:
                setMenuUI(menubarItem, iv_notification4, iv_icon4, tv_title4, buttonText);
                break;
            case 4:
                setMenuUI(menubarItem, iv_notification5, iv_icon5, tv_title5, getString(R.string.menu_more));
                break;
        }
    }

    /**
     * A badge shows for any notification value other than -1 and 0. The icon is reloaded through
     * Glide with both caches off, and the title is red_3 when the item is active, otherwise
     * c_888888.
     */
    public void setMenuUI(MenuBarItem menubarItem, ImageView iv_notification, ImageView iv_icon, TextView tv_title, String buttonText) {
        if (menubarItem.notification == -1 || menubarItem.notification == 0) {
            iv_notification.setVisibility(View.GONE);
        } else {
            iv_notification.setVisibility(View.VISIBLE);
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        // getIconRes is resolved on every draw, so an item's icon follows its active state when
        // the bar is redrawn.
        Glide.with(this).load(Integer.valueOf(menubarItem.getIconRes())).apply(options).into(iv_icon);
        tv_title.setText(buttonText);
        if (menubarItem.active) {
            tv_title.setTextColor(getResources().getColor(R.color.red_3));
        } else {
            tv_title.setTextColor(getResources().getColor(R.color.c_888888));
        }
    }

    /**
     * Marks the slot at currentMenuItem active and the others inactive, or, when it is 4, only the
     * More slot; then redraws every slot. E.g. currentMenuItem 2 makes item 2 red and the rest
     * grey, while -1 leaves every slot grey.
     */
    private void updateMenuItem() {
        for (int i = 0; i < current_menubar_function.size(); i++) {
            if (i == currentMenuItem)
                current_menubar_function.get(i).setActive(true);
            else
                current_menubar_function.get(i).setActive(false);
        }
        MenuBarItem more = new MenuBarItem(Constants.SECTION_MORE, R.drawable.icon_more_on, R.drawable.icon_more, R.string.menu_more);
        if (currentMenuItem == 4) {
            more.setActive(true);
            for (int i = 0; i < current_menubar_function.size(); i++)
                current_menubar_function.get(i).setActive(false);

        } else
            more.setActive(false);
        for (int i = 0; i < current_menubar_function.size(); i++)
            setMemuItem(i, current_menubar_function.get(i));
        setMemuItem(4, more);
    }

    /**
     * Copies the approval, voice-mail and CEO counts onto their bar items; the whole bar is
     * redrawn once for each matching item.
     */
    public void updateMenuUnread(){
        if(current_menubar_function != null) {
            for (MenuBarItem menuBarItem : current_menubar_function) {
                if (menuBarItem.section == Constants.SECTION_MYAPPROVALS) {
                    menuBarItem.notification = mApprovalNum;
                    updateMenuItem();
                } else if (menuBarItem.section == Constants.SECTION_MYPROFILE) {
                    menuBarItem.notification = voice_mail_unread_count;
                    updateMenuItem();
                } else if (menuBarItem.section == Constants.SECTION_CEO_ANALYRIC){
                    menuBarItem.notification = mCeoDashboardUnreadCount;
                    updateMenuItem();
                }
            }
        }
    }

    /**
     * Opens the drawer, then, when ProfileFragment says the office floor is explicitly unset
     * (false, not null), shows a dialog that cannot be cancelled; OK closes the drawer and opens
     * the office editor unless the floor editor is already on screen.
     */
    public void openMenu() {
        drawer_layout.openDrawer(Gravity.LEFT);
        if (ProfileFragment.isOfficeFloorSet!=null && !ProfileFragment.isOfficeFloorSet){
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.myprofile_photo_alert_edit_office)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeMenu();
                            Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
                            if (!(currentFragment instanceof EditOfficeFloorFragment)) {
                                Fragment fragment = EditOfficeFragment.newInstance();
                                FragmentHelper.startChildFragment(MainActivity.this, fragment);
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Hides the blurred image before closing so it is not drawn during the close; onDrawerClosed
     * makes it visible again.
     */
    public void closeMenu() {
        iv_drawer_bg.setVisibility(View.INVISIBLE);
        drawer_layout.closeDrawers();
    }

    public boolean isMenuOpen() {
        return drawer_layout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Unlocked allows swiping; otherwise the drawer is locked closed, which still lets openDrawer
     * open it in code.
     */
    public void setMenuDraggable(boolean enable) {
        if (enable)
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void gotofragment(int section) {
        gotofragment(section, false);
    }

    /**
     * Every section change enters here. While canLeave is false the user must answer yes, which
     * clears the flag, before checkLeavePage runs; no keeps the current page.
     */
    public void gotofragment(final int section, final boolean isDetail) {
        if(!canLeave){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delegation_edit_fragment_back_warning)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    canLeave = true;
                    checkLeavePage(section, isDetail);
                    dialog.dismiss();
                }
            }).create().show();
        }
        else
            checkLeavePage(section, isDetail);
    }
    /**
     * Selects the bar slot whose item has this section, or 4 (More) when none has, redraws the
     * bar, and for non-negative sections closes the drawer and shows the fragment mapped to the
     * section, as a child page when isDetail is true or as a new section otherwise. E.g. with bar
     * items [search, profile, feed, approval] the feed section selects slot 2, and the settings
     * section selects 4. The section must be a key of Constants.MAP_SECTION_FARGMENT.
     */
    private void checkLeavePage(final int section, final boolean isDetail) {
        currentMenuItem = 4;
        for(int i=0; i<current_menubar_function.size(); i++)
            if(current_menubar_function.get(i).section == section)
                currentMenuItem = i;
        updateMenuItem();

        // A negative section only updates the bar highlight.
        if(section < 0)
            return;

        if(isMenuOpen())
            closeMenu();

        Fragment fragment = Constants.MAP_SECTION_FARGMENT.get(section).getFragment();
        if (fragment != null) {
            if (isDetail) {
                FragmentHelper.startChildFragment(MainActivity.this, fragment);
            } else {
                FragmentHelper.changeSection(MainActivity.this, fragment);
            }
        }
    }

    /**
     * Same steps as checkLeavePage, but the new fragment receives the booking and the WebEx mode
     * as arguments. It is not routed through the canLeave confirmation that gotofragment does.
     */
    public void checkLeavePageForBookingConfirmation(final int section, final boolean isDetail, BookingConfirmation item, boolean webExMode) {
        currentMenuItem = 4;
        for (int i = 0; i < current_menubar_function.size(); i++)
            if (current_menubar_function.get(i).section == section)
                currentMenuItem = i;
        updateMenuItem();

        if (section < 0)
            return;

        if (isMenuOpen())
            closeMenu();

        Fragment fragment = Constants.MAP_SECTION_FARGMENT.get(section).getFragment();

        Bundle bundle = new Bundle();
        // Arguments are set before FragmentHelper adds the fragment, so it can read them when it
        // is created.
        bundle.putSerializable("BookingConfirmation", item);
        bundle.putBoolean("WebExMode", webExMode);
        fragment.setArguments(bundle);

        if (fragment != null) {
            if (isDetail) {
                FragmentHelper.startChildFragment(MainActivity.this, fragment);
            } else {
                FragmentHelper.changeSection(MainActivity.this, fragment);
            }
        }
    }

    /**
     * Lets a page hide the bar; onBackPressed shows it again when going back with the bar gone.
     */
    public void hideMenuBar(boolean isHide) {
        if (isHide)
            ll_botttom_menu.setVisibility(View.GONE);
        else
            ll_botttom_menu.setVisibility(View.VISIBLE);
    }

    private int getMenuBarStatus() {
        return ll_botttom_menu.getVisibility();
    }

    /**
     * Ignores taps on the slot already selected. Without a leave guard the tapped item must match,
     * by case-insensitive more_name, some item in the access-filtered map; the first match
     * navigates, and reaching the last entry with no match shows the no-permission dialog. An
     * empty filtered map does nothing. Confirming the leave dialog navigates directly, without
     * that check.
     */
    public void selectMenuItem(final int position) {
        if(currentMenuItem != position) {
            if (!canLeave) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.delegation_edit_fragment_back_warning)
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canLeave = true;
                        hideKeyboard();
                        currentMenuItem = position;
                        gotofragment(current_menubar_function.get(position).section);
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                hideKeyboard();
                // Keys are copied to a list so entries can be fetched by position.
                ArrayList<String> mKeys = new ArrayList<>();
                for (String key : full_menubar_function.keySet()) {
                    mKeys.add(key);
                }
                for (int i = 0; i < full_menubar_function.size(); i++) {
                    MenuBarItem menuBarItem = full_menubar_function.get(mKeys.get(i));
                    if (current_menubar_function.get(position).more_name.equalsIgnoreCase(menuBarItem.more_name)) {
                        currentMenuItem = position;
                        gotofragment(current_menubar_function.get(position).section);
                        break;
                    } else if (i == full_menubar_function.size() - 1) {
                        showNoPermissionDialog();
                    }
                }
            }
        }
    }

    /**
     * Single-button dialog used whenever a section the user is not allowed to open is requested.
     */
    private void showNoPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_permission_dialog_msg)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Fetches the signed-in user's own profile (all lookup ids null), stores it and passes it to
     * the listener. Any error shows the expired-login dialog, whatever its code.
     */
    public void updateProfile(final OnStatusChangedListener onStatusChangedListener) {
        DefaultVolleyCallback callback = new DefaultVolleyCallback(MainActivity.this, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String rawData) {
                profileResponse = (ProfileResponse) response;
                if (onStatusChangedListener != null) {
                    onStatusChangedListener.OnSuccess(profileResponse);
                }
            }
        }) {
            @Override
            public void onError(String errorCode, int statusCode) {
                showLoginExpired();
            }
        };

        APIService.getProfile(MainActivity.this, callback, getToken(), null, null, null);
    }

    public ProfileResponse getProfileResponse() {
        return profileResponse;
    }

    /**
     * Returns the live static map; after the next setMenuBarItems the field points at a new map
     * and this one is empty.
     */
    public IndexedLinkedHashMap<String, MenuBarItem> getFullMeanItems() {
        return full_menubar_function;
    }

    public ArrayList<MenuBarItem> getCurrentMeanItems() {
        return current_menubar_function;
    }

    /**
     * Refills the shared list instead of replacing it, so earlier references see the new contents.
     */
    public void setCurrentMeanItems(ArrayList<MenuBarItem> current_menubar_function_copy) {
        current_menubar_function.clear();
        current_menubar_function.addAll(current_menubar_function_copy);
    }

    public ArrayList<MenuBarItem> getDefaultMeanItems() {
        return default_menubar_function;
    }

    /**
     * Requires mLoginDetail, which initData sets before any request is made.
     */
    public String getToken() {
        return mLoginDetail.token;
    }

    /**
     * null until a tracking user-code request has succeeded.
     */
    public String getUserCode(){
        if(trackingInfo != null)
            return trackingInfo.user_code;
        return null;
    }

    public void setProfileResponse(ProfileResponse profileResponse) {
        this.profileResponse = profileResponse;
    }

    public int getApprovalNum() {
        return mApprovalNum;
    }

    /**
     * Comes from SPManager storage, not from the profile.
     */
    public String getEmail() {
        return SPManager.loadEmail(this);
    }

    /**
     * Errors are ignored, leaving the previous count on screen.
     */
    private void getApprovalNumAPI() {
        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response, String rawData) {
                GetApprovalCountResponse approvalCountResponse = (GetApprovalCountResponse) response;
                mApprovalNum = approvalCountResponse.count;
                updateApprovalNum();
            }

            @Override
            public void onError(String errorCode, int statusCode) {

            }
        };
        APIService.getApprovalCount(this, callback, getToken());
    }

    public void setApprovalNum(int mApprovalNum) {
        this.mApprovalNum = mApprovalNum;
        updateApprovalNum();
    }

    /**
     * Pushes the approval count into every attached _AbstractMainFragment's navigation, sets the
     * drawer badges for approvals and analytics (the latter from the CEO count), then updates the
     * bar badges.
     */
    private void updateApprovalNum() {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof _AbstractMainFragment) {
                    _AbstractMainFragment mainFragment = ((_AbstractMainFragment) fragment);
                    mainFragment.updateNaviUI(true, mainFragment.isDetailPage(), mApprovalNum);
                }

            }
        }
        lv_menu_function.updateNotification(Constants.SECTION_MYAPPROVALS, mApprovalNum);
        lv_menu_function.updateNotification(Constants.SECTION_ANALYRIC, mCeoDashboardUnreadCount);
        updateMenuUnread();
    }

    /**
     * Clears the CEO unread count in the drawer and the bar.
     */
    public void updateCEONotification(){
        mCeoDashboardUnreadCount = 0;
        lv_menu_function.updateNotification(Constants.SECTION_ANALYRIC, 0);
        updateMenuUnread();
    }

    /**
     * Each answer replaces trackingInfo with a new object holding just the user code.
     */
    private void getTrackingInfoAPI(){
        final DefaultVolleyCallback callback = new DefaultVolleyCallback(this, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String rawData) {
                GetUserCodeResponse _response = (GetUserCodeResponse) response;
                trackingInfo = new TrackingInfo();
                trackingInfo.user_code = _response.user_code;

            }
        });
            APIService.getOTSUserCode(this, callback, getToken(),"3.2");
    }
    public int getFeaturesNum() {
        return mFeaturesNum;
    }

    /**
     * Stores the unread count, and when showFeatures is true saves the installed versionName as
     * "version" in ONETOUCH_DATA, the value initData compares against, and shows the newest
     * announcement: the features section when there is no announcement or the first has no images,
     * otherwise FeaturesActivity with its title, images and token. Errors are ignored.
     */
    public void getFeaturesNumAPI(final Boolean showFeatures) {
        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response, String rawData) {
                GetFeatureAnnouncementResponse featureResponse = (GetFeatureAnnouncementResponse) response;
                mFeaturesNum = featureResponse.unread_count;
                updateFeaturesNum();
                if (showFeatures) {
                    // Despite its name, this variable receives the installed versionName.
                    String oldVersion = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        oldVersion = version;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences preferences = getSharedPreferences("ONETOUCH_DATA", 0);
                    preferences.edit().putString("version", oldVersion).commit();
                    // The empty check comes first so get(0) is never called on an empty list.
                    if (featureResponse.list.isEmpty() || featureResponse.list.get(0).images.isEmpty()) {
                        gotofragment(Constants.SECTION_FEATURES);
                    } else {
                        Intent intent = new Intent(MainActivity.this, FeaturesActivity.class);
                        intent.putExtra("version", featureResponse.list.get(0).title);
                        intent.putStringArrayListExtra("images", featureResponse.list.get(0).images);
                        intent.putExtra("token", getToken());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onError(String errorCode, int statusCode) {

            }
        };
        APIService.getFeatureAnnouncement(this, callback, getToken());
    }

    public void setFeaturesNum(int mFeaturesNum) {
        this.mFeaturesNum = mFeaturesNum;
        updateFeaturesNum();
    }

    /**
     * Reports -1 for the help-desk entry, whatever mFeaturesNum holds.
     */
    private void updateFeaturesNum() {
        lv_menu_function.updateNotification(Constants.SECTION_HELPDESK, -1);
    }

    /**
     * The reply is read as a GetApprovalCountResponse; its count becomes the shared voice-mail
     * count shown on the profile entry in the drawer and the bar. Needs the profile for the
     * voice-mail user id.
     */
    public void getVoiceMailUnreadCount() {
        final DefaultVolleyCallback callback = new DefaultVolleyCallback(this, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String rawData) {
                GetApprovalCountResponse getApprovalCountResponse = (GetApprovalCountResponse) response;
                voice_mail_unread_count = getApprovalCountResponse.count;
                lv_menu_function.updateNotification(Constants.SECTION_MYPROFILE,voice_mail_unread_count);
                updateMenuUnread();
            }
        });
        APIService.GetVoiceMailUnreadCount(this, callback, getToken(), getProfileResponse().userDetail.vmUserId);
    }

    /**
     * With the drawer open, back first clears and hides search results, and otherwise closes the
     * drawer; with it closed, the bottom bar is shown again if a page had hidden it and normal
     * back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isMenuOpen()) {
            if (lv_search.getVisibility() == View.VISIBLE) {
                searchview.setText("");
                lv_search.setVisibility(View.GONE);
                hideKeyboard();
            } else {
                closeMenu();
            }
        } else {
            if (getMenuBarStatus() == View.GONE)
                ll_botttom_menu.setVisibility(View.VISIBLE);
            super.onBackPressed();
        }
    }

    /**
     * Skipped until a profile is known. When the launch intent carried a profile this runs on the
     * first resume as well, before initData's request returns; it refreshes counts and reopens any
     * pending approval, push, post or CEO target.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getProfileResponse()!= null) {
            Log.d("ApprovalFragment",":getProfileResponse");
            onResumeAfterGetProfile(false);
            checkHasFirstLoadApproval();
            checkHasFirstLoadPush();
            checkHasFirstLoadPost();
            checkHasFirstLoadCEO();

        }
    }

    /**
     * Refreshes the approval and feature counts; showFeatures decides whether the announcement is
     * shown.
     */
    private void onResumeAfterGetProfile(Boolean showFeatures) {
        getApprovalNumAPI();
        getFeaturesNumAPI(showFeatures);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Blocking dialog whose only button logs out with auto-login allowed.
     */
    public void showLoginExpired() {
        hideKeyboard();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.token_expired))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Calls the server logout and then signs out locally without auto-login, whether or not the
     * call succeeded.
     */
    public void sign_out() {
        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object response, String rawData) {
                closeLoadingDialog();
                logout(false);
            }

            @Override
            public void onError(String errorCode, int statusCode) {
                closeLoadingDialog();
                logout(false);
            }
        };
        APIService.logout(this, callback, getToken());
    }

    /**
     * Local sign-out that lets LoginActivity log in again automatically.
     */
    public void logout() {
        logout(true);
    }

    /**
     * Clears the stored login detail and token expiry, finishes this activity and starts
     * LoginActivity, passing needAutoLogin through.
     */
    public void logout(boolean needAutoLogin) {
        SPManager.clearLoginDetail(MainActivity.this);
        SPManager.clearTokenExpiryTime(MainActivity.this);
        finish();

        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("needAutoLogin", needAutoLogin);
        startActivity(intent);
    }

    /**
     * Loads the office list, records whether the office floor must be set, sorts the offices and
     * stores the selected office and floor indexes as editor defaults, then opens the landing
     * page.
     */
    private void getStaffOffice() {
        DefaultVolleyCallback callback = new DefaultVolleyCallback(this, new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String rawData) {
                // Both branches set isOfficeFloorSet to the negation of forceUpdateOfficeAddress,
                // which openMenu then acts on.
                if (getProfileResponse().userDetail.forceUpdateOfficeAddress){
                    ProfileFragment.isOfficeFloorSet = !getProfileResponse().userDetail.forceUpdateOfficeAddress;
                }
                else {
                    ProfileFragment.isOfficeFloorSet = true;

                }

                EditOfficeFragment.list_office = (ArrayList<Office>) response;
                Collections.sort(EditOfficeFragment.list_office);
                int list_office_size = EditOfficeFragment.list_office.size();
                // The first office with selected == 1 gives the office default and its first
                // selected floor the floor default; when nothing is selected the previous defaults
                // stay.
                for (int i = 0; i < list_office_size; i++) {
                    Office office = EditOfficeFragment.list_office.get(i);
                    if (office.selected == 1) {
                        EditOfficeFragment.DEFAULT_INDEX = i;
                        for (int j = 0; j < office.office_floors.size(); j++) {
                            if (office.office_floors.get(j).selected == 1) {
                                EditOfficeFloorFragment.DEFAULT_INDEX = j;
                                break;
                            }
                        }
                        break;
                    }
                }
                load_after_get_staff_office();
            }
        });
        APIService.getStaffOffice(this, callback, getToken());
    }

    /**
     * Opens the landing page first, then after 100 ms handles the launch intent's extras:
     * gotoUserDetail opens the own profile section for the signed-in user's id or that user's
     * profile otherwise, gotoErrorFragment opens the search error page, and with neither the
     * pending push, post and CEO targets are checked in that order.
     */
    private void load_after_get_staff_office() {
        goToLandingPage();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                String gotoUserDetail = (String) getIntent().getSerializableExtra("gotoUserDetail");
                if (gotoUserDetail != null) {
                    if (getProfileResponse().userDetail.userId.equals(gotoUserDetail)){
                        gotofragment(Constants.SECTION_MYPROFILE);
                    }else
                        gotoUser(gotoUserDetail);
                } else if (getIntent().getBooleanExtra("gotoErrorFragment", false)) {
                    Fragment fragment = SearchErrorFragment.newInstance();
                    FragmentHelper.startChildFragment(MainActivity.this, fragment);
                } else {
                    checkHasFirstLoadPush();
                    checkHasFirstLoadPost();
                    checkHasFirstLoadCEO();
                }
            }
        }, 100);
    }

    /**
     * A stored landing page of 0 means none was saved, so search opens if allowed. The tracking
     * page first fetches the OTS user code and opens once it arrives. Any other page must be the
     * section of some entry in the access-filtered map; a miss shows the no-permission dialog, and
     * an empty map does nothing.
     */
    public void goToLandingPage() {
        int landingPage = SPManager.getLandingPage(this);
        if (landingPage == 0) {
            if(profileResponse.access.allowSearch) {
                gotofragment(Constants.SECTION_SEARCH);
            }
            else{
                showNoPermissionDialog();
            }
        } else if(landingPage == Constants.SECTION_TRACKING){
            if(profileResponse.access.allowOTS){
                final DefaultVolleyCallback callback = new DefaultVolleyCallback(this, new DefaultVolleyCallback.OnCallBackListener() {
                    @Override
                    public void onResponse(Object response, String rawData) {
                        GetUserCodeResponse _response = (GetUserCodeResponse) response;
                        trackingInfo = new TrackingInfo();
                        trackingInfo.user_code = _response.user_code;
                        gotofragment(landingPage);

                    }
                });
                APIService.getOTSUserCode(this, callback, getToken(),"3.2");
            }
            else{
                showNoPermissionDialog();
            }
        }
        else {
            ArrayList<String> mKeys = new ArrayList<>();
            for (String key : full_menubar_function.keySet()) {
                mKeys.add(key);
            }
            for (int i = 0; i < full_menubar_function.size(); i++) {
                if (landingPage == full_menubar_function.get(mKeys.get(i)).section) {
                    gotofragment(landingPage);
                    break;
                } else if (i == full_menubar_function.size() - 1) {
                    showNoPermissionDialog();
                }
            }

        }
    }

    /**
     * Opens approvals when ApprovalFragment has a pending first approval; initData uses the result
     * to skip the normal start.
     */
    private boolean checkHasFirstLoadApproval() {
        if (ApprovalFragment.runFirstApproval != null) {
            gotofragment(Constants.SECTION_MYAPPROVALS);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the notification list as a child page when it is flagged to open at start; checked on
     * every resume and after the landing page.
     */
    private boolean checkHasFirstLoadPush() {
        if (NotificationMessageFragment.runAtStart) {
            Fragment fragment = NotificationMessageFragment.newInstance();
            FragmentHelper.startChildFragment(MainActivity.this, fragment);
            return true;
        } else {
            return false;
        }
    }
    /**
     * A stored post id means a post is waiting to be shown; it opens as a child page.
     */
    private boolean checkHasFirstLoadPost() {
        if (ActivityFeedPostFragment.post_id != null) {
            Fragment fragment = ActivityFeedPostFragment.newInstance(null, ActivityFeedPostFragment.post_id);
            FragmentHelper.startChildFragment(MainActivity.this, fragment);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Opens the CEO dashboard as a child page when it is flagged to open at start.
     */
    private boolean checkHasFirstLoadCEO(){
        if (AnalyticCEOFragment.runAtStart){
            Fragment fragment = AnalyticCEOFragment.newInstance();
            FragmentHelper.startChildFragment(MainActivity.this, fragment);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Loads the avatar; a null bitmap counts as no photo, clears ApplicationUtil.isCheckAddress
     * and prompts for one. OK calls OneTouchHelper.checkPermission with request code 20: when it
     * returns true the chooser opens at once, and otherwise onRequestPermissionsResult opens it
     * for code 20 once every permission is granted.
     */
    private void checkIfUserPicEmpty(){
        UrlImageViewHelper.loadUrlDrawable(
                this,
                APIService.getAvatarUrl(getToken(), getProfileResponse().userDetail.avatarId),
                new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        if (loadedBitmap==null){
                            ApplicationUtil.isCheckAddress = false;
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(getString(R.string.myprofile_photo_upload_prompt))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(OneTouchHelper.checkPermission(MainActivity.this, 20)) {
                                                showChooseMediaDialog();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }
        );
    }

    /**
     * Grants count as complete only when every entry is PERMISSION_GRANTED, so an empty array
     * counts as granted. Each request code is routed to the page in R.id.main that asked for it,
     * and nothing happens when another page is shown by then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllPermissionGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionGranted = false;
            }
        }
        if (requestCode == 101) {
            if (isAllPermissionGranted) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
                if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment)currentFragment).createVCardAndShare();
                }
            }
        } else if (requestCode == 102) {
            if (isAllPermissionGranted) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
                if (currentFragment instanceof UserOfficeFragment) {
                    ((UserOfficeFragment)currentFragment).locationPermissionAccess();
                }
            }
        } else if (requestCode == 103) {
            // Code 103 opens the QR scanner section on grant and otherwise shows a dialog.
            if (isAllPermissionGranted) {
                gotofragment(Constants.SECTION_QRSCANNER_EVENT);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("Please permit this this app to use camera in Setting")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        } else if (requestCode == AnalyticLfFragment.GEO_LOCATION_REQUEST) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
            if (currentFragment instanceof AnalyticLfFragment) {
                AnalyticLfFragment lfFragment = (AnalyticLfFragment) currentFragment;
                // The stored callback is answered in both cases, with the grant result as its
                // second argument and false as its third.
                if (lfFragment.mGeolocationCallback != null && lfFragment.mGeolocationRequestOrigin != null) {
                    if (isAllPermissionGranted) {
                        lfFragment.mGeolocationCallback.invoke(lfFragment.mGeolocationRequestOrigin, true, false);
                    } else {
                        lfFragment.mGeolocationCallback.invoke(lfFragment.mGeolocationRequestOrigin, false, false);
                    }
                }
            }
        } else {
            if (isAllPermissionGranted && requestCode == 20) {
                showChooseMediaDialog();
            }
            if(isAllPermissionGranted && requestCode == 30) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
                if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).locationClickChecking();
                }
            }
            if (isAllPermissionGranted && requestCode == 98) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
                if (currentFragment instanceof TrackingFragment) {
                    ((TrackingFragment)currentFragment).setLocation();
                }
            }
        }
    }

    /**
     * Nothing happens without a returned-leave application id. OK parks the id in
     * LeaveHistoryDetailFragment before opening the leave section.
     */
    private void checkIfUserReturnFromLeave(){
        if(TextUtils.isEmpty(profileResponse.returnFromLeave.application_id))
            return;

        new AlertDialog.Builder(this)
                .setMessage(profileResponse.returnFromLeave.message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LeaveHistoryDetailFragment.application_id = profileResponse.returnFromLeave.application_id;
                        gotofragment(Constants.SECTION_LEAVE_APPLICATION);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens a user's profile as a detail page.
     */
    public void gotoUser(String userId) {
        gotoUser(userId, true);
    }

    public void gotoUser(String userId, boolean isDetailPage) {
        gotoUser(userId, null, isDetailPage);
    }

    public void gotoUser(String userId, String staffId) {
        gotoUser(userId, staffId, true);
    }
    /**
     * Loads the profile by user id or staff id and opens it as a child page. Status 103 shows the
     * expired-login dialog; any other error opens the search error page.
     */
    public void gotoUser(String userId, String staffId, final boolean isDetailPage) {
        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object response, String rawData) {
                closeLoadingDialog();

                Fragment fragment = ProfileFragment.newInstance((ProfileResponse) response, isDetailPage);
                FragmentHelper.startChildFragment(MainActivity.this, fragment);
            }

            @Override
            public void onError(String errorCode, int statusCode) {
                closeLoadingDialog();
                if (statusCode == 103) {
                    showLoginExpired();
                } else {
                    final Fragment fragment = SearchErrorFragment.newInstance();
                    FragmentHelper.startChildFragment(MainActivity.this, fragment);
                }
            }
        };
        APIService.getProfile(this, callback, getToken(), userId, staffId, null);
    }

    public void showChooseMediaDialog() {
        new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.myprofile_choose_gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, PICK_IMAGE);
                    }
                })
                .setNegativeButton(getString(R.string.myprofile_choose_camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            File folder = new File(Constants.OneTouchFolder);
                            if (!folder.exists())
                                folder.mkdirs();
                            mediaFile = new File(folder, System.currentTimeMillis() + ".jpg");
                            if (mediaFile != null) {
                                if (Build.VERSION.SDK_INT >= 21) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    if(getApplication()!=null) {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(getApplication(), getPackageName() + ".provider", mediaFile));
                                    }
                                    else {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", mediaFile));
                                    }
                                } else {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
                                }
                                startActivityForResult(intent, TAKE_PIC);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Uploads the file at mediaPath; success shows a confirmation, status 103 the expired-login
     * dialog, any other error a generic alert.
     */
    private void uploadPhoto(String mediaPath) {
        APIService.VolleyCallback callback = new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object response, String rawData) {
                closeLoadingDialog();
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.myprofile_photo_submited)
                        .setMessage(R.string.myprofile_photo_submited_msg)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void onError(String errorCode, int statusCode) {
                closeLoadingDialog();
                if (statusCode == 103) {
                    showLoginExpired();
                } else {
                    alert(getString(R.string.myprofile_photo_submit_error));
                }
            }
        };
        APIService.uploadPhoto(this, callback, getToken(), mediaPath);
    }

    /**
     * Asks before uploading; cancel just closes the dialog.
     */
    private void confirmUploadPhoto(final String mediaPath) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.myprofile_photo_upload_confirm))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadPhoto(mediaPath);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Camera results use the path kept in mediaFile; gallery results are resolved to a path with
     * FileHelper. Either way only .jpg, .jpeg, .png or .bmp endings (case-insensitive) go on to
     * confirmUploadPhoto, which receives the path. A location-settings result refreshes
     * TrackingFragment. super runs for every result so the base class can deliver it too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PIC && resultCode == RESULT_OK) {
            if (mediaFile != null) {
                String mediaPath = mediaFile.getAbsolutePath();
                Log("mediaPath: " + mediaPath);
                if (mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") || mediaPath.toLowerCase().endsWith(".png") || mediaPath.toLowerCase().endsWith(".bmp")) {
                    editBitmapForUpload(mediaPath);
                    confirmUploadPhoto(mediaPath);
                } else {
                    alert(getString(R.string.myprofile_not_supported));
                }
            }
        } else if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            try {
                // The query only checks that external storage has at least one image row; the
                // cursor is closed before the picked Uri is resolved.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null,
                        null, null);
                boolean hasRow = cursor != null && cursor.moveToFirst();
                if (cursor != null)
                    cursor.close();
                if (hasRow) {
                    String mediaPath = FileHelper.getPath(this, data.getData());
                    Log("mediaPath: " + mediaPath);
                    if (mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") || mediaPath.toLowerCase().endsWith(".png") || mediaPath.toLowerCase().endsWith(".bmp")) {
                        editBitmapForUpload(mediaPath);
                        confirmUploadPhoto(mediaPath);
                    } else {
                        alert(getString(R.string.myprofile_not_supported));
                    }
                }
            } catch (Exception ex) {
                // Any failure while resolving or testing the path, such as a null path from
                // FileHelper, ends in the not-supported alert.
                alert(getString(R.string.myprofile_not_supported));
                ex.printStackTrace();
            }
        } else if (requestCode == LocationHelper.REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.main );
            if (currentFragment instanceof TrackingFragment) {
                ((TrackingFragment) currentFragment).setLocation();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set when the camera is launched and read when its result comes back.
     */
    private File mediaFile;

    /**
     * Request codes for the camera and gallery results, distinct from the permission codes handled
     * above.
     */
    private static final int TAKE_PIC = 2367, PICK_IMAGE = 2366;

    /**
     * Decodes the image, returning null when it cannot; otherwise resizes it with 800 as both
     * limits and rotates it per its EXIF data.
     */
    private Bitmap editBitmapForUpload(String mediaPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
        if (bitmap == null)
            return null;
        int max = 800;
        bitmap = BitmapHelper.getResizedBitmap(bitmap, max, max);
        bitmap = ExifUtil.rotateBitmap(mediaPath, bitmap);
        return bitmap;
    }

    public void approveTVClick(String className, boolean approve){
        // The page is chosen by class-name string, and every matching fragment in the manager
        // receives the action: its approve button, or its reject button when approve is false.
        // Unknown names do nothing.
        if(className.equalsIgnoreCase("ApprovalDetailsFragment")) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if(fragment instanceof ApprovalDetailsFragment)
                    (approve ? ((ApprovalDetailsFragment) fragment).approveTV : ((ApprovalDetailsFragment) fragment).rejectTV).callOnClick();
            }
        }
        else if(className.equalsIgnoreCase("ApprovalFragment")) {
            for( Fragment fragment : getSupportFragmentManager().getFragments() ){
                if(fragment instanceof ApprovalFragment)
                    (approve ? ((ApprovalFragment) fragment).approveTV : ((ApprovalFragment) fragment).rejectTV).callOnClick();
            }
        }
        else if(className.equalsIgnoreCase("ApprovalFragment_Yapproval")) {
            // This branch ignores approve and passes the approvalGroup field to every attached
            // ApprovalFragment.
            for( Fragment fragment : getSupportFragmentManager().getFragments() ){
                if(fragment instanceof ApprovalFragment)
                    ((ApprovalFragment) fragment).check_Yapproval(approvalGroup);
            }
        }
    }

    /**
     * Reloads every attached fragment of the named type; both ApprovalFragment names reload
     * ApprovalFragment, and unknown names do nothing.
     */
    public void reloadPage(String className){
        if(className.equalsIgnoreCase("ApprovalDetailsFragment")) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ApprovalDetailsFragment) {
                    ((ApprovalDetailsFragment) fragment).reload();
                }
            }
        }
        else if(className.equalsIgnoreCase("ApprovalFragment")) {
            for( Fragment fragment : getSupportFragmentManager().getFragments() ){
                if(fragment instanceof ApprovalFragment)
                    ((ApprovalFragment) fragment).reload();
            }
        }
        else if(className.equalsIgnoreCase("ApprovalFragment_Yapproval")) {
            for( Fragment fragment : getSupportFragmentManager().getFragments() ){
                if(fragment instanceof ApprovalFragment)
                    ((ApprovalFragment) fragment).reload();
            }
        }
    }

    public void updateMenuSection(int section) {
    }

    /**
     * Maps the five slot layouts to their actions; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_menu1:
                selectMenuItem(0);
                break;
            case R.id.rl_menu2:
                selectMenuItem(1);
                break;
            case R.id.rl_menu3:
                selectMenuItem(2);
                break;
            case R.id.rl_menu4:
                selectMenuItem(3);
                break;
            case R.id.rl_menu5:
                openMenu();
                break;
            default:
                break;
        }
    }
}
