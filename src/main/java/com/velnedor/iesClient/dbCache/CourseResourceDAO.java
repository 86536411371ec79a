/*
 * Caches course resource rows in the SQLite table course_resources and reads them back as
 * CourseResource objects, optionally filtered by year and sorder through a join with courses. Each
 * bulk write runs in a transaction. The two-argument loadBulkData replaces rows matched by
 * course_no and rid, clearing the table first when asked. The one-argument form empties the table
 * and inserts every entry, switching to an update when an insert fails. Every read maps rows by
 * position through mapCursorToEntity, and the cursor, whereClause and statement fields are
 * overwritten by each call, so calls on one instance must not overlap.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.CourseResource;

import java.util.ArrayList;
import java.util.List;

public class CourseResourceDAO implements CacheDBInterface {
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private String whereClause = "";
	private String updateColumnList ="";
	/**
	 * Used only by getCourseResourceList(int). The other queries spell out the same ordering in
	 * their SQL.
	 */
	private String orderByClause =  "create_dt_date desc";
	private Cursor cursor=null;
	private int rowCount;
	private CourseResource courseResource=null;
	private int messageID;
	
	
	public int getMessageID() {
		return messageID;
	}

	public CourseResourceDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 清除 course_resources 的全部資料
	 */
	public boolean cleanData(){
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("delete from ");
		sbSQL.append("course_resources");	
		
		String sqlClearData = sbSQL.toString();		
		// Compiled before the try, so an SQLException while compiling propagates instead of
		// becoming false.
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
			// Runs after endTransaction on both the normal path and the early return. Without
			// setTransactionSuccessful the delete is rolled back.
			stmtClearData.close();
		}

		return true;	
	}
	
	/**
	 * 將課程檔案的內容存入 course_resources table裡。
	 * @param list, clear flag, flag為true時: 將course_resources table裡的資料清掉。
	 */
	public boolean loadBulkData(List<CourseResource> list, boolean clear) {
		//transaction start
		db.beginTransaction();

		// 準備 SQL statements
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append(" where ");
		sbWhere.append("course_no");
		sbWhere.append("=? ");
		sbWhere.append(" and ");
		sbWhere.append("rid");
		sbWhere.append("=? ");
		
		StringBuilder sbClearData = new StringBuilder();
		sbClearData.append("delete from ");
		sbClearData.append("course_resources");
		sbClearData.append(sbWhere);
		
		String sqlClearData = sbClearData.toString();
		// The key is the pair course_no and rid. For example, entries (7, 1) and (7, 2) each
		// delete only their own old row and leave other resources of course 7 in place.
		SQLiteStatement stmtClearData = db.compileStatement(sqlClearData);

		
		StringBuilder sbInsert = new StringBuilder(); // INSERT INTO table (values)
												// VALUES (val1, val2...)
		sbInsert.append("insert into ");
		sbInsert.append("course_resources");
		// There is no column list, so bind positions 1 to 11 must follow the table's column order,
		// which is the order mapCursorToEntity reads.
		sbInsert.append(" values (");
		sbInsert.append("?,");
		sbInsert.append("?,");
		sbInsert.append("?,");		
		sbInsert.append("?,");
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
				// cleanData begins a transaction nested inside this one, so its delete commits
				// only together with the inserts. On failure the finally below still ends the
				// outer transaction.
				if(!cleanData()) return false;
			}

			for (CourseResource courseResource : list) {
				// replace-like. 先刪再新增
				
				//delete 所有有相同 course_no,rid 的紀錄
				stmtClearData.clearBindings();
				stmtClearData.bindLong(1, courseResource.getCourseNo());
				stmtClearData.bindLong(2, courseResource.getRid());
				stmtClearData.executeUpdateDelete();
				
				//insert course_resources
				stmtInsert.clearBindings();
				
				// A null string field is bound as SQL NULL.
				stmtInsert.bindLong(1, courseResource.getCourseNo());
				stmtInsert.bindLong(2, courseResource.getRid());
				bindText(stmtInsert, 3, courseResource.getRname());
				bindText(stmtInsert, 4, courseResource.getCreateDTDate());
				stmtInsert.bindLong(5, courseResource.getCreateDTTimeZoneType());
				bindText(stmtInsert, 6, courseResource.getCreateDTTimeZone());
				bindText(stmtInsert, 7, courseResource.getOwnerName());
				bindText(stmtInsert, 8, courseResource.getCategory());
				bindText(stmtInsert, 9, courseResource.getDesc());
				stmtInsert.bindLong(10, courseResource.getViewCount());
				bindText(stmtInsert, 11, courseResource.getThumbnail());
				
				stmtInsert.executeInsert();
			}
			
			// 完成交易
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// 失敗
			return false;
		} finally {
			// Transaction end
			db.endTransaction();
			// Reached after either return. A caught SQLException leaves the transaction unmarked,
			// so every delete and insert of this call is rolled back.
			stmtClearData.close();
			stmtInsert.close();
		}

		return true;		
	}
	
	/**
	 * 清空 course_resources table 後,將檔案的內容存入 course_resources table裡。
	 * @param list
	 */
	public boolean loadBulkData(List <CourseResource> list){
		boolean bln=true;
		// These are parameters 10 and 11 of updateStmt, and the nine set columns below take 1 to
		// 9.
		whereClause=" where course_no=? and " 
				+ "rid=?";
		 
		updateColumnList = "rname=? , "
				+ "create_dt_date=? ,"
				+ "create_dt_timezone_type=? , "
				+ "create_dt_timezone=? , "
				+ "owner_name=? , "
				+ "category=? , "
				+ "desc=? , "
				+ "view_count=? , "
				+ "thumbnail=?";
		
		//transaction start
		db.beginTransaction();		

		try {			
			// Compiled inside the try, so a compile failure is reported as false rather than
			// thrown.
			insertStmt 
				= db.compileStatement("insert into course_resources" 
									+ " values (?,?,?,?,?,?,?,?,?,?,?);");
			updateStmt 
				= db.compileStatement("update course_resources" 
									+ " set " + updateColumnList + whereClause);
			
			//清空 course_resources table's datas
			db.delete("course_resources", null, null);
			
			for (CourseResource courseResource : list) {
				try {
					// These binds call bindString directly rather than bindText, so every string
					// field must be non-null. bindString rejects null with
					// IllegalArgumentException, which neither SQLException catch handles.
					insertStmt.bindLong(1, courseResource.getCourseNo());
					insertStmt.bindLong(2, courseResource.getRid());
					insertStmt.bindString(3,courseResource.getRname());
					insertStmt.bindString(4,courseResource.getCreateDTDate());
					insertStmt.bindLong(5, courseResource.getCreateDTTimeZoneType());
					insertStmt.bindString(6,courseResource.getCreateDTTimeZone());
					insertStmt.bindString(7,courseResource.getOwnerName());
					insertStmt.bindString(8,courseResource.getCategory());
					insertStmt.bindString(9,courseResource.getDesc());
					insertStmt.bindLong(10, courseResource.getViewCount());
					insertStmt.bindString(11,courseResource.getThumbnail());
					
					insertStmt.executeInsert();
				} catch (SQLException e) {
					// An insert that throws SQLException is retried as an update of the row with
					// the same course_no and rid. If the update also fails, the outer catch rolls
					// back the whole load.
					updateStmt.bindString(1, courseResource.getRname());
					updateStmt.bindString(2, courseResource.getCreateDTDate());
					updateStmt.bindLong(3, courseResource.getCreateDTTimeZoneType());
					updateStmt.bindString(4, courseResource.getCreateDTTimeZone());
					updateStmt.bindString(5, courseResource.getOwnerName());
					updateStmt.bindString(6, courseResource.getCategory());
					updateStmt.bindString(7, courseResource.getDesc());
					updateStmt.bindLong(8, courseResource.getViewCount());
					updateStmt.bindString(9, courseResource.getThumbnail());
					updateStmt.bindLong(10, courseResource.getCourseNo());
					updateStmt.bindLong(11, courseResource.getRid());
														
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
			// The fields keep pointing at the closed statements, and the next call compiles new
			// ones before using them.
			if (insertStmt != null) insertStmt.close();
			if (updateStmt != null) updateStmt.close();
		}
		return bln;		
	}	
		
	/**
	 * 查詢模式下,取得所有課程分類新增資源
	 */
	public List<CourseResource> getAllCourseResourceList()
	{
		List<CourseResource> list = new ArrayList<CourseResource>();
		
		cursor = db.rawQuery(
				"select * from course_resources"
				+ " order by course_resources.create_dt_date desc", null);
		
		// An empty table returns null rather than an empty list, so callers must check for null.
		// The second moveToFirst below just re-positions on the first row.
		if(cursor.moveToFirst()){
		} else {
			cursor.close();
			return null;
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
	 * 查詢模式下,依 rname 關鍵字取得指定學年度與學期的課程分類新增資源
	 */
	public List<CourseResource> getCourseResourceListWithExNameKeyword(int academicYear, int sorder, String keyword)
	{
		List<CourseResource> list = new ArrayList<CourseResource>();		
		StringBuffer sbSQL = new StringBuffer("");
		
		sbSQL.append("select ");
		sbSQL.append("course_resources.course_no" + ", ");
		sbSQL.append("course_resources.rid" + ", ");
		sbSQL.append("course_resources.rname" + ", ");
		sbSQL.append("course_resources.create_dt_date" + ", ");
		sbSQL.append("course_resources.create_dt_timezone_type" + ", ");
		sbSQL.append("course_resources.create_dt_timezone" + ", ");
		sbSQL.append("course_resources.owner_name" + ", ");
		sbSQL.append("course_resources.category" + ", ");
		sbSQL.append("course_resources.desc" + ", ");
		sbSQL.append("course_resources.view_count" + ", ");
		sbSQL.append("course_resources.thumbnail" + " ");
		sbSQL.append("from course_resources");
		sbSQL.append(" join ");
		sbSQL.append("courses");
		sbSQL.append(" on ");
		sbSQL.append("courses.course_no");
		sbSQL.append(" = ");		
		sbSQL.append("course_resources.course_no");
		sbSQL.append(" where ");
		// year and sorder are unqualified and refer to courses, since the mapped course_resources
		// layout has no such columns. The inner join drops resources whose course_no has no
		// courses row.
		sbSQL.append( "year" );
		sbSQL.append(" = ");
		sbSQL.append( academicYear );
		sbSQL.append(" and ");		
		sbSQL.append( "sorder" );
		sbSQL.append(" = ");
		sbSQL.append( sorder );
		sbSQL.append(" and ");				
		sbSQL.append("course_resources.rname");
		sbSQL.append(" like ?");
		sbSQL.append(" order by ");
		sbSQL.append("course_resources.create_dt_date desc");	
		
		// The keyword is bound rather than concatenated and wrapped in % for a substring match.
		// For example, lab matches Lab 3 because SQLite LIKE ignores ASCII case. A % or _ inside
		// the keyword acts as a wildcard, and a null keyword becomes the text %null%.
		cursor = db.rawQuery( sbSQL.toString() , new String[] { "%" + keyword + "%" });
		
		// Returns null, not an empty list, when no resource matches.
		if(cursor.moveToFirst()){
		} else {
			cursor.close();
			return null;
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
	 * 
	 * 查詢模式下,依指定學年度 (academicYear) 與學期 (sorder) 取得 CourseResource
	 * @param academicYear
	 * @param sorder
	 */
	public List<CourseResource> getCourseResourceList(int academicYear, int sorder)
	{
		List<CourseResource> list = new ArrayList<CourseResource>();		
		StringBuffer sbSQL = new StringBuffer("");
		
		sbSQL.append("select ");
		sbSQL.append("course_resources.course_no" + ", ");
		sbSQL.append("course_resources.rid" + ", ");
		sbSQL.append("course_resources.rname" + ", ");
		sbSQL.append("course_resources.create_dt_date" + ", ");
		sbSQL.append("course_resources.create_dt_timezone_type" + ", ");
		sbSQL.append("course_resources.create_dt_timezone" + ", ");
		sbSQL.append("course_resources.owner_name" + ", ");
		sbSQL.append("course_resources.category" + ", ");
		sbSQL.append("course_resources.desc" + ", ");
		sbSQL.append("course_resources.view_count" + ", ");
		sbSQL.append("course_resources.thumbnail" + " ");
		sbSQL.append("from course_resources");
		sbSQL.append(" join ");
		sbSQL.append("courses");
		sbSQL.append(" on ");
		sbSQL.append("courses.course_no");
		sbSQL.append(" = ");		
		sbSQL.append("course_resources.course_no");
		sbSQL.append(" where ");
		sbSQL.append( "year" );
		sbSQL.append(" = ");
		sbSQL.append( academicYear );
		sbSQL.append(" and ");		
		sbSQL.append( "sorder" );
		sbSQL.append(" = ");
		sbSQL.append( sorder );
		// Same join and term filter as the keyword search without the rname test. It also returns
		// null when nothing matches.
		sbSQL.append(" order by ");

		sbSQL.append("course_resources.create_dt_date desc");	
		
		cursor = db.rawQuery( sbSQL.toString() , null);
		
		if(cursor.moveToFirst()){
		} else {
			cursor.close();
			return null;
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
	 * 取得特定課程之課程資源清單  (僅限course_resources)
	 */
	public ArrayList<CourseResource> getCourseResourceList(int courseNo){		
		ArrayList<CourseResource> list = new ArrayList<CourseResource>();
				
		// No join is needed here, and an empty result yields an empty list rather than null,
		// unlike the year and sorder queries.
		whereClause="course_no=" + courseNo;
		
		cursor = db.query(
				"course_resources",
				null,
				whereClause,
				null,
				null,
				null,
				orderByClause);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 取得課程資源資料庫裡目前記錄的資源數量
	 */
	public int getRowCount(){
		cursor = db.rawQuery("select count(*) from course_resources", null);
		if(cursor.moveToFirst()){
			rowCount = cursor.getInt(0);
		}else{
			rowCount = 0;
		}
		cursor.close();
		return rowCount;
	}
	
	/**
	 * 刪除所選取課程資源
	 */
	public boolean deleteCourseResource(int courseNo, int rid){
		try {
			// rawQuery only prepares the delete, and moveToFirst executes it. True is returned
			// whether or not a row matched course_no and rid.
			cursor = db.rawQuery("delete from course_resources" 
					+ " where course_no = " + courseNo 
					+ " and rid = " + rid					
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
	 * Lets nullable text fields be stored as SQL NULL, since bindString does not accept null.
	 */
	private void bindText(SQLiteStatement stmt, int index, String value) {
		if (value == null) {
			stmt.bindNull(index);
		} else {
			stmt.bindString(index, value);
		}
	}
	
	/**
	 * Also overwrites the courseResource field. Positions 0 to 10 follow the column order listed
	 * below, which both select * and the explicit column lists in the join queries keep.
	 */
	private CourseResource mapCursorToEntity(Cursor cursor) {
		
		//	course_no, rid, rname, create_dt_date, create_dt_timezone_type, 
		//	create_dt_timezone , owner_name, category, desc, view_count, thumbnail		

		courseResource = new CourseResource();
		courseResource.setCourseNo(cursor.getInt(0));
		courseResource.setRid(cursor.getInt(1));
		courseResource.setRname(cursor.getString(2));
		courseResource.setCreateDTDate(cursor.getString(3));
		courseResource.setCreateDTTimeZoneType(cursor.getInt(4));
		courseResource.setCreateDTTimeZone(cursor.getString(5));
		courseResource.setOwnerName(cursor.getString(6));
		courseResource.setCategory( cursor.getString(7));
		courseResource.setDesc(cursor.getString(8));
		courseResource.setViewCount(cursor.getInt(9));
		courseResource.setThumbnail(cursor.getString(10));

		return courseResource;
	}
	
}
