/*
 * Caches exercise attachments in the exercises_attach table, keyed by exercise number and
 * attachment id. loadBulkData upserts a whole list in one transaction, and the other static
 * methods read, count or delete by exercise number on a database passed in. The instance only
 * offers a row count through the database given to its constructor. Rows are read by position in
 * the order ex_no, id, title, file_type, external_url, film_rid.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.ExerciseAttach;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAttachDAO implements CacheDBInterface {
	
	private SQLiteDatabase db;
	private int rowCount;
	private Cursor cursor = null;

	public ExerciseAttachDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

    /**
     * Each item is inserted, and when the insert throws SQLException it is updated by ex_no and id
     * instead. A SQLException from that update leaves the transaction unmarked, so endTransaction
     * rolls back every item and the method returns false.
     */
    public static boolean loadBulkData(List<ExerciseAttach> entityList, SQLiteDatabase db)
    {
    	boolean retResult = false;
    	SQLiteStatement insert = null;
    	SQLiteStatement update = null;
    	db.beginTransaction();
    	try
        {
	    	// Six positional values with no column list, so the bind order below must follow the
	    	// table's column order.
	    	insert = db.compileStatement("insert into exercises_attach values (?,?,?,?,?,?);");

	    	StringBuilder sqlBuilder = new StringBuilder();
	    	sqlBuilder.append("update ");
	    	sqlBuilder.append("exercises_attach");
	    	sqlBuilder.append(" set ");
	    	sqlBuilder.append("title").append("=? , ");
	    	sqlBuilder.append("file_type").append("=? , ");
	    	sqlBuilder.append("external_url").append("=? , ");
	    	sqlBuilder.append("film_rid").append("=?");
	    	sqlBuilder.append(" where ");
	    	sqlBuilder.append("ex_no").append("=? and ");
	    	sqlBuilder.append("id").append("=?");
	    	// SET uses indexes 1 to 4, which leaves 5 and 6 for the key; the fallback binds ex_no,
	    	// then id.
	    	update = db.compileStatement(sqlBuilder.toString());
	    	for (ExerciseAttach item : entityList)
	        {
				try
				{
			    	insert.bindLong(1, item.getExNo());
				    insert.bindLong(2, item.getId());
				    insert.bindString(3, item.getTitle());
				    insert.bindString(4, item.getFileType());
				    insert.bindString(5, item.getExternalURL());
				    insert.bindLong(6, item.getFilmRId());
			        insert.executeInsert();
			    }
			    catch (SQLException e1)
			    {
		        	update.bindString(1, item.getTitle());
		        	update.bindString(2, item.getFileType());
		        	update.bindString(3, item.getExternalURL());
		        	update.bindLong(4, item.getFilmRId());
		        	update.bindLong(5, item.getExNo());
		        	update.bindLong(6, item.getId());
			        update.executeUpdateDelete();
			    }
	        }
	        db.setTransactionSuccessful();
	        retResult = true;
        }
        catch (SQLException e)
        {
            retResult = false;
        }
        finally
        {
        	if (insert != null)
        		insert.close();
        	if (update != null)
        		update.close();
        	// Runs on every path after the statements are closed, so the transaction never stays
        	// open.
        	db.endTransaction();
        }
        
        return retResult;
    }
    
    public static ArrayList<ExerciseAttach> getExerciseAttachList(int exNo, SQLiteDatabase db)
    {
        Cursor cursor;
        ExerciseAttach attach;
        ArrayList<ExerciseAttach> attaches = new ArrayList<ExerciseAttach>();
        // Sorted by id; an exercise with no attachments gives an empty list.
        cursor = db.query("exercises_attach", null, "ex_no=" + exNo, null, null, null, "id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            attach = mapCursorToEntity(cursor);
            attaches.add(attach);
            cursor.moveToNext();
        }
        cursor.close();
        return attaches;
    }
    
    /**
     * exNo 0 or less leaves the where clause empty, so every attachment row is deleted; returns
     * the number removed.
     */
    public static int deleteExerciseAttachList(int exNo, SQLiteDatabase db)
    {
        int retCnt = 0;
        
        StringBuffer whereClause = new StringBuffer("");
        if(exNo>0)
        {
        	whereClause.append("ex_no");
	        whereClause.append("=");
	        whereClause.append(exNo);
        }
        retCnt = db.delete("exercises_attach", whereClause.toString(), null);
        return retCnt;
    }
    
    public static int getRowCount(SQLiteDatabase db) {
        int rowCount;
        Cursor cur;

        cur = db.rawQuery("select count(*) from exercises_attach",null);
        if (cur.moveToFirst())
        	rowCount = cur.getInt(0);
        else
        	rowCount = 0;
        
        cur.close();
        return rowCount;
    }

	public int getRowCount()
    {   
    	cursor = db.rawQuery("select count(*) from exercises_attach",null);
        if (cursor.moveToFirst())
        	rowCount = cursor.getInt(0);
        else
        	rowCount = 0;
        
        cursor.close();
        return rowCount;
    }
    
    
    /**
     * Collects film_rid from each attachment of the exercise, in no set order, since there is no
     * ORDER BY; gives an empty list, not null, when there are none.
     */
    public static List<Integer> getCMSRid(int exNo, SQLiteDatabase db)
    {
	    List<Integer> entityList = new ArrayList<Integer>();
	    Cursor cur;
	    String sql = "select film_rid from exercises_attach  where ( ex_no = " + exNo + " )";
	    cur = db.rawQuery(sql, null);
	    if(cur.moveToFirst())
	    {
	        cur.moveToFirst();
	        while (!cur.isAfterLast())
	        {
	        	entityList.add(new Integer(cur.getInt(0)));
	            cur.moveToNext();
	        }
	    }
	    cur.close();
	    return entityList;
    }

	/**
	 * The delete runs when moveToFirst steps the cursor; any exception gives false.
	 */
	public static boolean deleteExercise(int exNo, SQLiteDatabase db) {
		try {
			Cursor cur = db.rawQuery("delete from exercises_attach where ex_no = " + exNo, null);
			cur.moveToFirst();
			cur.close();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

    /**
     * Positions 0 to 5 follow the insert order used in loadBulkData.
     */
    private static ExerciseAttach mapCursorToEntity(Cursor cursor)
    {
        ExerciseAttach entity = new ExerciseAttach();
        entity.setExNo(cursor.getInt(0));
        entity.setId(cursor.getInt(1));
        entity.setTitle(cursor.getString(2));
        entity.setFileType(cursor.getString(3));
        entity.setExternalURL(cursor.getString(4));
        entity.setFilmRId(cursor.getInt(5));
        return entity;
    }

}
