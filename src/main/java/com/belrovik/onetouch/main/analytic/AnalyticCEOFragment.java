/*
 * Shows a web dashboard in a WebView and, when the device is turned sideways, opens
 * AnalyticCEOLandActivity with the same session token. onCreateView inflates the layout, binds and
 * loads the WebView, and builds an orientation listener. onResume arms the landing flag and
 * enables the listener one second later, and onPause disables the listener again. landing and
 * enableLand together allow one launch per resume, and the reading must leave the landscape
 * windows before another launch. The static ceo_param is added to the URL when the view is created
 * and cleared in onDestroy.
 */
package com.belrovik.onetouch.main.analytic;

import com.belrovik.onetouch.common.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

public class AnalyticCEOFragment extends _AbstractMainFragment {

    /**
     * Bound by findViewById and loaded by init_view, so it stays null until onCreateView has run
     * both.
     */
    WebView webview;
    /**
     * Set true in every onResume and false when the landscape screen is started, so at most one
     * launch happens per resume.
     */
    Boolean landing = false;
    /**
     * Cleared on a launch and set again by any reading outside the landscape windows, so holding
     * the device sideways does not launch twice.
     */
    Boolean enableLand = true;
    /**
     * Null until onCreateView builds it, which is why onResume and onPause check it before
     * enabling or disabling.
     */
    OrientationEventListener orientationEventListener = null;

    /**
     * Public flag that this class only ever clears, at the end of onCreateView.
     */
    static public boolean runAtStart = false;

    /**
     * Each getFragment call builds a fresh instance through newInstance.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }

    public static String ceo_param = null; //this will be appended to the URL when the view is created

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static Fragment newInstance() {
        Fragment fragment = new AnalyticCEOFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.analytic_ceo_fragment, null);

        GALogger.logScreenName(getActivity(), "CEODashboard");

        checkOfficeUpdate();

        // Must run before init_view, which dereferences webview.
        findViewById(rootView);
        init_view();

        // Readings are in degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies
        // near flat; -1 falls into the else branch and re-arms enableLand.
        orientationEventListener = new OrientationEventListener(getActivity()) {

            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // Only with system auto-rotate on; a turn to landscape opens the dashboard's
                    // landscape view once, until the reading leaves the landscape windows.
                    if (getContext().getContentResolver() != null && Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        // The windows are 86 to 95 and 266 to 275 degrees. A reading of 90 with
                        // both flags set launches; a following 92 does nothing because enableLand
                        // is now false; a later 100 re-arms it.
                        if ((orientation > 85 && orientation <= 95) || (orientation > 265 && orientation <= 275)) {
                            if (landing && enableLand) {
                                landing = false;
                                enableLand = false;
                                Intent intent = new Intent(getActivity(), AnalyticCEOLandActivity.class);
                                // The landscape activity reads this extra back to build its own
                                // URL.
                                intent.putExtra("token", getToken());
                                getActivity().startActivity(intent);
                            }
                        } else {
                            enableLand = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as one from a missing context, is logged and that
                    // reading is dropped.
                    Log("onOrientationChanged e :" + e.toString());
                }
            }
        };

        ((MainActivity)getActivity()).updateCEONotification();

        runAtStart = false;

        return rootView;
    }

    /**
     * Searches the freshly inflated root, because the fragment's own view is not set until
     * onCreateView returns.
     */
    protected void findViewById(ViewGroup v) {
        webview = (WebView) v.findViewById(R.id.webview);
    }

    protected void init_view() {
        // With token T and ceo_param P, the URL becomes the API address followed by
        // ?token=T&ceo_param=P; when ceo_param is null, the second pair is left out.
        String finalUrl = Constants.API_GET_CEO_ANALYTIC + "?token=" + getToken();
        // the token is kept out of the log
        String loggedUrl = Constants.API_GET_CEO_ANALYTIC + "?token=***";
        if (ceo_param != null) {
            finalUrl += "&ceo_param=" + ceo_param;
            loggedUrl += "&ceo_param=" + ceo_param;
        }
        Log("CEO webview :" + loggedUrl);
        // JavaScript is enabled before loadUrl so that scripts on the loaded page can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().supportZoom();
        webview.loadUrl(finalUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-armed here so that returning from the landscape screen, which pauses this fragment,
        // allows another launch.
        landing = true;
        // The one-second delay, together with the isResumed check, keeps the listener off if the
        // fragment is paused again before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (orientationEventListener != null && isResumed())
                    orientationEventListener.enable();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationEventListener != null) {
            // Stops readings while the fragment is hidden, so no launch can start from the
            // background.
            orientationEventListener.disable();
        }
    }

    @Override
    public void onDestroy(){
        ceo_param = null; //every time the page is destroyed, set the parameter to default
        super.onDestroy();
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_CEO_ANALYRIC;
    }
}
