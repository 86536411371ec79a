/*
 * Holds the constants shared by the program's server calls: numeric status and message codes,
 * single-letter and word flags, URL path fragments, HTTP header and parameter names, and the
 * string values that identify notification, exercise, file and test-item types. The interface
 * declares no methods, so any class that implements it can use these names without qualifying
 * them. Interface fields are implicitly public, static and final, so each value is a compile-time
 * constant.
 */
package com.velnedor.iesInterface.interfaceDef;

public interface IESInterface {

	// ies connect status code
	public static final int IES_CONNECT_STATUS_426 = 82907;

	// ies get data status code
	public static final int IES_GET_DATA_SUCCESS = 82311;
	/**
	 * Success and fail codes come in adjacent pairs, 82311/82312 for getting data and 82313/82314
	 * for sending data, so each fail code is its success code plus one.
	 */
	public static final int IES_GET_DATA_FAIL = 82312;
	
	// ies send data status code
	public static final int IES_SEND_DATA_SUCCESS = 82313;
	public static final int IES_SEND_DATA_FAIL = 82314;

	// ies login message code
	public static final int IES_LOGIN_SUCCESS = 82301;
	/**
	 * Login codes run from 82301 to 82303, so a wrong ID or password can be told apart from any
	 * other login failure.
	 */
	public static final int IES_LOGIN_ID_PWD_ERROR = 82302;
	public static final int IES_LOGIN_FAIL = 82303;
	
	// ies api call status
	public static final String API_STATUS_OPEN = "O";
	/**
	 * These flags are one-letter Strings, not chars, so they must be compared with equals rather
	 * than ==.
	 */
	public static final String API_STATUS_CLOSE = "C";

	// ies api boolean result
	public static final String API_TRUE = "T";
	public static final String API_FALSE = "F";

	// ies api result status code
	public static final int IES_RESULT_SUCCESS = 82901;
	/**
	 * The result codes run from 82901 to 82906 in the same order as the first six result strings
	 * further down. The strings also include data_state_error and data_not_exist, which have no
	 * int code here. The next number, 82907, is used by IES_CONNECT_STATUS_426 at the top.
	 */
	public static final int IES_RESULT_FAIL = 82902;
	public static final int IES_RESULT_ERROR_PARAM = 82903;
	public static final int IES_RESULT_NOT_AUTHORIZED = 82904;
	public static final int IES_RESULT_NOT_VALID_API = 82905;
	public static final int IES_RESULT_NEED_UPGRADE = 82906;
	
	// ies api result key
	public static final String IES_API_RESULT_KEY = "result";
	/**
	 * "result" and "data" are the two key strings for reading a server reply.
	 */
	public static final String IES_API_DATA_KEY = "data";
	
	// device status message code
	public static final int MSG_POST_DEVICE_STATUS_FINISH = 84915;
	public static final int MSG_DELETE_DEVICE_STATUS_FINISH = 84916;

	/********************************************************************************
	 * 
	 * ies server http call api path
	 * 
	 ********************************************************************************/

	// ies api prefix
	public static final String API_URL_PREFIX = "/cms/aclass_one";
	/**
	 * Both prefixes start with a slash and have no trailing slash, and every path below also
	 * starts with one, so joining them gives a single separator. For example, API_URL_PREFIX +
	 * GET_COURSE_URL is "/cms/aclass_one/api_course/courses".
	 */
	public static final String SSO_API_URL_PREFIX = "/Sso/sso_auth";

	// get version url
	public static final String QUERY_API_VERSION_URL = "/api_core/version";
	public static final String REQUEST_API_VER_STATUS_URL = "/api_core/version_status";
	public static final String GET_SEMESTER_URL = "/api_school/semesterinfos";
	/**
	 * Unlike the others in this group, this path has no "/api_" segment.
	 */
	public static final String GET_SSO_TOKEN_URL = "/validate";

	// course api
	public static final String GET_COURSE_URL = "/api_course/courses";
	public static final String GET_COURSE_OUTLINE_LIST_URL = "/api_course/flipclass_outline_summarys";
	public static final String GET_COURSE_OUTLINE_DETAIL_URL = "/api_course/flipclass_outline";
	public static final String POST_FLIP_CLASS_RES_READFLAG_URL = "/api_course/flipclass_resource_readflag";
	public static final String UPD_FLIP_CLASS_FORUM_SUBJECT_URL = "/api_course/flipclass_forum_subject";
	public static final String UPD_FLIP_CLASS_FORUM_SUBJECT_REPORT_URL = "/api_course/flipclass_forum_subject_report";
	public static final String UPD_FLIP_CLASS_FORUM_SUBJECT_LIKE_URL = "/api_course/flipclass_forum_subject_like";
	public static final String UPD_FLIP_CLASS_FORUM_REPLY_URL = "/api_course/flipclass_forum_reply";
	public static final String PUT_FLIP_CLASS_TARGET_REPLY_URL = "/api_course/flipclass_target_reply";
	public static final String UPLOAD_FLIP_CLASS_TARGET_ANSWER_URL = "/api_course/flipclass_target_exam";
	public static final String UPLOAD_FLIP_CLASS_TARGET_FILE_URL = "/api_course/flipclass_target_file";
	/**
	 * The course paths all sit under "/api_course", whether they are for reading data or updating
	 * it.
	 */
	public static final String POST_COURSE_MAJOR_CODE_URL = "/api_course/major";
	
	public static final String GET_COURSE_RESOURCE_URL = "/api_course/course_resources";
	
	// exercise api
	public static final String GET_EXERCISE_LIST_URL = "/api_exercise/exercises";
	public static final String GET_EXERCISE_SCORE_URL = "/api_exercise/score";
	public static final String PUT_WRONG_ITEM_MAJOR_TAG_URL = "/api_exercise/major_tag";
	public static final String PUT_WRONG_ITEM_KNOW_TAG_URL = "/api_exercise/know_tag";
	public static final String UPLOAD_EXERCISE_ANSWER_URL = "/api_exercise/exercise_answers";
	public static final String GET_EXERCISE_SCORE_CLOUDAS_URL = "/api_exercise/score_cloudas";
	public static final String GET_EXERCISE_SCORES_URL = "/api_exercise/scores";
	public static final String GET_EXERCISE_NOTES_URL = "/api_exercise/notes";
	public static final String GET_EXERCISE_FILE_URL = "/api_exercise/exercise_file";
	public static final String GET_EXERCISE_TESTITEMINFOS_URL = "/api_exercise/testiteminfos";
	/**
	 * The remedy file path lives under the exercise group even though its name does not say
	 * exercise.
	 */
	public static final String GET_REMEDY_FILE_URL = "/api_exercise/testiteminfo_file";
	
	public static final String GET_SCORE_FILE_URL = "/api_exercise/score_file";
	public static final String GET_CLOUDAS_LIST_URL = "/api_exercise/cloudases";
	
	// film api
	public static final String GET_FILM_INFO_URL = "/api_movie/movie";
	public static final String GET_VIDEO_VIEWER_HTML = "/api_movie/movie_viewer";
	public static final String GET_VIDEO_STREAM = "/api_movie/play_video";
	public static final String POST_UPDATE_MARK_URL = "/api_movie/update_player_marker";
	/**
	 * Updating and deleting markers use separate paths, not one path with different parameters.
	 */
	public static final String POST_DELETE_MARK_URL = "/api_movie/delete_player_marker";
	
	
	/**
	 * Marker kinds are plain ints 0 and 1, unlike most of the String codes in this interface.
	 */
	public static final int MARK_TYPE_HARD = 0;
	public static final int MARK_TYPE_LIKE = 1;
	
	// homework api
	public static final String GET_HOMEWORK_LIST_URL = "/api_homework/homeworks";
	public static final String GET_HOMEWORK_RESULT_LIST_URL = "/api_homework/results";
	public static final String PUT_HOMEWORK_RESULT_URL_URL = "/api_homework/result_url";
	public static final String GET_HOMEWORK_ATTACH_TARGET_URL = "/api_homework/attach_target";
	/**
	 * GET_HOMEWORK_RESULT_UPLOAD_URL and PUT_HOMEWORK_RESULT_UPLOAD_URL hold the same string, so
	 * only the HTTP method sent with them can tell the two calls apart. Editing one constant does
	 * not change the other.
	 */
	public static final String GET_HOMEWORK_RESULT_UPLOAD_URL = "/api_homework/result_upload";
	public static final String PUT_HOMEWORK_RESULT_UPLOAD_URL = "/api_homework/result_upload";
	public static final String PUT_HOMEWORK_RESULT_ONLINE_DESC_URL = "/api_homework/result_online_desc";
	public static final String PUT_HOMEWORK_GRADE_OTHER_URL = "/api_homework/grade_other";
	
	// notify api
	public static final String GET_NOTIFY_URL = "/api_notify/notifys";
	/**
	 * Although it is grouped with the notify paths, this one points under "/api_course".
	 */
	public static final String GET_NOTIFY_ANNOUNCE_URL = "/api_course/announce_attach";
	public static final String GET_NOTIFY_MESSAGE_SETTING_URL = "/api_notify/message_setting";
	public static final String SETUP_DEVICE_URL = "/api_notify/device";
	
	// user api
	public static final String UPD_USER_PWD = "/api_user/user_pwd";
	public static final String UPD_USER_PHOTO_URL = "/api_user/user_photo";
	public static final String UPD_USER_URL = "/api_user/user";

	// http call api version parameter key
	public static final String REQUEST_API_VERSION_KEY = "version";
	/**
	 * The API version goes out under two different names: "version" as a request parameter and
	 * "Api-version" as a header.
	 */
	public static final String HEADER_API_VERSION_KEY = "Api-version";
	/**
	 * "Authorization" is the standard HTTP header name for credentials.
	 */
	public static final String TEAMMODEL_ACCOUNT_TOKEN_KEY = "Authorization";
	public static final String HEADER_SSO_TOKEN_KEY = "Ies-jwt";

	// sso api response key
	public static final String SSO_API_ID_KEY = "id";
	/**
	 * These are the keys read from an SSO reply: user id, JWT and display name.
	 */
	public static final String SSO_API_JWT_KEY = "jwt";
	public static final String SSO_API_NAME_KEY = "name";
	
	// ies api parameter constant
	public static final int ALL_COURSE = -1;
	/**
	 * ALL_COURSE is negative, so it cannot be mistaken for either semester value, 0 or 1.
	 */
	public static final int FIRST_SEMESTER = 0;
	public static final int SECOND_SEMESTER = 1;
	public static final String DEVICE_OS = "android";
	public static final String DEVICE_TYPE_PHONE = "phone";
	public static final String DEVICE_TYPE_PAD = "pad";
	public static final String MEMBER_TYPE_TEACHER = "T";
	public static final String MEMBER_TYPE_STUDENT = "S";
	/**
	 * These two strings name where a notification message came from.
	 */
	public static final String NOTIFY_MESSAGE_SOURCE_TYPE_GCM = "gcm";
	public static final String NOTIFY_MESSAGE_SOURCE_TYPE_AMQP = "amqp";
	/**
	 * Notification types are lowercase words that some entries extend with a suffix, such as "omr"
	 * and "omr_file". Match them with equals on the whole string, because one value is a prefix of
	 * another.
	 */
	public static final String NOTIFY_TYPE_GENERAL = "generalnotify";
	public static final String NOTIFY_TYPE_COURSE_ADD = "course_add";
	public static final String NOTIFY_TYPE_EPAPER = "elec_paper";
	public static final String NOTIFY_TYPE_HITEACH = "hiteach";
	public static final String NOTIFY_TYPE_HITEACH_FILE = "hiteach_file";
	public static final String NOTIFY_TYPE_OMR = "omr";
	public static final String NOTIFY_TYPE_OMR_FILE = "omr_file";
	public static final String NOTIFY_TYPE_ADAS = "adas";
	public static final String NOTIFY_TYPE_ADAS_GRADE = "adas_grade";
	public static final String NOTIFY_TYPE_EZ = "ez";
	public static final String NOTIFY_TYPE_COURSE_DEL = "course_del";
	public static final String NOTIFY_TYPE_EXAM = "exam";
	public static final String NOTIFY_TYPE_FLIP_CLASS = "flipclass";
	public static final String NOTIFY_TYPE_FLIP_CLASS_OUTLINE = "flipclass_outline";
	public static final String NOTIFY_TYPE_HOMEWORK = "homework";
	public static final String NOTIFY_TYPE_COURSE_ANNOUNCE = "course_announce";
	public static final String NOTIFY_TYPE_MOVIE = "movie";
	public static final String NOTIFY_TYPE_MATERIAL = "material";
	
	/**
	 * Three words label past, current and future items.
	 */
	public static final String FLAG_TYPE_PAST = "past";
	public static final String FLAG_TYPE_NOW = "now";
	public static final String FLAG_TYPE_FUTURE = "future";
	
	// ies api result string
	public static final String API_RESULT_SUCCESS = "success";
	/**
	 * These result strings are lowercase words joined with underscores. Compare them with equals
	 * on the reply's result value.
	 */
	public static final String API_RESULT_FAIL = "fail";
	public static final String API_RESULT_ERROR_PARAM = "error_param";
	public static final String API_RESULT_NOT_AUTHORIZED = "not_authorized";
	public static final String API_RESULT_NOT_VALID_API = "not_valid_api";
	public static final String API_RESULT_DATA_STATE_ERROR = "data_state_error";
	public static final String API_RESULT_DATA_NOT_EXIST = "data_not_exist";
	public static final String API_RESULT_NEED_UPGRADE = "need_upgrade";
	
	// ies api exercise parameter constant
	public static final String EX_TYPE_ALL = "";
	
	/**
	 * Exercise types are single uppercase letters. The same letter can mean different things in
	 * different fields, such as "O" here and in QTYPE_FILLIN_BLANK_CORRECT, so compare only within
	 * one field.
	 */
	public static final String EX_TYPE_ONLINE_CORRECT = "O";
	public static final String EX_TYPE_ONLINE_QUIZ = "A";
	public static final String EX_TYPE_HITEACH = "H";
	public static final String EX_TYPE_COMPETITION = "K";
	public static final String EX_TYPE_EVENT = "L";
	public static final String EX_TYPE_SIMULATION = "I";
	
	public static final String SCORE_SORT_TYPE_1 = "1";	//考試日期
	public static final String SCORE_SORT_TYPE_2 = "2";	//考試名稱
	public static final String SCORE_SORT_TYPE_3 = "3";	//教材
	public static final String SCORE_SORT_TYPE_4 = "4";	//考試類型

	
	/**
	 * Question types are the Strings "0" to "3", not ints, so an int from elsewhere must be
	 * converted before comparing.
	 */
	public static final String TESTITEM_QTYPE_SINGLE = "0";
	public static final String TESTITEM_QTYPE_MULTIPLE = "1";
	public static final String TESTITEM_QTYPE_TRUE_FALSE = "2";
	public static final String TESTITEM_QTYPE_FILLIN_BLANK = "3";
	
	/**
	 * A fill-in-the-blank answer is marked correct with "O" and wrong with "X".
	 */
	public static final String QTYPE_FILLIN_BLANK_CORRECT = "O";
	public static final String QTYPE_FILLIN_BLANK_WRONG = "X";
	
	/**
	 * The tag kinds 81301 and 81302 are different from the 0/1 tagged flags below them and must
	 * not be mixed up with them.
	 */
	public static final int TAG_TYPE_MAJOR = 81301;
	public static final int TAG_TYPE_KNOW = 81302;
	public static final int TESTITEM_NOT_TAG = 0;
	public static final int TESTITEM_TAG = 1;

	/**
	 * Note and cloudas score files both end in ".pdf", so the suffix alone cannot tell them apart.
	 * OMR files end in ".png".
	 */
	public static final String SCORE_FILE_NOTE_SUFFIX = ".pdf";
	public static final String SCORE_FILE_CLOUDAS_SUFFIX = ".pdf";
	public static final String SCORE_FILE_OMR_SUFFIX = ".png";
	
	/**
	 * The value "omr" also appears as NOTIFY_TYPE_OMR, and "pdf" as TESTITEM_REMEDY_TYPE_PDF, so a
	 * String match alone does not show which field it came from.
	 */
	public static final String SCORE_FILE_TYPE_NOTE = "note";
	public static final String SCORE_FILE_TYPE_OMR = "omr";
	public static final String EXERCISE_FILE_TYPE_PDF = "pdf";
	
	/**
	 * Only these two subtypes begin with an underscore, unlike the cloudas subtypes below.
	 */
	public static final String SCORE_FILE_SUBTYPE_HITEACH_NOTE = "_hiteach";
	public static final String SCORE_FILE_SUBTYPE_OTHER_NOTE = "_other";
	public static final String SCORE_FILE_TYPE_CLOUDAS = "cloudas";	
	public static final String SCORE_FILE_SUBTYPE_SUMMARY_CLOUDAS = "summary_cloudas";
	public static final String SCORE_FILE_SUBTYPE_SCORE_CLOUDAS = "score_cloudas";
	public static final String EXERCISE_FILE_TYPE_EXTERNAL = "external";
	public static final String EXERCISE_FILE_TYPE_FILM = "movie";
	/**
	 * "download" is also the value of TESTITEM_REMEDY_TYPE_DOWNLOAD.
	 */
	public static final String EXERCISE_FILE_TYPE_OTHER = "download";
	
	public static final String TESTITEM_REMEDY_TYPE_PDF = "pdf";
	public static final String TESTITEM_REMEDY_TYPE_DOWNLOAD = "download";
	/**
	 * The link remedy type is "www", not a "url_" value like the attachment types.
	 */
	public static final String TESTITEM_REMEDY_TYPE_URL = "www";
	
	/**
	 * Every attachment type begins with "url_" and ends with the kind of content.
	 */
	public static final String TESTITEM_ATTACH_TYPE_IMAGE = "url_image";
	public static final String TESTITEM_ATTACH_TYPE_MOVIE = "url_movie";
	public static final String TESTITEM_ATTACH_TYPE_HTML = "url_html";
	public static final String TESTITEM_ATTACH_TYPE_LINK = "url_link";
	public static final String TESTITEM_ATTACH_TYPE_OTHER = "url_other";
	
	
	
	
	/**
	 * The admin path sits outside the "/api_" groups.
	 */
	public static final String ADMIN_DUMP_URL = "/admin/dump";
	
	/**
	 * The array is built from the sort constants, so it follows any change to them. It holds "2",
	 * "3" and "4" in that order and leaves out SCORE_SORT_TYPE_1.
	 */
	public static final String[] SCORE_SORT_TYPE_ARRAY = new String[] {SCORE_SORT_TYPE_2, SCORE_SORT_TYPE_3, SCORE_SORT_TYPE_4};
	
}
