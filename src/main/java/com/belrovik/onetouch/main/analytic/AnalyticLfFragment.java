/*
 * Loads a server web page into a WebView, passing the user's token and an optional ceo_param in
 * the query string. It links the page's geolocation prompts to Android's runtime location
 * permission. When that permission is missing, the prompt's origin and callback are kept in public
 * fields and the activity requests the permission with GEO_LOCATION_REQUEST, so the page can be
 * answered once the result arrives. ceo_param and runAtStart are static and shared across
 * instances. The view setup clears runAtStart, and onDestroy clears ceo_param.
 */
package com.belrovik.onetouch.main.analytic;

import com.belrovik.onetouch.common.utils.Constants;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class AnalyticLfFragment extends _AbstractMainFragment {

    WebView webview;
    /**
     * Pending geolocation request: both fields are reset to null on each prompt and set only while
     * the permission request is outstanding.
     */
    public String mGeolocationRequestOrigin="";
    public GeolocationPermissions.Callback mGeolocationCallback = null;
    /**
     * Set to true on every onResume.
     */
    Boolean landing = false;
    Boolean enableLand=true;
    OrientationEventListener orientationEventListener = null;

    /**
     * Request code that the permission result must match to be tied to the pending geolocation
     * prompt.
     */
    public static Integer GEO_LOCATION_REQUEST=5000;

    /**
     * Static flags shared by all instances; runAtStart is cleared every time this fragment builds
     * its view.
     */
    public static boolean runAtStart = false;
    /**
     * Optional extra query value; it is cleared in onDestroy so the next instance loads without it
     * unless it is set again.
     */
    public static String ceo_param = null;

    public AnalyticLfFragment() {
    }

    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        Fragment frag = new AnalyticLfFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.analytic_lf_fragment, null);

        // Sends the screen name "LFLogistics" to the analytics logger on each view creation.
        GALogger.logScreenName(getActivity(), "LFLogistics");

        checkOfficeUpdate();

        findViewById(view);
        init_view();
        ((MainActivity)getActivity()).updateCEONotification();
        // Cleared only after the view is built and the CEO notification is updated.
        runAtStart = false;

        return view;
    }

    protected void findViewById(ViewGroup view) {
        webview = (WebView) view.findViewById(R.id.webview);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LOGISTICS;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }


    protected void init_view() {

        // Example: token "t1" and ceo_param "p" give "<API_GET_LF_ANALYTIC>?token=t1&ceo_param=p";
        // with ceo_param null the URL ends at the token.
        String url = Constants.API_GET_LF_ANALYTIC + "?token=" + getToken();
        if(ceo_param!=null){
            url += "&ceo_param=" + ceo_param;
        }

        // log without the query, which carries the token
        Log("AnalyticLfFragment :" + url.substring(0, url.indexOf('?')));

        // The setter exists only from KitKat on, and remote debugging is turned on only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Geolocation has to be enabled for the page's location requests to reach
        // onGeolocationPermissionsShowPrompt below.
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().supportZoom();
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

                Log("AnalyticLfFragment :onGeolocationPermissionsShowPrompt");
                mGeolocationRequestOrigin=null;
                mGeolocationCallback=null;

                // Fine location is required; the check runs each time the page prompts.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    mGeolocationRequestOrigin=origin;
                    mGeolocationCallback=callback;

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            GEO_LOCATION_REQUEST);

                }else{
                    // Permission already granted, so the page is allowed at once. The false third
                    // argument means the choice is not kept, and the next prompt runs this check
                    // again.
                    callback.invoke(origin, true, false);
                }

            }
        });

        // The page loads only after settings and the chrome client are in place, so its first
        // geolocation call is handled.
        webview.loadUrl(url);

    }

    @Override
    public void onResume() {
        super.onResume();
        landing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // ceo_param is static, so it is reset here before the fragment is torn down.
        ceo_param = null;
        super.onDestroy();
    }

}
