// Stand-in for Google Analytics (play-services-analytics), which is not served here and reports
// through Google Play services: it hands out trackers that record nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * configResId names the tracker's XML configuration, which a stand-in does not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
