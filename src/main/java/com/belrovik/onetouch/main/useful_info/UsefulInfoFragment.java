/*
 * Builds the "Information" screen: helpdesk, feedback and HR contacts, guest Wi-Fi details, and
 * entries that lead to child screens. onCreateView binds the views, hides the rows the profile's
 * access flags disallow and wires the navigation clicks. It then shows the installed version name
 * and asks the server for settings. The settings callback fills in labels, emails, phone and Wi-Fi
 * credentials, and sets the click handlers that need server values. If the arguments carry a
 * booking confirmation, onViewCreated opens the conference bridge screen once and removes those
 * arguments.
 */
package com.belrovik.onetouch.main.useful_info;

import com.belrovik.onetouch.common.utils.Constants;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.internal.BookingConfirmation;
import com.belrovik.onetouch.common.model.internal.UsefulInfo;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class UsefulInfoFragment extends _AbstractMainFragment {

    /**
     * These view references are filled by findViewById(ViewGroup) during onCreateView and stay
     * null until then, so every other method that touches them must run after it.
     */
    TextView tv_phone;
    TextView tv_email;
    TextView tv_helpdesk_email;
    ImageView iv_conference;
    ImageView iv_copy;
    ImageView iv_vidoe_conference;
    /**
     * Holds the most recently built copy popup; initPopupWindow replaces it on every long press,
     * and the copy button dismisses whichever one is current.
     */
    PopupWindow mPopupWindow;
    Button btnCopy;
    TextView tv_its_tips;
    TextView tv_dim;
    TextView helpdesk_guest_wifi;
    TextView tv_helpdesk_title;
    TextView tv_feedback_title;
    TextView tv_information_title;
    TextView tv_hr_workday;
    TextView tv_helpdesk_name;
    TextView tv_contact;
    TextView versionTV;
    TextView tv_helpdesk_guest_wifi_pw;
    WebView helpdesk_guest_wifi_pw;
    LinearLayout llGuestWiFi;
    ImageView iv_voicemail;
    LinearLayout layout_voicemail;
    float lv_y_position = 0;
    TextView tv_notification_msg;
    LinearLayout ll_conference;
    LinearLayout ll_strategic_project;
    LinearLayout ll_volunteer_opportunity;
    LinearLayout ll_sample_sales;
    LinearLayout ll_vidoe_conference;
    TextView tv_hr_worday_email;
    LinearLayout ll_hr;
    LinearLayout ll_vatinfo;

    public UsefulInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a factory whose getFragment builds a fresh fragment on each call, so callers can
     * defer construction until the screen is actually needed.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    /**
     * Attaches an empty arguments Bundle so a Bundle exists for the "BookingConfirmation" and
     * "WebExMode" keys that onViewCreated reads.
     */
    public static Fragment newInstance() {
        UsefulInfoFragment fragment = new UsefulInfoFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells the base class which section this screen belongs to, here the helpdesk section.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    /**
     * Marks this screen as a top-level page rather than a detail page for the base class.
     */
    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.useful_info_fragment, null);
        GALogger.logScreenName(getActivity(), "Information");
        checkOfficeUpdate();

        // Order matters: views must be bound before init_view sets their visibility and listeners,
        // and before init_data writes versionTV and starts the settings request whose callback
        // writes the same fields.
        findViewById(rootView);
        init_view();
        init_data();

        getActivity().getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The booking confirmation is consumed once: both keys are removed after reading, so a
        // later view creation on the same instance does not open the conference bridge again.
        if (getArguments() != null && getArguments().getSerializable("BookingConfirmation") != null) {
            BookingConfirmation bookingConfirmation = (BookingConfirmation) getArguments().getSerializable("BookingConfirmation");
            // getBoolean returns false when "WebExMode" is absent, and autoboxing the primitive
            // means isWebExMode is never null here.
            Boolean isWebExMode = getArguments().getBoolean("WebExMode");
            getArguments().remove("BookingConfirmation");
            getArguments().remove("WebExMode");
            conference_bridge_onclick(bookingConfirmation, isWebExMode);
        }
    }

    /**
     * Binds each widget field from the inflated layout and sets the header text from TitleHelper
     * with the "information" key; it sets no visibility and attaches no listeners.
     */
    private void findViewById(ViewGroup rootView) {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("information"));
        tv_helpdesk_email = (TextView) rootView.findViewById(R.id.tv_helpdesk_email);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        tv_email = (TextView) rootView.findViewById(R.id.tv_email);
        tv_helpdesk_title = (TextView) rootView.findViewById(R.id.tv_helpdesk_title);
        tv_feedback_title = (TextView) rootView.findViewById(R.id.tv_feedback_title);
        tv_information_title = (TextView) rootView.findViewById(R.id.tv_information_title);
        tv_hr_workday = (TextView) rootView.findViewById(R.id.tv_hr_workday);
        tv_helpdesk_name = (TextView) rootView.findViewById(R.id.tv_helpdesk_name);
        versionTV = (TextView) rootView.findViewById(R.id.helpdesk_version);
        tv_contact = (TextView) rootView.findViewById(R.id.tv_contact);
        iv_conference = (ImageView) rootView.findViewById(R.id.iv_conference);
        iv_copy = (ImageView) rootView.findViewById(R.id.iv_copy);
        iv_vidoe_conference = (ImageView) rootView.findViewById(R.id.iv_vidoe_conference);
        tv_its_tips = (TextView) rootView.findViewById(R.id.tv_its_tips);
        tv_dim = (TextView) rootView.findViewById(R.id.tv_dim);
        helpdesk_guest_wifi = (TextView) rootView.findViewById(R.id.helpdesk_guest_wifi);
        tv_helpdesk_guest_wifi_pw = (TextView) rootView.findViewById(R.id.tv_helpdesk_guest_wifi_pw);
        helpdesk_guest_wifi_pw = (WebView) rootView.findViewById(R.id.helpdesk_guest_wifi_pw);
        iv_voicemail = (ImageView) rootView.findViewById(R.id.iv_voicemail);
        tv_notification_msg = (TextView) rootView.findViewById(R.id.tv_notification_msg);
        ll_conference = (LinearLayout) rootView.findViewById(R.id.ll_conference);
        ll_strategic_project = (LinearLayout) rootView.findViewById(R.id.ll_strategic_project);
        ll_volunteer_opportunity = (LinearLayout) rootView.findViewById(R.id.ll_volunteer_opportunity);
        ll_sample_sales = (LinearLayout) rootView.findViewById(R.id.ll_sample_sales);
        ll_vidoe_conference = (LinearLayout) rootView.findViewById(R.id.ll_vidoe_conference);
        layout_voicemail = (LinearLayout) rootView.findViewById(R.id.layout_voicemail);
        tv_hr_worday_email = (TextView) rootView.findViewById(R.id.tv_hr_worday_email);
        ll_hr = (LinearLayout) rootView.findViewById(R.id.ll_hr);
        ll_vatinfo = (LinearLayout) rootView.findViewById(R.id.ll_vat_info);
        llGuestWiFi = (LinearLayout) rootView.findViewById(R.id.llGuestWiFi);
    }

    /**
     * For the guest Wi-Fi, conference, video conference, tech tips, sample sales, VAT info and
     * volunteer rows, a false access flag hides the row and a true one leaves the layout's
     * visibility. Afterwards click handlers are attached that open child fragments or, for the
     * contact entry, an external web page.
     */
    public void init_view() {
        if (getProfileResponse().access.allowVoiceMail) {
            layout_voicemail.setVisibility(View.GONE);
        } else {
            layout_voicemail.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowGuestWifi) {
            llGuestWiFi.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowConferenceBridge) {
            ll_conference.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowVideoConference) {
            ll_vidoe_conference.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowTechTips) {
            tv_its_tips.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowSampleSales) {
            ll_sample_sales.setVisibility(View.GONE);
        }
        if (!getProfileResponse().access.allowVatInfo) {
            ll_vatinfo.setVisibility(View.GONE);
        }

        if (!getProfileResponse().access.allowVolunteerOp) {
            ll_volunteer_opportunity.setVisibility(View.GONE);
        }
        // The URL is built at tap time, so it carries the current session token, e.g.
        // API_GET_DATA_REDIRECT + "?token=abc&list_view=1" for token abc.
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Constants.API_GET_DATA_REDIRECT + "?token=" + getToken() + "&list_view=1";
                OneTouchHelper.toExternalWeb(getContext(), url);
            }
        });

        ll_vidoe_conference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation handler creates a fresh child fragment on every tap and hands it
                // to FragmentHelper.startChildFragment with the current activity.
                Fragment fragment = VideoConferenceFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });


        tv_its_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ItsTipsFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        tv_dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = DigitalPlatformIntroductionFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        // Returning true from shouldOverrideUrlLoading tells the WebView the app has handled the
        // URL, and since nothing else is done, any link followed inside it is not loaded.
        helpdesk_guest_wifi_pw.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        tv_notification_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = NotificationMessageFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        ll_sample_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = SampleSalesFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });
        ll_vatinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = VatInfoFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });

        ll_strategic_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = StrategicProjectFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        });


    }

    /**
     * Shows the locally installed version name first, read from PackageManager, then starts the
     * server request; a NameNotFoundException is only logged, versionTV keeps its layout text and
     * the request still starts.
     */
    private void init_data() {
        try {
            String appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTV.setText(appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getVersion();
    }

    /**
     * The settings request is asynchronous, and every row whose text or click target depends on
     * server data is filled inside onResponse. Until that response arrives, those rows show layout
     * defaults and have no listener set by this class.
     */
    private void getVersion() {
        APIService.getSetting(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object result, String url) {
                // A null result returns early, leaving every server-driven row untouched and
                // without any of the listeners attached below.
                final GetSettingResponse mGetVersionResponse = (GetSettingResponse) result;
                if (mGetVersionResponse == null) {
                    return;
                }
                if (mGetVersionResponse != null) {
                    // Each label replaces the layout text only when the server sends a non-null
                    // value for it.
                    if (mGetVersionResponse.usefulInfoLabel != null) {
                        UsefulInfo usefulInfo = mGetVersionResponse.usefulInfoLabel;
                        if (usefulInfo.itsHelpdesk != null) {
                            tv_helpdesk_title.setText(usefulInfo.itsHelpdesk);
                        }
                        if (usefulInfo.onetouchFeedback != null) {
                            tv_feedback_title.setText(usefulInfo.onetouchFeedback);
                        }
                        if (usefulInfo.hrHelpdesk != null) {
                            tv_hr_workday.setText(usefulInfo.hrHelpdesk);
                        }
                        if (usefulInfo.information != null) {
                            tv_information_title.setText(usefulInfo.information);
                        }
                    }
                }
                tv_helpdesk_email.setText(mGetVersionResponse.supportEmail);
                // Each listener captures this response object, so a tap always uses the values
                // from the callback that attached it.
                tv_helpdesk_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneTouchHelper.openEmail(UsefulInfoFragment.this.getActivity(), mGetVersionResponse.supportEmail);
                    }
                });
                tv_email.setText(mGetVersionResponse.feedbackEmail);
                tv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneTouchHelper.openEmail(UsefulInfoFragment.this.getActivity(), mGetVersionResponse.feedbackEmail);
                    }
                });
                // TextUtils.isEmpty treats null and "" alike, so the HR row is shown, with its
                // text and tap-to-email handler, only when hrWorkdayEmail has content.
                if (TextUtils.isEmpty(mGetVersionResponse.hrWorkdayEmail)) {
                    ll_hr.setVisibility(View.GONE);
                } else {
                    ll_hr.setVisibility(View.VISIBLE);
                    tv_hr_worday_email.setText(mGetVersionResponse.hrWorkdayEmail);
                    tv_hr_worday_email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OneTouchHelper.openEmail(UsefulInfoFragment.this.getActivity(), mGetVersionResponse.hrWorkdayEmail);
                        }
                    });
                }

                tv_phone.setText(mGetVersionResponse.supportTel);
                tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneTouchHelper.openTel(UsefulInfoFragment.this.getActivity(), mGetVersionResponse.supportTel);
                    }
                });
                // Name and password both come from the response's guestWifi object, so the row
                // text and the later clipboard entry are the same values.
                helpdesk_guest_wifi.setText(mGetVersionResponse.guestWifi.name);
                tv_helpdesk_guest_wifi_pw.setText(mGetVersionResponse.guestWifi.password);
                // The password text and the copy icon both respond to a long press by building a
                // new popup anchored to the password text. The y offset is minus the text's
                // measured height minus 130, which raises the popup above the text, e.g. a
                // measured height of 40 gives -170 pixels.
                tv_helpdesk_guest_wifi_pw.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        initPopupWindow(mGetVersionResponse.guestWifi.name, mGetVersionResponse.guestWifi.password);
                        mPopupWindow.showAsDropDown(tv_helpdesk_guest_wifi_pw, 0, -(tv_helpdesk_guest_wifi_pw.getMeasuredHeight() + 130));

                        return true;
                    }
                });
                iv_copy.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        initPopupWindow(mGetVersionResponse.guestWifi.name, mGetVersionResponse.guestWifi.password);
                        mPopupWindow.showAsDropDown(tv_helpdesk_guest_wifi_pw, 0, -(tv_helpdesk_guest_wifi_pw.getMeasuredHeight() + 130));

                        return true;
                    }
                });
                // The volunteer link URL comes from the server response, so this row gets its
                // click target only after a successful settings call.
                ll_volunteer_opportunity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneTouchHelper.toExternalWeb(getContext(), mGetVersionResponse.volunteerOpportunity);
                    }
                });

                ll_conference.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing a null confirmation opens the plain conference bridge screen;
                        // only the arguments path in onViewCreated passes a booking.
                        conference_bridge_onclick(null, false);
                    }
                });

            }

            // Status codes other than 103 are ignored, leaving the server-driven rows as they
            // were.
            @Override
            public void onError(String error, int statusCode) {
                // 103: login token expired
                if (statusCode == 103) {
                    showLoginExpired();
                }

            }
        });
    }


    /**
     * Builds a wrap-content popup from layout_copy; its button copies the given credentials and
     * then dismisses the popup, and outside touches are enabled on it.
     */
    private void initPopupWindow(final String name, final String password) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_copy, null);
        // The final true makes the popup focusable, so it takes input focus while shown.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        btnCopy = (Button) contentView.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWifiPw(name, password);
                // The checks avoid dismissing a popup that is null or no longer showing.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Puts a plain-text clip on the system clipboard with the network name as its label and the
     * password as its text, so pasting yields only the password.
     */
    private void copyWifiPw(String name, String pw) {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText(name, pw);
        cmb.setPrimaryClip(myClip);
    }

    /**
     * Chooses between the two ConferenceBridgeFragment factories: a null confirmation uses the
     * no-argument one, otherwise the booking and the WebEx flag are passed on.
     */
    private void conference_bridge_onclick(BookingConfirmation mConfirmation, Boolean isWebExMode) {
        if (mConfirmation == null) {
            FragmentHelper.startChildFragment(getActivity(), ConferenceBridgeFragment.newInstance());
        } else {
            FragmentHelper.startChildFragment(getActivity(), ConferenceBridgeFragment.newInstance(mConfirmation, isWebExMode));
        }
    }
}
