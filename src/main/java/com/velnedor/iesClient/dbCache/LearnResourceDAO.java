/*
 * Caches learn resources in the learn_resource table and links each one to a CMS info record
 * through cms_info_rid. Most methods are static and take the database handle as an argument; only
 * getRowCount uses the handle stored by the constructor. loadBulkData inserts each resource or,
 * when the insert fails, updates the row with the same id, then passes any attached CMS info to
 * CMSInfoDAO. updateRow does the same for a single resource inside its own transaction, and
 * getLearnResourceList reads resources ordered by id and fills in each one's CMS info with a
 * further lookup.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.LearnResource;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO Class for learn_resource table
 */
public class LearnResourceDAO implements CacheDBInterface {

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
	public LearnResourceDAO (SQLiteDatabase database)
	{
		db = database;
	}
	
	/*************************************************************************
     * This method supports bulk insert for learn_resource table
     * @param list Learn resource data
     * @return TRUE:(bulk insert success) FALSE:(bulk insert failure)
     * Note:Bulk insert tries insert first and updates the row when the
     * insert fails. This method will support insert or update.
     ************************************************************************/
	public static boolean loadBulkData(List<LearnResource> list, SQLiteDatabase db) {
		// Opens no transaction of its own, unlike updateRow, so unless the caller holds one each
		// statement commits by itself and rows stored before a failure stay. Both statements are
		// compiled once and reused for every resource.
		List<LearnResource> learnResourceList = list;
		boolean transactionOk = true;
		SQLiteStatement stmt = null;
		SQLiteStatement updateStmt = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ");
			sb.append("learn_resource");
			sb.append("(");
			sb.append("id,");
			sb.append("name").append(",");
			sb.append("desc").append(",");
			sb.append("keyword").append(",");
			sb.append("display_type").append(",");
			sb.append("complete_count").append(",");
			sb.append("my_has_complete").append(",");
			sb.append("my_complete_dt_date").append(",");
			sb.append("my_complete_dt_timezone_type").append(",");
			sb.append("my_complete_dt_timezone").append(",");
			sb.append("outline_id").append(",");
			sb.append("cms_info_rid").append(",");
			sb.append("my_complete_rank");
			// Thirteen placeholders, one per listed column, bound as parameters 1 to 13 in the
			// same order below.
			sb.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?);");
			stmt = db.compileStatement(sb.toString());
			
			StringBuilder sb2 = new StringBuilder();
			sb2.append("update ");
			sb2.append("learn_resource");
			sb2.append(" set ");
			sb2.append("name").append("=? ,");
			sb2.append("desc").append("=? ,");
			sb2.append("keyword").append("=? ,");
			sb2.append("display_type").append("=? ,");
			sb2.append("complete_count").append("=? ,");
			sb2.append("my_has_complete").append("=? ,");
			sb2.append("my_complete_dt_date").append("=? ,");
			sb2.append("my_complete_dt_timezone_type").append("=? ,");
			sb2.append("my_complete_dt_timezone").append("=? ,");
			sb2.append("outline_id").append("=? ,");
			sb2.append("cms_info_rid").append("=? ,");
			sb2.append("my_complete_rank").append("=?");
			// The id goes last, as parameter 13, after the twelve set columns.
			sb2.append(" where id=").append("?");
			updateStmt = db.compileStatement(sb2.toString());

			for (LearnResource learnResource : learnResourceList) {
				// All 13 parameters are rebound for each resource, so no value carries over from
				// the previous one.
				try {
					stmt.bindLong(1, learnResource.getId());
					stmt.bindString(2, learnResource.getName());
					stmt.bindString(3, learnResource.getDesc());
					stmt.bindString(4, learnResource.getKeyword());
					stmt.bindString(5, learnResource.getDisplayType());
					stmt.bindLong(6, learnResource.getCompleteCount());
					stmt.bindString(7, learnResource.getMyHasComplete());
					stmt.bindString(8, learnResource.getMyCompleteDTDate());
					stmt.bindLong(9, learnResource.getMyCompleteDTTimeZoneType());
					stmt.bindString(10, learnResource.getMyCompleteDTTimeZone());
					stmt.bindLong(11, learnResource.getOutlineId());
					stmt.bindLong(12, learnResource.getCmsInfoRid());
					stmt.bindLong(13, learnResource.getMyCompleteRank());
					stmt.executeInsert();	
				}
				catch (SQLException e) {
					// An SQLException from the insert, such as a clash on an existing id, falls
					// back to updating that id. Example: with id 4 already cached and ids 10 and 4
					// in the list, 10 is inserted and 4 is updated in place. If the update throws
					// too, the exception reaches the outer catch, the loop stops and false is
					// returned.
					updateStmt.bindString(1, learnResource.getName());
					updateStmt.bindString(2, learnResource.getDesc());
					updateStmt.bindString(3, learnResource.getKeyword());
					updateStmt.bindString(4, learnResource.getDisplayType());
					updateStmt.bindLong(5, learnResource.getCompleteCount());
					updateStmt.bindString(6, learnResource.getMyHasComplete());
					updateStmt.bindString(7, learnResource.getMyCompleteDTDate());
					updateStmt.bindLong(8, learnResource.getMyCompleteDTTimeZoneType());
					updateStmt.bindString(9, learnResource.getMyCompleteDTTimeZone());
					updateStmt.bindLong(10, learnResource.getOutlineId());
					updateStmt.bindLong(11, learnResource.getCmsInfoRid());
					updateStmt.bindLong(12, learnResource.getMyCompleteRank());
					updateStmt.bindLong(13, learnResource.getId()); //where learn_resource.id = ?
					updateStmt.executeUpdateDelete();		
				}
				
				// CMS info is written after the resource row, whether that row was inserted or
				// updated; an SQLException from CMSInfoDAO also stops the loop and yields false.
				if (learnResource.getCmsInfo() != null)
				{
					CMSInfoDAO.loadData(learnResource.getCmsInfo(), db);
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
     * This method supports update one row for learn_resource table
     * @param ln Learn resource data
     * @return TRUE:(update success) FALSE:(update failure)
     ************************************************************************/	
	public static boolean updateRow(LearnResource ln, SQLiteDatabase db)
	{
		boolean transactionOk = true;
		
		SQLiteStatement updateStmt = null;
		// The resource update and any CMS info update share one transaction, so an SQLException
		// from either rolls both back and returns false. An id with no matching row updates
		// nothing and still returns true.
		db.beginTransaction();
		try{
			StringBuilder sb2 = new StringBuilder();
			sb2.append("update ");
			sb2.append("learn_resource");
			sb2.append(" set ");
			sb2.append("name").append("=? ,");
			sb2.append("desc").append("=? ,");
			sb2.append("keyword").append("=? ,");
			sb2.append("display_type").append("=? ,");
			sb2.append("complete_count").append("=? ,");
			sb2.append("my_has_complete").append("=? ,");
			sb2.append("my_complete_dt_date").append("=? ,");
			sb2.append("my_complete_dt_timezone_type").append("=? ,");
			sb2.append("my_complete_dt_timezone").append("=? ,");
			sb2.append("outline_id").append("=? ,");
			sb2.append("cms_info_rid").append("=? ,");
			sb2.append("my_complete_rank").append("=? ");
			sb2.append(" where id=").append("?");
			updateStmt = db.compileStatement(sb2.toString());
			updateStmt.bindString(1, ln.getName());
			updateStmt.bindString(2, ln.getDesc());
			updateStmt.bindString(3, ln.getKeyword());
			updateStmt.bindString(4, ln.getDisplayType());
			updateStmt.bindLong(5, ln.getCompleteCount());
			updateStmt.bindString(6, ln.getMyHasComplete());
			updateStmt.bindString(7, ln.getMyCompleteDTDate());
			updateStmt.bindLong(8, ln.getMyCompleteDTTimeZoneType());
			updateStmt.bindString(9, ln.getMyCompleteDTTimeZone());
			updateStmt.bindLong(10, ln.getOutlineId());
			updateStmt.bindLong(11, ln.getCmsInfoRid());
			updateStmt.bindLong(12, ln.getMyCompleteRank());
			updateStmt.bindLong(13, ln.getId()); //where learn_resource.id = ?
			updateStmt.executeUpdateDelete();
			
			if (ln.getCmsInfo() != null)
			{
				CMSInfoDAO.updateRow(ln.getCmsInfo(), db);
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
		return db.delete("learn_resource", null, null);
	}
	
	/*************************************************************************
     * This method support query by using outlineId
     * @param outlineId Search condition (all rows when not positive)
     * @return List of learn resources with their CMS info
     ************************************************************************/	
	public static ArrayList<LearnResource> getLearnResourceList(int outlineId, SQLiteDatabase db) {
		ArrayList<LearnResource> learnResourceList = new ArrayList<LearnResource>();
		StringBuffer sb = new StringBuffer("");
		// Example: outlineId 3 gives the selection outline_id=3; for 0 or -1 the selection stays
		// empty and query adds no where clause.
		if (outlineId > 0)
		{
			sb.append("outline_id");
			sb.append("=");
			sb.append(outlineId);
		}
		// Null columns select every column in table order, which mapCursorToEntity reads by index;
		// rows come back ordered by id.
		Cursor cursor = db.query("learn_resource", null, sb.toString(), null, null, null, "id");
		
		//必須取出第一筆資料
		cursor.moveToFirst();
		//取出所有learn_resource數據
		while (!cursor.isAfterLast()) {
			LearnResource learnResource = mapCursorToEntity(cursor);
			// One extra CMSInfoDAO lookup runs for each resource, keyed by the cms_info_rid just
			// read from the row.
			learnResource.setCmsInfo(CMSInfoDAO.getCMSInfo(learnResource.getCmsInfoRid(), db));
			learnResourceList.add(learnResource);
			cursor.moveToNext();
		}
		cursor.close();
		
		return learnResourceList;
	}
	
	public int getRowCount()
	{
		// count(*) yields one row even for an empty table; the else branch gives 0 if none comes
		// back.
		cursor = db.rawQuery("select count(*) from " + "learn_resource" , null);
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
	
	public static boolean deleteOutline(int OutlineId, SQLiteDatabase db)
	{
		boolean returnValue = true;
		try {
			String deleteRowSQLCmd = "delete from "+"learn_resource"+
					" where "+"outline_id"+" = "+OutlineId;
			// rawQuery only prepares the delete; it runs when the cursor is first moved, so
			// moveToFirst must stay before close.
			Cursor cursor = db.rawQuery(deleteRowSQLCmd, null);
			cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			// Any exception, not just SQLException, becomes false; an outline with no resources
			// still returns true.
			returnValue = false;
		}
		
		return returnValue;
	}

    /*************************************************************************
     * This method maps a cursor to learn_resource table entity
     * @param cursor Data cursor
     * @return A learn_resource table entity
     ************************************************************************/	
	private static LearnResource mapCursorToEntity(Cursor cursor) {
		// Indices 0 to 12 assume learn_resource declares its columns in the order that the insert
		// in loadBulkData lists them.
		LearnResource learnResouce = new LearnResource();
		//0:id
		learnResouce.setId(cursor.getInt(0));
		//1:name
		learnResouce.setName(cursor.getString(1));
		//2:desc
		learnResouce.setDesc(cursor.getString(2));
		//3:keyword
		learnResouce.setKeyword(cursor.getString(3));		
		//4:display_type
		learnResouce.setDisplayType(cursor.getString(4));
		//5:complete_count
		learnResouce.setCompleteCount(cursor.getInt(5));
		//6:my_has_complete
		learnResouce.setMyHasComplete(cursor.getString(6));
		//7:my_complete_dt_date
		learnResouce.setMyCompleteDTDate(cursor.getString(7));
		//8:my_complete_dt_timezone_type
		learnResouce.setMyCompleteDTTimeZoneType(cursor.getInt(8));
		//9:my_complete_dt_timezone
		learnResouce.setMyCompleteDTTimeZone(cursor.getString(9));
		//10:outline_id
		learnResouce.setOutlineId(cursor.getInt(10));
		//11:cms_info_rid
		learnResouce.setCmsInfoRid(cursor.getInt(11));
		//12:my_complete_rank
		learnResouce.setMyCompleteRank(cursor.getInt(12));
		
		return learnResouce;
	}
}
