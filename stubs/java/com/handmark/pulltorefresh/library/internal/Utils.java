// Stand-in for Android-PullToRefresh's internal Utils (com.handmark.pulltorefresh, not served
// here): the two string helpers the code calls.
package com.handmark.pulltorefresh.library.internal;

public final class Utils {
    private Utils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The number s holds, or 0 when it holds none (null, empty or not a whole number).
     */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
