/*
 * Stores question options in the SQLite table qoptions and reads them back as Qoption objects,
 * matching rows by exercise number, item index and option id. The static loaders try an insert for
 * each option and, when the insert throws, update desc and is_correct instead, without opening a
 * transaction of their own. Reads map columns by position in the order ex_no, item_index,
 * qoption_id, desc, is_correct, the same order the positional insert binds.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Qoption;

import java.util.ArrayList;
import java.util.List;

public class QoptionDAO implements CacheDBInterface {
	private SQLiteDatabase db;
	private Cursor cursor = null;
	private int rowCount;
	private int messageID;

	// Constructor
	public QoptionDAO(SQLiteDatabase db) {
		this.db = db;
	}

	public int getMessageID() {
		return messageID;
	}

	/**
	 * Loads bulk data. Inserts each option; if the insert fails,
	 * updates the existing row instead.
	 *
	 * @param list A list of Qoption entity.
	 * @return If load successfully return true, else return false.
	 */
	public static boolean loadBulkData(List<Qoption> list, SQLiteDatabase db) {
		// Returns false only when compiling a statement or running an update fallback throws; a
		// failed insert that the update replaces counts as success.
		boolean isSuccess = true;
		SQLiteStatement insertStmt = null;
		SQLiteStatement updateStmt = null;
		try {

			insertStmt = db.compileStatement(
					new StringBuilder()
					.append("insert into ")
					.append("qoptions")
					.append(" values (")
					.append("?,") // 1	
					.append("?,") // 2		
					.append("?,") // 3	
					.append("?,") // 4		
					.append("?);") // 5									
					.toString());								

			updateStmt = db.compileStatement(
					new StringBuilder()
					.append("update ")
					.append("qoptions")
					.append(" set ")
					.append("desc=? , ") // 1
					.append("is_correct=?") // 2										
					.append(" where ")
					.append("ex_no=? and ") // 3
					.append("item_index=? and ") // 4	
					.append("qoption_id=?") // 5														
					.toString());

			for (Qoption item: list) {
				try {
					// Every placeholder is rebound for each item, so the reused statement needs no
					// clearBindings.
					insertStmt.bindLong(1, item.getExNo());	
					insertStmt.bindLong(2, item.getItemIndex());	
					insertStmt.bindLong(3, item.getqOptionID());		
					insertStmt.bindString(4, item.getDesc());				
					insertStmt.bindString(5, item.getIsCorrect());
					insertStmt.executeInsert();

				} catch (SQLException e) {
					// Any SQLException from the insert, such as one for an existing row, leads
					// here. If this update also throws, the outer handler returns false and the
					// remaining items are skipped, while rows already written stay unless a
					// caller's transaction rolls them back.
					updateStmt.bindString(1, item.getDesc());
					updateStmt.bindString(2, item.getIsCorrect());
					updateStmt.bindLong(3, item.getExNo());
					updateStmt.bindLong(4, item.getItemIndex());				
					updateStmt.bindLong(5, item.getqOptionID());					
					updateStmt.executeUpdateDelete();
				}
			}
		} catch (SQLException f) {
			isSuccess = false;
		} finally {
			if (insertStmt != null) {
				insertStmt.close();
			}
			if (updateStmt != null) {
				updateStmt.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Loads bulk data for one exercise item, numbering the options from 1.
	 * Inserts each option; if the insert fails, updates the existing row instead.
	 *
	 * @param exNo Exercise number.
	 * @param itemIndex Item index.
	 * @param qOptionlist A list of Qoption entity.
	 * @return If load successfully return true, else return false.
	 */
	public static boolean loadBulkData(int exNo, int itemIndex, List<Qoption> qOptionlist, SQLiteDatabase db) {
		boolean isSuccess = true;	
		SQLiteStatement insertStmt = null;
		SQLiteStatement updateStmt = null;
		try {

			insertStmt = db.compileStatement(
					new StringBuilder()
					.append("insert into ")
					.append("qoptions")
					.append(" values (")
					.append("?,") // 1	
					.append("?,") // 2		
					.append("?,") // 3	
					.append("?,") // 4		
					.append("?);") // 5									
					.toString());								

			updateStmt = db.compileStatement(
					new StringBuilder()
					.append("update ")
					.append("qoptions")
					.append(" set ")
					.append("desc=? , ") // 1
					.append("is_correct=?") // 2										
					.append(" where ")
					.append("ex_no=? and ") // 3
					.append("item_index=? and ") // 4	
					.append("qoption_id=?") // 5														
					.toString());


			// The stored option id is the 1-based list position, not item.getqOptionID(): a list
			// of three options is written with ids 1, 2 and 3 under the given exNo and itemIndex.
			int index = 1;
			for (Qoption item: qOptionlist) {
				try {
					insertStmt.bindLong(1, exNo);	
					insertStmt.bindLong(2, itemIndex);	
					insertStmt.bindLong(3, index);		
					insertStmt.bindString(4, item.getDesc());				
					insertStmt.bindString(5, item.getIsCorrect());
					insertStmt.executeInsert();

				} catch (SQLException e) {
					updateStmt.bindString(1, item.getDesc());
					updateStmt.bindString(2, item.getIsCorrect());
					updateStmt.bindLong(3, exNo);
					updateStmt.bindLong(4, itemIndex);				
					updateStmt.bindLong(5, index);					
					updateStmt.executeUpdateDelete();
				}
				++index;
			}

		} catch (SQLException f) {
			isSuccess = false;
		} finally {
			if (insertStmt != null) {
				insertStmt.close();
			}
			if (updateStmt != null) {
				updateStmt.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Static count for callers that have only a db handle; the instance getRowCount also stores
	 * the result in rowCount.
	 */
	public static int getRowCount(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select count(*) from qoptions", null);
		int rowCount = 0;
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();	
		return rowCount;	
	}	

	public static ArrayList<Qoption> getOptionList(int exNo, int itemIndex, SQLiteDatabase db) {
		ArrayList<Qoption> list = new ArrayList<Qoption>();	
		// Options come back sorted by qoption_id, which for lists written by the
		// position-numbering loader is their list order; no match gives an empty list.
		Cursor cursor = db.query("qoptions", 
				null, "ex_no=" + exNo + " and item_index=" + itemIndex, 
				null, null, null,  "qoption_id");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();	
		return list;
	}	

	public int getRowCount() {
		cursor = db.rawQuery("select count(*) from qoptions", null);
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();	
		return rowCount;	
	}	

	public static boolean deleteExercise(int exNo, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// The delete runs when moveToFirst reads the cursor. Any exception returns false,
			// after closing the cursor if one was created.
			cursor = db.rawQuery("delete from qoptions where ex_no = " + exNo, null);
			cursor.moveToFirst();	
			cursor.close();
			return true;			
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Deletes question options of an exercise from database.
	 * 
	 * @return If delete successfully then returns true, else return false.
	 */
	public static boolean deleteQoption(int ex_no, SQLiteDatabase db) {
		// Same as deleteExercise: it removes every option of the exercise, whatever its item
		// index.
		return deleteExercise(ex_no, db);
	}

	/**
	 * Column indexes follow the order bound by the insert statements above.
	 */
	private static Qoption mapCursorToEntity(Cursor cursor) {
		Qoption option = new Qoption();
		option.setExNo(cursor.getInt(0));
		option.setItemIndex(cursor.getInt(1));
		option.setqOptionID(cursor.getInt(2));				
		option.setDesc(cursor.getString(3));
		option.setIsCorrect(cursor.getString(4));
		return option;		
	}
}
