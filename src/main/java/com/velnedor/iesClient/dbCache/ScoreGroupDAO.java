/*
 * Stores the score groups of one ex_no in the table score_group and reads them back in the same
 * order. loadBulkData numbers the groups by their list position, which becomes score_group_id. It
 * tries an insert for each group and, on SQLException, updates score and member_count for the same
 * ex_no and id. getScoreGroupList sorts by score_group_id, so the list returns in the order it was
 * loaded. Nothing is deleted first, so rows from an earlier, longer load keep their higher ids.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.ScoreGroup;

import java.util.ArrayList;
import java.util.List;

public class ScoreGroupDAO implements CacheDBInterface {

	private Cursor cursor = null;
	private int rowCount;
	private int messageID;
	private SQLiteDatabase db;

	// Constructor
	public ScoreGroupDAO(SQLiteDatabase db) {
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
	public static boolean loadBulkData(List<ScoreGroup> scoreGroupList, int exNo,
			SQLiteDatabase db) {
		boolean loadResult = false;
		String insertScoreGroupStr = "insert into score_group values (?,?,?,?);";
		String updateScoreGroupStr = "update score_group set "
				+ "score=? , member_count=?"
				+ " where ex_no=? and score_group_id=?";
		
		// Serves as both the loop position and the score_group_id. For example, three groups for
		// exNo 7 are keyed (7,0), (7,1) and (7,2).
		int count = 0;

		SQLiteStatement insertScoreGroup = null;
		SQLiteStatement updateScoreGroup = null;
		try {
			insertScoreGroup = db.compileStatement(insertScoreGroupStr);
			updateScoreGroup = db.compileStatement(updateScoreGroupStr);

			// Any SQLException from the insert switches that group to the update; an update
			// failure escapes to the outer catch, and with no transaction the groups already
			// written stay.
			for (ScoreGroup scoreGroup : scoreGroupList) {
				try {
					// 新增單筆資料
					insertScoreGroup.bindLong(1, exNo);
					insertScoreGroup.bindLong(2, count);
					insertScoreGroup.bindDouble(3, scoreGroup.getScore());
					insertScoreGroup.bindLong(4, scoreGroup.getMemberCount());
					insertScoreGroup.executeInsert();
				} catch (SQLException e) {
					// 由於資料庫存在相同資料，故執行更新SQL
					updateScoreGroup.bindDouble(1, scoreGroup.getScore());
					updateScoreGroup.bindLong(2, scoreGroup.getMemberCount());
					updateScoreGroup.bindLong(3, exNo);
					updateScoreGroup.bindLong(4, count);
					updateScoreGroup.executeUpdateDelete();
				}
				
				// Increments after either branch, so ids stay aligned with list positions even
				// when the update path was taken.
				count ++;
			}

			// True even if some groups went through the update instead of the insert.
			loadResult = true;
		} catch (SQLException e) {
			loadResult = false;
		} finally {
			if (insertScoreGroup != null) {
				insertScoreGroup.close();
			}
			if (updateScoreGroup != null) {
				updateScoreGroup.close();
			}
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
		String countRemedyStr = "select count(*) from score_group";
		
		Cursor cursor = db.rawQuery(countRemedyStr, null);
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();

		return rowCount;
	}

	/**
	 * 依使用編號取得該筆資料的排序清單
	 * 
	 * @param db
	 * @param exNo
	 * @return
	 */
	public static ArrayList<ScoreGroup> getScoreGroupList(int exNo, SQLiteDatabase db) {
		ArrayList<ScoreGroup> scoreGroupList = new ArrayList<ScoreGroup>();

		// The ex_no filter is joined into the SQL text; sorting by score_group_id restores the
		// load order.
		Cursor cursor = db.query("score_group", null, "ex_no="+exNo, 
				null, null, null, "score_group_id");

		cursor.moveToFirst(); // sets the cursor to the first row
		while (!cursor.isAfterLast()) {
			ScoreGroup scoreGroup = mapCursorToEntity(cursor);
			scoreGroupList.add(scoreGroup);
			cursor.moveToNext();
		}
		cursor.close();

		return scoreGroupList;
	}

	public int getRowCount() {
		String countRemedyStr = "select count(*) from score_group";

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
	 * Positions 0 to 3 match the insert order: ex_no, score_group_id, score, member_count.
	 */
	private static ScoreGroup mapCursorToEntity(Cursor cursor) {
		ScoreGroup scoreGroup = new ScoreGroup();
		scoreGroup.setExNo(cursor.getInt(0));
		scoreGroup.setScoreGroupID(cursor.getInt(1));
		scoreGroup.setScore(cursor.getDouble(2));
		scoreGroup.setMemberCount(cursor.getInt(3));
		
		return scoreGroup;
	}

}
