/*
 * Shared constants for the client: API version strings, default settings, exam and exercise
 * states, download and cache outcomes, and int codes that label each finished request or upload.
 * Fields of an interface are implicitly public, static and final, so a class that implements it
 * can use them unqualified. The int codes are compile-time constants, so they can serve as switch
 * case labels. A handler tells results apart only by these numbers.
 */
package com.velnedor.iesClient.interfaceDef;

/**
 * 客戶端介面定義。
 * 
 */
public interface IESClientInterface {
    
    /**
     * Versions are strings, so they must be compared with equals, and any numeric ordering needs
     * them parsed first.
     */
    public static final String API_VERSION_10_VALUE = "1.0";
    public static final String API_VERSION_11_VALUE = "1.1";
    public static final String API_VERSION_12_VALUE = "1.2";
    public static final String API_VERSION_13_VALUE = "1.3";
    public static final String API_VERSION_14_VALUE = "1.4";
    public static final String API_VERSION_15_VALUE = "1.5";
    
    /**
     * Compile-time constants here and below are copied into classes compiled against them, so
     * changing a value requires rebuilding those classes too.
     */
    public static final int DEFAULT_ACADEMIC_YEAR               = 2014;
    public static final int DEFAULT_SEMESTER_ORDER              = 0;
    public static final int DEFAULT_HTTP_RETRY_COUNT            = 3;                //內部資料請求在 HTTP 逾時時重試次數。
    public static final int DEFAULT_UPLOAD_TIMEOUT              = 180000;            //上傳檔案的逾時時間。
    public static final int DEFAULT_UPLOAD_RETRY_DELAY          = 2000;     //上傳檔案時，延遲多久後再次上傳。
    /**
     * Unlike the int upload timeout and delay above, this timeout is a String, so users must parse
     * it; Integer.parseInt gives 4000, and a non-numeric edit would fail only at that parse.
     */
    public static final String DEFAULT_HTTP_TIMEOUT             = "4000";                                               //一般資料請求的 HTTP 逾時時間。
    public static final String DEFAULT_LOGIN_ID                 = "DEMO0001";
    public static final String DEFAULT_LOGIN_PASSWD             = "PLACEHOLDER_PASSWORD";
    public static final String DEFAULT_NOTIFY_MESSAGE_SOURCE_TYPE   = "gcm";            //預設接收推播訊息設備種類。
    /**
     * A bare file name with no directory, so whoever reads or writes the file supplies its
     * location.
     */
    public static final String USER_AUTH_INFO_META_FILENAME     = "userAuthInfo.meta";
    /**
     * Written as year-month-day hour:minute:second, and it is the latest value that form can hold.
     * Compared as text against dates in the same form, it sorts after every real date.
     */
    public static final String PERMANENT_END_DATE               = "9999-12-31 23:59:59";
    /**
     * Joins key fields into one string, so "A" and "B" give "A+B". Splitting such a key with
     * String.split needs "\\+", because a bare "+" is a regex quantifier and split("+") throws
     * PatternSyntaxException.
     */
    public static final String PK_STRING_FIELD_CONNECTOR        = "+";
    /**
     * A comma has no special meaning in a regular expression, so split(",") works directly, but
     * field values must not contain a comma themselves.
     */
    public static final String META_FIELD_SEPERATOR             = ",";
    
    /**
     * Compared as exact, case-sensitive strings; the film type's value is "movie", so a test
     * against "film" would not match it.
     */
    public static final String EXAM_ATTACH_TYPE_EXTERNAL    = "external";
    public static final String EXAM_ATTACH_TYPE_FILM        = "movie";
    public static final String EXAM_ATTACH_TYPE_PDF         = "pdf";
    public static final String EXAM_ATTACH_TYPE_DOWNLOAD    = "download";
    
    //以下定義考卷作答狀態。
    public static final int EX_STATUS_NO_ANSWER         = 0;                    //沒有作答。
    /**
     * Together with NO_ANSWER above, the answer states run 0 to 3 without gaps, so a stored int
     * maps to exactly one state.
     */
    public static final int EX_STATUS_HAS_ANSWER        = 1;                    //已經作答。
    public static final int EX_STATUS_UPLOAD_FAIL       = 2;                    //上傳答案失敗。
    public static final int EX_STATUS_UPLOAD_SUCCESS    = 3;                    //上傳答案成功。
    
    //以下定義練習目標狀態。
    public static final String EXERCISE_STATUS_OPEN         = "O";              //練習可答題。
    public static final String EXERCISE_STATUS_CLOSE        = "C";              //練習關閉。
    /**
     * The two-letter codes refine the closed state. "C", "CT" and "CF" all start with "C", so
     * startsWith("C") matches every closed form, while equals("C") matches only the plain one.
     */
    public static final String EXERCISE_STATUS_CLOSE_DONE   = "CT";             //已經答題的練習已關閉。
    public static final String EXERCISE_STATUS_CLOSE_NONE   = "CF";             //未作答但已關閉。
    
    /**
     * These codes are labels only: 927xx tell whether a file is dummy or real, and 923xx whether
     * loading is chained or single.
     */
    public static final int DUMMY_LOAD_FILE         = 92701;            //假下載檔案，下載動作會立即被完成。
    public static final int CHAIN_LOAD              = 92301;            //透過依順序單一下載的批次檔案下載。
    public static final int SINGLE_LOAD             = 92302;            //單一下載檔案。
    public static final int REAL_LOAD_FILE          = 92702;            //真實下載檔案，限定視訊檔案。
    public static final int LOAD_FILE_TYPE_HEAD_IMAGE   = 95701;        //下載檔案為大頭照。
    
    /**
     * Each success code is odd and its matching failure is the next number, e.g. 82501 and 82502.
     */
    public static final int CREATE_CACHE_DB_SUCCESS = 82501;            //cache 資料庫建立成功。
    public static final int CREATE_CACHE_DB_FAIL    = 82502;            //cache 資料庫建立失敗。
    public static final int CREATE_CACHE_DAO_SUCCESS    = 82503;        //cache dao 物件建立成功。
    public static final int CREATE_CACHE_DAO_FAIL       = 82504;        //cache dao 物件建立失敗。
    
    public static final int DOWNLOAD_FILE_SUCCESS   = 83601;                    //資源檔案下載成功。
    public static final int DOWNLOAD_FILE_FAIL      = 83602;                    //資源檔案下載失敗。
    public static final int DOWNLOAD_FILE_PATH_INVALID  = 83603;                //資源檔案存檔路經問題。
    public static final int DOWNLOAD_FILE_CANCEL    = 83604;                    //資源檔案下載取消。
   
    public static final int DATA_REQUESTER_EXAM_TEST_ITEM = 93501;                  //獲取試題資訊結果。
    public static final int DATA_REQUESTER_FLIP_EXAM_TEST_ITEM = 93502;             //獲取翻轉試題資訊。
    public static final int DATA_REQUESTER_SCORE_TEST_RECORD = 93503;               //獲取試卷作答結果。
    public static final int DATA_REQUESTER_SCORE_WRONG_RECORD = 93504;              //獲取試題作答結果錯誤記錄。
    public static final int DATA_REQUESTER_REMEDY_HOME = 93505;                     //獲取補救教學目標影片資訊。
    
    /**
     * Codes in this block and the next are not in numeric order, e.g. 85502 is listed before
     * 85501, so their position says nothing about their values.
     */
    public static final int MSG_GET_NOTIFY_INFO_FINISH             = 85502;        //接收推播訊息資訊完成。
    public static final int MSG_GET_LOGIN_TOKEN_FINISH             = 85501;        //取得 Token 完成。註冊後登入結果。
    public static final int MSG_GET_USER_INFO_FINISH               = 85503;        //取得使用者資訊完成。
    public static final int MSG_GET_NOTIFY_MESSAGE_SETTING_FINISH  = 85521;        //取得接收推播訊息設定完成。
    public static final int MSG_GET_COURSE_RESOURCE_IMAGE          = 85523;        //取得資源縮圖完成。

    public static final int MSG_GET_SEMESTER_INFO_FINISH           = 85505;        //取得多學期資訊完成。
    public static final int MSG_GET_COURSES_FINISH                 = 85506;        //取得科目項目完成。
    public static final int MSG_GET_COURSE_RESOURCES_FINISH        = 85507;        //取得科目之資源資訊完成。
    public static final int MSG_GET_NOTES_FINISH                   = 85508;        //取得科目之筆記資訊完成。
    public static final int MSG_GET_CLOUDASES_FINISH               = 85513;        //取得科目之雲端試題資訊完成。
    public static final int MSG_GET_EXERCISES_FINISH               = 85509;        //取得科目練習資訊完成。
    public static final int MSG_GET_EXERCISE_FILE_FINISH           = 85510;        //取得科目練習檔案完成。
    public static final int MSG_GET_ANNOUNCE_ATTACH_FINISH         = 85502;        //取得科目公告附件檔案完成。
    public static final int MSG_GET_URL_FILE_FINISH                = 85520;        //取得科目網址檔案完成。
    public static final int MSG_GET_REMEDY_FILE_FINISH             = 85512;        //取得補救教學檔案完成。
    public static final int MSG_GET_SCORES_FINISH                  = 85514;        //取得所有考卷成績資訊完成。
    public static final int MSG_GET_SCORE_FINISH                   = 85515;        //取得考卷成績畫面資訊完成。
    public static final int MSG_GET_TEST_ITEMINFO_FINISH           = 85516;        //取得試題詳細資訊完成。
    public static final int MSG_GET_REMEDY_ITEMINFO_FINISH         = 85517;        //取得補救教學試題詳細資訊完成。
    public static final int MSG_GET_SCORE_FILE_FINISH              = 85518;        //取得試題檔案完成。
    public static final int MSG_PUT_TESTITEM_TAG_FINISH            = 85519;        //更新試題標註完成。
    public static final int MSG_POST_COURSE_MAJOR_CODE             = 85524;        //上傳選修課訊息給後台
    
    /**
     * Outcomes of the course major upload use a separate 829xx range, 82908 to 82911: joined,
     * already joined, failed, timed out.
     */
    public static final int MSG_POST_RESULT_COURSE_MAJOR_JOIN_SUCCESS   = 82908;        //上傳選修課程代號成功。
    public static final int MSG_POST_RESULT_COURSE_MAJOR_ALREADY_JOIN     = 82909;        //上傳選修課程代號伺服器端已存在。
    public static final int MSG_POST_RESULT_MAJOR_JOIN_FAIL             = 82910;        //上傳選修課程代號失敗。
    public static final int MSG_POST_RESULT_MAJOR_JOIN_TIMEOUT             = 82911;        //上傳選修課程代號 HTTP 連線逾時。
    
    /**
     * The later blocks group by their first three digits: 856 for flip class, 857 for user
     * updates, 858 for film marks, 854 for API checks and 859 for homework.
     */
    public static final int MSG_GET_OUTLINE_LIST_FINISH             = 85601;        //取得單元大綱列表完成。
    public static final int MSG_GET_OUTLINE_DETAIL_FINISH             = 85602;        //取得單元大綱明細表完成。
    public static final int MSG_POST_FLIPCLASS_RES_READFLAG_FINISH     = 85603;        //記錄教材閱讀量完成。
    public static final int MSG_UPLOAD_FLIPCLASS_TARGET_FILE_FINISH = 85604;        //上傳翻轉目標檔案完成。
    public static final int MSG_PUT_FLIPCLASS_TARGET_REPLY_FINISH     = 85605;        //教師批註完成。
    public static final int MSG_UPLOAD_FLIPCLASS_TARGET_ANSWER_FINISH = 85606;        //上傳答案完成。
    
    public static final int MSG_UPD_FLIPCLASS_FORUM_SUBJECT_FINISH     = 85611;        //新增更新刪除論壇主題完成。
    public static final int MSG_UPD_FLIPCLASS_FORUM_REPLY_FINISH     = 85612;        //新增更新刪除論壇回覆完成。

    public static final int MSG_UPD_USER_INFO_FINISH             = 85701;            //更新使用者資料完成。
    public static final int MSG_UPD_USER_PHOTO_FINISH            = 85702;            //更新使用者照片完成。
    public static final int MSG_UPD_USER_PWD_FINISH              = 85703;            //更新使用者密碼完成。
    
    public static final int MSG_UPD_FILM_MARK_FINISH             = 85812;        //更新影片重點資料完成。
    public static final int MSG_DEL_FILM_MARK_FINISH             = 85813;        //刪除影片重點資料完成。
    public static final int MSG_GET_FILM_INFO_FINISH             = 85811;        //取得影片資訊與滑記/重點資料完成。
    
    public static final int MSG_REQUEST_API_STATUS_FINISH    = 85491;            //ping api 完成。
    public static final int MSG_QUERY_API_VERSION_FINISH     = 85492;            //取得 api 版本完成。
    
    public static final int MSG_GET_HOMEWORK_LIST_FINISH            = 85901;        //取得作業列表完成。
    public static final int MSG_GET_HOMEWORK_ATTACH_TARGET_FINISH   = 85902;        //取得作業指定的題目附件檔案完成。
    public static final int MSG_GET_HOMEWORK_RESULT_LIST_FINISH     = 85903;        //取得作業繳交結果列表完成。
    public static final int MSG_GET_HOMEWORK_RESULT_UPLOAD_FINISH   = 85904;        //上傳作業作答(電子檔案)
    public static final int MSG_PUT_HOMEWORK_RESULT_UPLOAD_FINISH   = 85905;        //上傳作業作答(電子檔案)
    public static final int MSG_PUT_HOMEWORK_RESULT_URL_FINISH      = 85906;        //更新作業作答(電子檔案網址,雲端檔案網址)
    public static final int MSG_PUT_HOMEWORK_RESULT_ONLINE_DESC_FINISH = 85907;     //更新作業作答(線上作答)
    public static final int MSG_PUT_HOMEWORK_GRADE_OTHER_FINISH     = 85908;         //上傳作業其他成績
    
    /**
     * The five indexes run 0 to 4 without gaps, so they fit a five-slot array; moving a button
     * means renumbering the others to keep that.
     */
    public static final int SCORE_MENU_BTN_HITEACH_NOTE_IDX     = 0;
    public static final int SCORE_MENU_BTN_OTHER_NOTE_IDX       = 1;
    public static final int SCORE_MENU_BTN_OMR_IDX              = 2;
    public static final int SCORE_MENU_BTN_FILM_IDX             = 3;
    public static final int SCORE_MENU_BTN_CLOUDAS_IDX          = 4;
    
}
