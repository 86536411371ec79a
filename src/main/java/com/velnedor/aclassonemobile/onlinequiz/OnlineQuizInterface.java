/*
 * Shared constants for the online quiz code: a progress bar type id, "T" and "F" attach flags, and
 * keys naming the kinds of URL attachment (image, link, video, HTML, other).
 */
package com.velnedor.aclassonemobile.onlinequiz;

public interface OnlineQuizInterface {
    public static final int progress_bar_type = 0;

    public static final String ATTACH_TYPE_TRUE  = "T";
    public static final String ATTACH_TYPE_FALSE = "F";

    public static final String ONLINE_QUIZ_URL_IMAGE = "url_image";
    public static final String ONLINE_QUIZ_URL_LINK  = "url_link";
    public static final String ONLINE_QUIZ_URL_MOVIE = "url_video";
    public static final String ONLINE_QUIZ_URL_HTML  = "url_html";
    public static final String ONLINE_QUIZ_URL_OTHER = "url_other";
}
