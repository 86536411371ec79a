/*
 * Caches remedy rows in the local SQLite table "remedy", keyed by ex_no, item_index and id, and
 * reads them back as Remedy objects. The two bulk loaders compile one insert and one update
 * statement and try the insert for each item. When the insert throws SQLException they run the
 * update, which overwrites title, type and URL for the same key. The second loader first deletes
 * every row for the given ex_no and item_index, then stores the list under those two numbers.
 * Static methods take the database per call, while the instance getRowCount uses the one given to
 * the constructor.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Remedy;

import java.util.ArrayList;
import java.util.List;

public class RemedyDAO implements CacheDBInterface {

	/**
	 * Shared by the instance getRowCount, which reassigns it on each call; rowCount keeps the last
	 * count read.
	 */
	private Cursor cursor = null;
	private int rowCount;
	private int messageID;
	private SQLiteDatabase db;

	// Constructor
	public RemedyDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public int getMessageID() {
		return messageID;
	}
	
	/**
	 * 新增或更新批次資料
	 * 
	 * @param db
	 * @return true/false
	 */
	public static boolean loadBulkData(List<Remedy> remedyList,
			SQLiteDatabase db) {
		boolean loadResult = false;
		// The six placeholders follow the table's column order (ex_no, item_index, id, title,
		// remedy_type, remedy_url), the same order mapCursorToEntity reads by position.
		String insertRemedyStr = "insert into remedy values (?,?,?,?,?,?);";
		String updateRemedyStr = "update remedy set "
				// 使用編號 + 使用編號細項順序 + 救濟編號 為 Key值
				+ "title=? , remedy_type=? , remedy_url=?"
				+ " where ex_no=? and item_index=? and id=?";

		// A null list returns false before any statement is compiled; an empty list compiles both
		// statements, writes nothing and returns true.
		if (remedyList == null)
			return false;

		SQLiteStatement insertRemedy = null;
		SQLiteStatement updateRemedy = null;
		try {
			insertRemedy = db.compileStatement(insertRemedyStr);
			updateRemedy = db.compileStatement(updateRemedyStr);

			for (Remedy remedy : remedyList) {
				// Any SQLException from the insert leads to the update, not only a repeated key;
				// if the update matches no row, nothing is written and the loop goes on.
				try {
					// 新增單筆資料
					insertRemedy.bindLong(1, remedy.getExNo());
					insertRemedy.bindLong(2, remedy.getItemIndex());
					insertRemedy.bindLong(3, remedy.getId());
					insertRemedy.bindString(4, remedy.getTitle());
					insertRemedy.bindString(5, remedy.getRemedyType());
					insertRemedy.bindString(6, remedy.getRemedyURL());
					insertRemedy.executeInsert();
				} catch (SQLException e) {
					// 由於資料庫存在相同資料，故執行更新SQL
					updateRemedy.bindString(1, remedy.getTitle());
					updateRemedy.bindString(2, remedy.getRemedyType());
					updateRemedy.bindString(3, remedy.getRemedyURL());
					updateRemedy.bindLong(4, remedy.getExNo());
					updateRemedy.bindLong(5, remedy.getItemIndex());
					updateRemedy.bindLong(6, remedy.getId());
					updateRemedy.executeUpdateDelete();
				}
			}

			// Reached only if no update threw; there is no transaction, so when an update fails,
			// the items already written stay in the table.
			loadResult = true;
		} catch (SQLException e) {
			loadResult = false;
		} finally {
			if (insertRemedy != null)
				insertRemedy.close();
			if (updateRemedy != null)
				updateRemedy.close();
		}

		return loadResult;
	}

	
	/**
	 * 新增或更新批次資料
	 * 
	 * @param db
	 * @return true/false
	 */
	public static boolean loadBulkData(int exNo, int itemIndex, List<Remedy> remedyList,
			SQLiteDatabase db) {
		boolean loadResult = false;
		String insertRemedyStr = "insert into remedy values (?,?,?,?,?,?);";
		String updateRemedyStr = "update remedy set "
				// 使用編號 + 使用編號細項順序 + 救濟編號 為 Key值
				+ "title=? , remedy_type=? , remedy_url=?"
				+ " where ex_no=? and item_index=? and id=?";

		if (remedyList == null)
			return false;

		SQLiteStatement insertRemedy = null;
		SQLiteStatement updateRemedy = null;
		try {
			//刪除原本測驗試題的詳解資料
			deleteRemedyForTestitemInfo(exNo, itemIndex, db);
			
			insertRemedy = db.compileStatement(insertRemedyStr);
			updateRemedy = db.compileStatement(updateRemedyStr);

			for (Remedy remedy : remedyList) {
				try {
					// 新增單筆資料
					insertRemedy.bindLong(1, exNo);
					insertRemedy.bindLong(2, itemIndex);
					insertRemedy.bindLong(3, remedy.getId());
					insertRemedy.bindString(4, remedy.getTitle());
					insertRemedy.bindString(5, remedy.getRemedyType());
					insertRemedy.bindString(6, remedy.getRemedyURL());
					insertRemedy.executeInsert();
				} catch (SQLException e) {
					// 由於資料庫存在相同資料，故執行更新SQL
					updateRemedy.bindString(1, remedy.getTitle());
					updateRemedy.bindString(2, remedy.getRemedyType());
					updateRemedy.bindString(3, remedy.getRemedyURL());
					updateRemedy.bindLong(4, exNo);
					updateRemedy.bindLong(5, itemIndex);
					updateRemedy.bindLong(6, remedy.getId());
					updateRemedy.executeUpdateDelete();
				}
			}

			loadResult = true;
		} catch (SQLException e) {
			loadResult = false;
		} finally {
			if (insertRemedy != null)
				insertRemedy.close();
			if (updateRemedy != null)
				updateRemedy.close();
		}

		return loadResult;
	}

	
	/**
	 * 資料筆數
	 * 
	 * @param db
	 * @return 筆數
	 */
	public static int getRowCount(SQLiteDatabase db) {
		int rowCount = 0;
		String countRemedyStr = "select count(*) from remedy";
		
		Cursor cursor = db.rawQuery(countRemedyStr, null);
		// count(*) returns one row, so the else branch only guards against an empty cursor.
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();

		return rowCount;
	}

	/**
	 * 依使用編號及細項順序取得詳解清單
	 * 
	 * @param exNo
	 * @param itemIndex
	 * @param db
	 * @return 詳解清單
	 */
	public static List<Remedy> getRemedyList(int exNo, int itemIndex,
			SQLiteDatabase db) {
		List<Remedy> remedyList = new ArrayList<Remedy>();

		// The filter is built by joining the two ints into the SQL text. Rows come back sorted by
		// id.
		Cursor cursor = db.query("remedy", null, "ex_no="+exNo+ " and item_index="+itemIndex,
				null, null, null, "id");

		// On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst(); // sets the cursor to the first row
		while (!cursor.isAfterLast()) {
			Remedy remedy = mapCursorToEntity(cursor);
			remedyList.add(remedy);
			cursor.moveToNext();
		}
		cursor.close();

		return remedyList;
	}

	public int getRowCount() {
		String countRemedyStr = "select count(*) from remedy";

		cursor = db.rawQuery(countRemedyStr, null);
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();

		return rowCount;
	}

	/**
	 * 依使用編號及細項順序刪除試題詳解資料
	 * 
	 * @param exNo
	 * @param itemIndex
	 * @param db
	 * @return true/false
	 */
	public static boolean deleteRemedyForTestitemInfo(int exNo, int itemIndex,
			SQLiteDatabase db) {
		Cursor cursor;
		try {
			// rawQuery only prepares the statement; the moveToFirst call steps it, which is what
			// actually runs the delete. The method returns true however many rows were removed,
			// and false only if an exception is thrown.
			cursor = db.rawQuery("delete from remedy where ex_no = " + exNo
					+ " and item_index = " + itemIndex, null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	
	
	/**
	 * 依使用編號刪除試題詳解資料
	 * 
	 * @param exNo
	 * @param db
	 * @return true/false
	 */
	public static boolean deleteRemedy(int exNo,
			SQLiteDatabase db) {
		Cursor cursor;
		try {
			// Removes the remedies of every item index under this ex_no.
			cursor = db.rawQuery("delete from remedy where ex_no = " + exNo, null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Reads by column position, so it depends on queries that select all columns (null column
	 * list) in table order.
	 */
	private static Remedy mapCursorToEntity(Cursor cursor) {
		Remedy remedy = new Remedy();
		remedy.setExNo(cursor.getInt(0));
		remedy.setItemIndex(cursor.getInt(1));
		remedy.setId(cursor.getInt(2));
		remedy.setTitle(cursor.getString(3));
		remedy.setRemedyType(cursor.getString(4));
		remedy.setRemedyURL(cursor.getString(5));

		return remedy;
	}
}
