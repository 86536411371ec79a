package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.ExerciseResource;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.iesClient.metadata.ScoreGroup;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the scores table, keyed by course_no + ex_no. A score's distribution goes to
 * score_group through ScoreGroupDAO, and its explaining films to exercise_resources (ex_no, rid,
 * rname), which this DAO keeps itself. Inserts and the mapper are positional: course_no, ex_no,
 * course_name, ex_name, ex_type, ques_count, stu_count, total_score, avg_score, true_count,
 * true_rate, create_dt_date, create_dt_timezone_type, create_dt_timezone, my_has_complete,
 * complete_dt_date, complete_dt_timezone_type, complete_dt_timezone, my_ans_count,
 * my_true_count, my_true_rate, my_score, my_has_cloudas, ex_has_note, my_has_omr, ex_note_name,
 * my_omr_name, ex_note_type, my_omr_type.
 */
public class ScoreDAO implements CacheDBInterface, IESInterface {

	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private String whereClause = "";
	private String updateColumnList = "";
	private StringBuffer whereClauseBuffer = null;
	private Cursor cursor = null;
	private Score score = null;
	/**
	 * Default order is newest create_dt_date first.
	 */
	private String orderByClause = "scores.create_dt_date desc";

	/**
	 * The scores columns in table order, qualified so the same list serves the joins with
	 * courses.
	 */
	private static final String SCORE_COLUMNS = "scores.course_no, scores.ex_no, scores.course_name, "
			+ "scores.ex_name, scores.ex_type, scores.ques_count, scores.stu_count, scores.total_score, "
			+ "scores.avg_score, scores.true_count, scores.true_rate, scores.create_dt_date, "
			+ "scores.create_dt_timezone_type, scores.create_dt_timezone, scores.my_has_complete, "
			+ "scores.complete_dt_date, scores.complete_dt_timezone_type, scores.complete_dt_timezone, "
			+ "scores.my_ans_count, scores.my_true_count, scores.my_true_rate, scores.my_score, "
			+ "scores.my_has_cloudas, scores.ex_has_note, scores.my_has_omr, scores.ex_note_name, "
			+ "scores.my_omr_name, scores.ex_note_type, scores.my_omr_type";

	public ScoreDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 清除 scores, score_group 及 exercise_resources 的全部資料
	 */
	public boolean clearnData() {
		try {
			db.beginTransaction();
			db.delete("scores", null, null);
			db.delete("score_group", null, null);
			db.delete("exercise_resources", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Full reload: the three tables are emptied, then every score is inserted, falling back to an
	 * update when the insert throws. Distribution and films are written with each score.
	 */
	public boolean loadBulkData(List<Score> scoreList) {
		boolean isSuccess = true;
		whereClause = " where " + "course_no" + "=? and " + "ex_no" + "=?";
		// These 27 placeholders come first, so course_no and ex_no in the where clause are at
		// positions 28 and 29 of updateStmt.
		updateColumnList = "course_name=? , ex_name=? , ex_type=? , ques_count=? , stu_count=? , "
				+ "total_score=? , avg_score=? , true_count=? , true_rate=? , "
				+ "create_dt_date=? , create_dt_timezone_type=? , create_dt_timezone=? , "
				+ "my_has_complete=? , complete_dt_date=? , complete_dt_timezone_type=? , "
				+ "complete_dt_timezone=? , my_ans_count=? , my_true_count=? , my_true_rate=? , "
				+ "my_score=? , my_has_cloudas=? , ex_has_note=? , my_has_omr=? , ex_note_name=? , "
				+ "my_omr_name=? , ex_note_type=? , my_omr_type=?";

		db.beginTransaction();
		try {
			if (!clearnData()) return false;

			insertStmt = db.compileStatement("insert into scores values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			updateStmt = db.compileStatement("update scores set " + updateColumnList + whereClause);

			for (Score data : scoreList) {
				try {
					bindScore(insertStmt, data, true);
					insertStmt.bindLong(2, data.getExNo());
					insertStmt.executeInsert();
				} catch (SQLException e) {
					// The table was just emptied, so the existing row can only come from earlier
					// in this list, and the later entry wins.
					bindScore(updateStmt, data, false);
					updateStmt.bindLong(28, data.getCourseNo());
					updateStmt.bindLong(29, data.getExNo());
					updateStmt.executeUpdateDelete();
				}
				loadScoreParts(data);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			isSuccess = false;
		} finally {
			if (insertStmt != null) {
				insertStmt.close();
			}
			if (updateStmt != null) {
				updateStmt.close();
			}
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Writes the scores in one transaction. Each score replaces the row with its course_no and
	 * ex_no, and its cached distribution and films are replaced by the ones it carries (a null
	 * list keeps the cached ones). With clear set, the three tables are emptied first. Any
	 * SQLException rolls the whole batch back and returns false.
	 */
	public boolean loadBulkData(List<Score> scoreList, boolean clear) {
		boolean isSuccess = true;
		db.beginTransaction();

		StringBuilder delete = new StringBuilder();
		delete.append("delete from ").append("scores")
		.append(" where ").append("course_no").append("=? ")
		.append(" and ").append("ex_no").append("=? ");
		SQLiteStatement deleteStmt = db.compileStatement(delete.toString());

		SQLiteStatement stmt = db.compileStatement("insert into scores values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

		try {
			if (clear) {
				// Nested in this transaction, so the wipe is kept only if the load commits.
				if (!clearnData()) return false;
			}

			for (Score data : scoreList) {
				// replace-like. 先刪再新增
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, data.getCourseNo());
				deleteStmt.bindLong(2, data.getExNo());
				deleteStmt.executeUpdateDelete();

				stmt.clearBindings();
				bindScore(stmt, data, true);
				stmt.bindLong(2, data.getExNo());
				stmt.executeInsert();

				loadScoreParts(data);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			isSuccess = false;
		} finally {
			deleteStmt.close();
			stmt.close();
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Binds the 27 non-key values of a score. For an insert they go to positions 3 to 29, after
	 * course_no at 1 (bound here) and ex_no at 2 (left to the caller); for an update they go to
	 * positions 1 to 27. A missing date is stored as "" with type 0.
	 */
	private void bindScore(SQLiteStatement statement, Score data, boolean forInsert) {
		int index = 1;
		if (forInsert) {
			statement.bindLong(1, data.getCourseNo());
			index = 3;
		}
		DateTime createDT = (data.getCreatedDT() != null) ? data.getCreatedDT() : new DateTime();
		DateTime completeDT = (data.getCompleteDT() != null) ? data.getCompleteDT() : new DateTime();

		statement.bindString(index++, data.getCourseName());
		statement.bindString(index++, data.getExName());
		statement.bindString(index++, data.getExType());
		statement.bindLong(index++, data.getQuesCount());
		statement.bindLong(index++, data.getStuCount());
		statement.bindDouble(index++, data.getTotalScore());
		statement.bindDouble(index++, data.getAvgScore());
		statement.bindDouble(index++, data.getTrueCount());
		statement.bindDouble(index++, data.getTrueRate());
		statement.bindString(index++, createDT.getDate());
		statement.bindLong(index++, createDT.getTimeZoneType());
		statement.bindString(index++, createDT.getTimeZone());
		statement.bindString(index++, data.getMyHasComplete());
		statement.bindString(index++, completeDT.getDate());
		statement.bindLong(index++, completeDT.getTimeZoneType());
		statement.bindString(index++, completeDT.getTimeZone());
		statement.bindLong(index++, data.getMyAnsCount());
		statement.bindLong(index++, data.getMyTrueCount());
		statement.bindDouble(index++, data.getMyTrueRate());
		statement.bindDouble(index++, data.getMyScore());
		statement.bindString(index++, data.getMyHasCloudas());
		statement.bindString(index++, data.getExHasNote());
		statement.bindString(index++, data.getMyHasOMR());
		statement.bindString(index++, data.getExNoteName());
		statement.bindString(index++, data.getMyOMRName());
		statement.bindString(index++, data.getExNoteType());
		statement.bindString(index++, data.getMyOmrType());
	}

	/**
	 * Replaces the score_group and exercise_resources rows of the score's exercise with the lists
	 * it carries. A null list leaves that table's rows as they are.
	 */
	private void loadScoreParts(Score data) {
		String[] whereArgs = new String[] { String.valueOf(data.getExNo()) };
		if (data.getScoreGroupList() != null) {
			db.delete("score_group", "ex_no=?", whereArgs);
			if (!ScoreGroupDAO.loadBulkData(data.getScoreGroupList(), data.getExNo(), db)) {
				throw new SQLException("score_group load failed for ex_no " + data.getExNo());
			}
		}
		if (data.getScoreFilmList() != null) {
			db.delete("exercise_resources", "ex_no=?", whereArgs);
			SQLiteStatement filmStmt = db.compileStatement(
					"insert or replace into exercise_resources values (?,?,?);");
			try {
				for (ExerciseResource film : data.getScoreFilmList()) {
					filmStmt.clearBindings();
					filmStmt.bindLong(1, data.getExNo());
					filmStmt.bindLong(2, film.getRid());
					filmStmt.bindString(3, film.getRname());
					filmStmt.executeInsert();
				}
			} finally {
				filmStmt.close();
			}
		}
	}

	/**
	 * 取得指定練習的成績明細
	 * Only positive keys become conditions. The score comes with its distribution and films, both
	 * lists empty rather than null when nothing is cached. Returns null when nothing matches.
	 */
	public Score getScoreRecordDetail(int courseNo, int exNo) {
		score = null;
		List<String> selectionArgs = new ArrayList<String>();
		whereClauseBuffer = new StringBuffer("");
		if (courseNo > 0) {
			whereClauseBuffer.append("course_no=?");
			selectionArgs.add(String.valueOf(courseNo));
		}
		if (exNo > 0) {
			if (courseNo > 0) {
				whereClauseBuffer.append(" and ");
			}
			whereClauseBuffer.append("ex_no=?");
			selectionArgs.add(String.valueOf(exNo));
		}
		whereClause = whereClauseBuffer.toString();
		cursor = db.query("scores", null, whereClause,
				selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
		if (cursor.moveToFirst()) {
			score = mapCursorToEntity(cursor);
		}
		cursor.close();

		if (score != null) {
			score.setScoreGroupList(ScoreGroupDAO.getScoreGroupList(score.getExNo(), db));
			score.setScoreFilmList(getScoreFilmList(score.getExNo()));
		}
		return score;
	}

	/**
	 * 取得成績記錄清單
	 * courseNo -1 means every course, and a null or empty exType means every type. sortType is one
	 * of SCORE_SORT_TYPE_1 to 4: exam date (newest first), exam name, teaching material (scores
	 * with a reference note first) and exam type; anything else sorts by date. Returns an empty
	 * list, never null.
	 */
	public List<Score> getScoreRecordSummaryList(int courseNo, String exType, String sortType) {
		List<Score> list = new ArrayList<Score>();
		List<String> selectionArgs = new ArrayList<String>();
		StringBuffer sqlDescription = new StringBuffer("");
		sqlDescription.append("select ").append(SCORE_COLUMNS)
		.append(" from ").append("scores")
		.append(" where 1=1");
		if (courseNo != -1) {
			sqlDescription.append(" and scores.course_no = ?");
			selectionArgs.add(String.valueOf(courseNo));
		}
		if (exType != null && !exType.equals("")) {
			sqlDescription.append(" and scores.ex_type = ?");
			selectionArgs.add(exType);
		}
		sqlDescription.append(" order by ");
		if (SCORE_SORT_TYPE_2.equals(sortType)) {
			sqlDescription.append("scores.ex_name, ");
		} else if (SCORE_SORT_TYPE_3.equals(sortType)) {
			sqlDescription.append("scores.ex_has_note desc, ");
		} else if (SCORE_SORT_TYPE_4.equals(sortType)) {
			sqlDescription.append("scores.ex_type, ");
		}
		sqlDescription.append(orderByClause);

		cursor = db.rawQuery(sqlDescription.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Scores whose course matches year and sorder and whose ex_name contains keyword, newest
	 * first. Returns null when nothing matches. Any % or _ inside keyword still acts as a LIKE
	 * wildcard.
	 */
	public List<Score> getScoreListWithExNameKeyword(int academicYear, int sorder, String keyword) {
		StringBuffer sqlDescription = new StringBuffer("");
		sqlDescription.append("select ").append(SCORE_COLUMNS)
		.append(" from ").append("scores")
		.append(" join ").append("courses")
		.append(" on ").append("courses.course_no")
		.append(" = ").append("scores.course_no")
		.append(" where ").append("courses.year").append(" = ?")
		.append(" and ").append("courses.sorder").append(" = ?")
		.append(" and ").append("scores.ex_name").append(" like ?")
		.append(" order by ").append(orderByClause);

		return getNullableList(sqlDescription.toString(), new String[] {
				String.valueOf(academicYear), String.valueOf(sorder), "%" + keyword + "%" });
	}

	/**
	 * Scores of one course, newest first; courseNo 0 gives the scores of every course. Returns an
	 * empty list, not null, when there are none.
	 */
	public List<Score> getScoreList(int courseNo) {
		List<Score> list = new ArrayList<Score>();
		if (courseNo > 0) {
			cursor = db.query("scores", null, "course_no=?",
					new String[] { String.valueOf(courseNo) }, null, null, orderByClause);
		} else {
			cursor = db.query("scores", null, null, null, null, null, orderByClause);
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Scores of the courses of one semester, newest first. Returns null when nothing matches.
	 */
	public List<Score> getScoreList(int academicYear, int sorder) {
		StringBuffer sqlDescription = new StringBuffer("");
		sqlDescription.append("select ").append(SCORE_COLUMNS)
		.append(" from ").append("scores")
		.append(" join ").append("courses")
		.append(" on ").append("courses.course_no")
		.append(" = ").append("scores.course_no")
		.append(" where ").append("courses.year").append(" = ?")
		.append(" and ").append("courses.sorder").append(" = ?")
		.append(" order by ").append(orderByClause);

		return getNullableList(sqlDescription.toString(), new String[] {
				String.valueOf(academicYear), String.valueOf(sorder) });
	}

	/**
	 * Removes the score of the exercise together with its distribution and films.
	 */
	public boolean deleteScore(int exNo) {
		String[] whereArgs = new String[] { String.valueOf(exNo) };
		db.beginTransaction();
		try {
			db.delete("scores", "ex_no=?", whereArgs);
			db.delete("score_group", "ex_no=?", whereArgs);
			db.delete("exercise_resources", "ex_no=?", whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * The explaining films of an exercise in rid order; empty when there are none.
	 */
	private List<ExerciseResource> getScoreFilmList(int exNo) {
		List<ExerciseResource> filmList = new ArrayList<ExerciseResource>();
		Cursor filmCursor = db.query("exercise_resources", null, "ex_no=?",
				new String[] { String.valueOf(exNo) }, null, null, "rid");
		filmCursor.moveToFirst();
		while (!filmCursor.isAfterLast()) {
			ExerciseResource film = new ExerciseResource();
			film.setExNo(filmCursor.getInt(0));
			film.setRid(filmCursor.getInt(1));
			film.setRname(filmCursor.getString(2));
			filmList.add(film);
			filmCursor.moveToNext();
		}
		filmCursor.close();
		return filmList;
	}

	private List<Score> getNullableList(String sql, String[] selectionArgs) {
		List<Score> list = new ArrayList<Score>();
		cursor = db.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		cursor.close();
		return null;
	}

	/**
	 * Reads by position in the table column order. Both dates always come back as objects.
	 */
	private Score mapCursorToEntity(Cursor cursor) {
		score = new Score();
		score.setCourseNo(cursor.getInt(0));
		score.setExNo(cursor.getInt(1));
		score.setCourseName(cursor.getString(2));
		score.setExName(cursor.getString(3));
		score.setExType(cursor.getString(4));
		score.setQuesCount(cursor.getInt(5));
		score.setStuCount(cursor.getInt(6));
		score.setTotalScore(cursor.getDouble(7));
		score.setAvgScore(cursor.getDouble(8));
		score.setTrueCount(cursor.getDouble(9));
		score.setTrueRate(cursor.getDouble(10));

		DateTime createDT = new DateTime();
		createDT.setDate(cursor.getString(11));
		createDT.setTimeZoneType(cursor.getInt(12));
		createDT.setTimeZone(cursor.getString(13));
		score.setCreatedDT(createDT);

		score.setMyHasComplete(cursor.getString(14));

		DateTime completeDT = new DateTime();
		completeDT.setDate(cursor.getString(15));
		completeDT.setTimeZoneType(cursor.getInt(16));
		completeDT.setTimeZone(cursor.getString(17));
		score.setCompleteDT(completeDT);

		score.setMyAnsCount(cursor.getInt(18));
		score.setMyTrueCount(cursor.getInt(19));
		score.setMyTrueRate(cursor.getDouble(20));
		score.setMyScore(cursor.getDouble(21));
		score.setMyHasCloudas(cursor.getString(22));
		score.setExHasNote(cursor.getString(23));
		score.setMyHasOMR(cursor.getString(24));
		score.setExNoteName(cursor.getString(25));
		score.setMyOMRName(cursor.getString(26));
		score.setExNoteType(cursor.getString(27));
		score.setMyOmrType(cursor.getString(28));
		return score;
	}
}
