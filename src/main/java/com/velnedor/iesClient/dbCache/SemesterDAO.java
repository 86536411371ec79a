/*
 * Caches academic years in the table academic_years, each row holding year, sorder and an
 * is_current flag. loadBulkData replaces the whole table inside one transaction. The read methods
 * return either all rows, newest first, or the row flagged 'T'. The fields whereClause, cursor,
 * semester and the two statements are shared instance state, and each method reassigns the ones it
 * uses before using them.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.ArrayList;
import java.util.List;

public class SemesterDAO implements CacheDBInterface, IESInterface {

	private String whereClause = null;
	/**
	 * Sorts by year, newest first, and within a year by sorder, highest first.
	 */
	private String orderByClause = "year desc, sorder desc";
	private String updateColumnList = "is_current=?";
	private Cursor cursor = null;
	private Semester semester = null;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private int rowCount;
	private int messageID;
	private SQLiteDatabase db;

	public SemesterDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public int getMessageID() {
		return messageID;
	}

	public boolean loadBulkData(List<Semester> items) {
		boolean loadResult = true;
		
		// Becomes the key for the fallback update, matched on year and sorder.
		whereClause = " where " + "year=?" + " and " + "sorder=?";
		
		// The delete and all inserts commit together. If an SQLException escapes, endTransaction
		// runs without setTransactionSuccessful, so everything rolls back and the previous rows
		// remain.
		db.beginTransaction();
		try {

			// 先清空資料庫內資料後再新增
			db.delete("academic_years", null, null);

			insertStmt = db.compileStatement("insert into academic_years values (?,?,?);");
			updateStmt = db.compileStatement("update academic_years set " + updateColumnList + whereClause);

			for (Semester semester : items) {

				// The table was just emptied, so the update runs only when an insert fails, for
				// example on a year and sorder repeated within items. In that case it rewrites
				// is_current on the matching row.
				try {
					insertStmt.bindLong(1, semester.getAcademicYear());
					insertStmt.bindLong(2, semester.getSorder());
					insertStmt.bindString(3, semester.getIsCurrent());
					insertStmt.executeInsert();
				} catch (SQLException e) {
					// 由於資料庫存在相同資料，故執行更新SQL
					updateStmt.bindString(1, semester.getIsCurrent());
					updateStmt.bindLong(2, semester.getAcademicYear());
					updateStmt.bindLong(3, semester.getSorder());
					updateStmt.executeUpdateDelete();
				}

			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			loadResult = false;
		} finally {
			db.endTransaction();
			// The statements are closed and set back to null so the fields never hold a closed
			// statement into the next call.
			if (insertStmt != null) {
				insertStmt.close();
				insertStmt = null;
			}
			if (updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
		}

		return loadResult;
	}

	public ArrayList<Semester> getAllData() {

		ArrayList<Semester> items = new ArrayList<Semester>();

		// Returns every row, ordered by orderByClause.
		cursor = db.query("academic_years", null, null, null, null, null,
				orderByClause);

		cursor.moveToFirst(); // sets the cursor to the first row
		while (!cursor.isAfterLast()) {
			Semester semester = mapCursorToEntity(cursor);
			items.add(semester);
			cursor.moveToNext();
		}
		cursor.close();

		return items;
	}

	/**
	 * Returns null when no row is marked 'T'.
	 */
	public Semester getCurrentSemester() {

		// Reset first, so a query with no match returns null rather than a semester from an
		// earlier call. If several rows are flagged 'T', the first row from the unordered query is
		// returned.
		semester = null;
		whereClause = "is_current='T'";
		cursor = db.query("academic_years", null, whereClause, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			semester = mapCursorToEntity(cursor);
		}
		cursor.close();

		return semester;
	}

	public int getRowCount() {
		String countSemesterSql = "select count(*) from academic_years";
		cursor = db.rawQuery(countSemesterSql, null);
		if (cursor.moveToFirst()) {
			this.rowCount = cursor.getInt(0);
		} else {
			this.rowCount = 0;
		}
		cursor.close();

		return this.rowCount;
	}

	// SQLite 專用方法（用來抓取本期資料)
	public Semester getIscurrentSemester() {
		// Unlike getCurrentSemester, it returns an empty Semester when no row matches. When
		// several rows match, it loops over them all, so the last row returned wins.
		Semester semester = new Semester();
		String iscurrent = "select * from academic_years where (is_current = 'T')";
		cursor = db.rawQuery(iscurrent, null);
		if (cursor.moveToFirst()) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				semester = mapCursorToEntity(cursor);
			}
		}
		cursor.close();
		return semester;
	}

	private Semester mapCursorToEntity(Cursor cursor) {
		// Also overwrites the shared semester field. Positions 0 to 2 follow the insert order:
		// year, sorder, is_current.
		semester = new Semester();
		semester.setAcademicYear(cursor.getInt(0));
		semester.setSorder(cursor.getInt(1));
		semester.setIsCurrent(cursor.getString(2));

		return semester;
	}
}
