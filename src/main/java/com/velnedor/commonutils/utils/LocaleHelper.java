package com.velnedor.commonutils.utils;

import java.util.Locale;

/**
 * Maps the device locale to a region code.
 */
public class LocaleHelper {

    public static final int LOCALE_GLOBAL = 1;
    public static final int LOCALE_CN = 2;

    /**
     * LOCALE_CN for mainland China (zh-CN, or Simplified Chinese), LOCALE_GLOBAL otherwise.
     */
    public static int getLocaleCode() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())
                && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()))) {
            return LOCALE_CN;
        }
        return LOCALE_GLOBAL;
    }

}
