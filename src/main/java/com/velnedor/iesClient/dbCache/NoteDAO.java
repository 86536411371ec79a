/*
 * Caches Note records in the local SQLite table notes and reads them back. There are two bulk
 * loaders, and each writes inside one transaction. One replaces each row by key, using a course
 * number looked up from a map. The other empties the table first and falls back to an update when
 * an insert fails. Readers build SQL, walk a cursor and turn each row into a Note through
 * mapCursorToEntity, which reads columns by position, so every query must return the eleven note
 * columns in table order.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteDAO implements CacheDBInterface{

	/**
	 * Supplied by the caller and never opened or closed here; each statement compiled from it is
	 * closed by the method that compiled it.
	 */
	private SQLiteDatabase db;
	/**
	 * Compiled only in loadBulkData(List) and kept as fields so its finally block can close
	 * whichever statements were compiled.
	 */
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	/**
	 * Overwritten by loadBulkData(List), getNoteList(int) and getNoteDetail before each use; the
	 * cursor and note fields below are likewise reassigned on every call.
	 */
	private String whereClause = "";
	private String updateColumnList = "";	
	private Cursor cursor = null;
	private int messageID;
	private int rowCount;
	private Note note = null;
	private StringBuffer whereClauseBuffer = null;
	/**
	 * Newest first; used only by getNoteList(int).
	 */
	private String orderByClause = "create_dt_date"
				+ " desc"
				;
	
	public NoteDAO(SQLiteDatabase db){
	    this.db = db;	   	
	}
	
	public int getMessageID(){
		return this.messageID;
	}

	/**
	 * Deletes every row of notes in its own transaction. On SQLException the transaction ends
	 * without being marked successful, so the delete is rolled back and false is returned. The
	 * finally block ends the transaction and closes the statement on both paths.
	 */
	public boolean clearnData(){
	    String strStatement = "delete from ";
	    StringBuilder strSQL = new StringBuilder();
	    strSQL.append(strStatement).append("notes");
	    SQLiteStatement updateStmt = this.db.compileStatement(strSQL.toString());
	    try
	    {
	        this.db.beginTransaction();
	        updateStmt.clearBindings();	        
	        updateStmt.executeUpdateDelete();	        
	        this.db.setTransactionSuccessful();
	    }
	    catch (SQLException e) 
	    {	
	        return false;
	    } 
	    finally 
	    {	        
	        this.db.endTransaction();	        
	        updateStmt.close();
	    }
	    return true;
	}
	
	/**
	 * Writes each note as a replacement. Its course number comes from ExNo2CourseNoMap keyed by
	 * the note's ex number, not from the note itself. The row with that course and ex number is
	 * deleted, then the note is inserted. Example: map {42 → 7} and a note with ex number 42
	 * delete and reinsert the row for course 7, ex 42. All notes share one transaction, so an
	 * SQLException on any of them leaves the table unchanged and returns false.
	 */
	public boolean loadBulkData(HashMap<Integer, Integer> ExNo2CourseNoMap, List<Note> data, boolean clearPre){
		boolean bln = false;
		// The transaction starts before the statements are compiled, and the finally block ends it
		// on every path, including the early return when clearing fails.
		this.db.beginTransaction();
		
		String deleteKeyStatement = "delete from ";
		StringBuilder deleteKeySQL = new StringBuilder();
		deleteKeySQL.append(deleteKeyStatement)
			.append("notes")
			.append(" where ")
			.append("course_no")
			.append("=? ")
			.append(" and ")
			.append("ex_no")
			.append("=? ")
			;
	    SQLiteStatement deleteKeyStmt = this.db.compileStatement(deleteKeySQL.toString());		
		
		String statement = "insert into ";
	    StringBuilder strSQL = new StringBuilder();
	    strSQL.append(statement).append("notes").append(" values (")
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
	    .append("?)")
	    ;
	    SQLiteStatement insertStmt = this.db.compileStatement(strSQL.toString());
	    
	    try
	    {
	        if(clearPre)
			{
	        	// Clearing runs inside the transaction already begun here; a false from it stops
	        	// the load before any note is written.
	        	if(!clearnData()) return false;
			}
	        
	    	for(Note note : data){	    		
	    		
	    		// Both compiled statements are reused across the loop, so bindings are cleared and
	    		// every position rebound for each note.
	    		deleteKeyStmt.clearBindings();
	    		deleteKeyStmt.bindLong(1, ExNo2CourseNoMap.get(note.getExNo()));
	    		deleteKeyStmt.bindLong(2, note.getExNo());
	    		deleteKeyStmt.executeUpdateDelete();	    		
	    		
	    		insertStmt.clearBindings();
	    		// The insert names no columns, so values bind in table column order: course
	    		// number, ex number, course name, teacher name, ex type, ex name, create date,
	    		// time-zone type, time zone, note name, note type.
	    		insertStmt.bindLong(1, ExNo2CourseNoMap.get(note.getExNo()));
	    		insertStmt.bindLong(2, note.getExNo());
	    		insertStmt.bindString(3, note.getCourseName());
	    		insertStmt.bindString(4, note.getTeacherName());
				insertStmt.bindString(5, note.getExType());
				insertStmt.bindString(6, note.getExName());				
				insertStmt.bindString(7, note.getCreateDT().getDate());
				insertStmt.bindLong(8, note.getCreateDT().getTimeZoneType());
				insertStmt.bindString(9, note.getCreateDT().getTimeZone());
				insertStmt.bindString(10, note.getExNoteName());
				insertStmt.bindString(11, note.getExNoteType());
				
				insertStmt.executeInsert();	    		
	    	}
	    	
	    	// Reached only after every note is written; marking success here is what lets
	    	// endTransaction commit the deletes and inserts.
	    	bln = true;
			db.setTransactionSuccessful();
			
	    }
	    catch (SQLException e) 
	    {	
	        bln = false;
	    } 
	    finally 
	    {	        
	        db.endTransaction();	        
	        deleteKeyStmt.close();
	        insertStmt.close();
	    }
	    return bln;
	}    
		
	/**
	 * Rebuilds the table from data: all rows are deleted, then each note is inserted with its own
	 * course number. An SQLException outside the per-row handler skips the success mark, so the
	 * delete is rolled back too and false is returned.
	 */
	public boolean loadBulkData(List<Note> data){
		boolean bln = false;		
		// Kept in fields and joined into the update SQL with the nine set parameters first and the
		// two key parameters last, which fixes bind positions 1–9 and 10–11 below.
		this.whereClause =  " where " + 
					"course_no" + "=? and " +
    				"ex_no" + "=?";							
								
	    this.updateColumnList =
	    "course_name" + "=?" +
	    " , " + "teacher_name" + "=?" +
	    " , " + "ex_type" + "=?" +
	    " , " + "ex_name" + "=?" +	    	    
	    " , " + "create_dt_date" + "=?" + 
	    " , " + "create_dt_timezone_type" + "=?" +
	    " , " + "create_dt_timezone" + "=?" +
	    " , " + "ex_note_name" + "=?" +
	    " , " + "ex_note_type" + "=?";
	        
	    // This clear runs inside the transaction, so it rolls back if the loop below fails.
	    db.beginTransaction();
	    try
	    {
	    	db.delete("notes", null, null);
	    	String strSQL_Insert="insert into " + "notes" + " values (?,?,?,?,?,?,?,?,?,?,?);";
			insertStmt = db.compileStatement(strSQL_Insert);
				    
			String strSQL_Update="update " + "notes" + " set " + 
			this.updateColumnList + this.whereClause;
			updateStmt = db.compileStatement(strSQL_Update);
	    	// With the table emptied above, an insert that clashes with an existing key can only
	    	// meet a note inserted earlier from this same list, so the later entry's values win.
	    	for(Note note : data){
	    		try 
	    		{	    			
    				insertStmt.bindLong(1, note.getCourseNo());
    				insertStmt.bindLong(2, note.getExNo());
    				insertStmt.bindString(3, note.getCourseName());
    				insertStmt.bindString(4, note.getTeacherName());
    				insertStmt.bindString(5, note.getExType());
    				insertStmt.bindString(6, note.getExName());	    				
    				insertStmt.bindString(7, note.getCreateDT().getDate());
    				insertStmt.bindLong(8, note.getCreateDT().getTimeZoneType());
    				insertStmt.bindString(9, note.getCreateDT().getTimeZone());
    				insertStmt.bindString(10, note.getExNoteName());
					insertStmt.bindString(11, note.getExNoteType());
	    				
	    			insertStmt.executeInsert();
	    		
	    		} 
	    		catch (SQLException e) 
	    		{
		            // the row already exists, update it instead
		            updateStmt.bindString(1, note.getCourseName());
					updateStmt.bindString(2, note.getTeacherName());
					updateStmt.bindString(3, note.getExType());
					updateStmt.bindString(4, note.getExName());
					updateStmt.bindString(5, note.getCreateDT().getDate());
					updateStmt.bindLong(6, note.getCreateDT().getTimeZoneType());
					updateStmt.bindString(7, note.getCreateDT().getTimeZone());
					updateStmt.bindString(8, note.getExNoteName());
					updateStmt.bindString(9, note.getExNoteType());
					// Key columns bind last, after the nine set values, matching updateColumnList
					// followed by whereClause.
					updateStmt.bindLong(10, note.getCourseNo());
					updateStmt.bindLong(11, note.getExNo());
					
					// An exception from this update is not caught per row; it reaches the outer
					// catch and rolls back the whole load, delete included.
					updateStmt.executeUpdateDelete();

		        } 
	    	}
	    	bln = true;
			db.setTransactionSuccessful();
			
	    }
	    catch (SQLException e) 
	    {	
	        bln = false;
	    } 
	    finally 
	    {	        
	        db.endTransaction();	        
	        if (insertStmt != null) insertStmt.close();
	        if (updateStmt != null) updateStmt.close();
	    }
	    return bln;		
	}

	/**
	 * Uses select *, so columns arrive in the table's own order, which mapCursorToEntity reads by
	 * position. Returns null, not an empty list, when the table has no rows.
	 */
	public List<Note> getAllNoteList() {
		List<Note> items = new ArrayList<Note>();		
		cursor = db.rawQuery("select * from " + "notes" , null);			
		if (cursor.moveToFirst()){
		     // Loop through all Results
			 cursor.moveToFirst();
		     while(!cursor.isAfterLast()) 	   
		     {
		    	 items.add(mapCursorToEntity(cursor));
		    	 cursor.moveToNext();    
		     }
		     cursor.close();
		     return items;
		} else{
			 cursor.close();
			 return null;
		}
	}	
	
	/**
	 * Returns notes whose ex name contains keyword, limited to the given year and sorder through
	 * the join, newest first. The keyword is a bound argument wrapped in %, so "lab" becomes
	 * %lab%; SQLite's like ignores ASCII case by default, and % or _ inside keyword still act as
	 * wildcards.
	 */
	public List<Note> getNoteListWithExNameKeyword(int BookYear, int SOrder, String keyword) {
		List<Note> items = new ArrayList<Note>();
		StringBuffer strSQL = new StringBuffer("");
				// Columns are listed explicitly and qualified with notes., so the join with
				// courses cannot shift the positions mapCursorToEntity reads; BookYear and SOrder
				// are ints appended straight into the text.
				strSQL.append("").append("select ")
				.append("notes.course_no")
				.append(", ").append("notes.ex_no")
				.append(", ").append("notes.course_name")
				.append(", ").append("notes.teacher_name")
				.append(", ").append("notes.ex_type")
				.append(", ").append("notes.ex_name")
				.append(", ").append("notes.create_dt_date")
				.append(", ").append("notes.create_dt_timezone_type")
			    .append(", ").append("notes.create_dt_timezone")
				.append(", ").append("notes.ex_note_name")
				.append(", ").append("notes.ex_note_type")
				.append(" from ").append("notes")						
				.append(" join ").append("courses")
				.append(" on ").append("courses.course_no")
				.append(" = ").append("notes.course_no")
				.append(" where ").append("year")
				.append(" = ").append(BookYear)
				.append(" and ").append("sorder")
				.append(" = ").append(SOrder)
				.append(" and ").append("notes.ex_name")
				.append(" like ?")
				.append(" order by ")
				.append("notes.create_dt_date")
				.append(" desc")
				;

		cursor = db.rawQuery(strSQL.toString(), new String[] { "%" + keyword + "%" });			
		
		// Returns null when nothing matches, like getAllNoteList.
		if (cursor.moveToFirst()){
		     // Loop through all Results
			 cursor.moveToFirst();
		     while(!cursor.isAfterLast()) 	   
		     {
		    	 items.add(mapCursorToEntity(cursor));
		    	 cursor.moveToNext();    
		     }
		     cursor.close();
		     return items;
		} else{
			 cursor.close();
			 return null;
		}
	}	
	
	/**
	 * Returns an empty list rather than null when no row matches, because isAfterLast is true on
	 * an empty cursor and the loop never runs.
	 */
	public ArrayList<Note> getNoteList(int courseno) {
		ArrayList<Note> items = new ArrayList<Note>();
		this.whereClause = "course_no"
				+ "=" + courseno;
		
		cursor = db.query("notes", null, this.whereClause, null, null, null, 
				this.orderByClause);
		cursor.moveToFirst();		    	   
	    while(!cursor.isAfterLast()) 	   
	    {
	    	items.add(mapCursorToEntity(cursor));
	        cursor.moveToNext();    
	    }
	    cursor.close();
		return items;
	}
	
	/**
	 * Same query as the keyword search without the like filter; returns null when no note matches.
	 */
	public List<Note> getNoteList(int BookYear, int SOrder) {
		List<Note> items = new ArrayList<Note>();		
		
		StringBuffer strSQL = new StringBuffer("");
			strSQL.append("").append("select ")
			.append("notes.course_no")
			.append(", ").append("notes.ex_no")
			.append(", ").append("notes.course_name")
			.append(", ").append("notes.teacher_name")
			.append(", ").append("notes.ex_type")
			.append(", ").append("notes.ex_name")
			.append(", ").append("notes.create_dt_date")
			.append(", ").append("notes.create_dt_timezone_type")
		    .append(", ").append("notes.create_dt_timezone")
			.append(", ").append("notes.ex_note_name")
			.append(", ").append("notes.ex_note_type")
			.append(" from ").append("notes")						
			.append(" join ").append("courses")
			.append(" on ").append("courses.course_no")
			.append(" = ").append("notes.course_no")
			.append(" where ").append("year")
			.append(" = ").append(BookYear)
			.append(" and ").append("sorder")
			.append(" = ").append(SOrder)
			.append(" order by ")
			.append("notes.create_dt_date")
			.append(" desc")
			;

		cursor = db.rawQuery(strSQL.toString(), null);			
		
		if (cursor.moveToFirst()){
		     // Loop through all Results
			 cursor.moveToFirst();
		     while(!cursor.isAfterLast()) 	   
		     {
		    	 items.add(mapCursorToEntity(cursor));
		    	 cursor.moveToNext();    
		     }
		     cursor.close();
		     return items;
		} else{
			 cursor.close();
			 return null;
		}		    
		
	}
	
	public int getRowCount()
	{
		// count(*) yields one row whose first column is the total; the value is also kept in
		// rowCount.
		cursor = db.rawQuery("select count(*) from " + 
	    		"notes",null);        	    
		if (cursor.moveToFirst()){
			this.rowCount = cursor.getInt(0);
		}else{
			this.rowCount = 0;
		}
		cursor.close();
		return this.rowCount;
	}
	
	/**
	 * Removes every note with ex number noteNo, whatever its course, and returns true even when
	 * none matched. The SQL runs through rawQuery, which executes when the cursor is first moved,
	 * so moveToFirst must stay before close.
	 */
	public boolean deleteNote(int noteNo){
		try{
			cursor = db.rawQuery("delete from "+ "notes"
					+ " where "+ "ex_no" + " = " + noteNo, null);
			cursor.moveToFirst();
			cursor.close();
			return true;
		}catch(Exception e){
			cursor.close();
			return false;
		}
		
	}
	
	/**
	 * Reads positions 0–10 in table column order, so a query returning columns in another order
	 * would fill the wrong fields. Positions 6–8 are rebuilt into one DateTime. Each call makes a
	 * new Note and also leaves it in the note field.
	 */
	private Note mapCursorToEntity(Cursor c){
		int index;
		note = new Note();
		index = 0;
		note.setCourseNo(c.getInt(index));	
		++index;
		note.setExNo(c.getInt(index));	
		index = 2;
		note.setCourseName(c.getString(index));
		index = 3;
		note.setTeacherName(c.getString(index));
		index = 4;
		note.setExType(c.getString(index));
		index = 5;
		note.setExName(c.getString(index));
		
		DateTime dt = new DateTime();
		index = 6;
		dt.setDate(c.getString(index));
		index = 7;
		dt.setTimeZoneType(c.getInt(index));
		index = 8;
		dt.setTimeZone(c.getString(index));
		note.setCreateDT(dt);	
		
		index = 9;
		note.setExNoteName(c.getString(index));
		
		index = 10;
		note.setExNoteType(c.getString(index));
		return note;		
	}

	/**
	 * Filters only on keys that are positive and returns the first matching row, or null. Example:
	 * courseNo 5 and exNo 12 give course_no=5 and ex_no=12; courseNo 0 and exNo 12 give ex_no=12.
	 * If both are 0 the clause is empty, so no filter applies and the first row the query returns
	 * comes back.
	 */
	public Note getNoteDetail(int courseNo, int exNo) {
		note = null;
		whereClauseBuffer = new StringBuffer("");
		if(courseNo > 0)
		{
			whereClauseBuffer.append("course_no");
			whereClauseBuffer.append("=");
			whereClauseBuffer.append(courseNo);
		}
		
		if(exNo > 0)
		{
			// The and joins the two conditions only when a course condition was written first.
			if(courseNo > 0)
			{
				whereClauseBuffer.append(" and ");
			}
			
			whereClauseBuffer.append("ex_no");
			whereClauseBuffer.append("=");
			whereClauseBuffer.append(exNo);
		}
		
		this.whereClause = whereClauseBuffer.toString();
		cursor = db.query("notes", null, whereClause, null, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	note = mapCursorToEntity(cursor);
	    }
	    
	    cursor.close();
		return note;
	}	
}
