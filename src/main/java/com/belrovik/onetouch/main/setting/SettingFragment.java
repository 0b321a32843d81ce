/*
 * Builds the main settings screen and routes each row to its action. onCreateView binds the views,
 * attaches listeners, then fills data. Several steps cast the host activity to MainActivity to
 * read its menu items and profile. The landing-page spinner is filled from those menu items, and
 * the choice is stored both on the device and on the server. The language spinner switches locale
 * and relaunches the activity. Other rows open child fragments, an external browser or an update
 * check, or end the session through sign-out or account deletion, both of which call logout(false)
 * whatever the server answers.
 */
package com.belrovik.onetouch.main.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;
import com.belrovik.onetouch.common.model.internal.MenuBarItem;
import com.belrovik.onetouch.common.model.internal.MenuItem;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.LanguageHelper;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.features.FeaturesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingFragment extends _AbstractMainFragment {
    /**
     * Set to true by updateViewLang just before the activity is relaunched for a new language; it
     * is static, so it is not tied to this fragment instance.
     */
    public static boolean needRestart = false;

    ChoiceSpinner spin_landing_page;
    TextView tv_sign_out;
    TextView tv_customise_control;
    ChoiceSpinner spin_language;

    TextView tv_version;
    TextView tv_check_update;
    TextView tv_download;
    TextView tv_device_id;
    TextView tv_change_password;
    TextView tv_del_acc;
    LinearLayout ll_appversion;

    /**
     * Maps each section number to the title shown in the landing-page spinner. Spinner positions
     * index into it, so its order must match the content list given to the spinner.
     */
    IndexedLinkedHashMap<Integer, String> LIST_LANDING_OPTIN = new IndexedLinkedHashMap<>();
    /**
     * Maps display name to Locale. The keys are the spinner labels, and insertion order defines
     * each language's spinner position.
     */
    IndexedLinkedHashMap<String, Locale> MAP_LANGUAGE = new IndexedLinkedHashMap<>();

    /**
     * Lets the first language-selection callback pass without a relaunch; only later selections
     * call updateViewLang.
     */
    boolean isFirstLoaded = false;
    /**
     * Caches the delete-account dialog so it is built once and shown again on later taps.
     */
    AlertDialog alertDialog = null;

    /**
     * Hands out a factory whose getFragment builds a fresh SettingFragment on each call.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return SettingFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        Fragment fragment = new SettingFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_SETTING;
    }


    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.setting_fragment, null);

        GALogger.logScreenName(getActivity(), "Setting");

        // initView must run first, because setListener and initData use the views it binds.
        initView(rootView);
        setListener();
        initData();

        return rootView;
    }

    protected void initView(ViewGroup rootView) {
        spin_landing_page = (ChoiceSpinner) rootView.findViewById(R.id.spin_landing_page);
        tv_sign_out = (TextView) rootView.findViewById(R.id.tv_sign_out);
        tv_customise_control = (TextView) rootView.findViewById(R.id.tv_customise_control);
        spin_language = (ChoiceSpinner) rootView.findViewById(R.id.spin_language);
        tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        tv_check_update = (TextView) rootView.findViewById(R.id.tv_check_update);
        tv_download = (TextView) rootView.findViewById(R.id.tv_download);
        tv_device_id = (TextView) rootView.findViewById(R.id.tv_device_id);
        tv_change_password = (TextView) rootView.findViewById(R.id.tv_change_password);
        ll_appversion = (LinearLayout) rootView.findViewById(R.id.ll_appversion);
        tv_del_acc = (TextView) rootView.findViewById(R.id.tv_del_acc);
    }

    protected void initData() {
        initLandingOption();
        init_lang_setting();
        init_version();
        // ANDROID_ID, the platform's per-device identifier, is shown as the device id.
        String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        tv_device_id.setText(android_id);
    }

    private void init_lang_setting() {
        // Cleared so the spinner labels and positions are rebuilt from just these three entries.
        MAP_LANGUAGE.clear();
        MAP_LANGUAGE.put("English", LanguageHelper.ENG);
        MAP_LANGUAGE.put("繁體中文", LanguageHelper.CHT);
        MAP_LANGUAGE.put("简体中文", LanguageHelper.CHS);
        spin_language.setContentList(MAP_LANGUAGE.getKeyList());

        spin_language.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int itemIndex, Object choiceSelected) {
                // The locale is saved on every selection, including the first one, even though
                // only later selections relaunch the activity.
                LanguageHelper.setLanguage(getActivity(), MAP_LANGUAGE.getValue(itemIndex), true);
                if (isFirstLoaded) {
                    updateViewLang();
                } else {
                    isFirstLoaded = true;
                }
            }
        });

        Locale lang = LanguageHelper.getLanguage(getActivity());
        List<Locale> locales = new ArrayList<>(MAP_LANGUAGE.values());

        // The loop index is used as the spinner position, so this relies on values() and
        // getKeyList() listing entries in the same insertion order; a saved simplified-Chinese
        // locale matches at index 2. If the saved locale matches none of the three, no choice is
        // set here.
        for (int i = 0; i < locales.size(); i++) {
            if (lang.equals(locales.get(i))) {
                spin_language.setChoice(i);
                break;
            }
        }
    }

    private void init_version() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tv_version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
    }

    protected void setListener() {

        tv_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_sign_out_click();
            }
        });
        spin_landing_page.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int choice, Object content) {
                // The spinner position is turned into a key of LIST_LANDING_OPTIN, and that key is
                // what gets saved, here and, with the current front keys, on the portal.
                int home = (Integer) LIST_LANDING_OPTIN.getKey(choice);
                // Saved locally before the server call, so the choice persists on the device
                // whatever that call returns.
                SPManager.saveLandingPage(getActivity(), home);
                MainActivity main = (MainActivity) getActivity();
                // Key 19 is the staff-card entry added in initLandingOption, so it starts as
                // "staff_card"; other keys start as null and depend on the menu loop below.
                String front = "", homeKey = home == 19 ? "staff_card" : null;
                for (MenuItem item : main.getProfileResponse().menu.front) {
                    // Builds a comma-separated list of the current front menu keys: items "a" and
                    // "b" give "a,b", and no items give an empty string.
                    front += (front.isEmpty() ? "" : ",") + item.key;
                }
                for (Map.Entry<String, MenuBarItem> entry : main.getFullMeanItems().entrySet()) {
                    // The last menu entry whose section equals the chosen key wins, and this also
                    // replaces the staff-card default if a menu item has section 19.
                    if (entry.getValue().section == home) homeKey = entry.getKey();
                }
                // An empty lambda is passed, so this fragment does nothing further with the reply.
                APIService.updateMenu(getContext(), new DefaultVolleyCallback(main, (response, message) -> { }), getToken(), front, homeKey);
            }

            @Override
            public String getChoiceString(Object content) {
                return (String) content;
            }
        });
        tv_customise_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_customise_control_onclick();
            }
        });
        tv_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_check_update_onclick();
            }
        });
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_download_onclick();
            }
        });
        // The row is shown and clickable only when the app setting enables password change;
        // otherwise GONE removes it from the layout.
        if (Constants.APP_SETTING.changePasswordEnable) {
            tv_change_password.setVisibility(View.VISIBLE);
            tv_change_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_change_password_onclick();
                }
            });
        } else {
            tv_change_password.setVisibility(View.GONE);
        }

        // Same pattern for account deletion, gated on allowDeleteUser.
        if (Constants.APP_SETTING.allowDeleteUser) {
            tv_del_acc.setVisibility(View.VISIBLE);
            tv_del_acc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmAccDelPopup();
                }
            });
        } else {
            tv_del_acc.setVisibility(View.GONE);
        }

        // Tapping the app-version row opens the features page.
        ll_appversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_features_onclick();
            }
        });
    }

    protected void tv_sign_out_click() {
        APIService.logout(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object result, String header) {
                // Success and error both end in MainActivity.logout(false), so the server's answer
                // does not change the outcome.
                closeLoadingDialog();

                MainActivity act = (MainActivity) getActivity();
                act.logout(false);
            }

            @Override
            public void onError(String content, int httpcode) {
                closeLoadingDialog();

                MainActivity act = (MainActivity) getActivity();
                act.logout(false);
            }
        }, getToken());
    }

    protected void tv_check_update_onclick() {
        // The cast requires the host activity to be an _AbstractActivity.
        OneTouchHelper.checkUpdate((_AbstractActivity) getActivity());
    }

    protected void tv_download_onclick() {
        Fragment fragment = SettingDownloadAppFragment.newInstance();
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    protected void tv_features_onclick() {
        Fragment fragment = FeaturesFragment.newInstance(true);
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    protected void ll_change_password_onclick() {
        // Opens the configured change-password address in whatever app handles ACTION_VIEW.
        openExternalBrowser(Constants.APP_SETTING.changePasswordUrl);
    }

    /**
     * show the popup window that will ask user to confirm account deletion
     */
    private void showConfirmAccDelPopup() {
        // Built only on the first tap and kept in alertDialog; later taps show the same dialog
        // again.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.menu_del_acc)
                    .setMessage(R.string.menu_del_acc_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts the deletion; Cancel only dismisses the dialog.
                            doAccDel();
                        }
                    })//end of setPositiveButton
                    .setNegativeButton(R.string.cancel_uc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })//end of setNegativeButton
                    .create();

            alertDialog = builder.create();
        }

        //display popup window
        alertDialog.show();
    }

    /**
     * do account deletion as requested by user
     */
    private void doAccDel() {
        //display loading
        showLoadingDialog();

        //call api to delete account
        APIService.delAccount(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(Object result, String header) {
                // As with sign-out, success and error both end in logout(false).
                closeLoadingDialog();

                MainActivity act = (MainActivity) getActivity();
                act.logout(false);
            }

            @Override
            public void onError(String content, int httpcode) {
                closeLoadingDialog();

                MainActivity act = (MainActivity) getActivity();
                act.logout(false);
            }
        }, getToken());
    }

    protected void tv_customise_control_onclick() {
        Fragment fragment = CustomiseControlFragment.newInstance();
        FragmentHelper.startChildFragment(getActivity(), fragment);
    }

    private void openExternalBrowser(String url) {
        Intent intent;
        try {
            // A URL that no installed app can open raises ActivityNotFoundException, which is
            // caught and only logged, so the tap has no visible effect.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateViewLang() {
        // The flag is set before finish so it is already true when the relaunched activity starts;
        // relaunching with the same intent rebuilds the screen under the locale saved just before.
        needRestart = true;
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    /**
     * The pages the customise screen offers as home: the menu's items, then the staff card for
     * profiles that have one. The saved landing page is shown chosen.
     */
    private void initLandingOption() {
        // Requires the host activity to be MainActivity.
        MainActivity main = (MainActivity) getActivity();
        LIST_LANDING_OPTIN.clear();
        // Each menu item adds its section number as key and its translated title as label; two
        // items with the same section leave one entry carrying the later title.
        for (Map.Entry<String, MenuBarItem> entry : main.getFullMeanItems().entrySet()) {
            LIST_LANDING_OPTIN.put(entry.getValue().section, TitleHelper.getTitle(entry.getKey()));
        }
        if (main.getProfileResponse().access.hasDigitalStaffCard) {
            // Put in after all menu items, so when present it is the last spinner position unless
            // a menu item already used key 19.
            LIST_LANDING_OPTIN.put(19, getString(R.string.main_signin_staff_card));
        }
        // Labels are passed in key order, matching how onChoiceSelected turns a position back into
        // a key.
        spin_landing_page.setContentList(new ArrayList<>(LIST_LANDING_OPTIN.values()));
        // The saved landing page is located by key; if it is not among the options, indexOf yields
        // -1 and that value is passed to the spinner.
        spin_landing_page.setChoice(LIST_LANDING_OPTIN.getKeyList().indexOf(SPManager.getLandingPage(main)), false);
    }
}
