/*
 * Stores and reads exam summary records in the exam_summary table of a SQLite database that the
 * caller supplies. The static methods take the database as a parameter and keep no state of their
 * own. getRowCount works through the database and cursor held by an instance built with the
 * constructor. Writes go through loadData, which inserts and falls back to an update keyed on
 * ex_no, or through updateRow, which only updates and does so in its own transaction. Reads turn
 * each row into an ExamSummary by column position, so the table's column order must match the
 * insert's column list.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.ExamSummary;

public class ExamSummaryDAO
    implements CacheDBInterface
{

	/**
	 * Database given to the constructor; only getRowCount uses it, since the static methods take
	 * their own parameter.
	 */
	private SQLiteDatabase db;
	private int messageID;
	private int rowCount;
	/**
	 * Holds the count cursor only between the query and its close inside getRowCount.
	 */
	private Cursor cursor = null;

    public ExamSummaryDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public int getMessageID()
    {
        return messageID;
    }

    /**
     * Upserts one summary without opening a transaction, so a caller that wraps several calls in a
     * transaction commits them together. Both statements are compiled first so either can run. A
     * SQLException from compiling or from the fallback update gives false, and both statements are
     * closed on every path. String getters must not return null, because bindString rejects null
     * with an IllegalArgumentException, which escapes the method.
     */
    public static boolean loadData(ExamSummary newEntity, SQLiteDatabase db)
    {
    	boolean retResult = true;
    	SQLiteStatement insert = null, update=null;
    	try
    	{
	    	StringBuilder sqlBuilder = new StringBuilder();
	    	sqlBuilder.append("insert into ");
	    	sqlBuilder.append("exam_summary");
	    	sqlBuilder.append("(");
	    	sqlBuilder.append("ex_no").append(",");
	    	sqlBuilder.append("ex_name").append(",");
	    	sqlBuilder.append("ex_type").append(",");
	    	sqlBuilder.append("desc").append(",");
	    	sqlBuilder.append("total_score").append(",");
	    	sqlBuilder.append("my_has_complete").append(",");
	    	sqlBuilder.append("my_complete_dt_date").append(",");
	    	sqlBuilder.append("my_complete_dt_timezone_type").append(",");
	    	sqlBuilder.append("my_complete_dt_timezone").append(",");
	    	sqlBuilder.append("my_star_rank").append(",");
	    	sqlBuilder.append("my_result").append(",");
	    	sqlBuilder.append("ex_can_temp").append(",");
	    	sqlBuilder.append("my_can_answer");
	    	sqlBuilder.append(") values (");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?,");
	    	sqlBuilder.append("?");
	    	sqlBuilder.append(");");
	    	// The thirteen placeholders line up with the thirteen listed columns, and the bind
	    	// indexes below keep the same order, so a new column needs a name, a placeholder and a
	    	// bind.
	    	insert = db.compileStatement(sqlBuilder.toString());

	    	sqlBuilder = new StringBuilder();
	    	sqlBuilder.append("update ");
	    	sqlBuilder.append("exam_summary");
	    	sqlBuilder.append(" set ");
	    	sqlBuilder.append("ex_name").append("=? ,");
	    	sqlBuilder.append("ex_type").append("=? ,");
	    	sqlBuilder.append("desc").append("=? ,");
	    	sqlBuilder.append("total_score").append("=? ,");
	    	sqlBuilder.append("my_has_complete").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_date").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_timezone_type").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_timezone").append("=? ,");
	    	sqlBuilder.append("my_star_rank").append("=? ,");
	    	sqlBuilder.append("my_result").append("=? ,");
	    	sqlBuilder.append("ex_can_temp").append("=? ,");
	    	sqlBuilder.append("my_can_answer").append("=?");
	    	sqlBuilder.append(" where ");
	    	sqlBuilder.append("ex_no").append("=?");
	    	// ex_no is placeholder 13 because the SET list takes 1 to 12, so the key itself is
	    	// never rewritten.
	    	update = db.compileStatement(sqlBuilder.toString());

	    	try
	        {
	    		insert.bindLong(1, newEntity.getExNo());
	        	insert.bindString(2, newEntity.getExName());
	        	insert.bindString(3, newEntity.getExType());
	        	insert.bindString(4, newEntity.getDesc());
	        	insert.bindDouble(5, newEntity.getTotalScore());
	        	insert.bindString(6, newEntity.getMyHasComplete());
	        	insert.bindString(7, newEntity.getMyCompleteDTDate());
	        	insert.bindLong(8, newEntity.getMyCompleteDTTimeZoneType());
	        	insert.bindString(9, newEntity.getMyCompleteDTTimeZone());
	        	insert.bindLong(10, newEntity.getMyStarRank());
	        	insert.bindString(11, newEntity.getMyResult());
	        	insert.bindString(12, newEntity.getExCanTemp());
	        	insert.bindString(13, newEntity.getMyCanAnswer());
	        	insert.executeInsert();
	        }
	        catch (SQLException e1)
	        {
	        	// insert failed (row already exists): update it instead
	            update.bindString(1, newEntity.getExName());
	        	update.bindString(2, newEntity.getExType());
	        	update.bindString(3, newEntity.getDesc());
	        	update.bindDouble(4, newEntity.getTotalScore());
	        	update.bindString(5, newEntity.getMyHasComplete());
	        	update.bindString(6, newEntity.getMyCompleteDTDate());
	        	update.bindLong(7, newEntity.getMyCompleteDTTimeZoneType());
	        	update.bindString(8, newEntity.getMyCompleteDTTimeZone());
	        	update.bindLong(9, newEntity.getMyStarRank());
	        	update.bindString(10, newEntity.getMyResult());
	        	update.bindString(11, newEntity.getExCanTemp());
	        	update.bindString(12, newEntity.getMyCanAnswer());
	        	// Index 13 fills the WHERE ex_no, so only the row whose key made the insert fail
	        	// is overwritten.
	        	update.bindLong(13, newEntity.getExNo());
	            update.executeUpdateDelete();
	        }
    	}
        catch (SQLException e)
        {
        	retResult = false;
        }
        finally
        {
        	if (insert != null) insert.close();
        	if (update != null) update.close();
        }

        return retResult;
    }

    /**
     * Overwrites every column except ex_no for the row matching the entity's ex_no. If no row has
     * that ex_no, nothing changes and the method still returns true, because the count from
     * executeUpdateDelete is not checked.
     */
    public static boolean updateRow(ExamSummary newEntity, SQLiteDatabase db)
    {
    	boolean retResult = true;
    	SQLiteStatement update=null;
    	StringBuilder sqlBuilder = new StringBuilder();
    	
    	db.beginTransaction();
    	try
        {
	    	sqlBuilder = new StringBuilder();
	    	sqlBuilder.append("update ");
	    	sqlBuilder.append("exam_summary");
	    	sqlBuilder.append(" set ");
	    	sqlBuilder.append("ex_name").append("=? ,");
	    	sqlBuilder.append("ex_type").append("=? ,");
	    	sqlBuilder.append("desc").append("=? ,");
	    	sqlBuilder.append("total_score").append("=? ,");
	    	sqlBuilder.append("my_has_complete").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_date").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_timezone_type").append("=? ,");
	    	sqlBuilder.append("my_complete_dt_timezone").append("=? ,");
	    	sqlBuilder.append("my_star_rank").append("=? ,");
	    	sqlBuilder.append("my_result").append("=? ,");
	    	sqlBuilder.append("ex_can_temp").append("=? ,");
	    	sqlBuilder.append("my_can_answer").append("=?");
	    	sqlBuilder.append(" where ");
	    	sqlBuilder.append("ex_no").append("=?");
	    	update = db.compileStatement(sqlBuilder.toString());
	
        	update.bindString(1, newEntity.getExName());
        	update.bindString(2, newEntity.getExType());
        	update.bindString(3, newEntity.getDesc());
        	update.bindDouble(4, newEntity.getTotalScore());
        	update.bindString(5, newEntity.getMyHasComplete());
        	update.bindString(6, newEntity.getMyCompleteDTDate());
        	update.bindLong(7, newEntity.getMyCompleteDTTimeZoneType());
        	update.bindString(8, newEntity.getMyCompleteDTTimeZone());
        	update.bindLong(9, newEntity.getMyStarRank());
        	update.bindString(10, newEntity.getMyResult());
        	update.bindString(11, newEntity.getExCanTemp());
        	update.bindString(12, newEntity.getMyCanAnswer());
        	update.bindLong(13, newEntity.getExNo());
            update.executeUpdateDelete();
        	// Marked successful only after the update has run; a SQLException skips this line, so
        	// endTransaction in finally rolls the change back.
        	db.setTransactionSuccessful();
        }
        catch (SQLException e1)
        {
        	retResult = false;
        }
        finally
        {
        	if (update != null) update.close();
        	// Runs on every path, so the transaction begun above never stays open.
        	db.endTransaction();
        }

        return retResult;
    }

    /**
     * A null where clause removes every row; the result is the number deleted, 0 on an empty
     * table.
     */
    public static int deleteAllRow(SQLiteDatabase db)
    {
    	int cnt = db.delete("exam_summary", null, null);
        return cnt;
    }

    /**
     * Never returns null: when no row matches exNo, the freshly built, unfilled ExamSummary is
     * returned instead, so a miss can't be told apart by nullness.
     */
    public static ExamSummary getExamSummary(int exNo, SQLiteDatabase db)
    {
    	ExamSummary entity = new ExamSummary();
        Cursor cursor = db.query("exam_summary", null, "ex_no=" + exNo, null, null, null, null);
        if (cursor.moveToFirst())
        {
        	entity = mapCursorToEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    public int getRowCount()
    {
    	// count(*) always yields one row; the else branch only guards a cursor with no rows by
    	// giving 0.
    	cursor = db.rawQuery("select count(*) from exam_summary", null);
        if (cursor.moveToFirst())
        	rowCount = cursor.getInt(0);
        else
        	rowCount = 0;
        
        cursor.close();
        return rowCount;
    }

	public static boolean deleteExamSummaryWithExNo(int exNo, SQLiteDatabase db)
	{
		try
		{
			// rawQuery builds the cursor lazily, and moveToFirst makes it step the statement,
			// which is what runs the delete. Any exception becomes false, and an ex_no with no
			// rows still returns true.
			Cursor curIn = db.rawQuery("delete from exam_summary where ex_no = " + exNo, null);
			curIn.moveToFirst();
			curIn.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Reads positions 0 to 12 because the query selects all columns. For example, position 4 is
	 * read with getDouble as total_score and position 7 with getInt as the timezone type, so the
	 * table must keep the column order of the insert in loadData.
	 */
	private static ExamSummary mapCursorToEntity(Cursor cursor) {
		ExamSummary entity = new ExamSummary();
        int i=0;
        entity.setExNo(cursor.getInt(i++));
        entity.setExName(cursor.getString(i++));
        entity.setExType(cursor.getString(i++));
        entity.setDesc(cursor.getString(i++));
        entity.setTotalScore(cursor.getDouble(i++));
        entity.setMyHasComplete(cursor.getString(i++));
        entity.setMyCompleteDTDate(cursor.getString(i++));
        entity.setMyCompleteDTTimeZoneType(cursor.getInt(i++));
        entity.setMyCompleteDTTimeZone(cursor.getString(i++));
        entity.setMyStarRank(cursor.getInt(i++));
        entity.setMyResult(cursor.getString(i++));
        entity.setExCanTemp(cursor.getString(i++));
        entity.setMyCanAnswer(cursor.getString(i++));
        return entity;
	}

}
