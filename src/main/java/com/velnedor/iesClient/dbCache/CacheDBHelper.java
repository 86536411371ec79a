/*
 * Opens and migrates the app's local SQLite cache, keeping one open database per file name in a
 * static map. getDatabase builds a helper whose getWritableDatabase call makes SQLiteOpenHelper
 * run onCreate for a new file, or onUpgrade when the passed int version is higher than the one
 * stored in the file. Both paths feed checkDbSchema. It takes the schema number on disk and a
 * target number mapped from the API version string, runs the step methods in ascending order from
 * just above the stored number up to the target, and then writes the target into the version
 * table. That table is built first and is read by every later upgrade.
 */
package com.velnedor.iesClient.dbCache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only getDatabase creates instances, because the constructor is private. The helper object itself
 * is not kept: only the database it opens is cached.
 */
public class CacheDBHelper extends SQLiteOpenHelper implements CacheDBInterface, IESClientInterface {
	
	/**
	 * Holds whatever getDatabase looked up or opened last. Every call overwrites it, so it only
	 * reflects the most recent name asked for; dbHashMap is the per-name store.
	 */
	private static SQLiteDatabase database;
	/**
	 * Maps each database file name to its open SQLiteDatabase, so repeated getDatabase calls for
	 * one name reuse a single connection. An entry whose database has been closed is replaced on
	 * the next call.
	 */
	private static HashMap<String, SQLiteDatabase> dbHashMap = new HashMap<String, SQLiteDatabase>();
	/**
	 * Feeds getDBTargetVersion, which turns it into a schema number. The constructor overwrites
	 * this default with whatever the caller passes.
	 */
	private String iesAPIVersion = "1.0";
	/**
	 * getDBCurrentVersion reads column 0 of the first row this returns.
	 */
	private String getDBVersionSQL = "select db_version from version";

	/**
	 * name and version go to SQLiteOpenHelper and decide whether onCreate or onUpgrade runs at
	 * all. api_version only picks the schema target those callbacks migrate to.
	 */
	private CacheDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String api_version) {
		super(context, name, factory, version);
		iesAPIVersion = api_version;
	}
	
	/**
	 * Returns the cached database for dbName while it is still open; otherwise it opens the file
	 * again. Because onUpgrade only fires when dbVersion goes up, a new api_version alone does not
	 * migrate an existing file. For example, a file built with dbVersion 3 and "1.4", then
	 * reopened with dbVersion 3 and "1.5", keeps schema 14.
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbName, int dbVersion, String api_version) {
	    database = dbHashMap.get(dbName);
		// A closed entry is treated like a missing one, so a caller that closed the shared
		// database gets a freshly opened one rather than the closed handle.
		if (null == database || !database.isOpen()) {
	    	// getWritableDatabase is where all schema work happens. An exception rethrown by
	    	// checkDbSchema surfaces here, before the map is updated, so no entry is stored for
	    	// that name.
	    	database = new CacheDBHelper(context, dbName, null, dbVersion, api_version).getWritableDatabase();
	    	dbHashMap.put(dbName, database);
	    }
	    return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Passing 1 as the stored version sends a new file down the full path: base tables first,
		// then every step up to the target. With "1.3" the target is 13, so this runs init, then
		// steps 11, 12 and 13, and db_version ends as 13.
		checkDbSchema(db, 1, getDBTargetVersion());
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Adds no behavior beyond the superclass; schema checks happen only in onCreate and
		// onUpgrade.
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The oldVersion and newVersion arguments count the helper's int version, not the schema.
		// The number stored in the version table decides which steps run. For example, stored 13
		// with target 15 runs steps 14 and 15.
		checkDbSchema(db, getDBCurrentVersion(db), getDBTargetVersion());
	}
	
	/**
	 * hasVersion is the schema on disk, with 1 meaning a new file, and targetVersion is the schema
	 * to reach. When the two are equal, no step runs and only the closing UPDATE rewrites the same
	 * number.
	 */
	private void checkDbSchema(SQLiteDatabase db, int hasVersion, int targetVersion) {
		// A stored schema newer than the target is left as is: no downgrade and no version write.
		// Example: stored 15 with "1.3", which gives target 13.
		if(hasVersion > targetVersion)
			return;
		
		// Collects a CRLF-separated text log that the step methods append to. It is local to this
		// call.
		StringBuffer message = new StringBuffer();
		// Any exception from a step is printed and thrown again, so SQLiteOpenHelper rolls back
		// its transaction. Steps that ran before the failure are undone, and the version write at
		// the end is skipped.
		try {
			//=========================================================================
			//init db table to version 10
			if (hasVersion == 1) {
				// Only a new file, where onCreate passes 1, gets the base tables. This step also
				// inserts the version row that the final UPDATE and any later onUpgrade read.
				initDBToVersion10(db, targetVersion, message);
			}
			//==========================================================================
			switch (targetVersion) {
				// Each case runs, in order, every step from just above hasVersion up to its own
				// target. Step 11 uses ALTER TABLE ADD COLUMN, which fails if the column already
				// exists, so each step must run only once per file. A target of 10, or any value
				// outside 11 to 15, matches no case.
				case 11: {
					// Any stored number below 11 takes this branch. That covers 1 from onCreate,
					// 10, and 0 when getDBCurrentVersion could not read the version table.
					if (hasVersion < 11) {
						upgradeDBToVersion11(db, targetVersion, message);
					}
					break;
				}
				// A stored 11 needs only step 12. A stored 12 matches neither branch, so nothing
				// runs before the closing UPDATE.
				case 12: {
					if (hasVersion < 11) {
						upgradeDBToVersion11(db, targetVersion, message);
						upgradeDBToVersion12(db, targetVersion, message);
					} else {
						if (hasVersion == 11) {
							upgradeDBToVersion12(db, targetVersion, message);
						}
					}
					break;
				}
				// Same ladder one step longer: below 11 runs steps 11, 12 and 13; a stored 11 runs
				// 12 and 13; a stored 12 runs 13 only.
				case 13: {
					if (hasVersion < 11) {
						upgradeDBToVersion11(db, targetVersion, message);
						upgradeDBToVersion12(db, targetVersion, message);
						upgradeDBToVersion13(db, targetVersion, message);
					} else {
						if (hasVersion == 11) {
							upgradeDBToVersion12(db, targetVersion, message);
							upgradeDBToVersion13(db, targetVersion, message);
						} else {
							if (hasVersion == 12) {
								upgradeDBToVersion13(db, targetVersion, message);
							}
						}
					}
					break;
				}
				// Trace for stored 12 and target 14: the value is not below 11 and not 11 but
				// equals 12, so step 13 and then step 14 run, and the closing UPDATE writes 14.
				// Step 14 reads the has_flipclass column that step 11 adds, so step 11 must always
				// come before it.
				case 14: {
					if (hasVersion < 11) {
						upgradeDBToVersion11(db, targetVersion, message);
						upgradeDBToVersion12(db, targetVersion, message);
						upgradeDBToVersion13(db, targetVersion, message);
						updateDBToVersion14(db);
					} else {
						if (hasVersion == 11) {
							upgradeDBToVersion12(db, targetVersion, message);
							upgradeDBToVersion13(db, targetVersion, message);
							updateDBToVersion14(db);
						} else {
							if (hasVersion == 12) {
								upgradeDBToVersion13(db, targetVersion, message);
								updateDBToVersion14(db);
							} else {
								if (hasVersion == 13) {
									updateDBToVersion14(db);
								}
							}
						}
					}
					break;
				}
				// Step 15 always runs last from every starting point. It rebuilds the version
				// table, which the closing UPDATE below then stamps with the target.
				case 15: {
					if (hasVersion < 11) {
						upgradeDBToVersion11(db, targetVersion, message);
						upgradeDBToVersion12(db, targetVersion, message);
						upgradeDBToVersion13(db, targetVersion, message);
						updateDBToVersion14(db);
						updateDBToVersion15(db);
					} else {
						if (hasVersion == 11) {
							upgradeDBToVersion12(db, targetVersion, message);
							upgradeDBToVersion13(db, targetVersion, message);
							updateDBToVersion14(db);
							updateDBToVersion15(db);
						} else {
							if (hasVersion == 12) {
								upgradeDBToVersion13(db, targetVersion, message);
								updateDBToVersion14(db);
								updateDBToVersion15(db);
							} else {
								if (hasVersion == 13) {
									updateDBToVersion14(db);
									updateDBToVersion15(db);
								} else {
									if (hasVersion == 14) {
										updateDBToVersion15(db);
									}
								}
							}
						}
					}
					break;
				}
			}
			//=========================================================================
			//set db version to latest
			message.append("set db version:").append(targetVersion).append("\r\n");
			// Sets db_version in every row of version to the target. This replaces the value that
			// initDBToVersion10 inserted or that updateDBToVersion15 copied.
			db.execSQL("UPDATE version SET db_version=" + targetVersion);
		} catch(Exception e) {
			e.printStackTrace();
			// Wrapping in RuntimeException lets the failure leave onCreate and onUpgrade, which
			// declare no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns 0 when the query throws, for example if the version table is missing or empty,
	 * because the catch swallows the error. When there are several rows, only the first is read.
	 */
	private int getDBCurrentVersion(SQLiteDatabase db) {
		int version = 0;
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(getDBVersionSQL, null);
			cursor.moveToFirst();
			version = cursor.getInt(0);
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor even when there was no row and getInt threw.
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();	
			}
		}

		return version;
	}
	
	/**
	 * Maps "1.1" through "1.5" to 11 through 15. Any other string, including null, gives 10; null
	 * is handled because the literal is the receiver of equals.
	 */
	private int getDBTargetVersion() {
		if ("1.1".equals(iesAPIVersion)) {
				return 11;
		} else if ("1.2".equals(iesAPIVersion)) {
			return 12; 
		} else if ("1.3".equals(iesAPIVersion)) {
			return 13;
		} else if ("1.4".equals(iesAPIVersion)) {
			return 14;
		} else if ("1.5".equals(iesAPIVersion)) {
			return 15;
		}
		return 10;
	}

	/**
	 * Builds the base schema of fourteen tables, starting with version. CREATE TABLE IF NOT EXISTS
	 * leaves an existing table as it is, but the INSERT adds a version row every time this runs.
	 * That row stores targetVersion rather than 10, with last_license 0.
	 */
	private void initDBToVersion10(SQLiteDatabase db, int targetVersion, StringBuffer message) {
		message.append("start init db to version ").append(10).append("\r\n");
		//1.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS version (db_version INTEGER, last_license INTEGER)").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS version (db_version INTEGER, last_license INTEGER)");
		message.append("set db version:").append(targetVersion).append("\r\n");
		db.execSQL("INSERT INTO version VALUES (" + targetVersion + ", 0 );");
		//2.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS user (member_id INTEGER, real_name TEXT, email TEXT, parent_name TEXT, parent_email TEXT, PRIMARY KEY (member_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS user (member_id INTEGER, real_name TEXT, email TEXT, parent_name TEXT, parent_email TEXT, PRIMARY KEY (member_id))");
		//3.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS academic_years (year INTEGER, sorder INTEGER, is_current TEXT, PRIMARY KEY (year,sorder))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS academic_years (year INTEGER, sorder INTEGER, is_current TEXT, PRIMARY KEY (year,sorder))");
		//4.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS courses (year INTEGER, sorder INTEGER, course_no INTEGER, course_name TEXT, student_count INTEGER, PRIMARY KEY (year,sorder,course_no))").append("\r\n");
		// The column order here, followed by has_flipclass appended in step 11, is what
		// updateDBToVersion14 reads by index 0 to 5. Inserting a column earlier in this list would
		// shift those reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS courses (year INTEGER, sorder INTEGER, course_no INTEGER, course_name TEXT, student_count INTEGER, PRIMARY KEY (year,sorder,course_no))");
		//5.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS course_resources (course_no INTEGER, rid INTEGER, rname TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, owner_name TEXT, category TEXT, desc TEXT, view_count INTEGER, thumbnail TEXT, PRIMARY KEY (course_no,rid))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS course_resources (course_no INTEGER, rid INTEGER, rname TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, owner_name TEXT, category TEXT, desc TEXT, view_count INTEGER, thumbnail TEXT, PRIMARY KEY (course_no,rid))");
		//6.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS cms_info (rid INTEGER, rname TEXT, type TEXT, video_url TEXT, video_vga_url TEXT, thumbnail TEXT, class_type TEXT, youtube_id TEXT, player_type TEXT, file_download_url TEXT, web_url TEXT, update_dt_date TEXT, update_dt_timezone_type INTEGER, update_dt_timezone TEXT, PRIMARY KEY (rid))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS cms_info (rid INTEGER, rname TEXT, type TEXT, video_url TEXT, video_vga_url TEXT, thumbnail TEXT, class_type TEXT, youtube_id TEXT, player_type TEXT, file_download_url TEXT, web_url TEXT, update_dt_date TEXT, update_dt_timezone_type INTEGER, update_dt_timezone TEXT, PRIMARY KEY (rid))");
		//7.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS future_notify (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, send_dt_timezone_type INTEGER, send_dt_timezone TEXT, created_dt_date TEXT, created_dt_timezone_type INTEGER, created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, content TEXT, file_name TEXT, dead_line_dt_date TEXT, dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, event_name TEXT, homework_title TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, outline_id INTEGER, is_sync INTEGER, is_read INTEGER, announce_id INTEGER, PRIMARY KEY (notify_id))").append("\r\n");
		// future_notify and history_notify share the same columns. Step 13 later rewrites flag,
		// display and event_name in history_notify, keyed on notify_type.
		db.execSQL("CREATE TABLE IF NOT EXISTS future_notify (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, send_dt_timezone_type INTEGER, send_dt_timezone TEXT, created_dt_date TEXT, created_dt_timezone_type INTEGER, created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, content TEXT, file_name TEXT, dead_line_dt_date TEXT, dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, event_name TEXT, homework_title TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, outline_id INTEGER, is_sync INTEGER, is_read INTEGER, announce_id INTEGER, PRIMARY KEY (notify_id))");
		//8.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS history_notify (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, send_dt_timezone_type INTEGER, send_dt_timezone TEXT, created_dt_date TEXT, created_dt_timezone_type INTEGER, created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, content TEXT, file_name TEXT, dead_line_dt_date TEXT, dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, event_name TEXT, homework_title TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, outline_id INTEGER, is_sync INTEGER, is_read INTEGER, announce_id INTEGER, PRIMARY KEY (notify_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS history_notify (notify_id INTEGER, notify_type TEXT, flag TEXT, send_dt_date TEXT, send_dt_timezone_type INTEGER, send_dt_timezone TEXT, created_dt_date TEXT, created_dt_timezone_type INTEGER, created_dt_timezone TEXT, course_no INTEGER, course_name TEXT, content TEXT, file_name TEXT, dead_line_dt_date TEXT, dead_line_dt_timezone_type INTEGER, dead_line_dt_timezone TEXT, event_name TEXT, homework_title TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_no INTEGER, ex_name TEXT, ex_has_note TEXT, my_has_omr TEXT, rid INTEGER, rname TEXT, sender_name TEXT, display TEXT, homework_no INTEGER, outline_id INTEGER, is_sync INTEGER, is_read INTEGER, announce_id INTEGER, PRIMARY KEY (notify_id))");
		//9.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS scores (course_no INTEGER, ex_no INTEGER, course_name TEXT, ex_name TEXT, ex_type TEXT, ques_count INTEGER, stu_count INTEGER, total_score REAL, avg_score REAL, true_count REAL, true_rate REAL, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, my_has_complete TEXT, complete_dt_date TEXT, complete_dt_timezone_type INTEGER, complete_dt_timezone TEXT, my_ans_count INTEGER, my_true_count INTEGER, my_true_rate REAL, my_score REAL, my_has_cloudas TEXT, ex_has_note TEXT, my_has_omr TEXT, ex_note_name TEXT, my_omr_name TEXT, ex_note_type TEXT, my_omr_type TEXT, PRIMARY KEY (course_no,ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS scores (course_no INTEGER, ex_no INTEGER, course_name TEXT, ex_name TEXT, ex_type TEXT, ques_count INTEGER, stu_count INTEGER, total_score REAL, avg_score REAL, true_count REAL, true_rate REAL, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, my_has_complete TEXT, complete_dt_date TEXT, complete_dt_timezone_type INTEGER, complete_dt_timezone TEXT, my_ans_count INTEGER, my_true_count INTEGER, my_true_rate REAL, my_score REAL, my_has_cloudas TEXT, ex_has_note TEXT, my_has_omr TEXT, ex_note_name TEXT, my_omr_name TEXT, ex_note_type TEXT, my_omr_type TEXT, PRIMARY KEY (course_no,ex_no))");
		//10.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS score_group (ex_no INTEGER, score_group_id INTEGER, score REAL, member_count INTEGER, PRIMARY KEY (ex_no,score_group_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS score_group (ex_no INTEGER, score_group_id INTEGER, score REAL, member_count INTEGER, PRIMARY KEY (ex_no,score_group_id))");
		//11.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exercise_resources (ex_no INTEGER, rid INTEGER, rname TEXT, PRIMARY KEY (ex_no,rid))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercise_resources (ex_no INTEGER, rid INTEGER, rname TEXT, PRIMARY KEY (ex_no,rid))");
		//12.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS testitem_infos (ex_no INTEGER, item_index INTEGER, qtype TEXT, qscore REAL, qsubject TEXT, ans_count INTEGER, true_count INTEGER, true_rate REAL, my_answer TEXT, answer TEXT, major_tag INTEGER, know_tag INTEGER, difficult REAL, explain1 TEXT, omr_url TEXT, my_point REAL, PRIMARY KEY (ex_no,item_index))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS testitem_infos (ex_no INTEGER, item_index INTEGER, qtype TEXT, qscore REAL, qsubject TEXT, ans_count INTEGER, true_count INTEGER, true_rate REAL, my_answer TEXT, answer TEXT, major_tag INTEGER, know_tag INTEGER, difficult REAL, explain1 TEXT, omr_url TEXT, my_point REAL, PRIMARY KEY (ex_no,item_index))");
		//13.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS qoptions (ex_no INTEGER, item_index INTEGER, qoption_id INTEGER, desc TEXT, is_correct TEXT, PRIMARY KEY (ex_no,item_index,qoption_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS qoptions (ex_no INTEGER, item_index INTEGER, qoption_id INTEGER, desc TEXT, is_correct TEXT, PRIMARY KEY (ex_no,item_index,qoption_id))");
		//14.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS notes (course_no INTEGER, ex_no INTEGER, course_name TEXT, teacher_name TEXT, ex_type TEXT, ex_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, ex_note_name TEXT, ex_note_type TEXT, PRIMARY KEY (course_no,ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS notes (course_no INTEGER, ex_no INTEGER, course_name TEXT, teacher_name TEXT, ex_type TEXT, ex_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, ex_note_name TEXT, ex_note_type TEXT, PRIMARY KEY (course_no,ex_no))");
	}
	
	/**
	 * Drops four tables and recreates three of them (outlines, learn_resource, learn_target) with
	 * new columns, which discards their cached rows; exercises returns only in step 12. SQLite has
	 * no IF NOT EXISTS form for ADD COLUMN, so a second run on the same file throws at the first
	 * repeated column.
	 */
	private void upgradeDBToVersion11(SQLiteDatabase db, int targetVersion, StringBuffer message) {
		message.append("start upgrade db to version ").append(11).append("\r\n");
		//1.
		message.append("drop table ").append("exercises").append("\r\n");
		db.execSQL("DROP TABLE IF EXISTS exercises");
		//2.
		message.append("drop table ").append("outlines").append("\r\n");
		db.execSQL("DROP TABLE IF EXISTS outlines");
		//3.
		message.append("drop table ").append("learn_resource").append("\r\n");
		db.execSQL("DROP TABLE IF EXISTS learn_resource");
		//4.
		message.append("drop table ").append("learn_target").append("\r\n");
		db.execSQL("DROP TABLE IF EXISTS learn_target");
		//5.
		message.append("upgrade table ").append("user").append(" add column ").append("photo_url").append("\r\n");
		// ADD COLUMN appends at the end of the table, and existing rows hold NULL in the new
		// column.
		db.execSQL("ALTER TABLE user ADD COLUMN photo_url TEXT");
		//6.
		message.append("upgrade table ").append("courses").append(" add column ").append("has_flipclass").append("\r\n");
		// has_flipclass becomes column 5 of courses, the index updateDBToVersion14 reads it from.
		db.execSQL("ALTER TABLE courses ADD COLUMN has_flipclass TEXT");
		//7. 
		message.append("upgrade table ").append("testitem_infos").append(" add columns... ").append("\r\n");
		// One statement per column, because SQLite's ALTER TABLE adds a single column at a time.
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN course_no INTEGER");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN ex_in_score TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN qsubject_display TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN attach_exist TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN attach_type TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN attach_url TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN attach_filename TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN my_is_correct TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN has_remedy TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN qhint TEXT");
		db.execSQL("ALTER TABLE testitem_infos ADD COLUMN has_answer TEXT");
		//8.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS cloudases (ex_no INTEGER, ex_type TEXT, ex_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, course_no INTEGER, PRIMARY KEY (ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS cloudases (ex_no INTEGER, ex_type TEXT, ex_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, course_no INTEGER, PRIMARY KEY (ex_no))");
		//9.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exam_summary (ex_no INTEGER, ex_name TEXT, ex_type TEXT, desc TEXT, total_score REAL, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, my_star_rank INTEGER, my_result TEXT, ex_can_temp TEXT, my_can_answer TEXT, PRIMARY KEY (ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exam_summary (ex_no INTEGER, ex_name TEXT, ex_type TEXT, desc TEXT, total_score REAL, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, my_star_rank INTEGER, my_result TEXT, ex_can_temp TEXT, my_can_answer TEXT, PRIMARY KEY (ex_no))");
		//10.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exercises_answer (ex_no INTEGER, item_index INTEGER, answer_index INTEGER, answer TEXT, PRIMARY KEY (ex_no,item_index,answer_index))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises_answer (ex_no INTEGER, item_index INTEGER, answer_index INTEGER, answer TEXT, PRIMARY KEY (ex_no,item_index,answer_index))");
		//11.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS outlines (id INTEGER, course_no INTEGER, name TEXT, outline_level INTEGER, outline_order INTEGER, avg_complete_percentage REAL, my_complete_percentage REAL,parent_outline_id INTEGER, learn_resource_count INTEGER, learn_target_count INTEGER, forum_subject_count INTEGER, child_count INTEGER, publish_user_name TEXT,publish_dt_date TEXT, publish_dt_timezone_type INTEGER, publish_dt_timezone TEXT, can_forum TEXT, desc TEXT, PRIMARY KEY (id))").append("\r\n");
		// outlines is recreated here, before step 13, because step 13 looks up outline names by
		// outlines.id.
		db.execSQL("CREATE TABLE IF NOT EXISTS outlines (id INTEGER, course_no INTEGER, name TEXT, outline_level INTEGER, outline_order INTEGER, avg_complete_percentage REAL, my_complete_percentage REAL,parent_outline_id INTEGER, learn_resource_count INTEGER, learn_target_count INTEGER, forum_subject_count INTEGER, child_count INTEGER, publish_user_name TEXT,publish_dt_date TEXT, publish_dt_timezone_type INTEGER, publish_dt_timezone TEXT, can_forum TEXT, desc TEXT, PRIMARY KEY (id))");
		//12.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS learn_resource (id INTEGER, name TEXT, desc TEXT, keyword TEXT, display_type TEXT, complete_count INTEGER, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, outline_id INTEGER, cms_info_rid INTEGER, my_complete_rank INTEGER, PRIMARY KEY (id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS learn_resource (id INTEGER, name TEXT, desc TEXT, keyword TEXT, display_type TEXT, complete_count INTEGER, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, outline_id INTEGER, cms_info_rid INTEGER, my_complete_rank INTEGER, PRIMARY KEY (id))");
		//13.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS learn_target (id INTEGER, type TEXT, name TEXT, desc TEXT, complete_count INTEGER, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, file_download_name TEXT, file_download_url TEXT, file_upload_name TEXT, file_upload_url TEXT, file_upload_dt_date TEXT, file_upload_dt_timezone_type INTEGER, file_upload_dt_timezone TEXT, comment_reply TEXT, outline_id INTEGER, ex_no INTEGER, PRIMARY KEY (id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS learn_target (id INTEGER, type TEXT, name TEXT, desc TEXT, complete_count INTEGER, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, file_download_name TEXT, file_download_url TEXT, file_upload_name TEXT, file_upload_url TEXT, file_upload_dt_date TEXT, file_upload_dt_timezone_type INTEGER, file_upload_dt_timezone TEXT, comment_reply TEXT, outline_id INTEGER, ex_no INTEGER, PRIMARY KEY (id))");
		//14.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS forum_subject (subject_id INTEGER, member_id INTEGER, member_name TEXT, member_type TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, content TEXT, like_count INTEGER, is_reported TEXT, my_can_report TEXT, my_can_cancel_report TEXT, my_can_edit TEXT, my_can_delete TEXT, my_is_like TEXT, outline_id INTEGER, PRIMARY KEY (subject_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS forum_subject (subject_id INTEGER, member_id INTEGER, member_name TEXT, member_type TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, content TEXT, like_count INTEGER, is_reported TEXT, my_can_report TEXT, my_can_cancel_report TEXT, my_can_edit TEXT, my_can_delete TEXT, my_is_like TEXT, outline_id INTEGER, PRIMARY KEY (subject_id))");
		//15.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS subject_reply (reply_id INTEGER, member_id INTEGER, member_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, content TEXT, my_can_edit TEXT, my_can_delete TEXT, subject_id INTEGER, PRIMARY KEY (reply_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS subject_reply (reply_id INTEGER, member_id INTEGER, member_name TEXT, create_dt_date TEXT, create_dt_timezone_type INTEGER, create_dt_timezone TEXT, content TEXT, my_can_edit TEXT, my_can_delete TEXT, subject_id INTEGER, PRIMARY KEY (reply_id))");
		//16.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS remedy (ex_no INTEGER, item_index INTEGER, id INTEGER, title TEXT, remedy_type TEXT, remedy_url TEXT, PRIMARY KEY (ex_no,item_index,id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS remedy (ex_no INTEGER, item_index INTEGER, id INTEGER, title TEXT, remedy_type TEXT, remedy_url TEXT, PRIMARY KEY (ex_no,item_index,id))");
	}
	
	/**
	 * Only creates tables, using IF NOT EXISTS, so it changes nothing that already exists. It also
	 * brings back exercises, with a new layout, after step 11 dropped it.
	 */
	private void upgradeDBToVersion12(SQLiteDatabase db, int targetVersion, StringBuffer message) {
		message.append("start upgrade db to version ").append(12).append("\r\n");
		//1. 
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exercises (ex_no INTEGER, ex_name TEXT, ex_type TEXT, course_no INTEGER, course_name TEXT, ques_count INTEGER, course_member_count INTEGER, complete_member_count INTEGER, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_can_temp TEXT, status TEXT, PRIMARY KEY (ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises (ex_no INTEGER, ex_name TEXT, ex_type TEXT, course_no INTEGER, course_name TEXT, ques_count INTEGER, course_member_count INTEGER, complete_member_count INTEGER, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, ex_can_temp TEXT, status TEXT, PRIMARY KEY (ex_no))");
		//2.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exercises_status (ex_no INTEGER, status INTEGER, PRIMARY KEY (ex_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises_status (ex_no INTEGER, status INTEGER, PRIMARY KEY (ex_no))");
		//3.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS exercises_attach (ex_no INTEGER, id INTEGER, title TEXT, file_type TEXT, external_url TEXT, film_rid INTEGER, PRIMARY KEY (ex_no,id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS exercises_attach (ex_no INTEGER, id INTEGER, title TEXT, file_type TEXT, external_url TEXT, film_rid INTEGER, PRIMARY KEY (ex_no,id))");
		//4.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS homework (homework_no INTEGER, course_no INTEGER, title TEXT, mode INTEGER, desc TEXT, start_dt_date TEXT, start_dt_timezone_type INTEGER, start_dt_timezone TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, status TEXT, has_attach TEXT, can_view_other TEXT, can_grade_other TEXT, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, my_complete_rank INTEGER, my_has_teacher_score TEXT, my_teacher_score INTEGER, my_teacher_desc TEXT, my_has_grade TEXT, my_grade_star INTEGER, year INTEGER, sorder INTEGER, other_display_type TEXT, PRIMARY KEY (homework_no))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS homework (homework_no INTEGER, course_no INTEGER, title TEXT, mode INTEGER, desc TEXT, start_dt_date TEXT, start_dt_timezone_type INTEGER, start_dt_timezone TEXT, end_dt_date TEXT, end_dt_timezone_type INTEGER, end_dt_timezone TEXT, status TEXT, has_attach TEXT, can_view_other TEXT, can_grade_other TEXT, my_has_complete TEXT, my_complete_dt_date TEXT, my_complete_dt_timezone_type INTEGER, my_complete_dt_timezone TEXT, my_complete_rank INTEGER, my_has_teacher_score TEXT, my_teacher_score INTEGER, my_teacher_desc TEXT, my_has_grade TEXT, my_grade_star INTEGER, year INTEGER, sorder INTEGER, other_display_type TEXT, PRIMARY KEY (homework_no))");
		//5.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS homework_attach (homework_no INTEGER, cms_rid INTEGER, title TEXT, file_type TEXT, PRIMARY KEY (homework_no,cms_rid))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS homework_attach (homework_no INTEGER, cms_rid INTEGER, title TEXT, file_type TEXT, PRIMARY KEY (homework_no,cms_rid))");
		//6.
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS homework_result (homework_no INTEGER, member_id INTEGER, real_name TEXT, seat_no INTEGER, has_complete TEXT, complete_dt_date TEXT, complete_dt_timezone_type INTEGER, complete_dt_timezone TEXT, upload_filename TEXT, url TEXT, online_desc TEXT, my_can_grade TEXT, my_grade_other INTEGER, view_display_type TEXT, grade_display_type TEXT, PRIMARY KEY (homework_no,member_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS homework_result (homework_no INTEGER, member_id INTEGER, real_name TEXT, seat_no INTEGER, has_complete TEXT, complete_dt_date TEXT, complete_dt_timezone_type INTEGER, complete_dt_timezone TEXT, upload_filename TEXT, url TEXT, online_desc TEXT, my_can_grade TEXT, my_grade_other INTEGER, view_display_type TEXT, grade_display_type TEXT, PRIMARY KEY (homework_no,member_id))");
		//7. announce
		message.append("create table:").append("CREATE TABLE IF NOT EXISTS announce (announce_id INTEGER, announce_has_attach TEXT, announce_attach_name TEXT, announce_attach_type TEXT, PRIMARY KEY (announce_id))").append("\r\n");
		db.execSQL("CREATE TABLE IF NOT EXISTS announce (announce_id INTEGER, announce_has_attach TEXT, announce_attach_name TEXT, announce_attach_type TEXT, PRIMARY KEY (announce_id))");
	}
	
	/**
	 * Rewrites existing history_notify rows in place with two bound statements; rows of other
	 * notify types are untouched.
	 */
	private void upgradeDBToVersion13(SQLiteDatabase db, int targetVersion, StringBuffer message) {
		SQLiteStatement statement = null;
		//update notify of type = flipclass, not display
		statement = db.compileStatement("update history_notify set flag= ?, display= ? where notify_type = ?");
		statement.bindString(1, "sync");
		statement.bindString(2, "F");
		statement.bindString(3, "flipclass");
		statement.execute();
		
		//update notify of type = flipclass_outline, need display
		statement = db.compileStatement("update history_notify set event_name = ( select name from outlines where id = outline_id ), flag= ?, display = ? where notify_type = ?");
		statement.bindString(1, "future");
		statement.bindString(2, "T");
		statement.bindString(3, "flipclass_outline");
		statement.execute();
	}
	
	/**
	 * Adds major_code to courses by copying every row into memory, dropping the table, recreating
	 * it and reinserting each row with major_code "0". Rows are read by position from select *, so
	 * the columns must be in the order built by the base schema and step 11.
	 */
	private void updateDBToVersion14(SQLiteDatabase db) {
		Cursor cursor = null;
		cursor = db.rawQuery("select * from courses", null);
		List<Course> courseList = new ArrayList<Course>();
		Course course = null;
		
		// On an empty table isAfterLast is already true, so the loop is skipped and the table is
		// rebuilt empty.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			course = new Course();
			course.setAcademicYear(cursor.getInt(0));
			course.setSorder(cursor.getInt(1));
			course.setCourseNo(cursor.getInt(2));
			course.setCourseName(cursor.getString(3));
			course.setStudentCount(cursor.getInt(4));
			course.setHasFlipClass(cursor.getString(5));	
			courseList.add(course);
			cursor.moveToNext();
		}
		// Every row is in courseList before the table is dropped. If a reinsert fails, the
		// exception rolls back the drop together with everything else.
		cursor.close();
		
		db.execSQL("drop table [courses];");
		db.execSQL("CREATE TABLE [courses](  [year] INTEGER,   [sorder] INTEGER,   [course_no] INTEGER,   [course_name] TEXT,   [student_count] INTEGER,   [has_flipclass] TEXT,   [major_code] TEXT,   PRIMARY KEY([year], [sorder], [course_no]));");
		
		// values are bound, so quotes in course names cannot break the statement
		SQLiteStatement insertStatement = db.compileStatement("insert into courses(year, sorder, course_no, course_name, student_count, has_flipclass, major_code) values (?, ?, ?, ?, ?, ?, ?);");
		for (int index = 0; index < courseList.size(); index++) {
			course = courseList.get(index);
			// Clearing the bindings stops a null name or flag in this row from reusing the
			// previous course's value; the unbound slot is stored as NULL.
			insertStatement.clearBindings();
			insertStatement.bindLong(1, course.getAcademicYear());
			insertStatement.bindLong(2, course.getSorder());
			insertStatement.bindLong(3, course.getCourseNo());
			// bindString throws on null, so a null value stays unbound and is stored as NULL.
			if (course.getCourseName() != null)
				insertStatement.bindString(4, String.valueOf(course.getCourseName()));
			insertStatement.bindLong(5, course.getStudentCount());
			if (course.getHasFlipClass() != null)
				insertStatement.bindString(6, String.valueOf(course.getHasFlipClass()));
			// Every copied course gets major_code "0", bound as text to match the TEXT column.
			insertStatement.bindString(7, "0");
			insertStatement.execute();
		}

	}
	
	/**
	 * Rebuilds the version table so it holds exactly one row. That row keeps the db_version of the
	 * last row the cursor returned (-1 if there were none) and resets last_license to 0. Example:
	 * rows (10,5) and (13,7) become (13,0), and the closing UPDATE in checkDbSchema then sets
	 * db_version to 15.
	 */
	private void updateDBToVersion15(SQLiteDatabase db) {
		Cursor cursor = null;
		int dbVersion = -1;
		
		cursor = db.rawQuery("select * from version", null);
		cursor.moveToFirst();
		// Walks every row, so dbVersion ends with the last row's first column.
		while(!cursor.isAfterLast()) {
			dbVersion = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		
		// Dropping and recreating the table with the same two columns is what collapses duplicate
		// rows into the single row inserted below.
		db.execSQL("drop table version;");
		db.execSQL("CREATE TABLE version(db_version INTEGER, last_license INTEGER)");
		
		SQLiteStatement statement;
		statement = db.compileStatement("insert into version values (?,?);");
		statement.bindLong(1, dbVersion);
		statement.bindLong(2, 0);
		
		// A SQLException from this insert is only printed, not rethrown, so unlike a failure in
		// the other steps it does not abort the migration.
		try {
			statement.executeInsert();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
