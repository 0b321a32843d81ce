/*
 * App-wide constants: the portal's web origin, its API base path, and a companion app's package
 * name.
 */
package com.belrovik.onetouch;

public class Config {

    public static final String DOMAIN = "https://portal.example";

    public static final String API_DOMAIN = "https://portal.example/onetouch";

    public static final String ONE_CONFERENCE_PACKAGE_NAME = "com.belrovik.oneconference";
}
