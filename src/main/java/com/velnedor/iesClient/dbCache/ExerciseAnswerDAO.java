/*
 * Caches a learner's answers in the exercises_answer table, one row per exercise number, item
 * index and answer index, and reads them back per item or per exercise. Instance methods share the
 * database and several reused fields (cursor, row count, where-clause buffers, statements), and
 * each call overwrites them; the static helpers take the database as a parameter. updateAnswerList
 * upserts answers one by one. The Single and Muti variants replace all answers of one item by
 * deleting and then inserting, each inside a transaction. updateAnswerList and
 * deleteExerciseAnswerList also call ExerciseStatusDAO in the same transaction, and
 * getUploadAnswerList groups stored rows by item into UploadAnswer objects.
 */
package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.iesClient.metadata.ExerciseStatus;
import com.velnedor.iesClient.metadata.UploadAnswer;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAnswerDAO implements CacheDBInterface,IESClientInterface {

	private SQLiteDatabase db;
	/**
	 * Compiled only while updateAnswerList runs, and set back to null in its finally block.
	 */
	private SQLiteStatement insertStmt,updateStmt;
	private int rowCount;
	private String whereClause = "";
	private StringBuffer whereClauseBuffer = null;
	private String updateColumnList = "";
	private ExerciseStatus exerciseStatus=null;
	private Cursor cursor = null;

	public ExerciseAnswerDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * SQLiteDatabase.insert signals failure by returning -1 rather than throwing, hence the
	 * comparison.
	 */
	private boolean insertRow(ExerciseAnswer newEntity)
	{
		ContentValues values = mapEntityToContentValues(newEntity);
		long verifyInsert = db.insert("exercises_answer", null, values);
		return verifyInsert != -1;
	}

	/**
	 * Filters only on ex_no, so every answer row of that exercise gets the same four values. With
	 * an ex_no of 0 or less the where clause stays empty and every row in the table is updated.
	 * Returns the number of rows changed.
	 */
	private int updateRow(ExerciseAnswer newEntity)
	{
		whereClauseBuffer = new StringBuffer("");
		if(newEntity.getExNo()>0) {
			whereClauseBuffer.append("ex_no");
			whereClauseBuffer.append("=");
			whereClauseBuffer.append(newEntity.getExNo());
		}
		
		ContentValues values = mapEntityToContentValues(newEntity);
		int verifyUpdate = db.update("exercises_answer", values, whereClauseBuffer.toString(), null);
		return verifyUpdate;
	}

	public boolean updateAnswerList(int exerciseNo,
			List<ExerciseAnswer> answerList)
	{
		boolean retResult = false;
		// The leading space matters because this string is appended straight after the SET list.
		// Placeholder 1 is the answer and 2 to 4 are the key.
		whereClause = " where ex_no=? and item_index=? and answer_index=?";
		updateColumnList = "answer=?";
		if(answerList==null)
			return false;

		db.beginTransaction();
		try
		{
			// A positional insert with no column list, so the table's columns must run ex_no,
			// item_index, answer_index, answer, the order mapCursorToEntity reads.
			insertStmt = db.compileStatement("insert into exercises_answer values (?,?,?,?)");
			updateStmt = db.compileStatement("update exercises_answer set "+updateColumnList+whereClause);
			
			// Counted before any write, so it shows whether the exercise had answers before this
			// call. With exerciseNo 0 or less it counts the whole table.
			int cnt = getRowCount(exerciseNo);
			
			for (ExerciseAnswer answer : answerList)
			{
				try
				{
				    insertStmt.bindLong(1, answer.getExNo());
				    insertStmt.bindLong(2, answer.getItemIndex());
				    insertStmt.bindLong(3, answer.getAnswerIndex());
				    insertStmt.bindString(4, answer.getAnswer());
				    insertStmt.executeInsert();
				}
				catch(SQLException e1)
				{
				    updateStmt.bindString(1, answer.getAnswer());
				    updateStmt.bindLong(2, answer.getExNo());
				    updateStmt.bindLong(3, answer.getItemIndex());
				    updateStmt.bindLong(4, answer.getAnswerIndex());
				    updateStmt.executeUpdateDelete();
				}
			}
			
			// first answers for this exercise: record its status
			if(cnt==0)
			{
				exerciseStatus = new ExerciseStatus(exerciseNo, 1);
				// Runs on the same database inside the open transaction, so it is committed or
				// rolled back with the answers.
				ExerciseStatusDAO.insertRow(exerciseStatus, db);
			}
			
			db.setTransactionSuccessful();
			retResult = true;
			
		}
		catch(SQLException e1)
		{
			retResult = false;
		}
		finally
		{
			db.endTransaction();
			// Closed after endTransaction and cleared, so the next call compiles fresh statements.
			if(insertStmt!=null) { insertStmt.close(); insertStmt = null; }
			if(updateStmt!=null) { updateStmt.close(); updateStmt = null; }
		}
		return retResult;
	}
	
	/**
	 * Deletes every row of exercises_answer, for all exercises, in its own transaction. Called
	 * inside another transaction it nests, and a failure marks the outer transaction as failed
	 * too.
	 */
	public boolean clearnData()
	{
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from ");
		sqlBuilder.append("exercises_answer");
		SQLiteStatement del = db.compileStatement(sqlBuilder.toString());
		try
		{
			db.beginTransaction();
			del.clearBindings();
			del.executeUpdateDelete();
			db.setTransactionSuccessful();
		}
		catch(SQLException e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
			del.close();
		}
		return true;
	}
	
	/**
	 * Deletes all answers of one item; the statement runs when moveToFirst steps the cursor.
	 * Returns true even when nothing matched.
	 */
	public boolean deleteExerciseAnswerItemIndexList(int exerciseNo,int itemIndex)
	{
		boolean retResult = false;
		try
		{
			Cursor curIn = db.rawQuery("delete from exercises_answer where ex_no = " + exerciseNo + " and item_index = " + itemIndex, null);
			curIn.moveToFirst();
			curIn.close();
			retResult = true;
		}
		catch(Exception e)
		{
			retResult = false;
		}
		return retResult;
	}
	
	/**
	 * Returns null, not an empty list, when the item has no stored answers.
	 */
	public List<ExerciseAnswer> getExerciseAnswerItemIndexList(int exNo,int itemIndex)
	{
		List<ExerciseAnswer> entityList = new ArrayList<ExerciseAnswer>();
		cursor = db.rawQuery("select * from exercises_answer where ex_no = " + exNo + " and item_index = " + itemIndex, null);
		if(cursor.moveToFirst())
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ExerciseAnswer entity = mapCursorToEntity(cursor);
				entityList.add(entity);
				cursor.moveToNext();
			}
			cursor.close();
			return entityList;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Replaces one item's answers with a single answer: old rows for its ex_no and item_index are
	 * deleted, then one row is inserted, in one transaction, so a failed insert brings the deleted
	 * rows back. When isEmptyAnswer is true the whole table is cleared first; if that fails,
	 * returning false skips setTransactionSuccessful and endTransaction rolls back.
	 */
	public boolean updateAnswerListForSingle(ExerciseAnswer exerciseAnswer,boolean isEmptyAnswer)
	{
		boolean retResult = true;
		db.beginTransaction();
		
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from ");
		sqlBuilder.append("exercises_answer");
		sqlBuilder.append(" where ");
		sqlBuilder.append("ex_no").append("=? ").append(" and ");
		sqlBuilder.append("item_index").append("=? ");
		SQLiteStatement del = db.compileStatement(sqlBuilder.toString());

		sqlBuilder = new StringBuilder();
		sqlBuilder.append("insert into ");
		sqlBuilder.append("exercises_answer");
		sqlBuilder.append(" values (");
		sqlBuilder.append("?,");
		sqlBuilder.append("?,");
		sqlBuilder.append("?,");
		sqlBuilder.append("?)");
		SQLiteStatement insert = db.compileStatement(sqlBuilder.toString());

		try
		{
			if(isEmptyAnswer && !clearnData())
				return false;
			del.clearBindings();
			del.bindLong(1, exerciseAnswer.getExNo());
			del.bindLong(2, exerciseAnswer.getItemIndex());
			del.executeUpdateDelete();

			insert.clearBindings();
			insert.bindLong(1, exerciseAnswer.getExNo());
			insert.bindLong(2,exerciseAnswer.getItemIndex());
			insert.bindLong(3, exerciseAnswer.getAnswerIndex());
			insert.bindString(4, exerciseAnswer.getAnswer());
			insert.executeInsert();

			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			retResult = false;
		}
		finally
		{
			db.endTransaction();
			del.close();
			insert.close();
		}
		
		return retResult;
	}
	
	/**
	 * The same delete-then-insert replacement for several answers. The delete takes ex_no and
	 * item_index from the first entry, so every entry is expected to belong to that item; for
	 * example, three answers for item 2 of exercise 5 remove all old item-2 rows and insert three
	 * new ones.
	 */
	public boolean updateAnswerListForMuti(List<ExerciseAnswer> answerList,boolean isEmptyAnswer)
	{
		boolean retResult = true;
		db.beginTransaction();
		
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("delete from ");
		sqlBuilder.append("exercises_answer");
		sqlBuilder.append(" where ");
		sqlBuilder.append("ex_no").append("=? ").append(" and ");
		sqlBuilder.append("item_index").append("=? ");
		SQLiteStatement del = db.compileStatement(sqlBuilder.toString());

		sqlBuilder = new StringBuilder();
		sqlBuilder.append("insert into ");
		sqlBuilder.append("exercises_answer");
		sqlBuilder.append(" values (");
		sqlBuilder.append("?,");
		sqlBuilder.append("?,");
		sqlBuilder.append("?,");
		sqlBuilder.append("?)");
		SQLiteStatement insert = db.compileStatement(sqlBuilder.toString());

		try
		{
			if(isEmptyAnswer && !clearnData())
				return false;
			if(answerList!=null)
			{
				del.clearBindings();
				del.bindLong(1, answerList.get(0).getExNo());
				del.bindLong(2, answerList.get(0).getItemIndex());
				del.executeUpdateDelete();
			}

			int cnt = 0;
			for (ExerciseAnswer answer : answerList)
			{
				insert.clearBindings();
				insert.bindLong(1, answer.getExNo());
				insert.bindLong(2,answer.getItemIndex());
				insert.bindLong(3, answer.getAnswerIndex());
				insert.bindString(4, answer.getAnswer());
				insert.executeInsert();
				cnt++;
			}
			db.setTransactionSuccessful();
			try
			{
				// cnt equals the number of entries inserted, logged once the transaction is marked
				// successful.
				Log.d(getClass().getSimpleName(), "loadBulkData result - Insert " + cnt);
			}
			catch( SQLException e1)
			{
			}
		}
		catch (SQLException e)
		{
			retResult = false;
		}
		finally
		{
			db.endTransaction();
			del.close();
			insert.close();
		}
		
		return retResult;
	}
	
	/**
	 * Counts distinct item indexes that have answers: rows for items 1, 1 and 3 give 2. Returns 0
	 * when there are none.
	 */
	public int getItemIndexCount(int exNo)
	{
		List<Integer> entityList = new ArrayList<Integer>();
		cursor = db.rawQuery("select distinct item_index from exercises_answer where ex_no = " + exNo, null);
		if(cursor.moveToFirst())
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				entityList.add(new Integer(cursor.getInt(0)));
		        cursor.moveToNext();
			}
			cursor.close();
			return entityList.size();
		}
		cursor.close();
		return 0;
	}
	
	public ArrayList<UploadAnswer> getUploadAnswerList(int exerciseNo) {
		ArrayList<UploadAnswer> uploadAnswerList = new ArrayList<UploadAnswer>();
		UploadAnswer uploadAnswer = null;
		// Starts at -1, so a first row with any other index opens the first group.
		int itemIndex = -1;

		// answers are ordered by item, so a new item index starts a new group
		List<ExerciseAnswer> exerciseAnswerList = getExerciseAnswerList(exerciseNo);
		for (ExerciseAnswer answer : exerciseAnswerList) {
			// Example: sorted rows (item 1, "A"), (1, "C"), (2, "B") give two objects, item 1
			// holding ["A","C"] and item 2 holding ["B"]; only the previous row is compared.
			if (answer.getItemIndex() != itemIndex) {
				itemIndex = answer.getItemIndex();
				uploadAnswer = new UploadAnswer(itemIndex);
				uploadAnswerList.add(uploadAnswer);
			}
			uploadAnswer.getAnswerList().add(answer.getAnswer());
		}

		return uploadAnswerList;
	}

	/**
	 * Sorted by item_index, then answer_index, which getUploadAnswerList depends on. An exercise
	 * with no rows gives an empty list, and exerciseNo 0 or less leaves the selection empty,
	 * returning every row of the table.
	 */
	public ArrayList<ExerciseAnswer> getExerciseAnswerList(int exerciseNo) {
		ArrayList<ExerciseAnswer> entityList = new ArrayList<ExerciseAnswer>();
		StringBuffer whereClause = new StringBuffer("");
		if (exerciseNo > 0) {
			whereClause.append("ex_no");
			whereClause.append("=");
			whereClause.append(exerciseNo);
		}

		Cursor cursor = db.query("exercises_answer",
				null, whereClause.toString(), null,
				null, null, "item_index,answer_index");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExerciseAnswer entity = mapCursorToEntity(cursor);
			entityList.add(entity);
			cursor.moveToNext();
		}
		cursor.close();
		return entityList;
	}

	/**
	 * Removes the answers and the status record in one transaction, so they commit together;
	 * exceptions are swallowed and the count comes from delete. exerciseNo 0 or less removes every
	 * answer.
	 */
	public static int deleteExerciseAnswerList(int exerciseNo, SQLiteDatabase db) {
		int retCnt = 0;
		StringBuffer whereClause = new StringBuffer("");
		if(exerciseNo>0) {
			whereClause.append("ex_no");
			whereClause.append("=");
			whereClause.append(exerciseNo);
		}
		db.beginTransaction();
		try {
			retCnt = db.delete("exercises_answer", whereClause.toString(), null);
			ExerciseStatusDAO.deleteRow(exerciseNo, db);
			db.setTransactionSuccessful();
		} catch(Exception e) {
		} finally {
			db.endTransaction();
		}
		return retCnt;
	}

    /**
     * Counts the whole table with a local cursor, leaving the instance fields untouched.
     */
    public static int getRowCount(SQLiteDatabase db) {
        int rowCount;
        Cursor cur;

    	cur = db.rawQuery("select count(*) from exercises_answer",null);
        if (cur.moveToFirst())
        	rowCount = cur.getInt(0);
        else
        	rowCount = 0;

        cur.close();
        return rowCount;
    }

    public int getRowCount(int exerciseNo)
    {   
        whereClauseBuffer = new StringBuffer();
        if(exerciseNo>0)
        {
        	whereClauseBuffer.append(" where ");
        	whereClauseBuffer.append("ex_no");
        	whereClauseBuffer.append("=");
	        whereClauseBuffer.append(exerciseNo);
	    }
    	cursor = db.rawQuery("select count(*) from exercises_answer"+whereClauseBuffer.toString(),null);
        if (cursor.moveToFirst())
        	rowCount = cursor.getInt(0);
        else
        	rowCount = 0;
        
        cursor.close();
        return rowCount;
    }

	public int getRowCount()
    {   
    	cursor = db.rawQuery("select count(*) from exercises_answer",null);
        if (cursor.moveToFirst())
        	rowCount = cursor.getInt(0);
        else
        	rowCount = 0;
        
        cursor.close();
        return rowCount;
    }

	private static ContentValues mapEntityToContentValues(ExerciseAnswer entity) {
        ContentValues values = new ContentValues();
        values.put("ex_no", entity.getExNo());
        values.put("item_index", entity.getItemIndex());
        values.put("answer_index", entity.getAnswerIndex());
        values.put("answer", entity.getAnswer());
		return values;
	}

	/**
	 * Deletes the exercise's answers but, unlike deleteExerciseAnswerList, leaves the status
	 * record alone; the delete runs when moveToFirst steps the cursor.
	 */
	public static boolean deleteExercise(int exNo, SQLiteDatabase db) {
		try {
			Cursor cur = db.rawQuery("delete from exercises_answer where ex_no = " + exNo, null);
			cur.moveToFirst();
			cur.close();
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Positions 0 to 3 match select * only while the table keeps the order ex_no, item_index,
	 * answer_index, answer.
	 */
	private static ExerciseAnswer mapCursorToEntity(Cursor cursor) {
        int i = 0;
        ExerciseAnswer entity = new ExerciseAnswer();
        entity.setExNo(cursor.getInt(i++));
        entity.setItemIndex(cursor.getInt(i++));
        entity.setAnswerIndex(cursor.getInt(i++));
        entity.setAnswer(cursor.getString(i++));
		return entity;
	}

}
