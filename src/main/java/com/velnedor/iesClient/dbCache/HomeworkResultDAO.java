/*
 * Caches homework results for one homework number in the homework_result table, through an
 * instance that keeps the database handle given at construction. loadBulkData replaces cached rows
 * inside one transaction, either clearing the whole homework first or replacing one member at a
 * time. getHomeworkResultList reads the rows back ordered by seat number through
 * mapCursorToEntity, and deleteHomeworkNo removes a homework's rows, reporting failure as false
 * instead of throwing.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.HomeworkResult;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO Class for homework_result table
 */
public class HomeworkResultDAO implements CacheDBInterface, IESInterface {

	/**
	 * Handle from the constructor; every method here runs its SQL on it.
	 */
	private SQLiteDatabase db;
	
	public HomeworkResultDAO(SQLiteDatabase database) {
		db = database;
	}
		
	/**
	 * Stores the list under homework number messageID and keeps the changes only if every delete
	 * and insert succeeds. On an SQLException the transaction ends without being marked
	 * successful, so nothing is kept and false is returned. Example: messageID 7, members 3 and 5,
	 * wholeHomeworkNo false: rows (7,3) and (7,5) are deleted and reinserted, while a row (7,9) is
	 * left as it was.
	 */
	public boolean loadBulkData(List<HomeworkResult> list, int messageID, boolean wholeHomeworkNo) {
		List<HomeworkResult> homeworkResultList = list;
		
		db.beginTransaction();
		boolean transactionOk = true;

		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		sb.append("homework_result");
		sb.append(" where ");
		sb.append("homework_no");
		sb.append("=? ");
		// The member clause is added only in per-member mode, so the delete takes one parameter in
		// whole mode and two otherwise, and the binding below must match.
		if (!wholeHomeworkNo) {
			sb.append(" and ");
			sb.append("member_id");
			sb.append("=? ");
		}
		SQLiteStatement deleteStmt = db.compileStatement(sb.toString());
		
		StringBuilder sb2 = new StringBuilder();
		sb2.append("insert into ");
		sb2.append("homework_result");
		sb2.append(" values (");
		// No column list is given, so the 15 values must follow the declared column order of
		// homework_result, the same order mapCursorToEntity reads by index.
		sb2.append("?,"); //1:homework_no
		sb2.append("?,"); //2:member_id
		sb2.append("?,"); //3:real_name
		sb2.append("?,"); //4:seat_no
		sb2.append("?,"); //5:has_complete
		sb2.append("?,"); //6:complete_dt_date
		sb2.append("?,"); //7:complete_dt_timezone_type
		sb2.append("?,"); //8:complete_dt_timezone
		sb2.append("?,"); //9:upload_filename
		sb2.append("?,"); //10:url
		sb2.append("?,"); //11:online_desc
		sb2.append("?,"); //12:my_can_grade
		sb2.append("?,"); //13:my_grade_other
		sb2.append("?,"); //14:view_display_type
		sb2.append("?)"); //15:grade_display_type
		
		SQLiteStatement stmt = db.compileStatement(sb2.toString());
		
		try {
			// Whole mode clears the homework once before the loop, so an empty list still empties
			// that homework; in per-member mode an empty list changes nothing and returns true.
			if (wholeHomeworkNo) {
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, messageID);
				deleteStmt.executeUpdateDelete();
			}
			for (HomeworkResult hr : homeworkResultList) {

				// Deleting right before each insert means a member listed twice ends up with only
				// the later entry's row.
				if (!wholeHomeworkNo) {
					deleteStmt.clearBindings();
					deleteStmt.bindLong(1, messageID);
					deleteStmt.bindLong(2, hr.getMemberID());
					deleteStmt.executeUpdateDelete();
				}
				
				// clearBindings drops the previous row's values; bindString rejects null, so every
				// string getter used below must return a value.
				stmt.clearBindings();
				stmt.bindLong(1, messageID);
				stmt.bindLong(2, hr.getMemberID());
				stmt.bindString(3, hr.getRealName());
				stmt.bindLong(4, hr.getSeatNo());
				stmt.bindString(5, hr.getHasComplete());
				stmt.bindString(6, hr.getCompleteDTDate());
				stmt.bindLong(7, hr.getCompleteDTTimeZoneType());
				stmt.bindString(8, hr.getCompleteDTTimeZone());
				stmt.bindString(9, hr.getUploadFilename());
				stmt.bindString(10, hr.getUrl());
				stmt.bindString(11, hr.getOnlineDesc());
				stmt.bindString(12, hr.getMyCanGrade());
				stmt.bindLong(13, hr.getMyGradeOther());
				stmt.bindString(14, hr.getViewDisplayType());
				stmt.bindString(15, hr.getGradeDisplayType());
				
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		}
		catch(SQLException e) {
			transactionOk = false;
		} finally {
			db.endTransaction();
			deleteStmt.close();
			stmt.close();
		}

		return transactionOk;
	}

	public ArrayList<HomeworkResult> getHomeworkResultList(int homeworkNo) {
		ArrayList<HomeworkResult> homeworkResultList = new ArrayList<HomeworkResult>();
		StringBuilder sb = new StringBuilder();
		sb.append("seat_no").append(" asc ");
		
		// Null columns select every column in table order, which mapCursorToEntity reads by
		// position; the homework number is written into the where clause as an int.
		Cursor cursor = db.query("homework_result", null,
				"homework_no" + "=" + homeworkNo, null, null, null, sb.toString());
		//必須取出第一筆資料
		cursor.moveToFirst();
		//取出所有homework_result數據
		while (!cursor.isAfterLast()) {
			HomeworkResult hr = mapCursorToEntity(cursor);
			homeworkResultList.add(hr);
			cursor.moveToNext();
		}
		cursor.close();
		
		return homeworkResultList;
	}
	
	public boolean deleteHomeworkNo(int homeworkNo) {
		boolean returnValue = true;
		try {
			String deleteRowSQLCmd = "delete from "+"homework_result"+
					" where "+"homework_no"+" = "+homeworkNo;
			// rawQuery only prepares the delete; it runs when the cursor is first moved, so
			// moveToFirst is what removes the rows.
			Cursor cursor = db.rawQuery(deleteRowSQLCmd, null);
			cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			returnValue = false;
		}

		return returnValue;
	}

    /*************************************************************************
     * This method maps a cursor to homework_result entity
     * @param cursor Data cursor
     * @return A homework_result entity
     ************************************************************************/	
	private HomeworkResult mapCursorToEntity(Cursor cursor) {
		// Column 0, homework_no, is not read, so the entity gets only the columns from index 1 on.
		HomeworkResult homeworkResult = new HomeworkResult();
		
		//1:member_id
		homeworkResult.setMemberID(cursor.getInt(1));
		//2:real_name
		homeworkResult.setRealName(cursor.getString(2));
		//3:seat_no
		homeworkResult.setSeatNo(cursor.getInt(3));
		//4:has_complete
		homeworkResult.setHasComplete(cursor.getString(4));
		//5:complete_dt_date
		homeworkResult.setCompleteDTDate(cursor.getString(5));
		//6:complete_dt_timezone_type
		homeworkResult.setCompleteDTTimeZoneType(cursor.getInt(6));
		//7:complete_dt_timezone
		homeworkResult.setCompleteDTTimeZone(cursor.getString(7));		
		//8:upload_filename
		homeworkResult.setUploadFilename(cursor.getString(8));
		//9:url
		homeworkResult.setUrl(cursor.getString(9));
		//10:online_desc
		homeworkResult.setOnlineDesc(cursor.getString(10));
		//11:my_can_grade
		homeworkResult.setMyCanGrade(cursor.getString(11));
		//12:my_grade_other
		homeworkResult.setMyGradeOther(cursor.getInt(12));
		//13:view_display_type
		homeworkResult.setViewDisplayType(cursor.getString(13));
		//14:grade_display_type
		homeworkResult.setGradeDisplayType(cursor.getString(14));
		
		return homeworkResult;
	}


}
