package com.belrovik.onetouch.common.utils;

/**
 * A dotted version such as "12.3.0", compared part by part as numbers, so "12.10" is greater than
 * "12.9". Missing parts count as 0, so "12.3" equals "12.3.0".
 */
public class Version implements Comparable<Version> {

    private final String version;

    /**
     * Throws IllegalArgumentException for null or for anything other than digits separated by
     * single dots (for example "12.3.0-uat").
     */
    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart) {
                return -1;
            }
            if (thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }
}
