/*
 * Caches cloudas rows (ex number, type, name, creation date fields and course number) in the
 * SQLite table cloudases. Two loadBulkData overloads write lists: one replaces each ex number
 * inside a transaction and can empty the table first, and the other always empties the table and
 * inserts with an update fallback, using statements kept in fields. The query methods map rows to
 * Cloudas objects by position, newest creation date first, and two of them join courses to filter
 * by year and sorder. The cursor and whereClause fields are overwritten by each call that uses
 * them.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Cloudas;

import java.util.ArrayList;
import java.util.List;

public class CloudasDAO implements CacheDBInterface {
	
	private SQLiteDatabase db;
	/**
	 * Used only by the one-argument loadBulkData, which closes and recompiles them on each call.
	 * They stay open after it returns.
	 */
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private int messageID;
	private int rowCount;
	/**
	 * Overwritten by loadBulkData(List) with the ex_no filter and by getCloudasList with a course
	 * filter, so its value reflects whichever of those ran last.
	 */
	private String whereClause = "";
	private String updateColumnList = "";
	private String orderByClause = "create_dt_date"+" desc";
	
	private Cursor cursor = null;
	private Cloudas cloudas = null;
	
	
	public CloudasDAO(SQLiteDatabase db) {
	    this.db = db;
	            
	}
		
	public int getMessageID(){
		return messageID;
	}
	
	/**
	 * Empties the table in its own transaction and returns false on SQLException. When called from
	 * loadBulkData, it nests inside that method's transaction.
	 */
	public boolean clearnData(){
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append("cloudases");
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
	 * Deletes and then inserts each item by ex number, so a repeated ex number leaves the last
	 * item's values. The values clause has no column list, so the table must have these seven
	 * columns in this order. The batch, including an optional clearnData, commits only if no
	 * SQLException occurs.
	 */
	public boolean loadBulkData(List<Cloudas> cloudasList, boolean removeFirst){
		boolean isSuccess = true;
		db.beginTransaction();
		
		StringBuilder delete = new StringBuilder();
		delete.append("delete from ").append("cloudases")
		.append(" where ").append("ex_no").append("=? ");
		SQLiteStatement deleteStmt = db.compileStatement(delete.toString());
		
		StringBuilder insert = new StringBuilder();
		insert.append("insert into ").append("cloudases")
		.append(" values (")
		.append("?,")
		.append("?,")
		.append("?,")
		.append("?,")
		.append("?,")
		.append("?,")
		.append("?)");
		SQLiteStatement insertStmt = db.compileStatement(insert.toString());
		
		try {
			
			if (removeFirst) {
				// Returning here still runs the finally block, which closes both statements and
				// ends the transaction without marking it successful.
				if (!clearnData()) {
					return false;
				}
			}
			
			for (Cloudas data : cloudasList) {
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, data.getExNo());
				deleteStmt.executeUpdateDelete();
								
				insertStmt.clearBindings();				
		    	insertStmt.bindLong(1, data.getExNo());
		    	insertStmt.bindString(2, data.getExType());
		    	insertStmt.bindString(3, data.getExName());
		    	insertStmt.bindString(4, data.getCreateDTDate());
		    	insertStmt.bindLong(5, data.getCreateDTTimeZoneType());
		    	insertStmt.bindString(6, data.getCreateDTTimeZone());
		    	insertStmt.bindLong(7, data.getCourseNo());
		    	insertStmt.executeInsert();
			}
			db.setTransactionSuccessful();
			
	    }catch(SQLException e){	    	  
	    	isSuccess = false;
	    }finally {
	      deleteStmt.close();
	      insertStmt.close();
	      db.endTransaction();
	    }
		
		return isSuccess;		
	}
	
	
	/**
	 * Always empties the table first, then inserts each item. When an insert throws SQLException,
	 * as for an ex number repeated in the list, an update on that ex number applies the item
	 * instead, so the later duplicate wins.
	 */
	public boolean loadBulkData(List<Cloudas> cloudasList){
		// Both fragments are rebuilt before the update statement is compiled, so a whereClause
		// left behind by getCloudasList does not reach it.
		whereClause = " where "+"ex_no"+"=?";	
		updateColumnList =    "ex_type"+"=? , "
							+ "ex_name"+"=? , "
							+ "create_dt_date"+"=? , "
							+ "create_dt_timezone_type"+"=? , "
							+ "create_dt_timezone"+"=? , "
							+ "course_no"+"=?";
		
		boolean isSuccess = true;
		db.beginTransaction();
		
		try {			
			isSuccess = true;
			// This runs inside the transaction, so the table is restored if the load below rolls
			// back.
			db.delete("cloudases", null, null);

			if (insertStmt != null) insertStmt.close();
			if (updateStmt != null) updateStmt.close();
			insertStmt = db.compileStatement("insert into "+"cloudases"+
					" values (?,?,?,?,?,?,?);");
			updateStmt = db.compileStatement("update "+"cloudases"+" set "+updateColumnList+whereClause);

			for(Cloudas cloudases : cloudasList){
				
				try {
			    	//Insert
					insertStmt.bindLong(1, cloudases.getExNo());
					insertStmt.bindString(2, cloudases.getExType());
					insertStmt.bindString(3, cloudases.getExName());
					insertStmt.bindString(4, cloudases.getCreateDTDate());
					insertStmt.bindLong(5, cloudases.getCreateDTTimeZoneType());
					insertStmt.bindString(6, cloudases.getCreateDTTimeZone());
					insertStmt.bindLong(7, cloudases.getCourseNo());

					insertStmt.executeInsert();		    	
			    }catch (SQLException e) {
			    	//Update
			    	
			    	updateStmt.bindString(1, cloudases.getExType());
			    	updateStmt.bindString(2, cloudases.getExName());
			    	updateStmt.bindString(3, cloudases.getCreateDTDate());
			    	updateStmt.bindLong(4, cloudases.getCreateDTTimeZoneType());
			    	updateStmt.bindString(5, cloudases.getCreateDTTimeZone());
			    	updateStmt.bindLong(6, cloudases.getCourseNo());
			    	// The ex number binds last to fill the where clause, and the other six values
			    	// take positions 1 to 6.
			    	updateStmt.bindLong(7, cloudases.getExNo());
			    	updateStmt.executeUpdateDelete();				
				}				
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
	 * Returns null instead of an empty list when the table has no rows, so callers must check for
	 * null.
	 */
	public List<Cloudas> getAllCloudasList() {
		   List<Cloudas> list = new ArrayList<Cloudas>();
		   cursor = db.rawQuery("select * from "+"cloudases"+
				   	   			" order by "+"cloudases"+"."+"create_dt_date"+" desc" , null);
	       if(cursor.moveToFirst()) {
	        	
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
	 * Filters on year and sorder across the join and on an ex name that contains key. The %
	 * wrapping turns "lab" into "%lab%", which matches "Lab 2" because SQLite's LIKE ignores ASCII
	 * case by default, and any % or _ inside key also acts as a wildcard. Returns null when
	 * nothing matches.
	 */
	public List<Cloudas> getCloudasListWithExNameKeyword(int year, int sorder, String key) {				
			   List<Cloudas> list = new ArrayList<Cloudas>();
			   StringBuffer sqlDescription = new StringBuffer("");
			   sqlDescription.append("select ").append("cloudases").append(".").append("ex_no")
			   .append(", ").append("cloudases").append(".").append("ex_type")	
			   .append(", ").append("cloudases").append(".").append("ex_name")	
			   .append(", ").append("cloudases").append(".").append("create_dt_date")	
			   .append(", ").append("cloudases").append(".").append("create_dt_timezone_type")	
			   .append(", ").append("cloudases").append(".").append("create_dt_timezone")	
			   .append(", ").append("cloudases").append(".").append("course_no")
			   .append(" from ").append("cloudases")   	
			   .append(" join ").append("courses") 
			   .append(" on ").append("courses").append(".").append("course_no")		
			   .append(" = ").append("cloudases").append(".").append("course_no")			   				   			   
				.append(" where ").append("year")		
				.append(" = ").append(year).append(" and ")
				.append("sorder")		
				.append(" = ").append(sorder)								
				.append(" and ").append("cloudases").append(".").append("ex_name")
				.append(" like ?")
				.append(" order by ").append("cloudases")
				.append(".").append("create_dt_date").append(" desc");
					   
			   // the keyword is bound as a parameter instead of being spliced into the SQL
			   cursor = db.rawQuery(sqlDescription.toString() , new String[] { "%" + key + "%" });
		       if(cursor.moveToFirst()) {
		        	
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
	 * Uses the same join and ordering as the keyword search, without the name filter. Year and
	 * sorder are concatenated ints, and it returns null when nothing matches.
	 */
	public List<Cloudas> getCourseList(int year, int sorder) {				
		   List<Cloudas> list = new ArrayList<Cloudas>();
		   StringBuffer sqlDescription = new StringBuffer("");
		   sqlDescription.append("select ").append("cloudases").append(".").append("ex_no")
		   .append(", ").append("cloudases").append(".").append("ex_type")	
		   .append(", ").append("cloudases").append(".").append("ex_name")	
		   .append(", ").append("cloudases").append(".").append("create_dt_date")	
		   .append(", ").append("cloudases").append(".").append("create_dt_timezone_type")	
		   .append(", ").append("cloudases").append(".").append("create_dt_timezone")	
		   .append(", ").append("cloudases").append(".").append("course_no")
		   .append(" from ").append("cloudases")   	
		   .append(" join ").append("courses") 
		   .append(" on ").append("courses").append(".").append("course_no")		
		   .append(" = ").append("cloudases").append(".").append("course_no")			   				   			   
			.append(" where ").append("year")		
			.append(" = ").append(year).append(" and ")
			.append("sorder")		
			.append(" = ").append(sorder)								
			.append(" order by ").append("cloudases")
			.append(".").append("create_dt_date").append(" desc");
				   
		   cursor = db.rawQuery(sqlDescription.toString() , null);
	       if(cursor.moveToFirst()) {
	        	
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
	  * Unlike the other list queries, returns an empty list rather than null for a course with no
	  * rows, because moveToFirst then leaves the cursor after the last position and the loop never
	  * runs.
	  */
	 public  ArrayList<Cloudas> getCloudasList(int CourseNo) {
	    ArrayList<Cloudas> cloudasList = new ArrayList<Cloudas>();
	    whereClause = "course_no"+"="+CourseNo;
	    cursor = db.query("cloudases", null, whereClause, null, null, null, orderByClause); 
	    // begin from head
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	cloudasList.add(mapCursorToEntity(cursor));
	    	cursor.moveToNext();
	    }
	    cursor.close();
	    return cloudasList;
	  }

	  /**
	   * Stores the count in rowCount as well as returning it, and gives 0 when the cursor yields
	   * no row.
	   */
	  public int getRowCount(){
		
		String sql = "select count(*) from "+"cloudases";	 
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
	 * The call to moveToFirst makes the cursor step the delete. Any exception returns false.
	 */
	public boolean deleteCloudas(int exno)
	{
		try {
			String sql = "delete from "+"cloudases"+" where "+"ex_no"+" = "+exno;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			cursor.close();
			return true;
		} catch (Exception e) {
			cursor.close();
			return false;
		}
	}

	/**
	 * Reads by position in the seven-column order the inserts use. Each call creates a new
	 * Cloudas, which is also kept in the cloudas field as the last one mapped.
	 */
	private Cloudas mapCursorToEntity(Cursor cursor) {
	    cloudas = new Cloudas();
	    cloudas.setExNo(cursor.getInt(0));
	    cloudas.setExType(cursor.getString(1));
	    cloudas.setExName(cursor.getString(2));
	    cloudas.setCreateDTDate(cursor.getString(3));
	    cloudas.setCreateDTTimeZoneType(cursor.getInt(4));	 
	    cloudas.setCreateDTTimeZone(cursor.getString(5));
	    cloudas.setCourseNo(cursor.getInt(6));
	    return cloudas;		
	}
}
