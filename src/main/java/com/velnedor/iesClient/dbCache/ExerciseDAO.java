package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.Exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the exercises table, keyed by ex_no. Each exercise's attachments go to
 * exercises_attach through ExerciseAttachDAO, and its answer state on this device is read from
 * exercises_status. Inserts and the mapper are positional: ex_no, ex_name, ex_type, course_no,
 * course_name, ques_count, course_member_count, complete_member_count, end_dt_date,
 * end_dt_timezone_type, end_dt_timezone, ex_can_temp, status.
 */
public class ExerciseDAO implements CacheDBInterface, IESClientInterface {

	private SQLiteDatabase db;
	private Cursor cursor = null;
	private Exercise exercise = null;
	/**
	 * Text order of end_dt_date, newest deadline first.
	 */
	private String orderByClause = "exercises.end_dt_date desc, exercises.ex_no desc";

	public ExerciseDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * 清除 exercises 及 exercises_attach 的全部資料
	 */
	public boolean clearnData() {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append("exercises");
		SQLiteStatement stmt = db.compileStatement(sb.toString());
		try {
			db.beginTransaction();
			stmt.clearBindings();
			stmt.executeUpdateDelete();
			ExerciseAttachDAO.deleteExerciseAttachList(0, db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
			stmt.close();
		}
		return true;
	}

	/**
	 * Writes the exercises and their attachments in one transaction. Each exercise replaces the
	 * row with its ex_no, and its cached attachments are replaced by the ones it carries. With
	 * clear set, both tables are emptied first. Any SQLException rolls the whole batch back and
	 * returns false. The answer state in exercises_status is kept.
	 */
	public boolean loadBulkData(List<Exercise> list, boolean clear) {
		boolean isSuccess = true;
		db.beginTransaction();

		StringBuilder delete = new StringBuilder();
		delete.append("delete from ").append("exercises")
		.append(" where ").append("ex_no").append("=? ");
		SQLiteStatement deleteStmt = db.compileStatement(delete.toString());

		StringBuilder insert = new StringBuilder();
		insert.append("insert into ").append("exercises")
		.append(" values (")
		.append("?,") // 1: ex_no
		.append("?,") // 2: ex_name
		.append("?,") // 3: ex_type
		.append("?,") // 4: course_no
		.append("?,") // 5: course_name
		.append("?,") // 6: ques_count
		.append("?,") // 7: course_member_count
		.append("?,") // 8: complete_member_count
		.append("?,") // 9: end_dt_date
		.append("?,") // 10: end_dt_timezone_type
		.append("?,") // 11: end_dt_timezone
		.append("?,") // 12: ex_can_temp
		.append("?)"); // 13: status
		SQLiteStatement insertStmt = db.compileStatement(insert.toString());

		try {
			if (clear) {
				// Nested in this transaction, so the wipe is kept only if the load commits.
				if (!clearnData()) {
					throw new SQLException("exercises clear failed");
				}
			}

			for (Exercise data : list) {
				// replace-like. 先刪再新增
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, data.getExNo());
				deleteStmt.executeUpdateDelete();

				insertStmt.clearBindings();
				insertStmt.bindLong(1, data.getExNo());
				insertStmt.bindString(2, data.getExName());
				insertStmt.bindString(3, data.getExType());
				insertStmt.bindLong(4, data.getCourseNo());
				insertStmt.bindString(5, data.getCourseName());
				insertStmt.bindLong(6, data.getQuesCount());
				insertStmt.bindLong(7, data.getCourseMemberCount());
				insertStmt.bindLong(8, data.getCompleteMemberCount());
				insertStmt.bindString(9, data.getEndDTDate());
				insertStmt.bindLong(10, data.getEndDTTimeZoneType());
				insertStmt.bindString(11, data.getEndDTTimeZone());
				insertStmt.bindString(12, data.getExCanTemp());
				insertStmt.bindString(13, data.getStatus());
				insertStmt.executeInsert();

				ExerciseAttachDAO.deleteExercise(data.getExNo(), db);
				if (data.getExerciseAttachList() != null) {
					// Opens a transaction nested in this one; false means it rolled back, and
					// then this batch must not commit either.
					if (!ExerciseAttachDAO.loadBulkData(data.getExerciseAttachList(), db)) {
						throw new SQLException("exercises_attach load failed for ex_no " + data.getExNo());
					}
				}
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			isSuccess = false;
		} finally {
			db.endTransaction();
			deleteStmt.close();
			insertStmt.close();
		}

		return isSuccess;
	}

	/**
	 * 取得練習清單
	 * courseNo -1 means every course, and a null or empty exType or myStatus switches that filter
	 * off. myStatus is compared with the server status ("O", "C", "CT", "CF"). Each exercise comes
	 * with its attachments and its answer state on this device (EX_STATUS_NO_ANSWER when it has no
	 * exercises_status row). Returns an empty list, never null.
	 */
	public List<Exercise> getExerciseList(int courseNo, String exType, String myStatus) {
		List<Exercise> list = new ArrayList<Exercise>();
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(EX_STATUS_NO_ANSWER));

		StringBuffer sqlDescription = new StringBuffer("");
		sqlDescription.append("select ")
		.append("exercises.ex_no, ")
		.append("exercises.ex_name, ")
		.append("exercises.ex_type, ")
		.append("exercises.course_no, ")
		.append("exercises.course_name, ")
		.append("exercises.ques_count, ")
		.append("exercises.course_member_count, ")
		.append("exercises.complete_member_count, ")
		.append("exercises.end_dt_date, ")
		.append("exercises.end_dt_timezone_type, ")
		.append("exercises.end_dt_timezone, ")
		.append("exercises.ex_can_temp, ")
		.append("exercises.status, ")
		.append("ifnull(exercises_status.status, ?)")
		.append(" from ").append("exercises")
		.append(" left outer join ").append("exercises_status")
		.append(" on ").append("exercises_status.ex_no = exercises.ex_no")
		.append(" where 1=1");
		if (courseNo != -1) {
			sqlDescription.append(" and exercises.course_no = ?");
			selectionArgs.add(String.valueOf(courseNo));
		}
		if (exType != null && !exType.equals("")) {
			sqlDescription.append(" and exercises.ex_type = ?");
			selectionArgs.add(exType);
		}
		if (myStatus != null && !myStatus.equals("")) {
			sqlDescription.append(" and exercises.status = ?");
			selectionArgs.add(myStatus);
		}
		sqlDescription.append(" order by ").append(orderByClause);

		cursor = db.rawQuery(sqlDescription.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		for (Exercise item : list) {
			item.setExerciseAttachList(ExerciseAttachDAO.getExerciseAttachList(item.getExNo(), db));
		}
		return list;
	}

	/**
	 * Removes the exercise with everything cached for it on this device: its attachments, its
	 * stored answers and its answer state, all in one transaction.
	 */
	public boolean cascadeDeleteRow(int exNo) {
		boolean isSuccess = true;
		String[] whereArgs = new String[] { String.valueOf(exNo) };
		db.beginTransaction();
		try {
			db.delete("exercises", "ex_no=?", whereArgs);
			db.delete("exercises_attach", "ex_no=?", whereArgs);
			db.delete("exercises_answer", "ex_no=?", whereArgs);
			db.delete("exercises_status", "ex_no=?", whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			isSuccess = false;
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Deletes the exercises row only; the other exercise tables are left to their own DAOs.
	 */
	public boolean deleteExercise(int exNo) {
		try {
			db.execSQL("delete from exercises where ex_no = ?", new Object[] { exNo });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads by position in the column order of the select in getExerciseList; position 13 is the
	 * device answer state.
	 */
	private Exercise mapCursorToEntity(Cursor cursor) {
		exercise = new Exercise();
		exercise.setExNo(cursor.getInt(0));
		exercise.setExName(cursor.getString(1));
		exercise.setExType(cursor.getString(2));
		exercise.setCourseNo(cursor.getInt(3));
		exercise.setCourseName(cursor.getString(4));
		exercise.setQuesCount(cursor.getInt(5));
		exercise.setCourseMemberCount(cursor.getInt(6));
		exercise.setCompleteMemberCount(cursor.getInt(7));
		exercise.setEndDTDate(cursor.getString(8));
		exercise.setEndDTTimeZoneType(cursor.getInt(9));
		exercise.setEndDTTimeZone(cursor.getString(10));
		exercise.setExCanTemp(cursor.getString(11));
		exercise.setStatus(cursor.getString(12));
		exercise.setDeviceStatus(cursor.getInt(13));
		return exercise;
	}
}
