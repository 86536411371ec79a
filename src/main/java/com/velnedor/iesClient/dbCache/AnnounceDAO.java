/*
 * Caches announcements in the local SQLite table announce, one row per announce id, with an
 * attachment flag, name and type. Writes go through loadBulkData, which replaces each incoming id
 * inside one transaction and can first empty the table via cleanData. Reads map rows back to
 * Announce objects by column position.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Announce;

import java.util.ArrayList;
import java.util.List;

public class AnnounceDAO implements CacheDBInterface, CommonClientInterface {
	
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private int messageID;
	private Announce announce = null;
	
	
	public AnnounceDAO(SQLiteDatabase db) {
	    this.db = db;
	            
	}
		
	public int getMessageID(){
		return messageID;
	}
	
	/**
	 * Removes every row in its own transaction and returns false if the delete raises
	 * SQLException. The finally block still ends the transaction and closes the statement on both
	 * paths.
	 */
	public boolean cleanData(){
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append("announce");
		SQLiteStatement stmt = db.compileStatement(sb.toString());
		try{
			db.beginTransaction();
			stmt.clearBindings();
			stmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		}catch(SQLException e){	    	  
			return false;
		}finally {
			db.endTransaction();
			stmt.close();
		}
		return true;
	}	
	
	/**
	 * Deleting and then inserting each item makes this an upsert keyed by announce id: loading id
	 * 7 twice leaves one row holding the second item's values. The insert has no column list, so
	 * the table must have exactly these four columns in this order. On SQLException it returns
	 * false and nothing in the batch is committed.
	 */
	public boolean loadBulkData(List<Announce> announcesList, boolean removeFirst){
		boolean isSuccess = true;
		db.beginTransaction();
		
		StringBuilder delete = new StringBuilder();
		delete.append("delete from ").append("announce")
		.append(" where ").append("announce_id").append("=? ");
		SQLiteStatement deleteStmt = db.compileStatement(delete.toString());
		
		StringBuilder insert = new StringBuilder();
		insert.append("insert into ").append("announce")
		.append(" values (")
		.append("?,")
		.append("?,")
		.append("?,")
		.append("?)");
		SQLiteStatement insertStmt = db.compileStatement(insert.toString());
		
		try {
			
			if (removeFirst) {
				// cleanData opens a transaction nested inside this one, so its delete is kept only
				// if the whole load later succeeds.
				if (!cleanData()) {
					return false;
				}
			}
			
			for (Announce announce : announcesList) {
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, announce.getAnnounceId());
				deleteStmt.executeUpdateDelete();
				
				
				insertStmt.clearBindings();				
		    	insertStmt.bindLong(1, announce.getAnnounceId());
		    	// bindString throws IllegalArgumentException on null, and the SQLException catch
		    	// does not handle that, so each attachment field must be non-null.
		    	insertStmt.bindString(2, announce.getAnnounceHasAttach());
		    	insertStmt.bindString(3, announce.getAnnounceAttachName());
		    	insertStmt.bindString(4, announce.getAnnounceAttachType());
		    	insertStmt.executeInsert();
			}
			db.setTransactionSuccessful();
			
	    }catch(SQLException e){	    	  
	    	isSuccess = false;
	    }finally {
	      db.endTransaction();
	      deleteStmt.close();
	      insertStmt.close();
	    }
		
		return isSuccess;		
	}
	
	public int getRowCount(){
		
		String sql = "select count(*) from announce";	 
		Cursor cursor  = db.rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	public  ArrayList<Announce> getAllData() {
		ArrayList<Announce> itemList = new ArrayList<Announce>();
		
		Cursor cursor = db.query("announce", null, null, null, null, null, null); 
		// begin from head
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			itemList.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return itemList;
	}
	
	/**
	 * Returns null rather than an empty list when no row matches, unlike getAllData. The int id is
	 * concatenated into the SQL.
	 */
	public  List<Announce> getAnnounce(int announce_id) {
		
		List<Announce> list = new ArrayList<Announce>();
		Cursor cursor = db.rawQuery("select * from "+ "announce"+" where ("+"announce_id"+" = "+announce_id+")",null);
		
		if (cursor.moveToFirst()) {
			
			cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {      		 
	        	
	        	list.add(mapCursorToEntity(cursor));
	        	cursor.moveToNext();		        		            
			}
			cursor.close();						
				
	        return list;
	        
	  	}
	  	else{        		
	  		cursor.close();
	  		return null;
	  	}
	}

    /**
     * The call to moveToFirst is what makes the cursor step the delete statement. Any exception is
     * reported as false.
     */
    public boolean deleteAnnounceId(int announceId)
    {
        try {
            String sql = "delete from "+ "announce"+" where "+"announce_id"+" = "+announceId;
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            c.close();
            return true;
        }catch(Exception e){
            return false;
        }
    }

	/**
	 * Reads by position (0 id, 1 has-attach, 2 attach name, 3 attach type), which matches the
	 * order loadBulkData inserts.
	 */
	private Announce mapCursorToEntity(Cursor cursor) {
		Announce item = new Announce();
		item.setAnnounceId(cursor.getInt(0));
		item.setAnnounceHasAttach(cursor.getString(1));
		item.setAnnounceAttachName(cursor.getString(2));
		item.setAnnounceAttachType(cursor.getString(3));
		
		return item;		
	}
}
