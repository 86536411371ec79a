/*
 * Caches forum replies in the table subject_reply, keyed by reply_id, with subject_id linking each
 * reply to its subject. clearnData empties the table in its own transaction. The four-argument
 * loadBulkData works inside one transaction: it deletes a subject's old rows, removes each
 * reply_id again, then inserts. The two-argument loadBulkData inserts each reply and updates it
 * instead when the insert fails, with no transaction. insertRow and updateRow build ContentValues
 * from two mappers, and updateRow picks one by a web-service update type, which decides whether
 * content is written.
 */
package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESFlipInterface;
import com.velnedor.iesClient.metadata.SubjectReply;

import java.util.ArrayList;
import java.util.List;

public class SubjectReplyDAO  implements CacheDBInterface, IESFlipInterface {

	/**
	 * Reassigned by each insertRow call.
	 */
	private ContentValues contentValues = null;

	private Cursor cursor = null;
	private int rowCount;
	private int messageID;
	private SQLiteDatabase db;

	// Constructor
	public SubjectReplyDAO(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public int getMessageID() {
		return messageID;
	}

	/**
	 * 清空資料表資料
	 * 
	 * @param db
	 * @return
	 */
	public static boolean clearnData(SQLiteDatabase db) {
		StringBuffer deleteSB = new StringBuffer();
		deleteSB.append("delete from ");
		deleteSB.append("subject_reply");

		// Compiled before the transaction begins; the finally block ends the transaction and
		// closes the statement on every path, including the early return false.
		SQLiteStatement clearStatement = db.compileStatement(deleteSB.toString());
		
		try {
			// When called from the four-argument loadBulkData, this nests inside that method's
			// transaction and commits only if the outer one does.
			db.beginTransaction();
			clearStatement.clearBindings();
			clearStatement.executeUpdateDelete();
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
			clearStatement.close();
		}

		return true;
	}
	
	/**
	 * 批次新增
	 * 
	 * @param db
	 * @param isCleanOld
	 * @return
	 */
	public static boolean loadBulkData(int subjectID, List<SubjectReply> subjectreplyList,
			SQLiteDatabase db, boolean isCleanOld) {
		boolean loadResult = true;
		// Everything up to setTransactionSuccessful belongs to this one transaction.
		db.beginTransaction();
		
		// A subjectID of 0 or less skips the per-subject delete.
		if(subjectID > 0) {
			//delete 舊的subject_id
			StringBuffer deleteSubjectIDSB = new StringBuffer();
			deleteSubjectIDSB.append("delete from ");
			deleteSubjectIDSB.append("subject_reply");
			deleteSubjectIDSB.append(" where ");
			deleteSubjectIDSB.append("subject_id");
			deleteSubjectIDSB.append("=? ");
			SQLiteStatement deleteSubjectIDSQL = db.compileStatement(deleteSubjectIDSB.toString());
			deleteSubjectIDSQL.bindLong(1, subjectID);
			deleteSubjectIDSQL.executeUpdateDelete();
			deleteSubjectIDSQL.close();
		}


		//先將可能重複的資料刪除
		StringBuffer deleteSB = new StringBuffer();
		deleteSB.append("delete from ");
		deleteSB.append("subject_reply");
		deleteSB.append(" where ");
		deleteSB.append("reply_id");
		deleteSB.append("=? ");
		SQLiteStatement deleteSQL = db.compileStatement(deleteSB.toString());

		StringBuffer insertSB = new StringBuffer();
		insertSB.append("insert into ");
		insertSB.append("subject_reply");
		insertSB.append(" values (");
		insertSB.append("?,"); // reply_id
		insertSB.append("?,"); // member_id
		insertSB.append("?,"); // member_name
		insertSB.append("?,"); // create_dt_date
		insertSB.append("?,"); // create_dt_timezone_type
		insertSB.append("?,"); // create_dt_timezone
		insertSB.append("?,"); // content
		insertSB.append("?,"); // my_can_edit
		insertSB.append("?,"); // my_can_delete
		insertSB.append("?)"); // subject_id

		SQLiteStatement insertSQL = db.compileStatement(insertSB.toString());

		try {

			//依參數決定是否先清空資料表
			if(isCleanOld){
				// On failure the method returns false before setTransactionSuccessful, so the
				// finally block's endTransaction rolls back the subject delete as well.
				if(!clearnData(db)) return false;
			}
			
			for (SubjectReply item : subjectreplyList) {
				// Deleting by reply_id before inserting makes each insert a replacement. For
				// example, reply 42 cached under subject 5 and loaded again for subject 9 loses
				// its old row and is stored again. The subject_id written is the item's own
				// getSubjectID, not the subjectID parameter.
				deleteSQL.clearBindings();
				deleteSQL.bindLong(1, item.getReplyID());
				deleteSQL.executeUpdateDelete();

				insertSQL.clearBindings();
				insertSQL.bindLong(1, item.getReplyID());
				insertSQL.bindLong(2, item.getMemberID());
				insertSQL.bindString(3, item.getMemberName());
				insertSQL.bindString(4, item.getCreateDTDate());
				insertSQL.bindLong(5, item.getCreateDTTimeZoneType());
				insertSQL.bindString(6, item.getCreateDTTimeZone());
				insertSQL.bindString(7, item.getContent());
				insertSQL.bindString(8, item.getMyCanEdit());
				insertSQL.bindString(9, item.getMyCanDelete());
				insertSQL.bindLong(10, item.getSubjectID());
				insertSQL.executeInsert();
			}

			// Commits only after every reply is inserted; an SQLException in any item rolls back
			// the whole batch.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			loadResult = false;
		} finally {
			db.endTransaction();
			deleteSQL.close();
			insertSQL.close();
		}

		return loadResult;
	}

	/**
	 * 批次新增或更新
	 * 
	 * @param db
	 * @return true/false
	 */
	public static boolean loadBulkData(List<SubjectReply> subjectreplyList,
			SQLiteDatabase db) {
		boolean loadResult = true;

		// Names its columns, so it does not depend on the table's column order the way the other
		// insert does.
		String insertSubjectReplyStr = "insert into "
				+ "subject_reply"
				+ "("
				+ "reply_id" + ","
				+ "member_id" + ","
				+ "member_name" + ","
				+ "create_dt_date" + ","
				+ "create_dt_timezone_type" + ","
				+ "create_dt_timezone" + ","
				+ "content" + ","
				+ "my_can_edit" + ","
				+ "my_can_delete" + ","
				+ "subject_id"
				+ ")" + " values (?,?,?,?,?,?,?,?,?,?)" + ";";
		StringBuffer updateSubjectReplySB = new StringBuffer();
		updateSubjectReplySB.append("update ");
		updateSubjectReplySB.append("subject_reply");
		updateSubjectReplySB.append(" set ");
		updateSubjectReplySB.append("member_id").append("=? ,");
		updateSubjectReplySB.append("member_name").append("=? ,");
		updateSubjectReplySB.append("create_dt_date").append("=? ,");
		updateSubjectReplySB.append("create_dt_timezone_type").append("=? ,");
		updateSubjectReplySB.append("create_dt_timezone").append("=? ,");
		updateSubjectReplySB.append("content").append("=? ,");
		updateSubjectReplySB.append("my_can_edit").append("=? ,");
		updateSubjectReplySB.append("my_can_delete").append("=? ,");
		updateSubjectReplySB.append("subject_id");
		updateSubjectReplySB.append("=?");
		updateSubjectReplySB.append(" where ");
		updateSubjectReplySB.append("reply_id");
		updateSubjectReplySB.append("=?");
		String updateSubjectReplyStr = updateSubjectReplySB.toString();

		SQLiteStatement insertSubjectReply = null;
		SQLiteStatement updateSubjectReply = null;
		try {
			insertSubjectReply = db.compileStatement(insertSubjectReplyStr);
			updateSubjectReply = db.compileStatement(updateSubjectReplyStr);

			for (SubjectReply subjectReply : subjectreplyList) {
				// Any SQLException from the insert switches to the update. There is no
				// transaction, so each statement stands alone and an update failure leaves the
				// earlier replies written.
				try {
					// 新增單筆資料
					insertSubjectReply.bindLong(1, subjectReply.getReplyID());
					insertSubjectReply.bindLong(2, subjectReply.getMemberID());
					insertSubjectReply.bindString(3, subjectReply.getMemberName());
					insertSubjectReply.bindString(4, subjectReply.getCreateDTDate());
					insertSubjectReply.bindLong(5, subjectReply.getCreateDTTimeZoneType());
					insertSubjectReply.bindString(6, subjectReply.getCreateDTTimeZone());
					insertSubjectReply.bindString(7, subjectReply.getContent());
					insertSubjectReply.bindString(8, subjectReply.getMyCanEdit());
					insertSubjectReply.bindString(9, subjectReply.getMyCanDelete());
					insertSubjectReply.bindLong(10, subjectReply.getSubjectID());
					insertSubjectReply.executeInsert();
				} catch (SQLException e) {
					// 由於資料庫存在相同資料，故執行更新SQL
					updateSubjectReply.bindLong(1, subjectReply.getMemberID());
					updateSubjectReply.bindString(2, subjectReply.getMemberName());
					updateSubjectReply.bindString(3, subjectReply.getCreateDTDate());
					updateSubjectReply.bindLong(4, subjectReply.getCreateDTTimeZoneType());
					updateSubjectReply.bindString(5, subjectReply.getCreateDTTimeZone());
					updateSubjectReply.bindString(6, subjectReply.getContent());
					updateSubjectReply.bindString(7, subjectReply.getMyCanEdit());
					updateSubjectReply.bindString(8, subjectReply.getMyCanDelete());
					updateSubjectReply.bindLong(9, subjectReply.getSubjectID());

					// reply_id is bound last because it is the where-clause parameter that follows
					// the nine set columns.
					updateSubjectReply.bindLong(10, subjectReply.getReplyID());
					updateSubjectReply.executeUpdateDelete();
				}
			}

		} catch (SQLException e) {
			loadResult = false;
		} finally {
			if (insertSubjectReply != null) {
				insertSubjectReply.close();
			}
			if (updateSubjectReply != null) {
				updateSubjectReply.close();
			}
		}

		return loadResult;
	}

	/**
	 * 依主旨編號依排序取出留言
	 * 
	 * @param db
	 * @return 留言清單
	 */
	public static ArrayList<SubjectReply> getSubjectReplyList(int subjectID, SQLiteDatabase db) {
		ArrayList<SubjectReply> subjectreplyList = new ArrayList<SubjectReply>();
		
		StringBuffer whereStrSB = new StringBuffer("");
		// A subjectID of 0 or less leaves the selection empty, so every reply in the table is
		// returned; rows are sorted by reply_id.
		if (subjectID > 0) {
			whereStrSB.append("subject_id");
			whereStrSB.append("=");
			whereStrSB.append(subjectID);
		}

		Cursor cursor = db.query("subject_reply", null, 
				whereStrSB.toString(), null, null, null, "reply_id");

		cursor.moveToFirst(); // sets the cursor to the first row
		while (!cursor.isAfterLast()) {
			SubjectReply subjectreply = mapCursorToEntity(cursor);
			subjectreplyList.add(subjectreply);
			cursor.moveToNext();
		}
		cursor.close();

		return subjectreplyList;
	}


	/**
	 * reply_id is added here because the mapper leaves it out.
	 */
	public boolean insertRow(SubjectReply subjectReply) {
		// The mappers never put reply_id, so it is added here. db.insert returns -1 on error,
		// which becomes false.
		contentValues = mapEntityToContentValuesWithInputContent(subjectReply);
		contentValues.put("reply_id", subjectReply.getReplyID());

		return (db.insert("subject_reply", null, contentValues)) != -1;
	}

	public int updateRow(SubjectReply subjectReply) {
		// Delegates with the type UPD_TYPE_UPD_FORUM_REPLY, which goes through the switch below.
		return updateRow(subjectReply, UPD_TYPE_UPD_FORUM_REPLY);
	}

	/**
	 * 更新資料內容
	 * 
	 * @param subjectreply 回應資料物件
	 * @param webservice_ID 呼叫Webservice IES編號 
	 * @return 更新的資料筆數
	 */
	public int updateRow(SubjectReply subjectreply, int webservice_ID) {

		StringBuffer whereStrSB = new StringBuffer("");
		// With a reply_id of 0 or less the where clause stays empty, and the update applies to
		// every row of the table.
		if (subjectreply.getReplyID() > 0) {
			whereStrSB.append("reply_id");
			whereStrSB.append("=");
			whereStrSB.append(subjectreply.getReplyID());
		}

		//因更新條件不同,所以要在多進入mapEntityToContentValuesWithInputContent欄位
		ContentValues updateValues;
		// The like and report types use the mapper without content, so those updates leave the
		// cached text alone; every other type writes content too.
		switch (webservice_ID) {
		case UPD_TYPE_ADD_FORUM_SUBJECT_LIKE:
		case UPD_TYPE_DEL_FORUM_SUBJECT_LIKE:
		case UPD_TYPE_ADD_FORUM_SUBJECT_REPORT:
			updateValues = mapEntityToContentValues(subjectreply);
			
			break;
		default:
			updateValues = mapEntityToContentValuesWithInputContent(subjectreply);
			break;
		}

		// Returns the number of rows changed.
		return db.update("subject_reply", updateValues, whereStrSB.toString(), null);
	}
	

	public static int deleteRowBySubjectId(int subjectId, SQLiteDatabase db) {
		StringBuffer whereStrSB = new StringBuffer("");
		// As in updateRow, a subjectId of 0 or less leaves the where clause empty, and every row
		// is deleted; the return value is the count removed.
		if (subjectId > 0) {
			whereStrSB.append("subject_id");
			whereStrSB.append("=");
			whereStrSB.append(subjectId);
		}
		return db.delete("subject_reply", whereStrSB.toString(), null);
	}
	
	public static int deleteAllRow(SQLiteDatabase db) {
		// A null where clause deletes every row and returns the count removed.
		return db.delete("subject_reply", null, null);
	}

	/**
	 * 資料筆數
	 * 
	 * @return 筆數
	 */
	public int getRowCount() {
		String countSQLStr = "select count(*) from subject_reply";

		cursor = db.rawQuery(countSQLStr, null);
		// count(*) returns one row, so the else branch only guards against an empty cursor.
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();

		return rowCount;
	}

	private static ContentValues mapEntityToContentValuesWithInputContent(
			SubjectReply subjectReply) {
		// Builds on the base mapping and adds content.
		ContentValues contentValues = mapEntityToContentValues(subjectReply);
		contentValues.put("content", subjectReply.getContent());

		return contentValues;
	}
	
	/**
	 * Leaves out reply_id and content; callers add whichever they need.
	 */
	private static ContentValues mapEntityToContentValues(SubjectReply subjectReply) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("member_id", subjectReply.getMemberID());
		contentValues.put("member_name", subjectReply.getMemberName());
		contentValues.put("create_dt_date", subjectReply.getCreateDTDate());
		contentValues.put("create_dt_timezone_type", subjectReply.getCreateDTTimeZoneType());
		contentValues.put("create_dt_timezone", subjectReply.getCreateDTTimeZone());
		contentValues.put("my_can_edit", subjectReply.getMyCanEdit());
		contentValues.put("my_can_delete", subjectReply.getMyCanDelete());
		contentValues.put("subject_id", subjectReply.getSubjectID());

		return contentValues;
	}

	/**
	 * 依主旨編號刪除所有留言
	 * 
	 * @param subjectID
	 * @return true/false
	 */
	public boolean deleteLearnTargetWithSubjectId(int subjectID) {

		try {
			// The delete runs when moveToFirst steps the statement. The method returns true
			// whatever the number of rows removed.
			cursor = db.rawQuery("delete from subject_reply where subject_id = "
							+ subjectID, null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			cursor.close();
			return false;
		}

		return true;
	}

	/**
	 * Positions 0 to 9 follow the column order used by the four-argument loadBulkData insert, from
	 * reply_id through subject_id.
	 */
	private static SubjectReply mapCursorToEntity(Cursor cursor) {
		SubjectReply item = new SubjectReply();
		item.setReplyID(cursor.getInt(0));
		item.setMemberID(cursor.getInt(1));
		item.setMemberName(cursor.getString(2));
		item.setCreateDTDate(cursor.getString(3));
		item.setCreateDTTimeZoneType(cursor.getInt(4));
		item.setCreateDTTimeZone(cursor.getString(5));
		item.setContent(cursor.getString(6));
		item.setMyCanEdit(cursor.getString(7));
		item.setMyCanDelete(cursor.getString(8));
		item.setSubjectID(cursor.getInt(9));

		return item;
	}
}
