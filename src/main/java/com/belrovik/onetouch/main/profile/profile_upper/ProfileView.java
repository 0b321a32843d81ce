/*
 * Builds a profile header from a ProfileResponse and runs three sliding banners and a menu of
 * profile actions. The constructors call setup, which inflates the layout, fills MAP_FUNCTION and
 * calls init(false, null); callers then call init with the real viewer flag and callback, and
 * after that putInfo. The voice mail, leave and holiday banners each use the selected state of
 * their close icon to record whether they are open. Opening a banner slides it in with a
 * TranslateAnimation and, when the slide ends, posts a runnable on the shared Handler that closes
 * it 5 seconds later. putInfo rebuilds the ListDialogGenerator entries from the response, and
 * those entries call back through ProfileViewCallback when chosen.
 */
package com.belrovik.onetouch.main.profile.profile_upper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.ProfileViewFunction;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DP;
import com.belrovik.onetouch.common.utils.ListDialogGenerator;
import com.belrovik.onetouch.common.utils.OnSelectedListener;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Frame that adds the inflated profile_view layout as its only direct child and keeps references
 * to the child views it updates.
 */
public class ProfileView extends FrameLayout {
    /**
     * Keys into MAP_FUNCTION, numbered 0 to 8 with no value repeated; update_function_view looks
     * each menu entry up by one of these keys.
     */
    public static final int FUNCTION_ADD_FRIEND = 0;
    public static final int FUNCTION_REMOVE_FRIEND = 1;
    public static final int FUNCTION_QR_CODE = 2;
    public static final int FUNCTION_FAVORITE_CONTACT = 3;
    public static final int FUNCTION_TEAM_MOVEMENT = 4;
    public static final int FUNCTION_SUMMARY = 5;
    public static final int FUNCTION_SNAP_REVIEW = 6;
    public static final int FUNCTION_VOICE_MAIL = 7;
    public static final int FUNCTION_VCARD = 8;
    /**
     * Slide length in milliseconds for banner taps and for auto-close; the setters pass 0 for the
     * initial state, so a banner takes its starting position without visible motion.
     */
    public static final int ANIM_DURATION = 200;
    /**
     * Set at the end of init and read only when a tap or menu choice happens, so listeners built
     * earlier still reach the latest callback. The edit-status listener checks it for null; the
     * other listeners call it directly, so a non-null callback must be passed to init before the
     * user can tap.
     */
    ProfileViewCallback mProfileViewCallback;
    ImageView profilePic;
    LinearLayout ll_profile_info_text;
    TextView nameTV;
    TextView positionTV;
    TextView companyTV;
    ImageView iv_staff_card_arrow;
    ContactRecyclerView rv_contact;
    EditText statusTV;
    LinearLayout layout_status;
    ImageView iv_edit_status;
    TextView lastUpdateTV;
    LinearLayout layout_voice_mail;
    ImageView iv_voice_mail_close;
    TextView tv_voice_mail;
    LinearLayout leaveLayout;
    ImageView leaveClose;
    TextView leaveTV;
    LinearLayout holidayLayout;
    ImageView holidayClose;
    TextView holidayTV;
    ImageView summaryButton;
    View view_summary;
    /**
     * Set by init and read by putInfo and update_function_view. It chooses the edit-status icon,
     * the staff card arrow, the last-update line and which menu entries appear, so init must run
     * before putInfo.
     */
    boolean mIsMyself;

    TextView tv_office_location;
    TextView tv_office_time;
    /**
     * Distance in pixels, converted from 200dp, that every banner slides. The field initializer
     * runs after the FrameLayout constructor has returned, so getContext is already set here and
     * the value exists before setup runs.
     */
    final float TRANSFORMATION_X = DP.dpToPixel(200, getContext());

    /**
     * Holds the menu entries that update_function_view rebuilds on each putInfo; a tap on
     * view_summary shows them as a dialog.
     */
    ListDialogGenerator listDialogGenerator = new ListDialogGenerator();
    /**
     * Filled once by init_MAP_FUNCTION with an entry for all nine FUNCTION_ keys.
     * update_function_view reads entries with get and uses them at once, so each key it asks for
     * must have been put here.
     */
    Map<Integer, ProfileViewFunction> MAP_FUNCTION = new HashMap<>();


    List<ProfileViewFunction> list_function = new ArrayList<>();

    /**
     * The Handler and the three close runnables are created again on every init call. Each open
     * method posts its runnable when its slide ends, and each close method removes it, so a banner
     * closes itself about 5 seconds after opening unless it was closed first.
     */
    Handler handler;
    Runnable closeVoiceMailRunnable, closeLeaveRunnable, closeHolidayRunnable;

    /**
     * Shows or hides the voice mail banner. When want is false the layout becomes INVISIBLE, which
     * keeps its space in the parent. When want is true the text is set, tap handlers are attached
     * and the banner starts open or closed as asked. The text view is set to selected because an
     * Android TextView scrolls marquee text only while selected.
     */
    public void setVoiceMail(boolean want, String content, boolean open, OnStatusChangedListener onStatusChangedListener) {
        if (want) {
            layout_voice_mail.setVisibility(VISIBLE);
            tv_voice_mail.setText(content);
            tv_voice_mail.setSelected(true);

            layout_voice_mail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon's selected flag is the open/closed state, so a tap on the
                    // banner toggles it: open leads to close and closed leads to open.
                    if (iv_voice_mail_close.isSelected()) {
                        closeVoiceMail(ANIM_DURATION);
                    } else {
                        openVoiceMail(ANIM_DURATION);
                    }
                }
            });
            // A tap on the text has two steps. While the banner is closed it only opens the
            // banner. Once the banner is open, the tap is reported to the listener with null as
            // its argument.
            tv_voice_mail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iv_voice_mail_close.isSelected()) {
                        onStatusChangedListener.OnSuccess(null);
                    } else {
                        openVoiceMail(ANIM_DURATION);
                    }
                }
            });

            // Duration 0 places the banner at once. openVoiceMail still posts the auto-close
            // runnable when that zero-length slide ends, so a banner that starts open also closes
            // after the delay.
            if (open) {
                openVoiceMail(0);
            } else {
                closeVoiceMail(0);
            }
        } else {
            layout_voice_mail.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same pattern as setVoiceMail for the holiday banner, except that only the whole layout takes
     * taps. Each tap toggles between open and closed.
     */
    public void setHoliday(boolean want, String content, boolean open) {
        if (want) {
            holidayLayout.setVisibility(VISIBLE);
            holidayTV.setText(content);
            holidayTV.setSelected(true);

            holidayLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holidayClose.isSelected()) {
                        closeHoliday(ANIM_DURATION);
                    } else {
                        openHoliday(ANIM_DURATION);
                    }
                }
            });

            // The initial state uses duration 0, so the banner appears open or closed without
            // animating; starting open also starts the auto-close timer.
            if (open) {
                openHoliday(0);
            } else {
                closeHoliday(0);
            }
        } else {
            holidayLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Slides the holiday banner in from TRANSFORMATION_X pixels to the right back to its layout
     * position. Unlike the voice mail and leave banners this animation has no fill-after, so once
     * it ends the view returns to its untranslated place and its width change takes over.
     */
    private void openHoliday(int duration){
        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(TRANSFORMATION_X, 0, 0, 0);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The auto-close timer is posted only when the slide finishes, so with duration 0
                // it starts right after setHoliday opens the banner.
                handler.postDelayed(closeHolidayRunnable, 5000);
                // Widen the layout so the expanded holiday text stays in place without fill-after
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holidayLayout.getLayoutParams();
                // Open width is TRANSFORMATION_X plus 40dp. In dp terms that is 200 + 40 = 240,
                // against 40 when closed, so the two widths differ by exactly the slide distance.
                layoutParams.width = ((int) TRANSFORMATION_X) + DP.dpToPixel(40, getContext());
                holidayLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The open state is recorded before the slide starts, so a tap during the slide is already
        // treated as a close.
        holidayClose.setSelected(true);
        // Any slide still running is cleared first, so the new animation is the only one acting on
        // the layout.
        holidayLayout.clearAnimation();
        holidayLayout.startAnimation(rotateAnimation);

    }

    /**
     * Slides the holiday banner from its place out by TRANSFORMATION_X, then shrinks the layout
     * back to 40dp. The pending auto-close is removed at the start so a timer posted by an earlier
     * open cannot run this method again.
     */
    private void closeHoliday(int duration) {
        handler.removeCallbacks(closeHolidayRunnable);
        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(0, TRANSFORMATION_X, 0, 0);

        rotateAnimation.setDuration(duration);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holidayLayout.getLayoutParams();
                // Closed width is a fixed 40dp. Because there is no fill-after, the layout drops
                // its translation when the slide ends and keeps only this narrow width.
                layoutParams.width = DP.dpToPixel(40, getContext());
                holidayLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The closed state is recorded before the slide, so the next tap on the layout reopens the
        // banner.
        holidayClose.setSelected(false);
        holidayLayout.clearAnimation();
        handler.removeCallbacks(closeHolidayRunnable);
        holidayLayout.startAnimation(rotateAnimation);
    }
    /**
     * Same pattern as setHoliday for the leave banner: want false makes it INVISIBLE, and want
     * true sets the text, makes each tap toggle open and closed, and applies the initial state
     * with duration 0.
     */
    public void setLeave(boolean want, String content, boolean open) {
        if (want) {
            leaveLayout.setVisibility(VISIBLE);
            leaveTV.setText(content);
            leaveTV.setSelected(true);

            leaveLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leaveClose.isSelected()) {
                        closeLeave(ANIM_DURATION);
                    } else {
                        openLeave(ANIM_DURATION);
                    }
                }
            });

            // Opening here also starts the 5-second auto-close once the zero-length slide ends.
            if (open) {
                openLeave(0);
            } else {
                closeLeave(0);
            }
        } else {
            leaveLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Slides the voice mail banner in from TRANSFORMATION_X to 0. Fill-after keeps the end
     * position after the animation, so no layout width change is needed, unlike the holiday
     * banner.
     */
    private void openVoiceMail(int duration){
        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(TRANSFORMATION_X, 0, 0, 0);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The timer starts only after the slide ends, so the banner stays open 5 seconds
                // plus the slide time.
                handler.postDelayed(closeVoiceMailRunnable, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Marking the icon as selected first means the text tap handler already reports to the
        // listener while the slide is still running.
        iv_voice_mail_close.setSelected(true);
        layout_voice_mail.clearAnimation();
        layout_voice_mail.startAnimation(rotateAnimation);
    }

    /**
     * Slides the voice mail banner from 0 out to TRANSFORMATION_X, and fill-after keeps it shifted
     * there. The pending auto-close is removed first so it cannot fire after a manual close.
     */
    private void closeVoiceMail(int duration){
        handler.removeCallbacks(closeVoiceMailRunnable);

        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(0, TRANSFORMATION_X, 0, 0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing the selected flag makes the next tap on the banner or its text open it again,
        // not report to the listener.
        iv_voice_mail_close.setSelected(false);
        layout_voice_mail.clearAnimation();
        handler.removeCallbacks(closeVoiceMailRunnable);
        layout_voice_mail.startAnimation(rotateAnimation);
    }

    /**
     * Leave version of openVoiceMail: slides in with fill-after and posts the leave auto-close
     * runnable when the slide ends.
     */
    private void openLeave(int duration){
        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(TRANSFORMATION_X, 0, 0, 0);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(closeLeaveRunnable, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The open state is set before the animation starts, so a tap during the slide closes the
        // banner.
        leaveClose.setSelected(true);
        leaveLayout.clearAnimation();
        leaveLayout.startAnimation(rotateAnimation);

    }

    /**
     * Leave version of closeVoiceMail: removes the pending auto-close, then slides out by
     * TRANSFORMATION_X and keeps that offset with fill-after.
     */
    private void closeLeave(int duration){
        handler.removeCallbacks(closeLeaveRunnable);

        Animation rotateAnimation;
        rotateAnimation = new TranslateAnimation(0, TRANSFORMATION_X, 0, 0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The selected flag is cleared so the leave layout's click handler opens the banner on the
        // next tap.
        leaveClose.setSelected(false);
        leaveLayout.clearAnimation();
        handler.removeCallbacks(closeLeaveRunnable);
        leaveLayout.startAnimation(rotateAnimation);
    }

    /**
     * All three constructors call setup after the FrameLayout constructor, so the child views and
     * MAP_FUNCTION are ready whichever constructor inflation or code uses.
     */
    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }
    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ProfileView(Context context) {
        super(context);
        setup();
    }

    /**
     * Inflates profile_view with no parent, so the layout parameters of its root element are not
     * applied. addView then attaches it using FrameLayout's default parameters, which match the
     * parent in both directions. The findViewById results are kept in fields for later updates.
     */
    private void setup() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.profile_view, null);
        view_summary = v.findViewById(R.id.view_summary);
        profilePic = v.findViewById(R.id.profile_image);
        ll_profile_info_text = v.findViewById(R.id.ll_profile_info_text);
        nameTV = v.findViewById(R.id.profile_name);
        positionTV = v.findViewById(R.id.profile_position);
        companyTV = v.findViewById(R.id.profile_company);
        iv_staff_card_arrow =v.findViewById(R.id.iv_staff_card_arrow);
        rv_contact = v.findViewById(R.id.rv_contact);
        statusTV = v.findViewById(R.id.profile_status);
        layout_status = v.findViewById(R.id.layout_status);
        iv_edit_status = v.findViewById(R.id.iv_edit_status);
        lastUpdateTV = v.findViewById(R.id.profile_lastupdate);

        tv_office_location = v.findViewById(R.id.tv_office_location);
        tv_office_time = v.findViewById(R.id.tv_office_time);

        layout_voice_mail = v.findViewById(R.id.layout_voice_mail);
        iv_voice_mail_close = v.findViewById(R.id.iv_voice_mail_close);
        tv_voice_mail = v.findViewById(R.id.tv_voice_mail);

        leaveLayout = v.findViewById(R.id.profile_leave_layout);
        leaveClose = v.findViewById(R.id.profile_leave_close);
        leaveTV = v.findViewById(R.id.profile_leave);

        holidayLayout = v.findViewById(R.id.profile_holiday_layout);
        holidayClose = v.findViewById(R.id.profile_holiday_close);
        holidayTV = v.findViewById(R.id.profile_holiday);

        addView(v);

        // MAP_FUNCTION is filled before init so the menu keys exist before any putInfo.
        // init(false, null) puts the view in a default non-self state with no callback until a
        // caller runs init again.
        init_MAP_FUNCTION();
        init(false, null);
    }

    /**
     * Sets the background, sets the viewer flag, hides the holiday and leave banners, and
     * recreates the Handler and close runnables. It then sets up the edit-status and last-update
     * views for own or other profile and stores the callback. It can be called more than once;
     * each call replaces the listeners it sets.
     */
    public void init(boolean isMyself, ProfileViewCallback profileViewCallback) {
        setBackgroundResource(R.drawable.profile_bg);

        // A remote background is requested only when every link in the settings chain is non-null.
        // Until the bitmap arrives, or if it is never loaded, the local profile_bg drawable set
        // just above stays in place.
        if (Constants.APP_SETTING != null && Constants.APP_SETTING.appearance != null && Constants.APP_SETTING.appearance.profileBackgroundImage != null) {
            UrlImageViewHelper.loadUrlDrawable(getContext(), Constants.APP_SETTING.appearance.profileBackgroundImage, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    setBackground(new BitmapDrawable(getResources(), loadedBitmap));
                }
            });
        }

        mIsMyself = isMyself;

        // These hide calls come before the Handler is created. The want-false path only changes
        // visibility, whereas the want-true path would call handler.removeCallbacks, which needs
        // the Handler to exist.
        setHoliday(false, "", false);
        setLeave(false, "", false);

        handler = new Handler();
        closeVoiceMailRunnable = new Runnable() {
            @Override
            public void run() {
                closeVoiceMail(ANIM_DURATION);
            }
        };
        closeLeaveRunnable = new Runnable() {
            @Override
            public void run() {
                closeLeave(ANIM_DURATION);
            }
        };
        closeHolidayRunnable = new Runnable() {
            @Override
            public void run() {
                closeHoliday(ANIM_DURATION);
            }
        };

        // For your own profile the edit icon is shown and the last-update line is hidden; putInfo
        // leaves that line hidden, which later selects the profile_status_1 background.
        if (mIsMyself) {
            iv_edit_status.setVisibility(View.VISIBLE);
            lastUpdateTV.setVisibility(GONE);
            iv_edit_status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mProfileViewCallback != null) {
                        mProfileViewCallback.onEditStatusClick();
                    }
                }
            });
        } else {
            iv_edit_status.setVisibility(View.GONE);
            lastUpdateTV.setVisibility(View.VISIBLE);
        }

        // The dialog shows whatever update_function_view last added, so before any putInfo it
        // contains no entries.
        view_summary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listDialogGenerator.showDialog(getContext());
            }
        });

        // Stored after the listeners above are created; they read the field only when tapped, so
        // they use this value.
        mProfileViewCallback = profileViewCallback;
        tv_office_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProfileViewCallback.onLocationClick();
            }
        });
    }

    /**
     * Receives taps from the profile picture, the info text block, the location, the edit-status
     * icon and the menu entries in MAP_FUNCTION. onAddFriendClick serves both add (true) and
     * remove (false).
     */
    public static interface ProfileViewCallback {
        void onVoicemailClick();
        void onLocationClick();
        void onEditStatusClick();
        void onStaffCardClick();
        void onProfileClick(String url, String name);
        void onAddFriendClick(boolean isAdd);
        void onQRClick();
        void onFavoriteClick();
        void onTeamMovementClick();
        void onSummaryClick();
        void onVcardClick();
        void onSnapReviewClick();
    }

    /**
     * Binds one user's details and rebuilds the menu. It reads profileResponse.userDetail, access
     * and contactSection without null checks and depends on mIsMyself from init, so init must have
     * run with the intended flag.
     */
    public void putInfo(String userId, ProfileResponse profileResponse) {
        String url = APIService.getAvatarUrl(userId, profileResponse.userDetail.avatarId);
        final String avatar_original_url = APIService.getAvatarOriginalUrl(userId, profileResponse.userDetail.avatarId);
        // The smaller avatar URL is shown in the image view, with the default profile icon as
        // fallback, while a tap passes the original-size URL and the user's name to the callback.
        UrlImageViewHelper.setUrlDrawable(profilePic, url, Constants.PROFILE_ICON_DEFAULT, 0L);
        // The tap listener is attached only when the display URL is non-empty; otherwise any
        // listener set by an earlier putInfo stays attached.
        if (url != null && !url.isEmpty()) {
            profilePic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mProfileViewCallback.onProfileClick(avatar_original_url, profileResponse.userDetail.name);
                }
            });
        }
        nameTV.setText(profileResponse.userDetail.name);
        positionTV.setText(profileResponse.userDetail.jobTitle);
        companyTV.setText(profileResponse.userDetail.companyName);
        // The personal status is passed through decodeUTF8String before it is shown in the
        // editable status field.
        statusTV.setText(OneTouchHelper.decodeUTF8String(profileResponse.userDetail.personalStatus));

        if (mIsMyself) {
            iv_staff_card_arrow.setVisibility(View.VISIBLE);
        } else {
            iv_staff_card_arrow.setVisibility(View.GONE);
        }
        // The info text block reports onStaffCardClick for any profile; only the arrow's
        // visibility depends on mIsMyself.
        ll_profile_info_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mProfileViewCallback.onStaffCardClick();
            }
        });


        // Only other users' profiles change the last-update line here; for your own profile it
        // keeps the GONE state set by init.
        if (!mIsMyself) {
            // The line is shown only when both the status text and its update time are non-empty.
            if(profileResponse.userDetail.personalStatus != null && profileResponse.userDetail.personalStatus.length() > 0
                    && profileResponse.userDetail.personalStatusUpdateTime != null && profileResponse.userDetail.personalStatusUpdateTime.length() > 0) {
                try {
                    // Parses the server timestamp in yyyy-MM-dd HH:mm:ss form and formats it again
                    // as day, English short month name and four-digit year, which then fills the
                    // profile_last_update string.
                    SimpleDateFormat simpleDateFormat_0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat simpleDateFormat_1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    String lastUpdateString = simpleDateFormat_1.format(simpleDateFormat_0.parse(profileResponse.userDetail.personalStatusUpdateTime));
                    lastUpdateTV.setText(String.format(getContext().getString(R.string.profile_last_update), lastUpdateString));
                    lastUpdateTV.setVisibility(VISIBLE);
                } catch (ParseException e) {
                    lastUpdateTV.setVisibility(GONE);
                    e.printStackTrace();
                }
            } else {
                lastUpdateTV.setVisibility(GONE);
            }
        }
        // The status background follows the last-update line. For example, your own profile always
        // has it GONE and gets profile_status_1, while another user with a parsed update time gets
        // profile_status_2.
        if (lastUpdateTV.getVisibility() == View.GONE) {
            layout_status.setBackgroundResource(R.drawable.profile_status_1);
        } else {
            layout_status.setBackgroundResource(R.drawable.profile_status_2);
        }

        // The menu is rebuilt on every putInfo, so entries reflect the latest access flags and
        // favourite state.
        update_function_view(profileResponse);

        tv_office_location.setText(profileResponse.userDetail.office);
        // The response's contact section is handed to the contact list view to refresh.
        rv_contact.update(profileResponse.contactSection);

    }

    /**
     * Clears the generator and adds entries in a fixed order, which is the order the dialog lists
     * them. Summary comes first when both hasSummary and allowSummary are true, and QR code is
     * always last. For example, another user who is a favourite, with allowVcard true and no
     * summary or team movement access, gets remove friend, vCard and QR code.
     */
    protected void update_function_view(ProfileResponse response) {
        listDialogGenerator.clear();

        if (response.access.hasSummary && response.access.allowSummary) {
            listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_SUMMARY).label, MAP_FUNCTION.get(FUNCTION_SUMMARY).onSelectedListener);
        }

        // Your own profile needs both has and allow flags for team movement. Favourite contacts,
        // vCard, snap review and voice mail each depend on a single flag.
        if (mIsMyself) {
            if (response.access.hasTeamMovement && response.access.allowTeamMovement) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_TEAM_MOVEMENT).label, MAP_FUNCTION.get(FUNCTION_TEAM_MOVEMENT).onSelectedListener);
            }
            if ( response.access.allowFavouriteContact ) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_FAVORITE_CONTACT).label, MAP_FUNCTION.get(FUNCTION_FAVORITE_CONTACT).onSelectedListener);
            }
            if (response.access.allowVcard ) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_VCARD).label, MAP_FUNCTION.get(FUNCTION_VCARD).onSelectedListener);
            }
            if (response.access.hasSnapReview) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_SNAP_REVIEW).label, MAP_FUNCTION.get(FUNCTION_SNAP_REVIEW).onSelectedListener);
            }
            if (response.access.allowVoiceMail) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_VOICE_MAIL).label, MAP_FUNCTION.get(FUNCTION_VOICE_MAIL).onSelectedListener);
            }
            listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_QR_CODE).label, MAP_FUNCTION.get(FUNCTION_QR_CODE).onSelectedListener);
        } else {
            // Another user's profile checks only hasTeamMovement, and it always shows exactly one
            // of add or remove friend depending on isFavourite.
            if (response.access.hasTeamMovement) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_TEAM_MOVEMENT).label, MAP_FUNCTION.get(FUNCTION_TEAM_MOVEMENT).onSelectedListener);
            }
            if (response.userDetail.isFavourite) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_REMOVE_FRIEND).label, MAP_FUNCTION.get(FUNCTION_REMOVE_FRIEND).onSelectedListener);
            } else {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_ADD_FRIEND).label, MAP_FUNCTION.get(FUNCTION_ADD_FRIEND).onSelectedListener);
            }
            if (response.access.allowVcard) {
                listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_VCARD).label, MAP_FUNCTION.get(FUNCTION_VCARD).onSelectedListener);
            }
            listDialogGenerator.add(MAP_FUNCTION.get(FUNCTION_QR_CODE).label, MAP_FUNCTION.get(FUNCTION_QR_CODE).onSelectedListener);
        }
    }
    /**
     * Shows the given string in the office time view as it is, with no parsing or formatting.
     */
    public void updateTimezone(String timezone){
        tv_office_time.setText(timezone);
    }

    /**
     * Creates one ProfileViewFunction for each FUNCTION_ key, pairing a localized label with a
     * listener. Every listener reads mProfileViewCallback only when the entry is chosen, so a
     * callback passed to init after this runs is the one called.
     */
    private void init_MAP_FUNCTION() {
        ProfileViewFunction profileViewFunction_TeamMovement = new ProfileViewFunction();
        profileViewFunction_TeamMovement.int_function = FUNCTION_TEAM_MOVEMENT;
        profileViewFunction_TeamMovement.label = getContext().getString(R.string.profile_tv_team_movement);
        profileViewFunction_TeamMovement.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onTeamMovementClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_TEAM_MOVEMENT, profileViewFunction_TeamMovement);

        ProfileViewFunction profileViewFunction_SnapReview = new ProfileViewFunction();
        profileViewFunction_SnapReview.int_function = FUNCTION_SNAP_REVIEW;
        profileViewFunction_SnapReview.label = getContext().getString(R.string.profile_tv_snap_review);
        profileViewFunction_SnapReview.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onSnapReviewClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_SNAP_REVIEW, profileViewFunction_SnapReview);

        ProfileViewFunction profileViewFunction_addFriend = new ProfileViewFunction();
        profileViewFunction_addFriend.int_function = FUNCTION_ADD_FRIEND;
        profileViewFunction_addFriend.label = getContext().getString(R.string.profile_tv_add_friend);
        profileViewFunction_addFriend.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                // Add and remove friend share one callback method; true here means add.
                mProfileViewCallback.onAddFriendClick(true);
            }
        };
        MAP_FUNCTION.put(FUNCTION_ADD_FRIEND, profileViewFunction_addFriend);

        ProfileViewFunction profileViewFunction_removeFriend = new ProfileViewFunction();
        profileViewFunction_removeFriend.int_function = FUNCTION_REMOVE_FRIEND;
        profileViewFunction_removeFriend.label = getContext().getString(R.string.profile_tv_remove_friend);
        profileViewFunction_removeFriend.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                // false marks the remove case of the shared onAddFriendClick callback.
                mProfileViewCallback.onAddFriendClick(false);
            }
        };
        MAP_FUNCTION.put(FUNCTION_REMOVE_FRIEND, profileViewFunction_removeFriend);

        ProfileViewFunction profileViewFunction_favorite = new ProfileViewFunction();
        profileViewFunction_favorite.int_function = FUNCTION_FAVORITE_CONTACT;
        profileViewFunction_favorite.label = getContext().getString(R.string.profile_tv_favorite);
        profileViewFunction_favorite.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onFavoriteClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_FAVORITE_CONTACT, profileViewFunction_favorite);

        ProfileViewFunction profileViewFunction_qrCode = new ProfileViewFunction();
        profileViewFunction_qrCode.int_function = FUNCTION_QR_CODE;
        profileViewFunction_qrCode.label = getContext().getString(R.string.profile_tv_qr_code);
        profileViewFunction_qrCode.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onQRClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_QR_CODE, profileViewFunction_qrCode);

        ProfileViewFunction profileViewFunction_vcard = new ProfileViewFunction();
        profileViewFunction_vcard.int_function = FUNCTION_VCARD;
        profileViewFunction_vcard.label = getContext().getString(R.string.profile_tv_vcard);
        profileViewFunction_vcard.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onVcardClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_VCARD, profileViewFunction_vcard);


        ProfileViewFunction profileViewFunction_summary = new ProfileViewFunction();
        profileViewFunction_summary.int_function = FUNCTION_SUMMARY;
        profileViewFunction_summary.label = getContext().getString(R.string.profile_tv_summary);
        profileViewFunction_summary.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onSummaryClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_SUMMARY, profileViewFunction_summary);


        ProfileViewFunction profileViewFunction_voice_mail = new ProfileViewFunction();
        profileViewFunction_voice_mail.int_function = FUNCTION_VOICE_MAIL;
        profileViewFunction_voice_mail.label = getContext().getString(R.string.profile_tv_voice_mail_2);
        profileViewFunction_voice_mail.onSelectedListener = new OnSelectedListener() {
            @Override
            public void onSelected() {
                mProfileViewCallback.onVoicemailClick();
            }
        };
        MAP_FUNCTION.put(FUNCTION_VOICE_MAIL, profileViewFunction_voice_mail);
    }
}
