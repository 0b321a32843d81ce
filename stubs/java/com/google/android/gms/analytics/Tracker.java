// Stand-in for Google Analytics' Tracker, which is not served here: the code only keeps one, so
// it has no members.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
