package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.TestItemInfo;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the testitem_infos table, keyed by ex_no + item_index. An item's options go to
 * qoptions through QoptionDAO and its remedies to remedy through RemedyDAO; the lists read back
 * carry both. The columns are named in the insert and the select, because version 11 appended
 * eleven of them to the version 10 table.
 */
public class TestItemInfoDAO implements CacheDBInterface, IESInterface {

	private SQLiteDatabase db;
	private Cursor cursor = null;
	private TestItemInfo testItemInfo = null;
	private String orderByClause = "ex_no, item_index";

	/**
	 * The order mapCursorToEntity reads them in.
	 */
	private static final String TESTITEM_COLUMNS = "ex_no, item_index, course_no, ex_in_score, qtype, "
			+ "qscore, qsubject_display, qsubject, qhint, answer, attach_exist, attach_type, attach_url, "
			+ "attach_filename, ans_count, true_count, true_rate, difficult, my_answer, my_is_correct, "
			+ "my_point, omr_url, major_tag, know_tag, explain1, has_remedy, has_answer";

	public TestItemInfoDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Writes the items with their options and remedies in one transaction. Each item replaces the
	 * row with its ex_no and item_index. With isDelete set, the table is emptied first. Any
	 * SQLException rolls the whole batch back and returns false.
	 */
	public boolean loadBulkData(List<TestItemInfo> list, boolean isDelete) {
		boolean isSuccess = true;
		db.beginTransaction();

		StringBuilder delete = new StringBuilder();
		delete.append("delete from ").append("testitem_infos")
		.append(" where ").append("ex_no").append("=? ")
		.append(" and ").append("item_index").append("=? ");
		SQLiteStatement deleteStmt = db.compileStatement(delete.toString());

		StringBuilder insert = new StringBuilder();
		insert.append("insert into ").append("testitem_infos")
		.append(" (").append(TESTITEM_COLUMNS).append(")")
		.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		SQLiteStatement insertStmt = db.compileStatement(insert.toString());

		try {
			if (isDelete) {
				db.delete("testitem_infos", null, null);
			}

			for (TestItemInfo item : list) {
				// replace-like. 先刪再新增
				deleteStmt.clearBindings();
				deleteStmt.bindLong(1, item.getExNo());
				deleteStmt.bindLong(2, item.getItemIndex());
				deleteStmt.executeUpdateDelete();

				insertStmt.clearBindings();
				insertStmt.bindLong(1, item.getExNo());
				insertStmt.bindLong(2, item.getItemIndex());
				insertStmt.bindLong(3, item.getCourseNo());
				insertStmt.bindString(4, item.getExInScore());
				insertStmt.bindString(5, item.getQType());
				insertStmt.bindDouble(6, item.getQScore());
				insertStmt.bindString(7, item.getqSubjectDisplay());
				insertStmt.bindString(8, item.getQSubject());
				insertStmt.bindString(9, item.getQhint());
				insertStmt.bindString(10, item.getAnswer());
				insertStmt.bindString(11, item.getAttachExist());
				insertStmt.bindString(12, item.getAttachType());
				insertStmt.bindString(13, item.getAttachURL());
				insertStmt.bindString(14, item.getAttachFilename());
				insertStmt.bindLong(15, item.getAnsCount());
				insertStmt.bindLong(16, item.getTrueCount());
				insertStmt.bindDouble(17, item.getTrueRate());
				insertStmt.bindDouble(18, item.getDifficult());
				insertStmt.bindString(19, item.getMyAnswer());
				insertStmt.bindString(20, item.getMyIsCorrect());
				insertStmt.bindDouble(21, item.getMyPoint());
				insertStmt.bindString(22, item.getOmrURL());
				insertStmt.bindLong(23, item.getMajorTag());
				insertStmt.bindLong(24, item.getKnowTag());
				insertStmt.bindString(25, item.getExplain1());
				insertStmt.bindString(26, item.getHasRemedy());
				insertStmt.bindString(27, item.getHasAnswer());
				insertStmt.executeInsert();

				// The child DAOs take the keys from here, because options and remedies read by
				// Gson carry none of their own.
				if (item.getOptionList() != null) {
					if (!QoptionDAO.loadBulkData(item.getExNo(), item.getItemIndex(), item.getOptionList(), db)) {
						throw new SQLException("qoptions load failed for ex_no " + item.getExNo());
					}
				}
				if (item.getRemedyList() != null) {
					if (!RemedyDAO.loadBulkData(item.getExNo(), item.getItemIndex(), item.getRemedyList(), db)) {
						throw new SQLException("remedy load failed for ex_no " + item.getExNo());
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			isSuccess = false;
		} finally {
			deleteStmt.close();
			insertStmt.close();
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 取得指定練習的全部試題
	 * Items in item_index order, each with its options and remedies. Returns an empty list, not
	 * null, when there are none.
	 */
	public List<TestItemInfo> getTestItemInfoList(int exNo) {
		return getList("select " + TESTITEM_COLUMNS + " from testitem_infos"
				+ " where ex_no = ? order by " + orderByClause,
				new String[] { String.valueOf(exNo) });
	}

	/**
	 * 取得指定練習答對或答錯的試題
	 * isCorrect keeps the items answered right (my_is_correct "T"), isIncorrect the ones answered
	 * wrong ("F"). With both or neither set, every item of the exercise is returned.
	 */
	public List<TestItemInfo> getTestItemInfoList(int exNo, boolean isCorrect, boolean isIncorrect) {
		if (isCorrect == isIncorrect) {
			return getTestItemInfoList(exNo);
		}
		return getList("select " + TESTITEM_COLUMNS + " from testitem_infos"
				+ " where ex_no = ? and my_is_correct = ? order by " + orderByClause,
				new String[] { String.valueOf(exNo), isCorrect ? API_TRUE : API_FALSE });
	}

	/**
	 * 取得補救教學的錯題
	 * The items answered wrong in the given courses. A non-empty keyword must appear in the
	 * question text; isMajor keeps only items tagged as major, isKnow only items tagged as known.
	 * Returns an empty list when nothing matches or the course list is empty.
	 */
	public List<TestItemInfo> getTestItemInfoList(List<Integer> courseNoList, String keyword,
			boolean isMajor, boolean isKnow) {
		if (courseNoList == null || courseNoList.size() == 0) {
			return new ArrayList<TestItemInfo>();
		}
		List<String> selectionArgs = new ArrayList<String>();
		StringBuffer sqlDescription = new StringBuffer("");
		sqlDescription.append("select ").append(TESTITEM_COLUMNS)
		.append(" from ").append("testitem_infos")
		.append(" where ").append("my_is_correct").append(" = ?");
		selectionArgs.add(API_FALSE);
		sqlDescription.append(" and ").append("course_no").append(" in (");
		for (int index = 0; index < courseNoList.size(); index++) {
			sqlDescription.append((index == 0) ? "?" : ",?");
			selectionArgs.add(String.valueOf(courseNoList.get(index)));
		}
		sqlDescription.append(")");
		if (keyword != null && !keyword.equals("")) {
			sqlDescription.append(" and ").append("qsubject").append(" like ?");
			selectionArgs.add("%" + keyword + "%");
		}
		if (isMajor) {
			sqlDescription.append(" and ").append("major_tag").append(" = ?");
			selectionArgs.add("1");
		}
		if (isKnow) {
			sqlDescription.append(" and ").append("know_tag").append(" = ?");
			selectionArgs.add("1");
		}
		sqlDescription.append(" order by ").append(orderByClause);

		return getList(sqlDescription.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]));
	}

	/**
	 * Every cached item answered wrong, in exercise and item order, for the remedy list.
	 */
	public List<TestItemInfo> getWrongItemRemedyList() {
		return getList("select " + TESTITEM_COLUMNS + " from testitem_infos"
				+ " where my_is_correct = ? order by " + orderByClause,
				new String[] { API_FALSE });
	}

	/**
	 * Sets one tag of an item: TAG_TYPE_MAJOR (81301) sets major_tag and any other type sets
	 * know_tag, the same choice putWrongTestItemTag makes for the server. Returns true when a row
	 * was changed.
	 */
	public boolean updateTag(int exNo, int itemIndex, int tagType, int value) {
		String column = (tagType == TAG_TYPE_MAJOR) ? "major_tag" : "know_tag";
		ContentValues values = new ContentValues();
		values.put(column, value);
		int verifyUpdate = db.update("testitem_infos", values, "ex_no=? and item_index=?",
				new String[] { String.valueOf(exNo), String.valueOf(itemIndex) });
		return verifyUpdate > 0;
	}

	/**
	 * Deletes the test items of the exercise; their options and remedies are left to QoptionDAO
	 * and RemedyDAO.
	 */
	public boolean deleteTestItem(int exNo) {
		try {
			db.execSQL("delete from testitem_infos where ex_no = ?", new Object[] { exNo });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean deleteExercise(int exNo) {
		return deleteTestItem(exNo);
	}

	private List<TestItemInfo> getList(String sql, String[] selectionArgs) {
		List<TestItemInfo> list = new ArrayList<TestItemInfo>();
		cursor = db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		for (TestItemInfo item : list) {
			item.setOptionList(QoptionDAO.getOptionList(item.getExNo(), item.getItemIndex(), db));
			item.setRemedyList(RemedyDAO.getRemedyList(item.getExNo(), item.getItemIndex(), db));
		}
		return list;
	}

	/**
	 * Reads by position in the order of TESTITEM_COLUMNS.
	 */
	private TestItemInfo mapCursorToEntity(Cursor cursor) {
		int index = 0;
		testItemInfo = new TestItemInfo();
		testItemInfo.setExNo(cursor.getInt(index++));
		testItemInfo.setItemIndex(cursor.getInt(index++));
		testItemInfo.setCourseNo(cursor.getInt(index++));
		testItemInfo.setExInScore(cursor.getString(index++));
		testItemInfo.setQType(cursor.getString(index++));
		testItemInfo.setQScore(cursor.getDouble(index++));
		testItemInfo.setqSubjectDisplay(cursor.getString(index++));
		testItemInfo.setQSubject(cursor.getString(index++));
		testItemInfo.setQhint(cursor.getString(index++));
		testItemInfo.setAnswer(cursor.getString(index++));
		testItemInfo.setAttachExist(cursor.getString(index++));
		testItemInfo.setAttachType(cursor.getString(index++));
		testItemInfo.setAttachURL(cursor.getString(index++));
		testItemInfo.setAttachFilename(cursor.getString(index++));
		testItemInfo.setAnsCount(cursor.getInt(index++));
		testItemInfo.setTrueCount(cursor.getInt(index++));
		testItemInfo.setTrueRate(cursor.getDouble(index++));
		testItemInfo.setDifficult(cursor.getDouble(index++));
		testItemInfo.setMyAnswer(cursor.getString(index++));
		testItemInfo.setMyIsCorrect(cursor.getString(index++));
		testItemInfo.setMyPoint(cursor.getDouble(index++));
		testItemInfo.setOmrURL(cursor.getString(index++));
		testItemInfo.setMajorTag(cursor.getInt(index++));
		testItemInfo.setKnowTag(cursor.getInt(index++));
		testItemInfo.setExplain1(cursor.getString(index++));
		testItemInfo.setHasRemedy(cursor.getString(index++));
		testItemInfo.setHasAnswer(cursor.getString(index++));
		return testItemInfo;
	}
}
