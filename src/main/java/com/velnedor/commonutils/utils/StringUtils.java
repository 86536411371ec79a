package com.velnedor.commonutils.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Fills the placeholders of a localized template: each {key, value} pair replaces every
     * "{key}" in the template with value.
     */
    public static String replaceLocalize(String template, String[][] replaces) {
        if (template == null || replaces == null) {
            return template;
        }
        String result = template;
        for (String[] replace : replaces) {
            if (replace == null || replace.length < 2 || replace[0] == null) {
                continue;
            }
            result = result.replace("{" + replace[0] + "}", replace[1] == null ? "" : replace[1]);
        }
        return result;
    }

    /**
     * Drops the line breaks at both ends and turns inner Windows line breaks ("\r\n") into "\n":
     * "A\r\nB\r\n" gives "A\nB".
     */
    public static String trimWindowNewlineChar(String source) {
        if (source == null) {
            return null;
        }
        int start = 0;
        int end = source.length();
        while (start < end && (source.charAt(start) == '\r' || source.charAt(start) == '\n')) {
            start++;
        }
        while (end > start && (source.charAt(end - 1) == '\r' || source.charAt(end - 1) == '\n')) {
            end--;
        }
        return source.substring(start, end).replace("\r\n", "\n");
    }

}
