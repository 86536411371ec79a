package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Homework;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a exchange between Homework(vo) and homework(database).
 * Rows are keyed by homework_no and carry the semester (year, sorder) they were loaded for. The
 * attachments go to homework_attach through HomeworkAttachDAO. Inserts and the mapper are
 * positional: homework_no, course_no, title, mode, desc, start_dt_*, end_dt_*, status,
 * has_attach, can_view_other, can_grade_other, my_has_complete, my_complete_dt_*,
 * my_complete_rank, my_has_teacher_score, my_teacher_score, my_teacher_desc, my_has_grade,
 * my_grade_star, year, sorder, other_display_type.
 */
public class HomeworkDAO implements CacheDBInterface {

	private SQLiteDatabase db;
	private HomeworkAttachDAO homeworkAttachDAO;
	/**
	 * Text order of end_dt_date, latest deadline first.
	 */
	private String orderByClause = "end_dt_date desc, homework_no desc";

	public HomeworkDAO(SQLiteDatabase db) {
		this.db = db;
		this.homeworkAttachDAO = new HomeworkAttachDAO(db);
	}

	/**
	 * Writes the homework of one semester in one transaction. Each homework replaces the row with
	 * its homework_no and gets the given year and sorder; its cached attachments are replaced by
	 * the ones it carries. With isDelete set, the semester's homework rows and their attachments
	 * are removed first. Any SQLException rolls everything back and returns false.
	 */
	public boolean loadBulkData(List<Homework> list, int academicYear, int sorder, boolean isDelete) {
		boolean isSuccess = true;

		db.beginTransaction();

		StringBuilder sbCommand = new StringBuilder();
		sbCommand.append("delete from ")
				 .append("homework")
				 .append(" where ")
				 .append("homework_no")
				 .append("=? ");
		SQLiteStatement stmt = db.compileStatement(sbCommand.toString());

		sbCommand.setLength(0);
		sbCommand.append("insert into ")
				 .append("homework")
				 .append(" values (")
				 .append("?,") //1:homework_no
				 .append("?,") //2:course_no
				 .append("?,") //3:title
				 .append("?,") //4:mode
				 .append("?,") //5:desc
				 .append("?,") //6:start_dt_date
				 .append("?,") //7:start_dt_timezone_type
				 .append("?,") //8:start_dt_timezone
				 .append("?,") //9:end_dt_date
				 .append("?,") //10:end_dt_timezone_type
				 .append("?,") //11:end_dt_timezone
				 .append("?,") //12:status
				 .append("?,") //13:has_attach
				 .append("?,") //14:can_view_other
				 .append("?,") //15:can_grade_other
				 .append("?,") //16:my_has_complete
				 .append("?,") //17:my_complete_dt_date
				 .append("?,") //18:my_complete_dt_timezone_type
				 .append("?,") //19:my_complete_dt_timezone
				 .append("?,") //20:my_complete_rank
				 .append("?,") //21:my_has_teacher_score
				 .append("?,") //22:my_teacher_score
				 .append("?,") //23:my_teacher_desc
				 .append("?,") //24:my_has_grade
				 .append("?,") //25:my_grade_star
				 .append("?,") //26:year
				 .append("?,") //27:sorder
				 .append("?)"); //28:other_display_type
		SQLiteStatement appendStmt = db.compileStatement(sbCommand.toString());

		try {
			if (isDelete) {
				String[] semesterArgs = new String[] { String.valueOf(academicYear), String.valueOf(sorder) };
				db.delete("homework_attach",
						"homework_no in (select homework_no from homework where year=? and sorder=?)",
						semesterArgs);
				db.delete("homework", "year=? and sorder=?", semesterArgs);
			}

			for (Homework homework : list) {
				// replace-like. 先刪再新增
				stmt.clearBindings();
				stmt.bindLong(1, homework.getHomeworkNo());
				stmt.executeUpdateDelete();

				appendStmt.clearBindings();
				appendStmt.bindLong(1, homework.getHomeworkNo());
				appendStmt.bindLong(2, homework.getCourseNo());
				appendStmt.bindString(3, homework.getTitle());
				appendStmt.bindLong(4, homework.getMode());
				appendStmt.bindString(5, homework.getDesc());
				appendStmt.bindString(6, homework.getStartDTDate());
				appendStmt.bindLong(7, homework.getStartDTTimeZoneType());
				appendStmt.bindString(8, homework.getStartDTTimeZone());
				appendStmt.bindString(9, homework.getEndDTDate());
				appendStmt.bindLong(10, homework.getEndDTTimeZoneType());
				appendStmt.bindString(11, homework.getEndDTTimeZone());
				appendStmt.bindString(12, homework.getStatus());
				appendStmt.bindString(13, homework.getHasAttach());
				appendStmt.bindString(14, homework.getCanViewOther());
				appendStmt.bindString(15, homework.getCanGradeOther());
				appendStmt.bindString(16, homework.getMyHasComplete());
				appendStmt.bindString(17, homework.getMyCompleteDTDate());
				appendStmt.bindLong(18, homework.getMyCompleteDTTimeZoneType());
				appendStmt.bindString(19, homework.getMyCompleteDTTimeZone());
				appendStmt.bindLong(20, homework.getMyCompleteRank());
				appendStmt.bindString(21, homework.getMyHasTeacherScore());
				appendStmt.bindLong(22, homework.getMyTeacherScore());
				appendStmt.bindString(23, homework.getMyTeacherDesc());
				appendStmt.bindString(24, homework.getMyHasGrade());
				appendStmt.bindLong(25, homework.getMyGradeStar());
				appendStmt.bindLong(26, academicYear);
				appendStmt.bindLong(27, sorder);
				appendStmt.bindString(28, homework.getOtherDisplayType());
				appendStmt.executeInsert();

				homeworkAttachDAO.deleteHomeworkNo(homework.getHomeworkNo());
				if (homework.getAttachList() != null) {
					// Opens a transaction nested in this one; false means it rolled back, and
					// then this batch must not commit either.
					if (!homeworkAttachDAO.loadBulkData(homework.getAttachList(), homework.getHomeworkNo())) {
						throw new SQLException("homework_attach load failed for homework_no " + homework.getHomeworkNo());
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			isSuccess = false;
		} finally {
			db.endTransaction();
			stmt.close();
			appendStmt.close();
		}
		return isSuccess;
	}

	/**
	 * The homework of one semester with their attachments, latest deadline first. courseNo -1
	 * means every course. Returns an empty list, never null.
	 */
	public List<Homework> getHomeworkList(int academicYear, int sorder, int courseNo) {
		List<Homework> list = new ArrayList<Homework>();

		StringBuilder sbCondition = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		sbCondition.append("year").append("=? and ").append("sorder").append("=?");
		selectionArgs.add(String.valueOf(academicYear));
		selectionArgs.add(String.valueOf(sorder));
		if (courseNo != -1) {
			sbCondition.append(" and ").append("course_no").append("=?");
			selectionArgs.add(String.valueOf(courseNo));
		}

		Cursor c = db.query("homework", null, sbCondition.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderByClause);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(mapCursorToEntity(c));
			c.moveToNext();
		}
		c.close();

		for (Homework homework : list) {
			homework.setAttachList(homeworkAttachDAO.getHomeworkAttachList(homework.getHomeworkNo()));
		}
		return list;
	}

	/**
	 * One homework with its attachments, or null when it is not cached.
	 */
	public Homework getHomework(int homeworkNo) {
		Homework homework = null;

		Cursor c = db.query("homework", null, "homework_no" + "=?",
				new String[] { String.valueOf(homeworkNo) }, null, null, null);
		if (c.moveToFirst()) {
			homework = mapCursorToEntity(c);
		}
		c.close();

		if (homework != null) {
			homework.setAttachList(homeworkAttachDAO.getHomeworkAttachList(homeworkNo));
		}
		return homework;
	}

	/**
	 * Deletes the homework row only; its attachments and results are left to their own DAOs.
	 */
	public boolean deleteHomeworkNo(int hno) {
		boolean isSuccess = false;

		StringBuilder sbCommand = new StringBuilder();

		sbCommand.append("delete from ")
				 .append("homework")
				 .append(" where ")
				 .append("homework_no")
				 .append(" = ?");

		try {
			// isSuccess means no exception, not that rows were removed.
			db.execSQL(sbCommand.toString(), new Object[] { hno });
			isSuccess = true;
		} catch (Exception ex) {

		}
		return isSuccess;
	}

	/**
	 * Reads by position in the table column order. year and sorder (25, 26) are not part of the
	 * entity.
	 */
	private Homework mapCursorToEntity(Cursor c) {
		Homework homework = new Homework();
		homework.setHomeworkNo(c.getInt(0));
		homework.setCourseNo(c.getInt(1));
		homework.setTitle(c.getString(2));
		homework.setMode(c.getInt(3));
		homework.setDesc(c.getString(4));
		homework.setStartDTDate(c.getString(5));
		homework.setStartDTTimeZoneType(c.getInt(6));
		homework.setStartDTTimeZone(c.getString(7));
		homework.setEndDTDate(c.getString(8));
		homework.setEndDTTimeZoneType(c.getInt(9));
		homework.setEndDTTimeZone(c.getString(10));
		homework.setStatus(c.getString(11));
		homework.setHasAttach(c.getString(12));
		homework.setCanViewOther(c.getString(13));
		homework.setCanGradeOther(c.getString(14));
		homework.setMyHasComplete(c.getString(15));
		homework.setMyCompleteDTDate(c.getString(16));
		homework.setMyCompleteDTTimeZoneType(c.getInt(17));
		homework.setMyCompleteDTTimeZone(c.getString(18));
		homework.setMyCompleteRank(c.getInt(19));
		homework.setMyHasTeacherScore(c.getString(20));
		homework.setMyTeacherScore(c.getInt(21));
		homework.setMyTeacherDesc(c.getString(22));
		homework.setMyHasGrade(c.getString(23));
		homework.setMyGradeStar(c.getInt(24));
		homework.setOtherDisplayType(c.getString(27));
		return homework;
	}
}
