/*
 * Lists other apps fetched from the server and launches the one tapped. onCreateView binds an
 * adapter to appList and requests the list; the response replaces appList's contents and refreshes
 * the adapter. A tap dispatches on app.type. "one_conference" starts the installed package with
 * the token as an extra, or falls back to a store or web link. "one_family" and "customer_portal"
 * open a redirect URL carrying the token in an external browser. Any other type goes through
 * startNewActivity. Result code 103 from a request shows the login-expired prompt.
 */
package com.belrovik.onetouch.main.useful_info;

import com.belrovik.onetouch.common.utils.Constants;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetDataResponse;
import com.belrovik.onetouch.common.model.internal.OtherApp;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherAppsFragment extends _AbstractMainFragment {

    private class OtherAppsAdapter extends BaseAdapter {
        /**
         * Holds the same list instance as appList, so the refill in getApplicationList shows up
         * after notifyDataSetChanged.
         */
        List<OtherApp> mOtherAppList;

        public OtherAppsAdapter(Context context, List<OtherApp> items) {
            mOtherAppList = items;
        }

        @Override
        public int getCount() {
            return mOtherAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given. The icon, name and click listener are reset on every
            // call, so a recycled row shows only the current item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.otherapps_list_item, null);
            }

            ImageView imgView = (ImageView) convertView.findViewById(R.id.otherapps_list_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.otherapps_list_name);
            final OtherApp app = mOtherAppList.get(position);

            // The icon is fetched from a file URL built with the session token.
            UrlImageViewHelper.setUrlDrawable(imgView, APIService.getFileUrl(getToken(), app.icon));
            textView.setText(app.name);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GALogger.logEventName(getActivity(), "OtherApps", "Click", app.name);
                    // app.type must be non-null. An unknown type is handled by startNewActivity.
                    if (app.type.equals("one_conference")) {
                        startOneConference(app.package_name, app.url, app.url2);
                    } else if (app.type.equals("one_family")) {
                        // startOneFamily builds its URL from the token alone, so these null
                        // arguments have no effect.
                        startOneFamily(null,null);
                    } else if (app.type.equals("customer_portal")) {
                        startCustomerPortal();
                    } else {
                        startNewActivity(getActivity(), app.package_name, app.url);
                    }
                }
            });
            return convertView;
        }
    }

    ListView listView;
    OtherAppsAdapter adapter;
    List<OtherApp> appList;
    /**
     * Returns a factory that creates a fresh instance on each getFragment call.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return OtherAppsFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        OtherAppsFragment fragment = new OtherAppsFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.otherapps_fragment, null);
        GALogger.logScreenName(getActivity(), "OtherApps");

        //Check update
        checkOfficeUpdate();

        TextView titleTextView = (TextView) viewGroup.findViewById(R.id.tv_title);
        titleTextView.setText(TitleHelper.getTitle("other_apps"));

        listView = (ListView) viewGroup.findViewById(R.id.otherapps_listview);

        appList = new ArrayList<>();
        adapter = new OtherAppsAdapter(getActivity(), appList);
        listView.setAdapter(adapter);

        getApplicationList();

        return viewGroup;
    }

    private void getApplicationList() {
        APIService.getApplication(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String serialNo) {
                GetApplicationResponse resp = (GetApplicationResponse) response;
                // Replaces the whole list in place rather than appending, so a repeat load does
                // not duplicate rows.
                appList.clear();
                appList.addAll(resp.list);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error, int resultCode) {
                // Only result code 103 is handled, by showing the login-expired prompt. Other
                // errors are ignored here.
                switch(resultCode) {
                    case 103:
                        showLoginExpired();
                        break;
                }
            }

            @Override
            public void onRequestStart() {

            }
        });
    }

    private void startOneConference(String packageName, String appStoreLink, String chromeLink) {
        PackageManager packageManager = getActivity().getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which selects the fallback branch.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK clears any existing task of that app before
            // launching it, so it starts fresh with the extras below.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launched app receives the session token, the platform label "android" plus
            // Build.VERSION.RELEASE, and a fixed version string.
            intent.putExtra("OneTouchToken", getToken());
            intent.putExtra("deviceType", "android " + Build.VERSION.RELEASE);
            intent.putExtra("versionNo", "12.3.0");
            startActivity(intent);
        } else {
            // The helper is given both the store link and the browser link. Whatever string its
            // success callback returns is opened as an external URL.
            OneTouchHelper.check_contain_google_play(getContext(), appStoreLink, chromeLink, new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object object) {
                    OneTouchHelper.toExternalWeb(getActivity(), (String) object);
                }
            });
        }
    }

    /**
     * Fetches the code from the server and then calls startOneFamily with the given URL and that
     * code. Result code 103 shows the login-expired prompt.
     */
    private void getOneFamilyCode(final String url) {
        APIService.getOneFamilyData(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object response, String serialNo) {
                GetDataResponse resp = (GetDataResponse) response;
                startOneFamily(url,resp.code);
            }

            @Override
            public void onError(String error, int resultCode) {
                switch(resultCode) {
                    case 103:
                        showLoginExpired();
                        break;
                }
            }

            @Override
            public void onRequestStart() {

            }
        }, getToken());
    }

    private void startOneFamily(final String url, String code) {
        // The redirect URL carries only the token, so the url and code parameters are not read.
        String exporturl = Constants.API_GET_DATA_REDIRECT + "?token=" + getToken();
        OneTouchHelper.toExternalWeb(getContext(), exporturl);

    }

    private void startCustomerPortal() {
        // Same redirect as startOneFamily, with target=customer_portal added to the query.
        String exporturl = Constants.API_GET_DATA_REDIRECT + "?token=" + getToken() + "&target=customer_portal";
        OneTouchHelper.toExternalWeb(getContext(), exporturl);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_OTHER_APPS;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    /**
     * Chooses between launching a package, opening its store listing, or opening a web URL. The
     * package name must be non-null, since equals and isEmpty are called on it.
     */
    public void startNewActivity(Context context, String packageName, String url) {
        PackageManager manager = context.getPackageManager();
        Intent intent;

        // Workday: open the store listing if missing, otherwise its web URL
        if (packageName.equals("com.workday.workdroidapp")) {
            Intent testIntent = manager.getLaunchIntentForPackage(packageName);

            // If Workday is not installed, its store listing opens. If it is installed, the web
            // URL opens instead of the app.
            if (testIntent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                OneTouchHelper.toExternalWeb(getContext(), url);
            }
            return;
        }

        // With no package name, the URL opens in the browser, and nothing happens when the URL is
        // also null or empty.
        if (packageName.isEmpty()) {
            if (url == null || url.isEmpty()) {
                return;
            }
            OneTouchHelper.toExternalWeb(getContext(), url);
        } else {
            // Launches the installed app, or opens its store listing when no launch intent exists.
            // NEW_TASK is added because the given Context need not be an Activity.
            intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
