package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.ExerciseStatus;

/**
 * DAO for exercises_status. One row per exercise (ex_no, status) holds the answer state on this
 * device: EX_STATUS_NO_ANSWER, EX_STATUS_HAS_ANSWER, EX_STATUS_UPLOAD_FAIL or
 * EX_STATUS_UPLOAD_SUCCESS. An exercise without a row has no answer.
 */
public class ExerciseStatusDAO implements CacheDBInterface, IESClientInterface {

	private SQLiteDatabase db;

	public ExerciseStatusDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Sets the status of the exercise, inserting its row when there is none yet.
	 */
	public boolean updateRow(ExerciseStatus exerciseStatus)
	{
		ContentValues values = new ContentValues();
		values.put("status", exerciseStatus.getStatus());
		int verifyUpdate = db.update("exercises_status", values, "ex_no=?",
				new String[] { String.valueOf(exerciseStatus.getExNo()) });
		if (verifyUpdate > 0)
			return true;
		return insertRow(exerciseStatus, db);
	}

	/**
	 * SQLiteDatabase.insert reports failure as -1 instead of throwing, so a row that already
	 * exists gives false and leaves a caller's open transaction usable.
	 */
	public static boolean insertRow(ExerciseStatus exerciseStatus, SQLiteDatabase db)
	{
		ContentValues values = mapEntityToContentValues(exerciseStatus);
		long verifyInsert = db.insert("exercises_status", null, values);
		return verifyInsert != -1;
	}

	/**
	 * With exNo 0 or less the where clause is empty, and every status row is deleted, the same
	 * rule ExerciseAnswerDAO.deleteExerciseAnswerList uses for the answers. Returns the deleted
	 * count.
	 */
	public static int deleteRow(int exNo, SQLiteDatabase db)
	{
		if(exNo>0)
		{
			return db.delete("exercises_status", "ex_no=?", new String[] { String.valueOf(exNo) });
		}
		return db.delete("exercises_status", null, null);
	}

	public static boolean deleteExercise(int exNo, SQLiteDatabase db) {
		try {
			// Returns true even when nothing matched.
			db.execSQL("delete from exercises_status where ex_no = ?", new Object[] { exNo });
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	private static ContentValues mapEntityToContentValues(ExerciseStatus entity) {
		ContentValues values = new ContentValues();
		values.put("ex_no", entity.getExNo());
		values.put("status", entity.getStatus());
		return values;
	}
}
