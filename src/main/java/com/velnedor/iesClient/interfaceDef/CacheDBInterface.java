/*
 * Holds the shared constants for the local SQLite cache: table names, column names, a CREATE
 * statement for each table, and the status codes that DAOs such as UserDAO store after insert,
 * update and delete. The CREATE strings are assembled from the column constants, so changing one
 * of those constants changes both the schema and every query built from it. Each statement uses IF
 * NOT EXISTS, so running it against a database that already has the table keeps the existing table
 * and its columns unchanged. Implementing the interface, as UserDAO does, brings all these
 * constants into scope unqualified, together with those inherited from IESAPIKeyInterface.
 */
package com.velnedor.iesClient.interfaceDef;

import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;

public interface CacheDBInterface extends IESAPIKeyInterface {
  String DATABASE_NAME_EXTENSION = ".db";

  /**
   * Status codes come in success/fail pairs with consecutive values. UserDAO sets the insert,
   * update and delete pairs into its messageID.
   */
  int CREATE_ALL_TABLE_SUCCESS = 82701;

  int CREATE_ALL_TABLE_FAIL = 82702;

  int INSERT_DATA_SUCCESS = 82703;

  int INSERT_DATA_FAIL = 82704;

  int UPDATE_DATA_SUCCESS = 82705;

  int UPDATE_DATA_FAIL = 82706;

  int DELETE_DATA_SUCCESS = 82707;

  int DELETE_DATA_FAIL = 82708;

  /**
   * These values are the literal SQLite table names used by the CREATE statements below and by DAO
   * queries such as UserDAO's.
   */
  String DB_VERSION_TABLE = "version";

  String EXERCISES_TABLE = "exercises";

  String COURSE_RESOURCES_TABLE = "course_resources";

  String EXAM_SUMMARY_TABLE = "exam_summary";

  String SCORES_TABLE = "scores";

  String NOTES_TABLE = "notes";

  String TESTITEM_INFOS_TABLE = "testitem_infos";

  String QOPTIONS_TABLE = "qoptions";

  /**
   * The table this constant names is "remedy"; CREATE_REMEDY_TABLE_SQL creates it.
   */
  String TESTITEM_REMEDY_TABLE = "remedy";

  String SCORE_GROUP_TABLE = "score_group";

  String HOMEWORK_TABLE = "homework";

  String HOMEWORK_ATTACH_TABLE = "homework_attach";

  String HOMEWORK_RESULT_TABLE = "homework_result";

  String EXERCISES_ANSWER_TABLE = "exercises_answer";

  String EXERCISES_ATTACH_TABLE = "exercises_attach";

  String EXERCISES_STATUS_TABLE = "exercises_status";

  String EXERCISE_RESOURCES_TABLE = "exercise_resources";

  String USER_TABLE = "user";

  String ANNOUNCE_TABLE = "announce";

  String HISTORY_NOTIFY_TABLE = "history_notify";

  String FUTURE_NOTIFY_TABLE = "future_notify";

  String RELATED_NOTIFY_TABLE = "related_notify";

  String ACADEMIC_YEARS_TABLE = "academic_years";

  String COURSES_TABLE = "courses";

  String OUTLINE_TABLE = "outlines";

  String LEARN_RESOURCE_TABLE = "learn_resource";

  String LEARN_TARGET_TABLE = "learn_target";

  String FORUM_SUBJECT_TABLE = "forum_subject";

  /**
   * Despite sitting among the table names, this and CHILD_COUNT are column names, both used as
   * INTEGER columns in CREATE_OUTLINES_TABLE_SQL.
   */
  String FORUM_SUBJECT_COUNT = "forum_subject_count";

  String CHILD_COUNT = "child_count";

  String SUBJECT_REPLY_TABLE = "subject_reply";

  String CLOUDASES_TABLE = "cloudases";

  String CMS_INFO_TABLE = "cms_info";

  /**
   * Joined with "rid" in CREATE_LEARN_RESOURCE_TABLE_SQL to form the column cms_info_rid.
   */
  String COMMON_CMS_INFO_PREFIX = "cms_info_";

  /**
   * Each timestamp in the schema is stored as three columns, e.g. create_dt becomes create_dt_date
   * TEXT, create_dt_timezone_type INTEGER and create_dt_timezone TEXT. The CREATE strings below
   * spell these names out literally rather than joining these suffixes.
   */
  String COMMON_DATE_SUFF = "_date";

  String COMMON_TIMEZONE_TYPE_SUFF = "_timezone_type";

  String COMMON_TIMEZONE_SUFF = "_timezone";

  /**
   * Used in CREATE_USER_TABLE_SQL to build the columns parent_name and parent_email, which UserDAO
   * writes by their literal names.
   */
  String COMMON_PARENT_PREFIX = "parent_";

  String COMMON_FILM_RID_COLUMN = "film_rid";

  /**
   * Primary key of the user table. It also appears in homework_result, where it is part of the
   * key, and in forum_subject and subject_reply.
   */
  String COMMON_MEMBER_ID_COLUMN = "member_id";

  String COMMON_STATUS_COLUMN = "status";

  String COMMON_EXTYPE_COLUMN = "ex_type";

  String COMMON_ANSWER_COLUMN = "answer";

  String COMMON_ANSWER_INDEX_COLUMN = "answer_index";

  String TESTITEM_COLUMN_QITEMNO = "qitem_no";

  String TESTITEM_COLUMN_QOPTIONID = "qoption_id";

  String TESTITEM_COLUMN_FILEID = "file_id";

  String TESTITEM_COLUMN_FILEPATH = "file_path";

  String TESTITEM_COLUMN_REPORTID = "report_id";

  String TESTITEM_COLUMN_REPORTPATH = "report_path";

  String TESTITEM_COLUMN_SCOREGROUPID = "score_group_id";

  String SEMESTER_COLUMN_YEAR = "year";

  String DB_VERSION_COLUMN = "db_version";

  /**
   * The version table declares no primary key, so each insert into it adds a row instead of
   * replacing one.
   */
  String DB_VERSION_LAST_LICENSE_COLUMN = "last_license";

  /**
   * Keyed by (course_no, ex_no), so each course and exercise pair holds at most one note row.
   */
  String CREATE_NOTE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + NOTES_TABLE
      + " (course_no INTEGER, "
      + "ex_no INTEGER, course_name TEXT, teacher_name TEXT, "
      + COMMON_EXTYPE_COLUMN + " TEXT, ex_name TEXT, create_dt_date TEXT, "
      + "create_dt_timezone_type INTEGER, create_dt_timezone TEXT, "
      + "ex_note_name TEXT, ex_note_type TEXT, "
      + "PRIMARY KEY (course_no,ex_no))";

  /**
   * Keyed by ex_no alone, so an exercise has one row whatever its course_no.
   */
  String CREATE_EXERCISES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXERCISES_TABLE + " (ex_no INTEGER, ex_name TEXT, "
      + COMMON_EXTYPE_COLUMN + " TEXT, "
      + "course_no INTEGER, course_name TEXT, ques_count INTEGER, "
      + "course_member_count INTEGER, complete_member_count INTEGER, "
      + "end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, "
      + "ex_can_temp TEXT, " + COMMON_STATUS_COLUMN + " TEXT, "
      + "PRIMARY KEY (ex_no))";

  String CREATE_EXERCISES_STATUS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXERCISES_STATUS_TABLE + " (ex_no INTEGER, " + COMMON_STATUS_COLUMN
      + " INTEGER, " + "PRIMARY KEY (ex_no))";

  /**
   * The three-part key (ex_no, item_index, answer_index) lets a single item of an exercise hold
   * several answer rows.
   */
  String CREATE_EXERCISES_ANSWER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXERCISES_ANSWER_TABLE + " (ex_no INTEGER, item_index INTEGER, "
      + COMMON_ANSWER_INDEX_COLUMN + " INTEGER, " + COMMON_ANSWER_COLUMN
      + " TEXT, " + "PRIMARY KEY (ex_no,item_index,"
      + COMMON_ANSWER_INDEX_COLUMN + "))";

  /**
   * Keyed by (ex_no, id); film_rid comes from COMMON_FILM_RID_COLUMN.
   */
  String CREATE_EXERCISES_ATTACH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXERCISES_ATTACH_TABLE
      + " (ex_no INTEGER, id INTEGER, title TEXT, file_type TEXT, "
      + "external_url TEXT, " + COMMON_FILM_RID_COLUMN + " INTEGER, "
      + "PRIMARY KEY (ex_no,id))";

  String CREATE_EXERCISE_RESOURCES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXERCISE_RESOURCES_TABLE
      + " (ex_no INTEGER, rid INTEGER, rname TEXT, PRIMARY KEY (ex_no,rid))";

  /**
   * Keyed by (course_no, rid), so the same rid can appear under several courses.
   */
  String CREATE_COURSE_RESOURCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + COURSE_RESOURCES_TABLE
      + " (course_no INTEGER, rid INTEGER, rname TEXT, create_dt_date TEXT, "
      + "create_dt_timezone_type INTEGER, create_dt_timezone TEXT, "
      + "owner_name TEXT, category TEXT, desc TEXT, view_count INTEGER, "
      + "thumbnail TEXT, PRIMARY KEY (course_no,rid))";

  String CREATE_EXAM_SUMMARY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + EXAM_SUMMARY_TABLE + " (ex_no INTEGER, ex_name TEXT, "
      + COMMON_EXTYPE_COLUMN + " TEXT, "
      + "desc TEXT, total_score REAL, my_has_complete TEXT, "
      + "my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, "
      + "my_complete_dt_timezone TEXT, my_star_rank INTEGER, my_result TEXT, "
      + "ex_can_temp TEXT, my_can_answer TEXT, PRIMARY KEY (ex_no))";

  /**
   * Keyed by (course_no, ex_no), like the notes table, and carries the three-column timestamp
   * pattern for both create_dt and complete_dt.
   */
  String CREATE_SCORE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + SCORES_TABLE
      + " (course_no INTEGER, ex_no INTEGER, course_name TEXT, ex_name TEXT, "
      + COMMON_EXTYPE_COLUMN + " TEXT, ques_count INTEGER, stu_count INTEGER, "
      + "total_score REAL, avg_score REAL, true_count REAL, true_rate REAL, "
      + "create_dt_date TEXT, create_dt_timezone_type INTEGER, "
      + "create_dt_timezone TEXT, my_has_complete TEXT, complete_dt_date TEXT, "
      + "complete_dt_timezone_type INTEGER, complete_dt_timezone TEXT, "
      + "my_ans_count INTEGER, my_true_count INTEGER, my_true_rate REAL, "
      + "my_score REAL, my_has_cloudas TEXT, ex_has_note TEXT, "
      + "my_has_omr TEXT, ex_note_name TEXT, my_omr_name TEXT, "
      + "ex_note_type TEXT, my_omr_type TEXT, PRIMARY KEY (course_no,ex_no))";

  /**
   * One row per item of an exercise, keyed by (ex_no, item_index). qoptions and remedy extend this
   * key with a third column.
   */
  String CREATE_TESTITEMINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + TESTITEM_INFOS_TABLE
      + " (ex_no INTEGER, item_index INTEGER, qtype TEXT, qscore REAL, "
      + "qsubject TEXT, ans_count INTEGER, true_count INTEGER, true_rate REAL, "
      + "my_answer TEXT, " + COMMON_ANSWER_COLUMN + " TEXT, major_tag INTEGER, "
      + "know_tag INTEGER, difficult REAL, explain1 TEXT, omr_url TEXT, "
      + "my_point REAL, PRIMARY KEY (ex_no,item_index))";

  /**
   * The third key column comes from TESTITEM_COLUMN_QOPTIONID, so each item can hold several
   * option rows.
   */
  String CREATE_QOPTION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + QOPTIONS_TABLE + " (ex_no INTEGER, item_index INTEGER, "
      + TESTITEM_COLUMN_QOPTIONID + " INTEGER, desc TEXT, is_correct TEXT, "
      + "PRIMARY KEY (ex_no,item_index," + TESTITEM_COLUMN_QOPTIONID + "))";

  String CREATE_REMEDY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + TESTITEM_REMEDY_TABLE
      + " (ex_no INTEGER, item_index INTEGER, id INTEGER, title TEXT, "
      + "remedy_type TEXT, remedy_url TEXT, PRIMARY KEY (ex_no,item_index,id))";

  /**
   * Keyed by homework_no alone; the year column name comes from SEMESTER_COLUMN_YEAR, which
   * courses and academic_years also use.
   */
  String CREATE_HOMEWORK_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + HOMEWORK_TABLE
      + " (homework_no INTEGER, course_no INTEGER, title TEXT, mode INTEGER, "
      + "desc TEXT, start_dt_date TEXT, start_dt_timezone_type INTEGER, "
      + "start_dt_timezone TEXT, end_dt_date TEXT, "
      + "end_dt_timezone_type INTEGER, end_dt_timezone TEXT, "
      + COMMON_STATUS_COLUMN + " TEXT, has_attach TEXT, can_view_other TEXT, "
      + "can_grade_other TEXT, my_has_complete TEXT, my_complete_dt_date TEXT, "
      + "my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, "
      + "my_complete_rank INTEGER, my_has_teacher_score TEXT, "
      + "my_teacher_score INTEGER, my_teacher_desc TEXT, my_has_grade TEXT, "
      + "my_grade_star INTEGER, " + SEMESTER_COLUMN_YEAR + " INTEGER, "
      + "sorder INTEGER, other_display_type TEXT, PRIMARY KEY (homework_no))";

  /**
   * Keyed by (homework_no, cms_rid), so each homework can hold several attachment rows.
   */
  String CREATE_HOMEWORK_ATTACH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + HOMEWORK_ATTACH_TABLE
      + " (homework_no INTEGER, cms_rid INTEGER, title TEXT, file_type TEXT, "
      + "PRIMARY KEY (homework_no,cms_rid))";

  /**
   * One row per homework and member, keyed by (homework_no, member_id).
   */
  String CREATE_HOMEWORK_RESULT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + HOMEWORK_RESULT_TABLE + " (homework_no INTEGER, "
      + COMMON_MEMBER_ID_COLUMN + " INTEGER, "
      + "real_name TEXT, seat_no INTEGER, has_complete TEXT, "
      + "complete_dt_date TEXT, complete_dt_timezone_type INTEGER, "
      + "complete_dt_timezone TEXT, upload_filename TEXT, url TEXT, "
      + "online_desc TEXT, my_can_grade TEXT, my_grade_other INTEGER, "
      + "view_display_type TEXT, grade_display_type TEXT, "
      + "PRIMARY KEY (homework_no," + COMMON_MEMBER_ID_COLUMN + "))";

  /**
   * member_id is the primary key, so a second plain insert with the same ID fails; this is why
   * UserDAO.loadBulkData deletes by member ID before inserting.
   */
  String CREATE_USER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + USER_TABLE
      + " (" + COMMON_MEMBER_ID_COLUMN + " INTEGER, real_name TEXT, email TEXT, "
      + COMMON_PARENT_PREFIX + "name TEXT, " + COMMON_PARENT_PREFIX
      + "email TEXT, PRIMARY KEY (" + COMMON_MEMBER_ID_COLUMN + "))";

  /**
   * The history and future notify tables have identical column lists and the same notify_id key;
   * only their table names differ.
   */
  String CREATE_HISTORY_NOTIFY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + HISTORY_NOTIFY_TABLE
      + " (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, "
      + "send_dt_timezone_type INTEGER, send_dt_timezone TEXT, "
      + "created_dt_date TEXT, created_dt_timezone_type INTEGER, "
      + "created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, "
      + "content TEXT, file_name TEXT, dead_line_dt_date TEXT, "
      + "dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, "
      + "event_name TEXT, homework_title TEXT, end_dt_date TEXT, "
      + "end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, "
      + "ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, "
      + "rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, "
      + "outline_id INTEGER, is_sync INTEGER, is_read INTEGER, "
      + "announce_id INTEGER, PRIMARY KEY (notify_id))";

  String CREATE_FUTURE_NOTIFY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + FUTURE_NOTIFY_TABLE
      + " (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, "
      + "send_dt_timezone_type INTEGER, send_dt_timezone TEXT, "
      + "created_dt_date TEXT, created_dt_timezone_type INTEGER, "
      + "created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, "
      + "content TEXT, file_name TEXT, dead_line_dt_date TEXT, "
      + "dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, "
      + "event_name TEXT, homework_title TEXT, end_dt_date TEXT, "
      + "end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, "
      + "ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, "
      + "rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, "
      + "outline_id INTEGER, is_sync INTEGER, is_read INTEGER, "
      + "announce_id INTEGER, PRIMARY KEY (notify_id))";

  /**
   * Declares no primary key, so the same pair of notify IDs can be stored more than once.
   */
  String CREATE_RELEATED_NOTIFY_TABLE_SQL = "create table if not exists "
      + RELATED_NOTIFY_TABLE + " (notify_id integer, related_notify_id integer)";

  String CREATE_DB_VERSION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + DB_VERSION_TABLE + " (" + DB_VERSION_COLUMN + " INTEGER, "
      + DB_VERSION_LAST_LICENSE_COLUMN + " INTEGER)";

  String CREATE_ANNOUNCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + ANNOUNCE_TABLE + " (announce_id INTEGER, announce_has_attach TEXT, "
      + "announce_attach_name TEXT, announce_attach_type TEXT, "
      + "PRIMARY KEY (announce_id))";

  /**
   * Two of its columns are named through FORUM_SUBJECT_COUNT and CHILD_COUNT; the rest are
   * literal.
   */
  String CREATE_OUTLINES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + OUTLINE_TABLE
      + " (id INTEGER, course_no INTEGER, name TEXT, outline_level INTEGER, "
      + "outline_order INTEGER, avg_complete_percentage REAL, "
      + "my_complete_percentage REAL,parent_outline_id INTEGER, "
      + "learn_resource_count INTEGER, learn_target_count INTEGER, "
      + FORUM_SUBJECT_COUNT + " INTEGER, " + CHILD_COUNT + " INTEGER, "
      + "publish_user_name TEXT,publish_dt_date TEXT, "
      + "publish_dt_timezone_type INTEGER, publish_dt_timezone TEXT, "
      + "can_forum TEXT, desc TEXT, PRIMARY KEY (id))";

  /**
   * The key (year, sorder, course_no) reuses the first two columns of the academic_years key from
   * CREATE_SEMESTER_TABLE_SQL.
   */
  String CREATE_COURSE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + COURSES_TABLE + " (" + SEMESTER_COLUMN_YEAR
      + " INTEGER, sorder INTEGER, course_no INTEGER, course_name TEXT, "
      + "student_count INTEGER, PRIMARY KEY (" + SEMESTER_COLUMN_YEAR
      + ",sorder,course_no))";

  /**
   * Keyed by id; the cms_info_rid column is built from COMMON_CMS_INFO_PREFIX.
   */
  String CREATE_LEARN_RESOURCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + LEARN_RESOURCE_TABLE
      + " (id INTEGER, name TEXT, desc TEXT, keyword TEXT, display_type TEXT, "
      + "complete_count INTEGER, my_has_complete TEXT, my_complete_dt_date TEXT, "
      + "my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, "
      + "outline_id INTEGER, " + COMMON_CMS_INFO_PREFIX + "rid INTEGER, "
      + "my_complete_rank INTEGER, PRIMARY KEY (id))";

  String CREATE_LEARN_TARGET_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + LEARN_TARGET_TABLE
      + " (id INTEGER, type TEXT, name TEXT, desc TEXT, complete_count INTEGER, "
      + "my_has_complete TEXT, my_complete_dt_date TEXT, "
      + "my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, "
      + "file_download_name TEXT, file_download_url TEXT, "
      + "file_upload_name TEXT, file_upload_url TEXT, file_upload_dt_date TEXT, "
      + "file_upload_dt_timezone_type INTEGER, file_upload_dt_timezone TEXT, "
      + "comment_reply TEXT, outline_id INTEGER, ex_no INTEGER, "
      + "PRIMARY KEY (id))";

  /**
   * Keyed by subject_id; member_id comes from COMMON_MEMBER_ID_COLUMN.
   */
  String CREATE_FORUM_SUBJECT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + FORUM_SUBJECT_TABLE + " (subject_id INTEGER, "
      + COMMON_MEMBER_ID_COLUMN + " INTEGER, "
      + "member_name TEXT, member_type TEXT, create_dt_date TEXT, "
      + "create_dt_timezone_type INTEGER, create_dt_timezone TEXT, "
      + "content TEXT, like_count INTEGER, is_reported TEXT, "
      + "my_can_report TEXT, my_can_cancel_report TEXT, my_can_edit TEXT, "
      + "my_can_delete TEXT, my_is_like TEXT, outline_id INTEGER, "
      + "PRIMARY KEY (subject_id))";

  /**
   * Keyed by reply_id; the subject_id column holds the same kind of ID as the forum_subject key.
   */
  String CREATE_SUBJECT_REPLY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + SUBJECT_REPLY_TABLE + " (reply_id INTEGER, "
      + COMMON_MEMBER_ID_COLUMN + " INTEGER, "
      + "member_name TEXT, create_dt_date TEXT, "
      + "create_dt_timezone_type INTEGER, create_dt_timezone TEXT, "
      + "content TEXT, my_can_edit TEXT, my_can_delete TEXT, "
      + "subject_id INTEGER, PRIMARY KEY (reply_id))";

  /**
   * Keyed by rid and uses the three-column timestamp pattern for update_dt.
   */
  String CREATE_CMS_INFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + CMS_INFO_TABLE
      + " (rid INTEGER, rname TEXT, type TEXT, video_url TEXT, "
      + "video_vga_url TEXT, thumbnail TEXT, class_type TEXT, youtube_id TEXT, "
      + "player_type TEXT, file_download_url TEXT, web_url TEXT, "
      + "update_dt_date TEXT, update_dt_timezone_type INTEGER, "
      + "update_dt_timezone TEXT, PRIMARY KEY (rid))";

  String CREATE_CLOUDASES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + CLOUDASES_TABLE + " (ex_no INTEGER, " + COMMON_EXTYPE_COLUMN
      + " TEXT, ex_name TEXT, "
      + "create_dt_date TEXT, create_dt_timezone_type INTEGER, "
      + "create_dt_timezone TEXT, course_no INTEGER, PRIMARY KEY (ex_no))";

  /**
   * Creates the academic_years table, keyed by (year, sorder).
   */
  String CREATE_SEMESTER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + ACADEMIC_YEARS_TABLE + " ("
      + SEMESTER_COLUMN_YEAR + " INTEGER, sorder INTEGER, is_current TEXT, "
      + "PRIMARY KEY (" + SEMESTER_COLUMN_YEAR + ",sorder))";

  /**
   * Keyed by (ex_no, score_group_id), so each exercise can hold several score group rows.
   */
  String CREATE_SCORE_GROUP_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
      + SCORE_GROUP_TABLE + " (ex_no INTEGER, "
      + TESTITEM_COLUMN_SCOREGROUPID + " INTEGER, "
      + "score REAL, member_count INTEGER, PRIMARY KEY (ex_no,"
      + TESTITEM_COLUMN_SCOREGROUPID + "))";

}
