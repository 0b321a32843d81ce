/*
 * Shows the dashboard URL in a landscape WebView, taking the token from the launching intent's
 * token extra, and closes itself when the device is turned back upright. An orientation listener
 * requests portrait and finishes on a near-upright reading. Both the listener and the back button
 * stay inactive for 1.5 seconds after onCreate. paused tracks the pause state, so the delayed
 * start and onResume enable the listener only while the activity is in the foreground.
 */
package com.belrovik.onetouch.main.analytic;

import com.belrovik.onetouch.common.utils.Constants;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.webkit.WebView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch._AbstractActivity;

public class AnalyticCEOLandActivity extends _AbstractActivity {

    WebView webview;
    /**
     * False for the first 1.5 seconds; it gates both the back button and the listener enable in
     * onResume.
     */
    Boolean enableBack = false;

    OrientationEventListener orientationEventListener = null;
    boolean paused = false;

    @Override
    protected void onNewIntent(Intent parent) {
        Log.d("@@@@@@@@@", "onNewIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytic_ceo_land_activity);

        findViewById();
        init_view();

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The upright window is 0 to 30 and 331 to 359 degrees. ORIENTATION_UNKNOWN (-1)
                // fails the first test, so a flat device does not close the screen. A reading of
                // 10 closes it; a reading of 90 is ignored.
                if ((orientation >= 0 && orientation <= 30) || (orientation > 330)) {
                    AnalyticCEOLandActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AnalyticCEOLandActivity.this.finish();
                }
            }
        };

        Handler handler = new Handler();
        // After 1500 ms the back button is always enabled, but the listener starts only if the
        // activity is not paused; otherwise onResume starts it, since enableBack is then true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableBack = true;
                if (!paused) {
                    orientationEventListener.enable();
                }
            }
        }, 1500);
    }

    protected void findViewById() {
        webview = (WebView) findViewById(R.id.webview);
    }

    protected void init_view() {
        // the token is kept out of the log
        Log("CEO land webview :" + Constants.API_GET_CEO_ANALYTIC + "?token=***");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().supportZoom();
        // getExtras() must be non-null here, so this activity expects to be started with the token
        // extra, as the fragment does.
        webview.loadUrl(Constants.API_GET_CEO_ANALYTIC + "?token=" + getIntent().getExtras().getString("token"));
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if(orientationEventListener != null){
            orientationEventListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if(orientationEventListener != null && enableBack){
            orientationEventListener.enable();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses in the first 1.5 seconds are ignored.
        if(enableBack){
            super.onBackPressed();
        }
    }
}
