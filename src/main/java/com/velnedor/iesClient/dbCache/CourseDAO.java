/*
 * Caches course rows in the SQLite table courses and reads them back as Course or CourseDate
 * objects. Each bulk write runs in a transaction. The two-argument loadBulkData replaces rows one
 * course_no at a time. The one-argument form empties the table, inserts every entry, and switches
 * to an update when an insert fails. Reads build their SQL from the arguments, and
 * mapCursorToEntity maps a row by column position, so every query it serves must return the seven
 * course columns in table order. whereClause, cursor and the statement fields are overwritten by
 * each call, so calls on one instance must not overlap.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseDate;

import java.util.ArrayList;
import java.util.List;

public class CourseDAO implements CacheDBInterface, CommonClientInterface {
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private String whereClause = "";
	/**
	 * Replaced by loadBulkData(List) with four columns before its update statement is compiled.
	 */
	private String updateColumnList ="course_name=?";
	private String orderByClause =  "course_no";
	private Cursor cursor=null;
	private int rowCount;
	/**
	 * Stays -1 until getCourseList returns a non-empty list.
	 */
	private int currentCourseNo=-1;
	private Course course=null;
	private int studentCount;
	private int messageID;
	
	
	public int getMessageID() {
		return messageID;
	}

	public CourseDAO(SQLiteDatabase db) {
		this.db = db;
	}	
					
	/**
	 * 清除 courses 的全部資料
	 */
	public boolean  clearnData(){
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("delete from ");
		sbSQL.append("courses");	
		
		String sqlClearData = sbSQL.toString();		
		// Compiled before the try, so an SQLException while compiling propagates to the caller
		// instead of becoming false.
		SQLiteStatement stmtClearData = db.compileStatement(sqlClearData);

		try {
			//transaction start
			db.beginTransaction();

			stmtClearData.clearBindings();
			stmtClearData.executeUpdateDelete();

			// 完成交易 (成功)
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// 失敗
			return false;
		} finally {
			// Transaction end
			db.endTransaction();
			// Runs on success and after the early return false. When setTransactionSuccessful was
			// not reached, endTransaction rolls the delete back.
			stmtClearData.close();
		}

		return true;	
	}	
	
	/**
	 * 將課程清單的內容存入 courses table裡。
	 * @param list, clear flag, flag為true時: 將courses table裡的資料清掉。
	 */
	public boolean  loadBulkData(List<Course> list, boolean clear){
		//transaction start
		db.beginTransaction();		

		// Stays true unless an SQLException inside the loop rolls the whole batch back.
		boolean bln=true;
		// 準備 SQL statements
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append(" where ");
		sbWhere.append("course_no");
		sbWhere.append("=? ");
		
		StringBuilder sbClearData = new StringBuilder();
		sbClearData.append("delete from ");
		sbClearData.append("courses");
		sbClearData.append(sbWhere);
		
		String sqlClearData = sbClearData.toString();
		SQLiteStatement stmtClearData = db.compileStatement(sqlClearData);

		//------		
		StringBuilder sbInsert = new StringBuilder(); // INSERT INTO table (values)
												// VALUES (val1, val2...)
		sbInsert.append("insert into ");
		sbInsert.append("courses");
		// There is no column list, so binds 1 to 7 must follow the table's column order: year,
		// sorder, course_no, course_name, student_count, has_flipclass, major_code.
		sbInsert.append(" values (");
		sbInsert.append("?,");
		sbInsert.append("?,");
		sbInsert.append("?,");		
		sbInsert.append("?,");
		sbInsert.append("?,");
		sbInsert.append("?,");
		sbInsert.append("?)");
		
		String sqlInsert = sbInsert.toString();
		SQLiteStatement stmtInsert = db.compileStatement(sqlInsert);

		try {
			// Clear data
			if(clear){
				// clearnData opens a transaction nested in the one begun above, so its delete
				// commits only if this outer one succeeds. On failure the finally still ends the
				// outer transaction and closes both statements.
				if(!clearnData()) return false;
			}

			for (Course course : list) {
				// replace-like. 先刪再新增
				
				//delete 所有有相同 course_no 的紀錄
				stmtClearData.clearBindings();
				// Only course_no is matched. For example, an entry for course 101 in year 2024
				// also deletes a cached 101 row from year 2023.
				stmtClearData.bindLong(1, course.getCourseNo());
				stmtClearData.executeUpdateDelete();
				
				//insert course
				stmtInsert.clearBindings();
				
				stmtInsert.bindLong(1, course.getAcademicYear());
				stmtInsert.bindLong(2, course.getSorder());
				stmtInsert.bindLong(3, course.getCourseNo());
				stmtInsert.bindString(4,course.getCourseName());
				stmtInsert.bindLong(5, course.getStudentCount());
				stmtInsert.bindString(6,course.getHasFlipClass());
				stmtInsert.bindString(7,course.getMajorCode());
				
				stmtInsert.executeInsert();
			}
			
			// 完成交易
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// The transaction ends unmarked, so every delete and insert of this call is rolled
			// back, including the clear.
			bln=false;
			// 失敗
		} finally {
			// Transaction end
			db.endTransaction();
			stmtClearData.close();
			stmtInsert.close();
		}
		return bln;
	}
	
	/**
	 * 清空 courses table 後,將課程清單的內容存入 courses table裡。
	 * @param list
	 */	
	public boolean loadBulkData(List<Course> list) {
		boolean bln = true;
		whereClause=" where year=? and " 
				+ "sorder=? and "  
				+ "course_no=?";
		 
		// Bind order for updateStmt: 1 course_name, 2 student_count, 3 has_flipclass, 4
		// major_code, then 5 year, 6 sorder and 7 course_no from whereClause.
		updateColumnList = "course_name=? , "
				+ "student_count=? , "
				+ "has_flipclass=? , "
				+ "major_code=?";
		
		//transaction start
		db.beginTransaction();		

		try {			
			insertStmt 
				= db.compileStatement("insert into courses values (?,?,?,?,?,?,?);");
			updateStmt 
				= db.compileStatement("update courses set " + updateColumnList + whereClause);
			
			//清空 courses table's datas 
			db.delete("courses", null, null);
			
			// Any insert that throws SQLException is retried as an update of the row with the same
			// year, sorder and course_no. An SQLException from that update reaches the outer catch
			// and rolls back the whole load.
			for (Course course : list) {
				try {
					insertStmt.bindLong(1, course.getAcademicYear());
					insertStmt.bindLong(2, course.getSorder());
					insertStmt.bindLong(3, course.getCourseNo());
					insertStmt.bindString(4,course.getCourseName());
					insertStmt.bindLong(5, course.getStudentCount());
					insertStmt.bindString(6,course.getHasFlipClass());
					insertStmt.bindString(7,course.getMajorCode());
					insertStmt.executeInsert();
				} catch (SQLException e) {
					updateStmt.bindString(1, course.getCourseName());
					updateStmt.bindLong(2, course.getStudentCount());
					updateStmt.bindLong(5, course.getAcademicYear());
					updateStmt.bindLong(6, course.getSorder());
					updateStmt.bindLong(7, course.getCourseNo());
					updateStmt.bindString(3,course.getHasFlipClass());
					updateStmt.bindString(4,course.getMajorCode());
					updateStmt.executeUpdateDelete();
				}
			}
			
			// 完成交易
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			bln=false;
			// 失敗
		} finally {
			// Transaction end
			db.endTransaction();
			// The statements live in fields, so they are closed and nulled here. The null checks
			// cover a failure while compiling.
			if (insertStmt != null) {
				insertStmt.close();
				insertStmt = null;
			}
			if (updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
		}
		return bln;		
	}
	
	/**
	 * 取得指定學年度與學期的課程清單
	 */
	public ArrayList<Course> getCourseList(int academicYear, int sorder){
		ArrayList<Course> list = new ArrayList<Course>();
		// Built without the where keyword because db.query adds it. For example, 2023 and 1 give
		// year=2023 and sorder=1.
		whereClause="year=" + academicYear 
				+ " and sorder=" + sorder ;
		cursor = db.query(
				"courses",
				null,
				whereClause,
				null,
				null,
				null,
				orderByClause);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			course = this.mapCursorToEntity(cursor);			
			list.add(course);
			cursor.moveToNext();
		}
		cursor.close();
		
		// The list is sorted by course_no, so this is the lowest number. For example, rows 105 and
		// 102 come back as 102, 105 and set it to 102. An empty result keeps the previous value.
		if(list.size()>0)
			currentCourseNo = list.get(0).getCourseNo();
		
		return list;
	}
	
	/**
	 * 取得特定課程的修課人數
	 */
	public int getStudentCount(final int academicYear, final int sorder, final int courseNo){
		
		whereClause=" where year=" + academicYear 
				+ " and sorder=" + sorder 
				+ " and course_no=" + courseNo ;
		
		String sql = "select student_count" 
				+ " from courses"
				+ whereClause;
		cursor = db.rawQuery(sql, null);

		// A missing row gives 0, the same result as a course with zero students.
		if(cursor.moveToFirst()){
			studentCount = cursor.getInt(0);
		}else{
			studentCount = 0;
		}
		
		cursor.close();
		return studentCount;
	}

	/**
	 * 取得特定課程的課程內容
	 */
	public Course getCourse(final int courseNo){
		whereClause=" where course_no=" + courseNo ;
		
		cursor = db.rawQuery("select * from courses" + whereClause, null);
		
		Course course;
		// With no order by, if several years hold the same course_no, SQLite decides which row
		// comes first. Returns null when none match.
		if(cursor.moveToFirst()){
			course = mapCursorToEntity(cursor);
		}else{
			course = null;
		}
		
		cursor.close();
		return course;
	}
	
	/**
	 * 取得資料庫裡目前課程清單中的課程資料筆數
	 */
	public int getRowCount(){
		cursor = db.rawQuery("select count(*) from courses", null);
		if(cursor.moveToFirst()){
			rowCount = cursor.getInt(0);
		}else{
			rowCount = 0;
		}
		cursor.close();
		return rowCount;
	}
	
	/**
	 * 刪除所選取課程
	 */
	public boolean deleteCourse(int courseNo){
		try {
			// rawQuery only prepares the statement, and moveToFirst is what executes the delete.
			// Returns true even when no row matched.
			cursor = db.rawQuery("delete from courses" 
					+ " where course_no = " + courseNo
					,null);
			cursor.moveToFirst();
			cursor.close();
		} 
		catch (Exception e) {
			cursor.close();
			return false;
		}

		return true;
	}	
	
	/**
	 * 查詢模式下,取得指定課程分類新增資源的時間
	 */
	public List<CourseDate> getCourseDate(String notifyType)
	{
		StringBuffer sb = new StringBuffer();
		List<CourseDate> list = new ArrayList<CourseDate>();
		String[] selectionArgs = null;
		
		CourseDate c;

		sb.append("select ");
		sb.append("courses.year" + ", ");
		sb.append("courses.sorder" + ", ");
		sb.append("courses.course_no" + ", ");
		sb.append("courses.course_name" + ", ");
		sb.append("courses.student_count" + ", ");
		sb.append("courses.has_flipclass" + ", ");
		sb.append("courses.major_code" + ", ");
		sb.append("history_notify.created_dt_date " );
		sb.append("from " );
		// The left outer join keeps courses that have no history_notify rows, and their date comes
		// back null. A course with several matching notifications appears once per notification.
		sb.append("courses left outer join history_notify");
		sb.append(" on ");
		sb.append("courses.course_no = history_notify.course_no");
		// The type test sits in the ON clause, so it narrows only the joined dates and never
		// removes a course row. A null or empty type joins on course_no alone with no selection
		// arguments.
		if (notifyType != null && !notifyType.equals("")) {
			sb.append(" and ");
			sb.append("notify_type = ");
			sb.append("? ");
			selectionArgs = new String[] { notifyType };
		}
		sb.append(" where ");
		sb.append("courses.course_no is not null ");
		// Newest year and sorder come first, then the newest date. SQLite treats NULL as smallest,
		// so courses without a date sort last within their term.
		sb.append("order by ");
		sb.append("courses.year desc, ");
		sb.append("courses.sorder desc, ");
		sb.append("history_notify.created_dt_date desc");

		cursor = db.rawQuery(sb.toString(), selectionArgs);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {			
			c = new CourseDate();
			c.setAcademicYear(cursor.getInt(0));
			c.setSorder(cursor.getInt(1));
			c.setCourseNo(cursor.getInt(2));
			c.setCourseName(cursor.getString(3));
			c.setStudentCount(cursor.getInt(4));
			c.setHasFlipClass(cursor.getString(5));
			c.setMajorCode(cursor.getString(6));
			c.setDate(cursor.getString(7));
			list.add(c);
			cursor.moveToNext();
		}
		cursor.close();		

		return list;
	}

	/**
	 * 取得最近一次查詢課程清單時的第一個 course_no
	 * @return course_no
	 */	
	public int getCurrentCourseNo() {		
		return currentCourseNo;
	}		

	// 欄位順序: year, sorder, course_no, course_name, student_count, has_flipclass, major_code
	private Course mapCursorToEntity(Cursor cursor) {		

		// Also overwrites the course field. It suits only queries returning the seven columns in
		// the order noted above, such as select * or a null column list on courses.
		course = new Course();
		course.setAcademicYear(cursor.getInt(0));
		course.setSorder(cursor.getInt(1));
		course.setCourseNo(cursor.getInt(2));
		course.setCourseName(cursor.getString(3));
		course.setStudentCount(cursor.getInt(4));
		course.setHasFlipClass(cursor.getString(5));
		course.setMajorCode(cursor.getString(6));

		return course;
	}
}
