/*
 * Stores CMS info records in the SQLite table cms_info, keyed by rid. The static methods take the
 * database as a parameter and need no instance: loadData inserts and falls back to an update,
 * updateRow updates inside a transaction, and getCMSInfo, deleteCmsrid and deleteAllRow read or
 * remove rows. Only getRowCount uses an instance, and it keeps its cursor and result in fields.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.CMSInfo;

public class CMSInfoDAO implements CacheDBInterface {
	
	private SQLiteDatabase db;
	private Cursor cursor = null;
	private int messageID;
	private int rowCount;
	
	
	public CMSInfoDAO(SQLiteDatabase db) {
	    this.db = db;
	            
	}
		
	public int getMessageID(){
		return messageID;
	}
	
	/**
	 * An upsert without a transaction: the insert is tried first, and any SQLException from it,
	 * such as for a rid that already exists, switches to an update of all other columns where rid
	 * matches. It returns false only when compiling a statement or the update itself throws
	 * SQLException. An update that matches no row still returns true.
	 */
	public static boolean loadData(CMSInfo data, SQLiteDatabase db){
		
		try {
			StringBuilder insert = new StringBuilder();
			insert.append("insert into ").append("cms_info").append("(")
			.append("rid").append(",")
			.append("rname").append(",")
			.append("type").append(",")
			.append("video_url").append(",")
			.append("video_vga_url").append(",")
			.append("thumbnail").append(",")
			.append("class_type").append(",")
			.append("youtube_id").append(",")
			.append("player_type").append(",")
			.append("file_download_url").append(",")
			.append("web_url").append(",")
			.append("update_dt_date").append(",")
			.append("update_dt_timezone_type").append(",")
			.append("update_dt_timezone")
			.append(") values (")
			.append("?,")			
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?,")
			.append("?);");
			// Both statements are compiled before the insert is tried so the fallback can use the
			// update at once. The inner finally closes both whichever path ran.
			SQLiteStatement insertStmt = db.compileStatement(insert.toString());
			
			StringBuilder update = new StringBuilder();
			update.append("update ").append("cms_info").append(" set ")
				  .append("rname").append("=? ,")
				  .append("type").append("=? ,")
				  .append("video_url").append("=? ,")
				  .append("video_vga_url").append("=? ,")
				  .append("thumbnail").append("=? ,")
				  .append("class_type").append("=? ,")
				  .append("youtube_id").append("=? ,")
				  .append("player_type").append("=? ,")
				  .append("file_download_url").append("=? ,")
				  .append("web_url").append("=? ,")
				  .append("update_dt_date").append("=? ,")
				  .append("update_dt_timezone_type").append("=? ,")
				  .append("update_dt_timezone").append("=?")
				  .append(" where ").append("rid").append("=?");
		
			SQLiteStatement updateStmt = db.compileStatement(update.toString());

			try {				
		    	//Insert
		    	insertStmt.bindLong(1, data.getRid());
		    	insertStmt.bindString(2, data.getRname());
		    	insertStmt.bindString(3, data.getType());
		    	insertStmt.bindString(4, data.getVideoURL());
		    	insertStmt.bindString(5, data.getVideoVgaURL());
		    	insertStmt.bindString(6, data.getThumbnail());
		    	insertStmt.bindString(7, data.getClassType());
		    	insertStmt.bindString(8, data.getYouTubeId());
		    	insertStmt.bindString(9, data.getPlayerType());
		    	insertStmt.bindString(10, data.getFileDownloadURL());
		    	insertStmt.bindString(11, data.getWebURL());
		    	insertStmt.bindString(12, data.getUpdateDTDate());
		    	insertStmt.bindLong(13, data.getUpdateDTTimeZoneType());
		    	insertStmt.bindString(14, data.getUpdateDTTimeZone());
		    	
		    	insertStmt.executeInsert();		    	
		    }catch (SQLException e) {
		    	//Update when the row already exists
				updateStmt.bindString(1, data.getRname());
		    	updateStmt.bindString(2, data.getType());
		    	updateStmt.bindString(3, data.getVideoURL());
		    	updateStmt.bindString(4, data.getVideoVgaURL());
		    	updateStmt.bindString(5, data.getThumbnail());
		    	updateStmt.bindString(6, data.getClassType());
		    	updateStmt.bindString(7, data.getYouTubeId());
		    	updateStmt.bindString(8, data.getPlayerType());
		    	updateStmt.bindString(9, data.getFileDownloadURL());
		    	updateStmt.bindString(10, data.getWebURL());
		    	updateStmt.bindString(11, data.getUpdateDTDate());
		    	updateStmt.bindLong(12, data.getUpdateDTTimeZoneType());
		    	updateStmt.bindString(13, data.getUpdateDTTimeZone());	    	
		    	updateStmt.bindLong(14, data.getRid());
		    	updateStmt.executeUpdateDelete();
		    }finally {
		    	insertStmt.close();
		    	updateStmt.close();
		    }		
			
		}catch(SQLException e){	    	  
			return false;
		}
	
		return true;
	}

	
	/**
	 * Commits only when the update runs without SQLException. An update for a rid with no row
	 * changes nothing and still returns true. The statement is closed in the inner finally before
	 * the transaction is marked successful.
	 */
	public static boolean updateRow(CMSInfo data, SQLiteDatabase db){
		boolean isSuccess = true;
		db.beginTransaction();
		
		try {				
			StringBuilder update = new StringBuilder();
			update.append("update ").append("cms_info").append(" set ")
				  .append("rname").append("=? ,")
				  .append("type").append("=? ,")
				  .append("video_url").append("=? ,")
				  .append("video_vga_url").append("=? ,")
				  .append("thumbnail").append("=? ,")
				  .append("class_type").append("=? ,")
				  .append("youtube_id").append("=? ,")
				  .append("player_type").append("=? ,")
				  .append("file_download_url").append("=? ,")
				  .append("web_url").append("=? ,")
				  .append("update_dt_date").append("=? ,")
				  .append("update_dt_timezone_type").append("=? ,")
				  .append("update_dt_timezone").append("=?")
				  .append(" where ").append("rid").append("=?");
				 
			SQLiteStatement updateStmt = db.compileStatement(update.toString());

	    	try {
	    	//Update
			updateStmt.bindString(1, data.getRname());
	    	updateStmt.bindString(2, data.getType());
	    	updateStmt.bindString(3, data.getVideoURL());
	    	updateStmt.bindString(4, data.getVideoVgaURL());
	    	updateStmt.bindString(5, data.getThumbnail());
	    	updateStmt.bindString(6, data.getClassType());
	    	updateStmt.bindString(7, data.getYouTubeId());
	    	updateStmt.bindString(8, data.getPlayerType());
	    	updateStmt.bindString(9, data.getFileDownloadURL());
	    	updateStmt.bindString(10, data.getWebURL());
	    	updateStmt.bindString(11, data.getUpdateDTDate());
	    	updateStmt.bindLong(12, data.getUpdateDTTimeZoneType());
	    	updateStmt.bindString(13, data.getUpdateDTTimeZone());	    	
	    	updateStmt.bindLong(14, data.getRid());
	    	updateStmt.executeUpdateDelete();
	    	} finally {
	    		updateStmt.close();
	    	}
	    	
			db.setTransactionSuccessful();
			
	    }catch(SQLException e){	    	  
	    	isSuccess = false;
	    }finally {
	      db.endTransaction();
	    }
		
		return isSuccess;		
	}
	
	
	
	/**
	 * Deletes every row, since there is no where clause, and returns whatever
	 * SQLiteDatabase.delete reports.
	 */
	public static int deleteAllRow(SQLiteDatabase db){
		int i = db.delete("cms_info", null, null);
		return i;
	}
	

	
	/**
	 * Returns an empty CMSInfo, not null, when no row has this rid, so a null check cannot detect
	 * a miss. If several rows matched, only the first is mapped.
	 */
	public static CMSInfo getCMSInfo(int RId, SQLiteDatabase db){
		CMSInfo cmsinfo_data = new CMSInfo();
		   Cursor cursor = db.query("cms_info", null, "rid"+"="+RId,
				     null, null, null, null);
		   
		   if(cursor.moveToFirst()){
			   cmsinfo_data = mapCursorToEntity(cursor);	
		   }
		   cursor.close();
		   
		return cmsinfo_data;
	}
	
	/**
	 * The count is kept in the rowCount field as well as returned, and is 0 when the cursor yields
	 * no row.
	 */
	public int getRowCount(){
		
		String sql = "select count(*) from "+"cms_info";	 
		cursor  = db.rawQuery(sql, null);
		if(cursor.moveToFirst()){
			rowCount = cursor.getInt(0);
		}
		else{
			rowCount = 0;
		}
		cursor.close();
		return rowCount;
	}
	
	/**
	 * The rid is concatenated into the SQL, and moveToFirst is what makes the cursor step the
	 * delete. Any exception becomes false.
	 */
	public static boolean deleteCmsrid(int rid, SQLiteDatabase db)
	{
		try {
			String sql = "delete from "+"cms_info"+ " where "+"rid" +" = "+rid;
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			c.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Reads columns by position, so it matches only if cms_info declares them in the order the
	 * insert lists them, from rid at 0 to update_dt_timezone at 13. Index 12 is read as an int.
	 */
	private static CMSInfo mapCursorToEntity(Cursor cursor) {
		CMSInfo item = new CMSInfo();
		item.setRid(cursor.getInt(0));
		item.setRname(cursor.getString(1));
		item.setType(cursor.getString(2));
		item.setVideoURL(cursor.getString(3));
		item.setVideoVgaURL(cursor.getString(4));
		item.setThumbnail(cursor.getString(5));
		item.setClassType(cursor.getString(6));
		item.setYouTubeId(cursor.getString(7));
		item.setPlayerType(cursor.getString(8));
		item.setFileDownloadURL(cursor.getString(9));
		item.setWebURL(cursor.getString(10));
		item.setUpdateDTDate((cursor.getString(11)));
		item.setUpdateDTTimeZoneType(cursor.getInt(12));
		item.setUpdateDTTimeZone(cursor.getString(13));
		
		return item;		
	}
}
