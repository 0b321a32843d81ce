/*
 * Drives the sign-in screen: it restores saved credentials and language, fetches app settings and
 * a version check, then logs in automatically, accepts a token passed in by another launch, or
 * waits for the user to submit email and password. Each successful login path starts MainActivity
 * with the result as extras and finishes this activity. Deep-link and push extras from the
 * launching intent are copied into static fields of the approval, feed, analytics and notification
 * fragments, so those screens can act on them after login. Server settings go into the shared
 * Constants.APP_SETTING, which the maintenance check in doIfHaveNetwork reads later. The
 * needAutoLogin extra (true when absent) together with the saved remember-me flag decides both
 * splash visibility and the loading dialog style.
 */
package com.belrovik.onetouch.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.apiresponse.GetSettingResponse;
import com.belrovik.onetouch.common.model.apiresponse.ProfileResponse;
import com.belrovik.onetouch.common.model.internal.Approval;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.AppHelper;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LanguageHelper;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedPostFragment;
import com.belrovik.onetouch.main.analytic.AnalyticCEOFragment;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalFragment;
import com.belrovik.onetouch.main.useful_info.NotificationMessageFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends _AbstractActivity {
    RelativeLayout layout_bg;
    ScrollView scrollView;
    ImageView iv_bg;
    TextView tvSignInTitle;
    EditText emailET;
    EditText passwordET;
    ChoiceSpinner spin_lang;
    /**
     * Insertion order fixes spinner positions: position 0 is English, 1 traditional Chinese and 2
     * simplified Chinese, and getValue(position) maps a spinner index back to its Locale.
     */
    IndexedLinkedHashMap<String, Locale> MAP_LANGUAGE = new IndexedLinkedHashMap<String, Locale>();
    LinearLayout rememberMeLayout;
    ImageView rememberMe;
    TextView tv_remember_me;
    TextView loginBTN;
    TextView tv_forgot_pw;
    TextView tv_msg;
    ImageView iv_splash;
    /**
     * Only getProfile assigns this; the other paths forward whatever it currently holds, which is
     * null unless getProfile has run.
     */
    ProfileResponse profileResponse;
    /**
     * Set false in onCreate and flipped true by the first onResume, so the resume that directly
     * follows creation skips doIfHaveNetwork and every later resume runs it.
     */
    boolean needCallOnResume = false;

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("@@@@@@@@@", "onNewIntent");
        // onResume's login reads getIntent(), so it takes the new launch's extras.
        setIntent(intent);
        // Both savers write static fields that other screens read, so a notification or deep link
        // that reaches an already open login screen still takes effect.
        saveIntentApproval(intent);
        saveIntentPush(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GALogger.logScreenName(this, "Signin");

        setContentView(R.layout.login);
        scrollView = (ScrollView) findViewById(R.id.login_scrollview);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        layout_bg = (RelativeLayout) findViewById(R.id.layout_bg);
        tvSignInTitle = (TextView) findViewById(R.id.tvSignInTitle);
        emailET = (EditText) findViewById(R.id.login_email);
        passwordET = (EditText) findViewById(R.id.login_password);
        spin_lang = (ChoiceSpinner) findViewById(R.id.spin_lang);
        rememberMeLayout = (LinearLayout) findViewById(R.id.login_remember_me_layout);
        rememberMe = (ImageView) findViewById(R.id.login_remember_me);
        tv_remember_me = (TextView) findViewById(R.id.tv_remember_me);
        loginBTN = (TextView) findViewById(R.id.login_login);
        tv_forgot_pw = (TextView) findViewById(R.id.tv_forgot_pw);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        iv_splash = (ImageView) findViewById(R.id.iv_splash);

        // Hide virtual keyboard
        hideKeyboard();

        // Show the splash while an automatic login is expected
        if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(this)) {
            // getBooleanExtra defaults to true, so a launch without the extra shows the splash
            // whenever remember-me was saved; alertLogin's callbacks hide it again after an error.
            iv_splash.setVisibility(View.VISIBLE);
        } else {
            iv_splash.setVisibility(View.GONE);
        }

        // The ImageView's selected state stands for remember-me; it starts from the saved flag and
        // is read back in login.
        rememberMe.setSelected(SPManager.loadRememberMe(this));

        rememberMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMe.setSelected(!rememberMe.isSelected());
            }
        });

        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search or done action, or on the Enter key's down event
                // only, so the up event does not trigger a second login; returning true consumes
                // the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    onLoginPress();

                    return true;
                }
                return false;
            }
        });

        // The saved email is always restored, while the password comes back only when remember-me
        // was saved, so the onLoginPress fallback in doIfHaveNetwork submits these prefilled
        // values.
        emailET.setText(SPManager.loadEmail(this));
        if (SPManager.loadRememberMe(this))
            passwordET.setText(SPManager.loadPassword(this));

        String appType = getString(R.string.app_type);
        // An empty app_type leaves the title as is; otherwise it is appended in parentheses, e.g.
        // title T with type X becomes T (X).
        if (appType.length() > 0) {
            tvSignInTitle.setText(tvSignInTitle.getText() + " (" + appType + ")");
        }

        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginPress();
            }
        });

        // Runs once after the first layout pass and then unregisters itself, sizing the background
        // container to the scroll view's measured width and height, which are zero before layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout_bg.setLayoutParams(new LinearLayout.LayoutParams(scrollView.getWidth(), scrollView.getHeight()));
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        needCallOnResume = false; // No need call doIfHaveNetwork() for the first time
        // The spinner's selection handler is the only caller of updateViewLang, and that is the
        // only caller of getSetting, so settings, the version check and the login decision all
        // follow a language selection.
        init_lang_setting();

        OneTouchHelper.regPushToken(this);

        Log.d("@@@@@@@@@", "oncreate-login: " + (getIntent().getData() == null));
        // The same two savers run on the launching intent here and on later intents in
        // onNewIntent.
        saveIntentApproval(getIntent());

        saveIntentPush(getIntent());
    }

    private void openExternalBrowser(String url) {
        try {
            // If no app can open the URL, the ActivityNotFoundException is only logged, so the
            // forgot-password link does nothing visible.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes rerun the login decision without refetching settings, so the maintenance
        // check uses the last stored APP_SETTING.
        if (needCallOnResume)
            doIfHaveNetwork();
        else
            needCallOnResume = true;
    }

    private void init_lang_setting() {
        MAP_LANGUAGE.clear();
        MAP_LANGUAGE.put("Language - English", LanguageHelper.ENG);
        MAP_LANGUAGE.put("語言 - 繁體中文", LanguageHelper.CHT);
        MAP_LANGUAGE.put("语言 - 简体中文", LanguageHelper.CHS);

        spin_lang.setContentList(MAP_LANGUAGE.getKeyList());
        spin_lang.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object choice) {
                // The in-screen switch passes false, whereas login and autoLogin pass true after
                // success; updateViewLang then reloads the labels and settings in the new
                // language.
                LanguageHelper.setLanguage(LoginActivity.this, MAP_LANGUAGE.getValue(position), false);
                updateViewLang();
            }
        });

        // Init language
        Locale currentLocale = LanguageHelper.getLanguage(this);
        // Values are copied in insertion order, so index i matches spinner position i; a current
        // locale that is none of the three leaves the spinner's choice unchanged.
        List<Locale> list = new ArrayList<Locale>(MAP_LANGUAGE.values());
        for (int i = 0; i < list.size(); i++) {
            if (currentLocale.equals(list.get(i))) {
                spin_lang.setChoice(i);
                break;
            }
        }
    }

    private void updateViewLang() {
        // Refetching settings here also shows the server message and background again and leads on
        // to the version check and login decision.
        getSetting();
        emailET.setHint(R.string.login_email);
        passwordET.setHint(R.string.login_password);
        tv_remember_me.setText(R.string.login_remember_me);
        loginBTN.setText(R.string.login_login);
        tv_forgot_pw.setText(R.string.login_tv_forgot_pw);
        String appType = getString(R.string.app_type);
        // Rebuilds the title from the resource instead of appending as onCreate does, so repeated
        // language switches do not stack the app type suffix.
        tvSignInTitle.setText(getString(R.string.main_signin_sign_in) + (appType.length() > 0 ? " (" + appType + ")" : ""));
    }

    private void getVersion() {
        OneTouchHelper.getversion(this, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                Integer versionCheckOption = ((Integer) object).intValue();
                // A check result of 2 stops here; any other value continues to doIfHaveNetwork,
                // but only when needAutoLogin is true or absent.
                if (versionCheckOption != 2){
                    if (getIntent().getBooleanExtra("needAutoLogin", true)) {
                        doIfHaveNetwork();
                    }
                }
            }
        });
    }

    private void getSetting() {
        APIService.getSetting(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
                // The bottom-style dialog is chosen in the same case that shows the splash in
                // onCreate; every other case gets the regular loading dialog, and this check
                // recurs in the later requests' onRequestStart.
                if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(LoginActivity.this)) {
                    showBottomLoadingDialog();
                } else {
                    showLoadingDialog();
                }
            }

            @Override
            public void onResponse(Object response, String token) {

                // Stored globally so the forgot-password click and doIfHaveNetwork's maintenance
                // check read the latest settings.
                Constants.APP_SETTING = (GetSettingResponse) response;

                if (Constants.APP_SETTING.resetPasswordEnable) {
                    tv_forgot_pw.setVisibility(View.VISIBLE);

                    tv_forgot_pw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openExternalBrowser(Constants.APP_SETTING.resetPasswordUrl);
                        }
                    });
                } else {
                    tv_forgot_pw.setVisibility(View.GONE);
                }

                closeLoadingDialog();
                // The bundled login_bg drawable is shown as the placeholder for the remote
                // background image.
                UrlImageViewHelper.setUrlDrawable(iv_bg, Constants.APP_SETTING.appearance.loginBackgroundImage, R.drawable.login_bg);

                String message = Constants.APP_SETTING.systemMessage.message;
                // An empty message leaves tv_msg as it was; a non-empty one becomes visible and
                // scrolls within its own bounds.
                if (!message.isEmpty()) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(message);
                    tv_msg.setMovementMethod(new ScrollingMovementMethod());
                }

                // The version check starts only after settings arrive, so this path reaches
                // doIfHaveNetwork only with APP_SETTING already set.
                getVersion();
            }

            @Override
            public void onError(String message, int errorCode) {
                closeLoadingDialog();
                alertLogin(message, errorCode);
            }
        });
    }

    private void doIfHaveNetwork() {
        // pInfo stays null if the lookup throws; the remembered-login branch then falls back to
        // onLoginPress.
        PackageInfo pInfo = null;

        try {
            // Get Version name
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        // Branch order: a token extra from another launch wins over remember-me, and with neither
        // the saved session expiry is cleared and the form waits for input.
        LoginDetail loginDetail = SPManager.loadLoginDetail(this);
        if (getIntent().getStringExtra("token") != null) { // 1Conference
            // A missing deviceType is sent as an empty string, and so is a missing version name.
            String deviceType = getIntent().getStringExtra("deviceType") == null ? "" : getIntent().getStringExtra("deviceType");
            String version = pInfo.versionName != null ? pInfo.versionName : "";

            // The stored session is cleared before the token check, so a rejected token leaves no
            // earlier login detail saved.
            SPManager.clearLoginDetail(this);
            SPManager.clearTokenExpiryTime(this);
            hideKeyboard();
            loginViaOneConference(
                    getIntent().getStringExtra("token"),
                    getIntent().getStringExtra("gotoMemberID"),
                    deviceType,
                    version
            );
        } else if (SPManager.loadRememberMe(this)) {
            // Auto-login needs a stored non-empty token and package info; e.g. a token of length 0
            // sends control to onLoginPress, which submits the prefilled email and password.
            if (loginDetail == null
                    || loginDetail.token == null
                    || loginDetail.token.length() <= 0
                    || pInfo == null
                    ) {
                onLoginPress(); // If failed, then call the loginPress method
            } else {
                // A maintenance flag of exactly "1" stops auto-login and shows the maintenance
                // text through alertLogin, which hides the splash once the alert succeeds.
                if (Constants.APP_SETTING.systemMessage.isMaintenance.equals("1")) {
                    alertLogin(Constants.APP_SETTING.systemMessage.maintenanceMessage);
                    return;
                }
                autoLogin();
            }
        } else {
            emailET.getText().toString().equals("");
            // Without remember-me only the expiry time is cleared here; the stored login detail is
            // not touched.
            SPManager.clearTokenExpiryTime(this);
        }
    }

    private void loginViaOneConference(final String token, final String gotoMemberID, final String deviceType, final String version) {

        // The callback's token argument shadows the parameter: the parameter is what gets sent,
        // and the value saved on success comes from the response.
        APIService.checkToken(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
                if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(LoginActivity.this)) {
                    showBottomLoadingDialog();
                } else {
                    showLoadingDialog();
                }
            }

            @Override
            public void onResponse(Object response, String token) {
                LoginDetail loginDetail = (LoginDetail) response;

                closeLoadingDialog();
                // Token is valid

                // Save Login Detail
                SPManager.saveLoginDetail(LoginActivity.this, token);

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // profileResponse is forwarded as the field holds it, and gotoUserDetail carries
                // the gotoMemberID extra, which may be null.
                intent.putExtra("profileResponse", profileResponse);
                intent.putExtra("loginDetail", loginDetail);
                intent.putExtra("needCallOnResume", true);
                intent.putExtra("gotoUserDetail", gotoMemberID);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String message, int errorCode) {
                closeLoadingDialog();
                alertLogin(message, errorCode);
            }
        }, token, deviceType, version);
    }

    private void onLoginPress() {
        hideKeyboard();
        // Settings are fetched again even if getSetting already ran, so a maintenance switch made
        // since then blocks a manual login.
        APIService.getSetting(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
                if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(LoginActivity.this)) {
                    showBottomLoadingDialog();
                } else {
                    showLoadingDialog();
                }
            }

            @Override
            public void onResponse(Object response, String token) {

                Constants.APP_SETTING = (GetSettingResponse) response;
                closeLoadingDialog();
                // Maintenance uses plain alert rather than alertLogin, so this path does not hide
                // a visible splash.
                if (Constants.APP_SETTING.systemMessage.isMaintenance.equals("1")) {
                    alert(Constants.APP_SETTING.systemMessage.maintenanceMessage);
                    return;
                }

                OneTouchHelper.getversion(LoginActivity.this, new OnStatusChangedListener() {

                    @Override
                    public void OnSuccess(Object object) {
                        Integer versionCheckOption = ((Integer) object).intValue();
                        // A version result of 2 stops the login silently, as in getVersion;
                        // validation runs only after both server checks pass.
                        if (versionCheckOption != 2) {
                            if (validate()) {
                                // The email is saved before the request is sent, so it is restored
                                // next time even if the login fails.
                                SPManager.saveEmail(LoginActivity.this, emailET.getText().toString());
                                login(emailET.getText().toString(), passwordET.getText().toString());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String message, int errorCode) {
                closeLoadingDialog();
                alertLogin(message, errorCode);
            }
        });
    }

    /**
     * Fetches the profile with an existing token and then opens MainActivity; onError is empty, so
     * a failure leaves the screen as it is.
     */
    private void getProfile(final LoginDetail loginDetail) {
        APIService.getProfile(LoginActivity.this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object response, String error) {

                profileResponse = (ProfileResponse) response;

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("profileResponse", profileResponse);
                intent.putExtra("loginDetail", loginDetail);
                intent.putExtra("needCallOnResume", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String message, int errorCode) {
            }
        }, loginDetail.token, null, null, null);
    }

    private void autoLogin() {

        // The Firebase instance token is requested first; a failed task or a null token yields an
        // empty string and the login request still goes out.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        String fcmRegistrationToken = "";
                        if (task != null && task.isSuccessful() && task.getResult() != null && task.getResult().getToken() != null) {
                            fcmRegistrationToken = task.getResult().getToken();
                        }

                        // Credentials come from SPManager, not the form, so edits made on screen
                        // do not affect auto-login.
                        APIService.login(LoginActivity.this.getApplicationContext(), new APIService.VolleyCallback() {

                            @Override
                            public void onRequestStart() {
                                if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(LoginActivity.this)) {
                                    showBottomLoadingDialog();
                                } else {
                                    showLoadingDialog();
                                }
                            }

                            @Override
                            public void onResponse(Object response, String token) {
                                LoginDetail loginDetail = (LoginDetail) response;
                                closeLoadingDialog();

                                // Save Login Detail
                                SPManager.saveLoginDetail(LoginActivity.this, token);

                                // The spinner's current locale is persisted with the true flag
                                // only after a successful login.
                                LanguageHelper.setLanguage(LoginActivity.this, MAP_LANGUAGE.getValue(spin_lang.getChoiceIndex()), true);

                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtra("profileResponse", profileResponse);
                                intent.putExtra("loginDetail", loginDetail);
                                intent.putExtra("needCallOnResume", true);
                                // Both needCallOnResume and isAutoLogin are true on this path,
                                // while login passes false for both.
                                intent.putExtra("isAutoLogin", true);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                closeLoadingDialog();
                                alertLogin(message, errorCode);
                            }
                        }, SPManager.loadEmail(LoginActivity.this.getApplicationContext()), SPManager.loadPassword(LoginActivity.this.getApplicationContext()), fcmRegistrationToken);

                    }
                });
    }

    /**
     * Same Firebase token step as autoLogin, but with the email and password taken from the form
     * by onLoginPress.
     */
    private void login(final String email, final String password) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        String fcmRegistrationToken = "";
                        if (task != null && task.isSuccessful() && task.getResult() != null && task.getResult().getToken() != null) {
                            fcmRegistrationToken = task.getResult().getToken();
                        }
                        APIService.login(LoginActivity.this.getApplicationContext(), new APIService.VolleyCallback() {

                            @Override
                            public void onRequestStart() {
                                if (getIntent().getBooleanExtra("needAutoLogin", true) && SPManager.loadRememberMe(LoginActivity.this)) {
                                    showBottomLoadingDialog();
                                } else {
                                    showLoadingDialog();
                                }
                            }

                            @Override
                            public void onResponse(Object response, String token) {
                                LoginDetail loginDetail = (LoginDetail) response;

                                closeLoadingDialog();

                                // The session token and password are stored only when remember-me
                                // is selected, while the flag itself is saved either way, which
                                // decides the splash and auto-login on the next launch.
                                if (rememberMe.isSelected()) {
                                    // Save Login Detail
                                    SPManager.saveLoginDetail(LoginActivity.this, token);
                                    SPManager.savePassword(LoginActivity.this, passwordET.getText().toString());
                                }
                                SPManager.saveRememberMe(LoginActivity.this, rememberMe.isSelected());

                                LanguageHelper.setLanguage(LoginActivity.this, MAP_LANGUAGE.getValue(spin_lang.getChoiceIndex()), true);

                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtra("profileResponse", profileResponse);
                                // loginEmail is added only on this manual path.
                                intent.putExtra("loginEmail", email);
                                intent.putExtra("loginDetail", loginDetail);
                                intent.putExtra("needCallOnResume", false);
                                intent.putExtra("isAutoLogin", false);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                closeLoadingDialog();
                                alertLogin(message, errorCode);
                            }
                        }, email, password, fcmRegistrationToken);
                    }
                });
    }

    private boolean validate() {
        // A fixed demo email returns true at once and skips the empty checks, so that account
        // passes even with an empty password.
        if (emailET.getText().toString().equalsIgnoreCase("reviewdemo@example.com")) {
            // The demo account skips input validation
            return true;
        }

        // Checks run in order and stop at the first failure, e.g. email filled and password empty
        // gives login_alert_password, and both empty gives the combined message instead of two
        // alerts.
        if (emailET.getText().toString().equals("") && passwordET.getText().toString().equals("")) {
            alert(getString(R.string.login_alert_emai_and_pwl));
            return false;
        } else if (emailET.getText().toString().equals("")) {
            alert(getString(R.string.login_alert_email));
            return false;
        } else if (passwordET.getText().toString().equals("")) {
            alert(getString(R.string.login_alert_password));
            return false;
        } else {
            return true;
        }
    }

    private void saveIntentApproval(Intent intent) {
        // Only URI launches carry these query parameters; an intent without data is ignored.
        if (intent.getData() == null) return;
        String action = intent.getData().getQueryParameter("action");
        if (action != null) {
            // Action matching ignores case, while the stored action keeps the URI's own spelling.
            if (action.equalsIgnoreCase("approval_detail")) {
                String typeName = intent.getData().getQueryParameter("workflow_name");
                String approvalId = intent.getData().getQueryParameter("application_id");

                // A detail link needs both workflow_name and application_id; if AppHelper reports
                // either as empty, nothing is stored.
                if (AppHelper.isStringEmpty(typeName) || AppHelper.isStringEmpty(approvalId))
                    return;

                Approval approval = new Approval();
                approval.action = action;
                approval.typeName = typeName;
                approval.approvalId = approvalId;
                approval.auth_require = "N";

                // Kept in a static field so ApprovalFragment can pick it up after login opens
                // MainActivity; a later link overwrites an earlier one.
                ApprovalFragment.runFirstApproval = approval;
            } else if (action.equalsIgnoreCase("approval_list")) {
                Log.d("ApprovalFragment", ":approval_list");
                Approval approval = new Approval();
                approval.action = "approval_list";
                ApprovalFragment.runFirstApproval = approval;
            }
        }
    }

    private void saveIntentPush(Intent intent) {
        Log.d("@@@@@@@@@", "saveIntentPush: " + intent.getBooleanExtra("gotoPushNotification", false));
        Log.d("@@@@@@@@@", "loginPagePushMSG: " + intent.getStringExtra("MSG"));
        // Only the first matching key is used, e.g. an intent holding both post_id and MSG stores
        // post_id and leaves the notification flag untouched.
        if (intent.getBooleanExtra("gotoPushNotification", false)) {
            NotificationMessageFragment.runAtStart = true;
        } else if (intent.getStringExtra("post_id") != null) {
            ActivityFeedPostFragment.post_id = intent.getStringExtra("post_id");
        } else if (intent.getStringExtra("page") != null) {
            AnalyticCEOFragment.runAtStart = true;
            // ceo_param may be null when only page is present.
            AnalyticCEOFragment.ceo_param = intent.getStringExtra("ceo_param");
        } else if (intent.getStringExtra("MSG") != null) {
            NotificationMessageFragment.runAtStart = true;
        }
    }

    /**
     * The splash is hidden in the alert's callback, so it stays visible until the alert reports
     * success.
     */
    public void alertLogin(String message) {
        alert(message, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                iv_splash.setVisibility(View.GONE);
            }
        });
    }

    public void alertLogin(String message, int errorCode) {
        // Error code 156 shows a string from resources instead of the server message; every other
        // code shows the message as received.
        if (errorCode != 156) {
            alert(message, new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object object) {
                    iv_splash.setVisibility(View.GONE);
                }
            });
        } else {
            alert(getString(R.string.error_msg_156), new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object object) {
                    iv_splash.setVisibility(View.GONE);
                }
            });
        }
    }
}
