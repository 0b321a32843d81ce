/*
 * Sets up process-wide services at startup and exposes them through a static instance.
 * attachBaseContext installs MultiDex first. onCreate then publishes the instance, lifts
 * StrictMode thread checks, starts Fresco and fetches Firebase Analytics. The Google Analytics
 * tracker is built lazily on first request.
 */
package com.belrovik.onetouch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OneTouchApplication extends Application {
    private Tracker mTracker;
    public FirebaseAnalytics mFirebaseAnalytics;


    public static OneTouchApplication instance;

    private Activity mConnectActivity;

    private StringBuffer mLogs;

    public static OneTouchApplication getInstance() {
        return instance;
    }

    public static OneTouchApplication getContext() {
        return instance;
    }

    public void onCreate() {
        // Assigned before super.onCreate so getInstance and getContext already return this object
        // during the rest of startup.
        instance = this;

        super.onCreate();

        mLogs = new StringBuffer();

        // permitAll turns off StrictMode's thread checks for the main thread, so disk or network
        // work there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Need to init before using
        Fresco.initialize(getApplicationContext());

        // Init for Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public Tracker getGATracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Built from R.xml.app_tracker on the first call; later calls return that same
            // tracker.
            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so secondary dex classes are loadable before Fresco or
        // Firebase are touched.
        MultiDex.install(this);
    }

    public Activity getConnectActivity() {
        return mConnectActivity;
    }

    public void setConnectActivity(Activity activity) {
        this.mConnectActivity = activity;
    }
}
