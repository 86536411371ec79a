/*
 * Caches learn targets in the learn_target table and links each one to an exam summary through
 * ex_no. Most methods are static and take the database handle as an argument; only getRowCount
 * uses the handle stored by the constructor. loadBulkData inserts each target or, when the insert
 * fails, updates the row with the same id, then hands any attached exam summary to ExamSummaryDAO,
 * and updateRow does the same for one target inside its own transaction. getLearnTargetList reads
 * targets ordered by id together with their summaries, getExNo lists the ex_no values of one
 * outline, and deleteOutline removes an outline's targets.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.LearnTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO Class for learn_target table
 */
public class LearnTargetDAO implements CacheDBInterface {

	private SQLiteDatabase db;
	/**
	 * Used only by getRowCount, which opens and closes a new cursor on every call.
	 */
	private Cursor cursor = null;
	private int messageID;
	/**
	 * Holds the count from the latest getRowCount call.
	 */
	private int rowCount; 

	public int getMessageID()
	{
		return messageID;
	}
		
	/*************************************************************************
     * This method is the constructor function
     * @param database Database handler
     ************************************************************************/	
	public LearnTargetDAO (SQLiteDatabase database)
	{
		db = database;
	}
	
	/*************************************************************************
     * This method supports bulk insert for learn_target table
     * @param list Learn target data
     * @param db Database handler
     * @return TRUE:(bulk insert success) FALSE:(bulk insert failure)
     * Note:Bulk insert tries insert first and updates the row when the
     * insert fails. This method will support insert or update.
     ************************************************************************/
	public static boolean loadBulkData(List<LearnTarget> list, SQLiteDatabase db) {
		// No transaction is begun here, unlike updateRow, so unless the caller holds one each
		// insert or update commits by itself and targets stored before a failure stay. Both
		// statements are compiled once before the loop and reused for every target.
		List<LearnTarget> learnTargetList = list;
		boolean transactionOk = true;
		SQLiteStatement stmt = null;
		SQLiteStatement updateStmt = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ");
			sb.append("learn_target");
			sb.append("(");
			sb.append("id,");
			sb.append("type").append(",");
			sb.append("name").append(",");
			sb.append("desc").append(",");
			sb.append("complete_count").append(",");
			sb.append("my_has_complete").append(",");
			sb.append("my_complete_dt_date").append(",");
			sb.append("my_complete_dt_timezone_type").append(",");
			sb.append("my_complete_dt_timezone").append(",");
			sb.append("file_download_name").append(",");
			sb.append("file_download_url").append(",");
			sb.append("file_upload_name").append(",");
			sb.append("file_upload_url").append(",");
			sb.append("file_upload_dt_date").append(",");
			sb.append("file_upload_dt_timezone_type").append(",");
			sb.append("file_upload_dt_timezone").append(",");
			sb.append("comment_reply").append(",");
			sb.append("outline_id").append(",");
			sb.append("ex_no");
			// Nineteen placeholders, one per listed column; the insert binds them 1 to 19 in this
			// same order.
			sb.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			
			stmt = db.compileStatement(sb.toString());
			
			StringBuilder sb2 = new StringBuilder();
			sb2.append("update ");
			sb2.append("learn_target");
			sb2.append(" set ");
			sb2.append("type").append("=? ,");
			sb2.append("name").append("=? ,");
			sb2.append("desc").append("=? ,");
			sb2.append("complete_count").append("=? ,");
			sb2.append("my_has_complete").append("=? ,");
			sb2.append("my_complete_dt_date").append("=? ,");
			sb2.append("my_complete_dt_timezone_type").append("=? ,");
			sb2.append("my_complete_dt_timezone").append("=? ,");
			sb2.append("file_download_name").append("=? ,");
			sb2.append("file_download_url").append("=? ,");
			sb2.append("file_upload_name").append("=? ,");
			sb2.append("file_upload_url").append("=? ,");
			sb2.append("file_upload_dt_date").append("=? ,");
			sb2.append("file_upload_dt_timezone_type").append("=? ,");
			sb2.append("file_upload_dt_timezone").append("=? ,");
			sb2.append("comment_reply").append("=? ,");
			sb2.append("outline_id").append("=? ,");
			sb2.append("ex_no").append("=?");
			// The id comes last, as parameter 19, after the eighteen set columns; the update binds
			// type as 1, so every update index is one lower than its insert index.
			sb2.append(" where id=").append("?");
			updateStmt = db.compileStatement(sb2.toString());

			for (LearnTarget learnTarget : learnTargetList) {
				// All 19 parameters are rebound for each target, so nothing carries over from the
				// previous one without a clearBindings call.
				try {
					stmt.bindLong(1, learnTarget.getId());
					stmt.bindString(2, learnTarget.getType());
					stmt.bindString(3, learnTarget.getName());
					stmt.bindString(4, learnTarget.getDesc());
					stmt.bindLong(5, learnTarget.getCompleteCount());
					stmt.bindString(6, learnTarget.getMyHasComplete());
					stmt.bindString(7, learnTarget.getMyCompleteDTDate());
					stmt.bindLong(8, learnTarget.getMyCompleteDTTimeZoneType());
					stmt.bindString(9, learnTarget.getMyCompleteDTTimeZone());
					stmt.bindString(10, learnTarget.getFileDownloadName());
					stmt.bindString(11, learnTarget.getFileDownloadURL());
					stmt.bindString(12, learnTarget.getFileUploadName());
					stmt.bindString(13, learnTarget.getFileUploadURL());
					stmt.bindString(14, learnTarget.getFileUploadDTDate());
					stmt.bindLong(15, learnTarget.getFileUploadDTTimeZoneType());
					stmt.bindString(16, learnTarget.getFileUploadDTTimeZone());
					stmt.bindString(17, learnTarget.getCommentReply());
					stmt.bindLong(18, learnTarget.getOutlineId());
					stmt.bindLong(19, learnTarget.getExNo());
					stmt.executeInsert();
				}
				catch (SQLException e) {

					// An SQLException from the insert, for example an id that is already cached,
					// switches to updating the row with that id. Example: with id 8 cached and ids
					// 8 and 20 in the list, 8 is updated in place and 20 is inserted. If this
					// update also throws, the exception reaches the outer catch, the loop ends and
					// false is returned.
					updateStmt.bindString(1, learnTarget.getType());
					updateStmt.bindString(2, learnTarget.getName());
					updateStmt.bindString(3, learnTarget.getDesc());
					updateStmt.bindLong(4, learnTarget.getCompleteCount());
					updateStmt.bindString(5, learnTarget.getMyHasComplete());
					updateStmt.bindString(6, learnTarget.getMyCompleteDTDate());
					updateStmt.bindLong(7, learnTarget.getMyCompleteDTTimeZoneType());
					updateStmt.bindString(8, learnTarget.getMyCompleteDTTimeZone());
					updateStmt.bindString(9, learnTarget.getFileDownloadName());
					updateStmt.bindString(10, learnTarget.getFileDownloadURL());
					updateStmt.bindString(11, learnTarget.getFileUploadName());
					updateStmt.bindString(12, learnTarget.getFileUploadURL());
					updateStmt.bindString(13, learnTarget.getFileUploadDTDate());
					updateStmt.bindLong(14, learnTarget.getFileUploadDTTimeZoneType());
					updateStmt.bindString(15, learnTarget.getFileUploadDTTimeZone());
					updateStmt.bindString(16, learnTarget.getCommentReply());
					updateStmt.bindLong(17, learnTarget.getOutlineId());
					updateStmt.bindLong(18, learnTarget.getExNo());
					updateStmt.bindLong(19, learnTarget.getId());		
					updateStmt.executeUpdateDelete();
				}
				
				// The exam summary is written after the target row, on both the insert and the
				// update path; an SQLException from ExamSummaryDAO also ends the loop with false.
				if (learnTarget.getExamSummary() != null)
				{
					ExamSummaryDAO.loadData(learnTarget.getExamSummary(), db);
				}
			}
		}
		catch(SQLException e) {
			transactionOk = false;
		}
		finally {
			// Each statement is closed only if it was compiled, since a failure while building the
			// first leaves both null.
			if (stmt != null) {
				stmt.close();
			}
			if (updateStmt != null) {
				updateStmt.close();
			}
		}
		
		
		return transactionOk;
	}
	
	/*************************************************************************
     * This method supports update one row for learn_target table
     * @param lt Learn target data
     * @param db Database handler
     * @return TRUE:(update success) FALSE:(update failure)
     ************************************************************************/
	public static boolean updateRow(LearnTarget lt, SQLiteDatabase db)
	{
		boolean transactionOk = true;
		
		SQLiteStatement updateStmt = null;
		// The target update and any exam summary update run in one transaction, so an SQLException
		// from either rolls both back and returns false. An id with no matching row changes
		// nothing and still returns true.
		db.beginTransaction();
		try{
			StringBuilder sb2 = new StringBuilder();
			sb2.append("update ");
			sb2.append("learn_target");
			sb2.append(" set ");
			sb2.append("type").append("=? ,");
			sb2.append("name").append("=? ,");
			sb2.append("desc").append("=? ,");
			sb2.append("complete_count").append("=? ,");
			sb2.append("my_has_complete").append("=? ,");
			sb2.append("my_complete_dt_date").append("=? ,");
			sb2.append("my_complete_dt_timezone_type").append("=? ,");
			sb2.append("my_complete_dt_timezone").append("=? ,");
			sb2.append("file_download_name").append("=? ,");
			sb2.append("file_download_url").append("=? ,");
			sb2.append("file_upload_name").append("=? ,");
			sb2.append("file_upload_url").append("=? ,");
			sb2.append("file_upload_dt_date").append("=? ,");
			sb2.append("file_upload_dt_timezone_type").append("=? ,");
			sb2.append("file_upload_dt_timezone").append("=? ,");
			sb2.append("comment_reply").append("=? ,");
			sb2.append("outline_id").append("=? ,");
			sb2.append("ex_no").append("=?");
			sb2.append(" where id=").append("?");
			// Parameters 1 to 18 follow the set list above; the id is bound last, as 19.
			updateStmt = db.compileStatement(sb2.toString());
			updateStmt.bindString(1, lt.getType());
			updateStmt.bindString(2, lt.getName());
			updateStmt.bindString(3, lt.getDesc());
			updateStmt.bindLong(4, lt.getCompleteCount());
			updateStmt.bindString(5, lt.getMyHasComplete());
			updateStmt.bindString(6, lt.getMyCompleteDTDate());
			updateStmt.bindLong(7, lt.getMyCompleteDTTimeZoneType());
			updateStmt.bindString(8, lt.getMyCompleteDTTimeZone());
			updateStmt.bindString(9, lt.getFileDownloadName());
			updateStmt.bindString(10, lt.getFileDownloadURL());
			updateStmt.bindString(11, lt.getFileUploadName());
			updateStmt.bindString(12, lt.getFileUploadURL());
			updateStmt.bindString(13, lt.getFileUploadDTDate());
			updateStmt.bindLong(14, lt.getFileUploadDTTimeZoneType());
			updateStmt.bindString(15, lt.getFileUploadDTTimeZone());
			updateStmt.bindString(16, lt.getCommentReply());
			updateStmt.bindLong(17, lt.getOutlineId());
			updateStmt.bindLong(18, lt.getExNo());
			updateStmt.bindLong(19, lt.getId()); //where learn_target.id = ?
			updateStmt.executeUpdateDelete();
			
			if (lt.getExamSummary() != null)
			{
				ExamSummaryDAO.updateRow(lt.getExamSummary(), db);
			}
			
			db.setTransactionSuccessful();
		}
		catch(SQLException e) {
			transactionOk = false;
		} finally {
			if (updateStmt != null) {
				updateStmt.close();
			}
			db.endTransaction();
		}
		
		return transactionOk;
	}
	
	/*************************************************************************
     * This method support delete all rows 
     * @param db Database handler
     * @return Number of deleted rows
     ************************************************************************/	
	public static int deleteAllRow(SQLiteDatabase db)
	{
		// With a null where clause, delete removes every row and returns how many were removed.
		return db.delete("learn_target", null, null);
	}
	
	/*************************************************************************
     * This method support query by using outlineId
     * @param outlineId Search condition (all rows when not positive)
     * @param db Database handler
     * @return List of learn targets with their exam summaries
     ************************************************************************/	
	public static ArrayList<LearnTarget> getLearnTargetList(int outlineId, SQLiteDatabase db) {
		ArrayList<LearnTarget> learnTargetList = new ArrayList<LearnTarget>();
		StringBuffer sb = new StringBuffer("");
		// Example: outlineId 5 gives the selection outline_id=5; for 0 or a negative value the
		// selection stays empty and query adds no where clause, so every target is returned.
		if (outlineId > 0)
		{
			sb.append("outline_id");
			sb.append("=");
			sb.append(outlineId);
		}
		// Null columns select every column in table order, which mapCursorToEntity reads by index;
		// rows are ordered by id.
		Cursor cursor = db.query("learn_target", null, sb.toString(), null, null, null, "id");
		
		//必須取出第一筆資料
		cursor.moveToFirst();
		//取出所有learn_target數據
		while (!cursor.isAfterLast()) {
			LearnTarget learnTarget = mapCursorToEntity(cursor);
			// One extra ExamSummaryDAO lookup runs per target, keyed by the ex_no just read; the
			// target is added whatever that lookup returns.
			learnTarget.setExamSummary(ExamSummaryDAO.getExamSummary(learnTarget.getExNo(), db));
			learnTargetList.add(learnTarget);
			cursor.moveToNext();
		}
		cursor.close();
		
		return learnTargetList;
	}
	
	public int getRowCount()
	{
		// count(*) yields one row even for an empty table; the else branch gives 0 if none comes
		// back.
		cursor = db.rawQuery("select count(*) from " + "learn_target" , null);
		if (cursor.moveToFirst())
		{
			rowCount = cursor.getInt(0);
		}
		else
		{
			rowCount = 0;
		}

		cursor.close();
		
		return rowCount;
	}
	
	public static List<Integer> getExNo(int nOutlineID, SQLiteDatabase db) {
		List<Integer> nReturnValue = new ArrayList<Integer>();
		// The outline id is written into the where clause as an int; no ORDER BY is given, so the
		// order of the returned values is not fixed, and repeated ex_no values are kept.
		Cursor cursor = db.rawQuery("select " + "ex_no" + 
										" from " + "learn_target" + 
										" where (" + "outline_id" + 
													" = " + nOutlineID + ")" , null);
		// Example: targets with ex_no 11 and 12 under outline 5 give a two-element list; an
		// outline with no targets gives null instead of an empty list, so callers must check for
		// null.
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				nReturnValue.add(new Integer(cursor.getInt(0)));
				cursor.moveToNext();
			}
			cursor.close();
			return nReturnValue;
		}
		else
		{
			cursor.close();
			return null;
		}
	}
	
	public static boolean deleteOutline(int OutlineId, SQLiteDatabase db)
	{
		boolean returnValue = true;
		try {
			String deleteRowSQLCmd = "delete from " + 
										"learn_target" + 
										" where " + 
										"outline_id" + 										
										" = "+OutlineId;
			// rawQuery only prepares the delete; it runs when the cursor is first moved, so
			// moveToFirst must stay before close.
			Cursor cursor = db.rawQuery(deleteRowSQLCmd, null);
			cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			// Any exception, not just SQLException, becomes false; an outline with no targets
			// still returns true.
			returnValue = false;
		}

		
		return returnValue;	
	}

    /*************************************************************************
     * This method maps a cursor to learn_target table entity
     * @param cursor Data cursor
     * @return A learn_target table entity
     ************************************************************************/	
	private static LearnTarget mapCursorToEntity(Cursor cursor) {
		// Indices 0 to 18 assume learn_target declares its columns in the order the insert in
		// loadBulkData lists them; ex_no, at index 18, is what getLearnTargetList uses to fetch
		// the exam summary.
		LearnTarget learnTarget = new LearnTarget();
		//0:id
		learnTarget.setId(cursor.getInt(0));
		//1:type
		learnTarget.setType(cursor.getString(1));
		//2:name
		learnTarget.setName(cursor.getString(2));
		//3:desc
		learnTarget.setDesc(cursor.getString(3));		
		//4:complete_count
		learnTarget.setCompleteCount(cursor.getInt(4));
		//5:my_has_complete
		learnTarget.setMyHasComplete(cursor.getString(5));
		//6:my_complete_dt_date
		learnTarget.setMyCompleteDTDate(cursor.getString(6));
		//7:my_complete_dt_timezone_type
		learnTarget.setMyCompleteDTTimeZoneType(cursor.getInt(7));
		//8:my_complete_dt_timezone
		learnTarget.setMyCompleteDTTimeZone(cursor.getString(8));
		//9:file_download_name
		learnTarget.setFileDownloadName(cursor.getString(9));
		//10:file_download_url
		learnTarget.setFileDownloadURL(cursor.getString(10));
		//11:file_upload_name
		learnTarget.setFileUploadName(cursor.getString(11));
		//12:file_upload_url
		learnTarget.setFileUploadURL(cursor.getString(12));
		//13:file_upload_dt_date
		learnTarget.setFileUploadDTDate(cursor.getString(13));
		//14:file_upload_dt_timezone_type
		learnTarget.setFileUploadDTTimeZoneType(cursor.getInt(14));
		//15:file_upload_dt_timezone
		learnTarget.setFileUploadDTTimeZone(cursor.getString(15));
		//16:comment_reply
		learnTarget.setCommentReply(cursor.getString(16));
		//17:outline_id
		learnTarget.setOutlineId(cursor.getInt(17));
		//18:ex_no
		learnTarget.setExNo(cursor.getInt(18));
		
		return learnTarget;
	}
}
