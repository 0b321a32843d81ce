/*
 * Picks and caches the app's display locale. The first getLanguage call works it out from a saved
 * setting or the device locale. setLanguage replaces the cached value, can save it as
 * "language_country", and pushes it into the context's resource configuration.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {
    private static Locale mLocale;
    public static final Locale ENG = Locale.ENGLISH;
    public static final Locale CHT = Locale.TRADITIONAL_CHINESE;
    public static final Locale CHS = Locale.SIMPLIFIED_CHINESE;

    /**
     * A saved "zh_TW" splits into Locale("zh","TW"). English saves as "en_", which split turns
     * into one part, so it falls back to ENG. With nothing saved, a Chinese device locale maps to
     * simplified for Hans or CN and traditional for TW or HK. Anything else becomes English.
     */
    private static Locale getDefaultLanguage(Context context) {
        String language = SPManager.loadLanguageSetting(context);

        if (language == null) {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();

            if (lang.equals("zh")) {
                if (locale.toString().contains("Hans")) {
                    return CHS;
                } else if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                    return CHT;
                } else if (locale.getCountry().equals("CN")) {
                    return CHS;
                }
            }
            return ENG;
        } else {
            String lang_region[] = language.split("_");
            if (lang_region.length == 2) {
                return new Locale(lang_region[0], lang_region[1]);

            }
        }

        return ENG;
    }

    public static Locale getLanguage(Context context) {
        if (mLocale == null) {
            mLocale = getDefaultLanguage(context);
        }

        return mLocale;
    }

    public static void setLanguage(Context context, Locale l, boolean persist) {
        mLocale = l;

        if (persist) {
            SPManager.saveLanguageSetting(context, mLocale.getLanguage() + "_" + mLocale.getCountry());
        }

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = mLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
