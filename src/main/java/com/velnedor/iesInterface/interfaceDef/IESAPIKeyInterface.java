/*
 * Holds the string literals that the program can use as keys instead of repeating them, grouped
 * under comments by area: user, semester, course, test item, flipclass, resources, notes,
 * homework, scores, notifications, parents, devices and passwords. The interface declares no
 * methods, only fields. Java makes interface fields implicitly public, static and final, so each
 * one is a compile-time constant. Classes can reach the values by qualified name or by
 * implementing the interface. Several different names map to the same literal, so they are
 * interchangeable at run time even where their names suggest different contexts.
 */
package com.velnedor.iesInterface.interfaceDef;

/**
 * Every field is a constant String set from a literal, so the compiler copies the value into each
 * class that reads it. After editing a literal, recompile every class that uses the interface, or
 * those classes keep the old text.
 */
public interface IESAPIKeyInterface
{
    // user api result key
    public static final String USER_API_MEMBER_ID_KEY     = "member_id";
    public static final String USER_API_LOGIN_ID_KEY      = "login_id";
    /**
     * Shares the literal "real_name" with HOMEWORK_API_RESULT_REAL_NAME_KEY.
     */
    public static final String USER_API_REAL_NAME_KEY     = "real_name";
    public static final String USER_API_EMAIL_KEY         = "email";
    public static final String USER_API_PHOTO_URL_KEY     = "photo_url";

    // current semester api result key
    public static final String SEMESTER_API_SORDER_KEY        = "sorder";
    public static final String SEMESTER_API_IS_CURRENT_KEY    = "is_current";
    public static final String SEMESTER_API_ACADEMIC_YEAR_KEY = "academic_year";

    // course major result key
    public static final String COURSE_MAJOR_TMID_ACCOUNT_KEY   = "tmid_account";
    public static final String COURSE_MAJOR_TMID_TICKET_KEY    = "tmid_ticket";
    public static final String COURSE_MAJOR_CODE_KEY           = "major_code";

    // course related result key
    public static final String COMMON_API_ID_KEY             = "id";
    public static final String COMMON_API_ID_LIST_KEY        = "id_list";
    public static final String COMMON_API_NAME_KEY           = "name";
    /**
     * "course_name" and "course_no" also appear as NOTIFY_API_COURSE_NAME_KEY and
     * NOTIFY_API_COURSE_NO_KEY.
     */
    public static final String COMMON_API_COURSE_NAME_KEY    = "course_name";
    public static final String COMMON_API_COURSE_NO_KEY      = "course_no";
    public static final String COMMON_API_COURSE_NO_LIST_KEY = "course_no_list";
    public static final String COMMON_API_DESC_KEY           = "desc";
    /**
     * This name has no _KEY suffix but holds a key literal like its neighbours.
     * HOMEWORK_API_STATUS_KEY holds the same "status" string.
     */
    public static final String COMMON_API_STATUS             = "status";
    public static final String COMMON_API_TYPE_KEY           = "type";
    public static final String COMMON_API_RNAME_KEY          = "rname";
    public static final String COMMON_API_RID_KEY            = "rid";
    public static final String COMMON_API_MY_COMPLETE_DT_KEY = "my_complete_dt";
    public static final String COMMON_API_MAJOR_CODE_KEY     = "major_code";
    public static final String COMMON_API_ITEM_INDEX_KEY     = "item_index";
    public static final String COMMON_API_SORT_TYPE_KEY      = "sort_type";
    /**
     * "keyword" equals FLIPCLASS_API_KEYWORD_KEY, and "end_dt" two constants below equals
     * NOTIFY_API_END_DT_KEY.
     */
    public static final String COMMON_API_KEYWORD_KEY        = "keyword";
    public static final String COMMON_API_START_DT_KEY       = "start_dt";
    public static final String COMMON_API_END_DT_KEY         = "end_dt";
    public static final String COMMON_API_END_TIME_KEY       = "end_time";
    /**
     * "ques_count" on the next constant equals SCORES_API_QUES_COUNT_KEY. "true_rate" is distinct
     * from SCORES_API_MY_TRUE_RATE_KEY ("my_true_rate").
     */
    public static final String COMMON_API_TRUE_RATE_KEY      = "true_rate";
    public static final String COMMON_API_QUES_COUNT_KEY     = "ques_count";
    public static final String COMMON_API_TRUE_COUNT_KEY     = "true_count";
    public static final String COMMON_API_CREATE_DT_KEY      = "create_dt";
    public static final String COMMON_API_ATTACH_LIST_KEY    = "attach_list";
    /**
     * Duplicates SEMESTER_API_SORDER_KEY. Because both are "sorder", a switch on a String cannot
     * use both as case labels: duplicate case constants do not compile.
     */
    public static final String COMMON_API_COURSE_SORDER_KEY  = "sorder";
    public static final String COMMON_API_HAS_ATTACH_KEY     = "has_attach";
    public static final String COMMON_API_HAS_FLIPCLASS_KEY  = "has_flipclass";
    public static final String COMMON_API_EXNO_KEY           = "exno";
    public static final String COMMON_API_EXNAME_KEY         = "exname";
    public static final String COMMON_API_EXTYPE_KEY         = "extype";
    public static final String COMMON_API_MARKER_TYPE_KEY    = "marker_type";
    public static final String COMMON_API_MARKER_TIME_KEY    = "marker_time";
    public static final String COMMON_API_STUDENT_COUNT_KEY  = "student_count";
    public static final String COMMON_API_MY_COMPLETE_RANK_KEY   = "my_complete_rank";
    public static final String COMMON_API_MY_HAS_COMPLETE_KEY    = "my_has_complete";
    public static final String COMMON_API_MY_HAS_CLOUDAS_KEY     = "my_has_cloudas";
    public static final String COMMON_API_MY_HAS_OMR_KEY         = "my_has_omr";
    public static final String COMMON_API_MY_OMR_NAME_KEY        = "my_omr_name";
    /**
     * The upload and download keys come in URL/name pairs. Each literal repeats its direction, so
     * "file_upload_url" never equals "file_download_url".
     */
    public static final String COMMON_API_FILE_UPLOAD_URL_KEY    = "file_upload_url";
    public static final String COMMON_API_FILE_UPLOAD_NAME_KEY   = "file_upload_name";
    public static final String COMMON_API_FILE_DOWNLOAD_URL_KEY  = "file_download_url";
    public static final String COMMON_API_FILE_DOWNLOAD_NAME_KEY = "file_download_name";
    public static final String COMMON_API_COURSE_ACADEMIC_YEAR_KEY = "academic_year";

    // header file api result key
    public static final String COMMON_API_MEMBER_TYPE_KEY         = "member_type";
    public static final String COMMON_API_MEMBER_ID_KEY           = "member_id";
    public static final String COMMON_API_MEMBER_NAME_KEY         = "member_name";

    // comdate file api result key
    public static final String COMMON_API_COMDATE_DATE_KEY         = "date";
    public static final String COMMON_API_COMDATE_TIMEZONE_KEY     = "timezone";
    public static final String COMMON_API_COMDATE_TIMEZONE_TYPE_KEY= "timezone_type";

    // exam remedy api result key
    public static final String COMMON_API_REMEDY_ID_KEY    = "remedy_id";
    public static final String COMMON_API_REMEDY_TITLE_KEY = "title";
    public static final String COMMON_API_REMEDY_TYPE_KEY  = "remedy_type";
    public static final String COMMON_API_REMEDY_URL_KEY   = "remedy_url";

    // attach api result key
    public static final String COMMON_API_ATTACH_TYPE_KEY = "attach_type";
    public static final String COMMON_API_ATTACH_TITLE_KEY= "title";
    public static final String COMMON_API_ATTACH_FILE_TYPE_KEY = "file_type";

    /**
     * "attach_url" is the same string as TESTITEM_API_ATTACH_URL_KEY.
     */
    public static final String COMMON_API_ATTACH_URL_KEY  = "attach_url";
    public static final String COMMON_API_ATTACH_MOVIE_RID_KEY  = "movie_rid";
    public static final String COMMON_API_ATTACH_CMS_RID_KEY    = "cms_rid";
    public static final String COMMON_API_ATTACH_EXTERNAL_URL_KEY = "external_url";

    // exno_list information key
    public static final String COMMON_API_EX_NO_KEY         = "ex_no";
    public static final String COMMON_API_EX_NAME_KEY       = "ex_name";
    public static final String COMMON_API_EX_HAS_NOTE_KEY   = "ex_has_note";
    public static final String COMMON_API_EX_CAN_TEMP_KEY   = "ex_can_temp";
    public static final String COMMON_API_EX_NOTE_NAME_KEY  = "ex_note_name";
    /**
     * The name splits EX_NO, but the literal is "exno_list", not "ex_no_list". It equals
     * TESTITEM_API_EXNO_LIST_KEY.
     */
    public static final String COMMON_API_EX_NO_LIST_KEY         = "exno_list";

    //homework_no_list information key
    public static final String COMMON_API_HOMEWORK_NO_KEY   = "homework_no";
    public static final String COMMON_API_HOMEWORK_NO_LIST_KEY   = "homework_no_list";

    // testitem api result key
    public static final String TESTITEM_API_ITEM_INDEX_KEY          = "item_index";
    public static final String TESTITEM_API_HAS_ANSWER              = "has_answer";
    public static final String TESTITEM_API_ANS_COUNT_KEY           = "ans_count";
    public static final String TESTITEM_API_IS_KNOW_KEY             = "is_know";
    public static final String TESTITEM_API_DIFFICULT_KEY           = "difficult";
    /**
     * "is_correct" is repeated by TESTITEM_API_QOPTION_IS_CORRECT_KEY. "my_is_correct" is a
     * separate string.
     */
    public static final String TESTITEM_API_IS_CORRECT_KEY          = "is_correct";
    public static final String TESTITEM_API_IS_MAJOR_KEY            = "is_major";
    public static final String TESTITEM_API_REMEDY_LIST_KEY         = "remedy_list";
    public static final String TESTITEM_API_QSUBJECT_DISPLAY_KEY    = "qsubject_display";
    public static final String TESTITEM_API_QSUBJECT_KEY            = "qsubject";
    public static final String TESTITEM_API_ANSWER_KEY              = "answer";
    public static final String TESTITEM_API_QHINT_KEY               = "qhint";
    public static final String TESTITEM_API_ATTACH_EXIST_KEY        = "attach_exist";
    public static final String TESTITEM_API_ATTACH_URL_KEY          = "attach_url";
    public static final String TESTITEM_API_ATTACH_TYPE_KEY         = "attach_type";
    public static final String TESTITEM_API_ATTACH_FILENAME_KEY     = "attach_filename";
    public static final String TESTITEM_API_QOPTION_KEY             = "qoption";
    /**
     * "desc" is held by four constants: COMMON_API_DESC_KEY, this one, FLIPCLASS_API_OUTLINE_DESC
     * and CRESOURCES_API_DESC_KEY.
     */
    public static final String TESTITEM_API_QOPTION_DESC_KEY        = "desc";
    public static final String TESTITEM_API_QOPTION_IS_CORRECT_KEY  = "is_correct";
    public static final String TESTITEM_API_OMR_URL_KEY             = "omr_url";
    public static final String TESTITEM_API_MY_ANSWER_KEY           = "my_answer";
    public static final String TESTITEM_API_MY_IS_CORRECT_KEY       = "my_is_correct";
    public static final String TESTITEM_API_MY_POINT_KEY            = "my_point";
    public static final String TESTITEM_API_EXPLAIN1_KEY            = "explain1";
    public static final String TESTITEM_API_HAS_REMEDY_KEY          = "has_remedy";
    public static final String TESTITEM_API_MAJOR_TAG_KEY           = "major_tag";
    public static final String TESTITEM_API_KNOW_TAG_KEY            = "know_tag";
    public static final String TESTITEM_API_QTYPE_KEY               = "qtype";
    public static final String TESTITEM_API_QSCORE_KEY              = "qscore";
    public static final String TESTITEM_API_EX_IN_SCORE_KEY         = "ex_in_score";
    /**
     * Equal to COMMON_API_EX_NO_LIST_KEY ("exno_list").
     */
    public static final String TESTITEM_API_EXNO_LIST_KEY           = "exno_list";

    // flipclass define
    public static final String FLIPCLASS_API_OUTLINE_ID_KEY         = "outline_id";
    public static final String FLIPCLASS_API_OUTLINE_ORDER_KEY      = "order";
    public static final String FLIPCLASS_API_OUTLINE_LEVEL_KEY      = "level";
    public static final String FLIPCLASS_API_DISPLAY_TYPE_KEY       = "display_type";
    public static final String FLIPCLASS_API_RESULT_TYPE_KEY        = "result_type";
    public static final String FLIPCLASS_API_CONTENT_KEY            = "content";
    public static final String FLIPCLASS_API_MY_CAN_ANSWER          = "my_can_answer";
    /**
     * The name abbreviates RES_COUNT, but the literal spells out "learn_resource_count".
     */
    public static final String FLIPCLASS_API_OUTLINE_RES_COUNT_KEY  = "learn_resource_count";
    public static final String FLIPCLASS_API_OUTLINE_DESC           = "desc";
    public static final String FLIPCLASS_API_OUTLINE_CAN_FORUM      = "can_forum";
    public static final String FLIPCLASS_API_MY_COMPLETE_PERCENTAGE_KEY = "my_complete_percentage";
    public static final String FLIPCLASS_API_AVG_COMPLETE_PERCENTAGE_KEY  = "avg_complete_percentage";
    public static final String FLIPCLASS_API_EX_SUMMARY_KEY         = "exam_summary";
    public static final String FLIPCLASS_API_EX_MY_STAR_RANK_KEY    = "my_star_rank";
    public static final String FLIPCLASS_API_EX_MY_RESULT_KEY       = "my_result";
    public static final String FLIPCLASS_API_FEEDBACK_RESULT_RESOURCE_KEY = "learn_resource";
    public static final String FLIPCLASS_API_FEEDBACK_RESULT_TARGET_KEY   = "learn_target";
    /**
     * The declaration spans two source lines, but its value is the single string
     * "exam_testiteminfo_list".
     */
    public static final String FLIPCLASS_API_FEEDBACK_RESULT_TARGET_EXAM_TESTITEMINFO_LIST_KEY
                                                                       ="exam_testiteminfo_list";
    public static final String FLIPCLASS_API_OUTLINE_TARGET_COUNT_KEY  = "learn_target_count";
    public static final String FLIPCLASS_API_OUTLINE_TARGET_LIST_KEY   = "learn_target_list";
    public static final String FLIPCLASS_API_OUTLINE_RESOURCE_LIST_KEY = "learn_resource_list";
    public static final String FLIPCLASS_API_TARGET_ID_KEY          = "target_id";
    public static final String FLIPCLASS_API_RESOURCE_ID_KEY        = "resource_id";
    /**
     * "outline_id_list" follows the singular-plus-"_list" pattern, built from
     * FLIPCLASS_API_OUTLINE_ID_KEY's "outline_id".
     */
    public static final String FLIPCLASS_API_OUTLINE_ID_LIST_KEY    = "outline_id_list";
    public static final String FLIPCLASS_API_OUTLINE_PUBLISH_USER_NAME_KEY = "publish_user_name";
    public static final String FLIPCLASS_API_OUTLINE_PUBLISH_DT_KEY = "publish_dt";
    public static final String FLIPCLASS_API_SUBJECT_ID_KEY         = "subject_id";
    public static final String FLIPCLASS_API_MY_IS_LIKE_KEY         = "my_is_like";
    public static final String FLIPCLASS_API_LIKE_COUNT_KEY         = "like_count";
    public static final String FLIPCLASS_API_REPLY_COUNT_KEY        = "reply_count";
    public static final String FLIPCLASS_API_KEYWORD_KEY            = "keyword";
    /**
     * "upload_file" is also HOMEWORK_API_RESULT_UPLOAD_FILE_KEY.
     */
    public static final String FLIPCLASS_API_UPLOAD_FILE_KEY        = "upload_file";
    public static final String FLIPCLASS_API_COMPLETE_COUNT_KEY     = "complete_count";
    public static final String FLIPCLASS_API_REPLY_LIST_KEY         = "reply_list";
    public static final String FLIPCLASS_API_REPLY_ID_KEY           = "reply_id";
    public static final String FLIPCLASS_API_MY_CAN_EDIT_KEY        = "my_can_edit";
    public static final String FLIPCLASS_API_MY_CAN_DELETE_KEY      = "my_can_delete";
    public static final String FLIPCLASS_API_MY_CAN_REPORT_KEY      = "my_can_report";
    public static final String FLIPCLASS_API_IS_REPORTED_KEY        = "is_reported";
    public static final String FLIPCLASS_API_MY_CAN_CANCEL_REPORT_KEY  = "my_can_cancel_report";
    public static final String FLIPCLASS_API_COMMENT_REPLY_KEY      = "comment_reply";
    public static final String FLIPCLASS_API_FILE_UPLOAD_DT_KEY     = "file_upload_dt";
    public static final String FLIPCLASS_API_SUB_OUTLINE_SUMMARY_KEY    = "sub_outline_summary";
    public static final String FLIPCLASS_API_RESOURCE_READFLAG_KEY  = "read_flag";
    public static final String FLIPCLASS_API_SUB_OUTLINE_KEY        = "sub_outline";
    public static final String FLIPCLASS_API_FORUM_SUBJECT_SUMMARY_KEY  = "forum_subject_summary";
    public static final String FLIPCLASS_API_FORUM_REPLY_SUMMARY_KEY    = "forum_reply_summary";
    public static final String FLIPCLASS_API_FORUM_SUBJECT_LIST_KEY    = "forum_subject_list";

    // flipclass cms info define
    public static final String FLIPCLASS_API_CMS_INFO_KEY           = "info";
    public static final String FLIPCLASS_API_CMS_CLASS_TYPE_KEY     = "class_type";
    public static final String FLIPCLASS_API_CMS_PLAYER_TYPE_KEY    = "player_type";
    public static final String FLIPCLASS_API_CMS_WEB_URL_KEY        = "web_url";
    public static final String FLIPCLASS_API_CMS_VIDEO_URL_KEY      = "video_url";
    public static final String FLIPCLASS_API_CMS_VIDEO_VGA_URL_KEY  = "video_vga_url";
    public static final String FLIPCLASS_API_CMS_UPDATE_DT_KEY      = "update_dt";
    public static final String FLIPCLASS_API_CMS_YOUTUBE_ID_KEY     = "youtube_id";

    // cresources define
    public static final String CRESOURCES_API_CATEGORY_KEY          = "category";
    public static final String CRESOURCES_API_VIEW_COUNT_KEY        = "view_count";
    public static final String CRESOURCES_API_THUMBNAIL_KEY         = "thumbnail";
    public static final String CRESOURCES_API_DESC_KEY              = "desc";
    public static final String CRESOURCES_API_OWNER_NAME_KEY        = "owner_name";

    // Notes define
    public static final String NOTES_API_EX_NOTE_TYPE              = "ex_note_type";
    public static final String NOTES_API_TEACHER_NAME_KEY          = "teacher_name";

    // homework api result key
    public static final String HOMEWORK_API_MODE_KEY                        = "mode";
    public static final String HOMEWORK_API_TITLE_KEY                       = "title";
    public static final String HOMEWORK_API_STATUS_KEY                      = "status";
    public static final String HOMEWORK_API_RESULT_VIEW_DISPLAY_TYPE        = "view_display_type";
    public static final String HOMEWORK_API_OTHER_DISPLAY_TYPE              = "other_display_type";
    public static final String HOMEWORK_API_CAN_VIEW_OTHER_KEY              = "can_view_other";
    public static final String HOMEWORK_API_CAN_GRADE_OTHER_KEY             = "can_grade_other";
    public static final String HOMEWORK_API_RESULT_GRADE_DISPLAY_TYPE       = "grade_display_type";
    public static final String HOMEWORK_API_MY_HAS_GRADE_KEY                = "my_has_grade";
    public static final String HOMEWORK_API_MY_HAS_TEACHER_SCORE_KEY        = "my_has_teacher_score";
    public static final String HOMEWORK_API_MY_GRADE_STAR_KEY               = "my_grade_star";
    public static final String HOMEWORK_API_MY_TEACHER_SCORE_KEY            = "my_teacher_score";
    public static final String HOMEWORK_API_MY_TEACHER_DESC_KEY             = "my_teacher_desc";
    /**
     * "real_name" equals USER_API_REAL_NAME_KEY, and the complete_dt key equals
     * SCORES_API_COMPLETE_DT_KEY.
     */
    public static final String HOMEWORK_API_RESULT_REAL_NAME_KEY            = "real_name";
    public static final String HOMEWORK_API_RESULT_SEAT_NO_KEY              = "seat_no";
    public static final String HOMEWORK_API_RESULT_TARGET_MEMBER_ID_KEY     = "target_member_id";
    public static final String HOMEWORK_API_RESULT_COMPLETE_DT_KEY          = "complete_dt";
    public static final String HOMEWORK_API_RESULT_ONLINE_DESC_KEY          = "online_desc";
    public static final String HOMEWORK_API_RESULT_UPLOAD_FILE_KEY          = "upload_file";
    public static final String HOMEWORK_API_RESULT_UPLOAD_FILENAME_KEY      = "upload_filename";
    public static final String HOMEWORK_API_RESULT_URL_KEY                  = "url";
    public static final String HOMEWORK_API_RESULT_GRADE_STAR_KEY           = "grade_star";
    public static final String HOMEWORK_API_RESULT_MY_GRADE_OTHER_KEY       = "my_grade_other";
    public static final String HOMEWORK_API_RESULT_MY_CAN_GRADE_KEY         = "my_can_grade";
    public static final String HOMEWORK_API_RESULT_HAS_COMPLETE_KEY         = "has_complete";

    //scores define
    public static final String SCORES_API_QUES_COUNT_KEY            = "ques_count";
    public static final String SCORES_API_STU_COUNT_KEY             = "stu_count";
    public static final String SCORES_API_SCORE_GROUP_KEY           = "score_group";
    public static final String SCORES_API_SCORE_GROUP_SCORE_KEY     = "score";
    public static final String SCORES_API_SCORE_GROUP_COUNT_KEY     = "member_count";
    public static final String SCORES_API_MY_SCORE_KEY              = "my_score";
    public static final String SCORES_API_AVG_SCORE_KEY             = "avg_score";
    public static final String SCORES_API_TOTAL_SCORE_KEY           = "total_score";
    public static final String SCORES_API_COMPLETE_DT_KEY           = "complete_dt";
    public static final String SCORES_API_MOVIE_LIST_KEY            = "movie_list";
    public static final String SCORES_API_MY_ANS_COUNT_KEY          = "my_ans_count";
    public static final String SCORES_API_MY_TRUE_COUNT_KEY         = "my_true_count";
    public static final String SCORES_API_MY_TRUE_RATE_KEY          = "my_true_rate";
    public static final String SCORES_API_MY_OMR_TYPE               = "my_omr_type";
    public static final String SCORES_API_EX_NOTE_TYPE              = "ex_note_type";

    //score file define
    public static final String SCORE_FILE_API_MEMBER_ID_KEY         = "member_id";

    // upload answer define key
    public static final String COMMON_API_UPLOAD_ANSWER_LIST_KEY       = "answer_list";
    public static final String COMMON_API_UPLOAD_ANSWER_ARRAY_KEY       = "answers";

    // notify api key
    public static final String NOTIFY_API_NOTIFY_ID_KEY             = "notify_id";
    public static final String NOTIFY_API_NOTIFY_TYPE_KEY           = "notify_type";
    public static final String NOTIFY_API_EVENT_NAME_KEY            = "event_name";
    public static final String NOTIFY_API_SEND_DT_KEY               = "send_dt";
    public static final String NOTIFY_API_IS_READ_KEY               = "is_read";
    public static final String NOTIFY_API_COURSE_NO_KEY             = "course_no";
    public static final String NOTIFY_API_ANNOUNCE_ID_KEY           = "announce_id";
    public static final String NOTIFY_API_ANNOUNCE_HAS_ATTACH_KEY   = "announce_has_attach";
    public static final String NOTIFY_API_ANNOUNCE_ATTACH_TYPE      = "announce_attach_type";
    public static final String NOTIFY_API_ANNOUNCE_ATTACH_NAME      = "announce_attach_name";
    public static final String NOTIFY_API_OUTLINE_KEY               = "outline_id";
    public static final String NOTIFY_API_CONTENT_KEY               = "content";
    public static final String NOTIFY_API_FILE_NAME_KEY             = "file_name";
    public static final String NOTIFY_API_IS_SYNC_KEY               = "is_sync";
    public static final String NOTIFY_API_COURSE_NAME_KEY           = "course_name";
    public static final String NOTIFY_API_HOMEWORK_TITLE_KEY        = "homework_title";
    public static final String NOTIFY_API_CREATED_DT_KEY            = "created_dt";
    /**
     * The literal is "dead_line_dt", with an underscore inside "deadline", so "deadline_dt" would
     * not match it.
     */
    public static final String NOTIFY_API_DEADLINE_DT_KEY           = "dead_line_dt";
    public static final String NOTIFY_API_END_DT_KEY                = "end_dt";
    public static final String NOTIFY_API_SENDER_NAME_KEY           = "sender_name";
    public static final String NOTIFY_API_DISPLAY_KEY               = "display";
    public static final String NOTIFY_API_FLAG_KEY                  = "flag";
    public static final String NOTIFY_API_RELATED_NOTIFY_ID_KEY     = "related_notify_id";


    /**
     * "last_notify_id" is a prefix of "last_notify_id_with_license". A startsWith test with the
     * shorter constant therefore also matches the longer one, while equals tells them apart.
     */
    public static final String NOTIFY_API_LAST_NOTIFY_KEY           = "last_notify_id";
    public static final String NOTIFY_API_LAST_NOTIFY_ID_WITH_LICENSE   = "last_notify_id_with_license";

    // notify setting key
    public static final String NOTIFY_API_SETTING_NOTIFY_TYPE_KEY    = "notify_type";
    /**
     * The two setting keys share the "amqp_" prefix: "amqp_url" and "amqp_routing".
     */
    public static final String NOTIFY_API_SETTING_AMQP_URL           = "amqp_url";
    public static final String NOTIFY_API_SETTING_AMQP_ROUTING       = "amqp_routing";

    // parent relate require
    public static final String PARENT_API_NAME_KEY                  = "parent_name";
    public static final String PARENT_API_EMAIL_KEY                 = "parent_email";


    // device id define
    public static final String DEVICE_API_DEVICE_ID_KEY             = "device_id";
    public static final String DEVICE_API_DEVICE_TYPE_KEY           = "device_type";
    public static final String DEVICE_API_DEVICE_OS_KEY             = "device_os";

    //common return define
    public static final String NOTIFY_API_RETURN_DIFF_KEY           = "return_diff";

    /**
     * Ends in an underscore, so it works as a prefix rather than a whole key. For example,
     * "outline_" concatenated with "7" gives "outline_7".
     */
    public static final String COMMON_OUTLINE_PREFIX                = "outline_";

    /**
     * These hold field names, "new_pwd" and "old_pwd", not password values.
     */
    public static final String USER_PWD_NEW_PWD  = "new_pwd";
    public static final String USER_PWD_OLD_PWD  = "old_pwd";


    /**
     * The two exercise count keys differ only in their first word, "course_member_count" and
     * "complete_member_count".
     */
    public static final String EXERCISE_API_COURSE_MEMBER_COUNT_KEY   = "course_member_count";
    public static final String EXERCISE_API_COMPLETE_MEMBER_COUNT_KEY = "complete_member_count";
}
