/*
 * Caches forum subjects in the SQLite table forum_subject and reads them back as ForumSubject
 * objects, handing each subject's reply list to SubjectReplyDAO on write, read and delete. Static
 * methods take the database as an argument and serve bulk loads, clears and outline-wide queries.
 * Instance methods use the database given to the constructor for single-row insert, update, delete
 * and count. The bulk insert binds values by position and mapCursorToEntity reads by position, so
 * both must stay in step with the table's column order.
 */
package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESFlipInterface;
import com.velnedor.iesClient.metadata.ForumSubject;

import java.util.ArrayList;
import java.util.List;

public class ForumSubjectDAO implements CacheDBInterface, IESFlipInterface {
    /**
     * Holds the last result of getRowCount and is overwritten on every call.
     */
    private int rowCount;
    private int messageID;
    /**
     * Reset to an empty buffer at the start of updateRow and deleteRow, then filled only when the
     * subject ID is above 0.
     */
    private StringBuffer whereClauseBuffer = null;

    private SQLiteDatabase db;
    /**
     * Only getRowCount uses this, opening and closing a new cursor on each call.
     */
    private Cursor cursor = null;

    /**
     * The instance methods use this database, while the static methods take their own.
     */
    public ForumSubjectDAO(SQLiteDatabase db) {
        this.db = db;
    }

    public int getMessageID() {
        return messageID;
    }

    /**
     * Delete all data
     * @param db  SQLiteDatabase
     * @return boolean
     */
    public static boolean clearnData(SQLiteDatabase db) {
        // The statement is compiled before the try block, so a compile failure propagates to the
        // caller instead of returning false.
        String sql = "delete from " + "forum_subject";
        SQLiteStatement stmt = db.compileStatement(sql);
        boolean isCleaned = false;

        try {
            // When loadBulkData calls this, the transaction nests inside the caller's. On Android,
            // an inner transaction that ends without being marked successful makes the whole outer
            // transaction roll back.
            db.beginTransaction();

            stmt.clearBindings();
            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
            // This is reached only if the delete and the success mark both ran, so an SQLException
            // from either leaves the method returning false.
            isCleaned = true;
            Log.d(ForumSubjectDAO.class.getSimpleName(), "forum subject TABLE cleanData");
        } catch (SQLException e) {
            Log.d(ForumSubjectDAO.class.getSimpleName(), "Fail to load bulk data forum subject TABLE !" + " error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            db.endTransaction();
            stmt.close();
        }

        return isCleaned;
    }

    /**
     * Bulk of forums subject list & reply list
     *
     * @param outlineId Notes Outline ID; if greater than 0, the subjects of this outline are deleted first
     * @param list  ArrayList<ForumSubject>
     * @param db    SQLiteDatabase
     * @param truncate if true, the whole table is cleared before the new data is inserted.
     *
     * @return boolean
     */

    public static boolean loadBulkData(int outlineId, List<ForumSubject> list, SQLiteDatabase db, boolean truncate) {
        boolean successful = true;
        int countInsert = 0;

        // One transaction spans the outline delete, the optional truncate, every subject's delete
        // and insert, and the reply loads. An SQLException inside the try therefore rolls all of
        // them back when endTransaction runs in finally.
        db.beginTransaction();
        // With outlineId 7, for example, every stored subject of outline 7 is removed first, so
        // subjects absent from the new list do not survive the reload. A value of 0 or below skips
        // this step.
        if (outlineId > 0)
        {
            String sql ="delete from " + "forum_subject" + " where " + "outline_id" + "=? ";
            SQLiteStatement stmt =db.compileStatement(sql);
            stmt.bindLong(1,outlineId );
            stmt.executeUpdateDelete();
            stmt.close();
            Log.d(SubjectReplyDAO.class.getSimpleName(), "Delete Outlineid = " +outlineId );
        }


        String deleteForum = "delete from " + "forum_subject" + " where " +
                "subject_id" + "=? ";

        // Deleting each subject by its ID right before inserting it lets the plain insert replace
        // a row stored earlier under the same subject_id, even one that sits under another
        // outline.
        SQLiteStatement stmtForumDelete =db.compileStatement(deleteForum);

        // The insert names no columns, so its 16 placeholders must follow the table's column
        // order, the same order mapCursorToEntity reads back.
        String sql = "insert into " + "forum_subject"
                + " values (" +
                /* subject_id */ "?," +
                /*member_id*/ "?," +
                /*member_name*/ "?," +
                /*member_type*/ "?," +
                /*create_dt_date*/ "?," +
                /*create_dt_timezone_type*/ "?," +
                /*create_dt_timezone*/ "?," +
                /*content*/ "?," +
                /*like_count*/ "?," +
                /*is_reported*/ "?," +
                /*my_can_report*/ "?," +
                /*my_can_cancel_report*/ "?," +
                /*my_can_edit*/ "?," +
                /*my_can_delete*/ "?," +
                /*my_is_like*/ "?," +
                /*outline_id*/ "?)";
        SQLiteStatement stmt = db.compileStatement(sql);

        try {

            if (truncate)
            {
                // A failed clear returns false from inside the try. The finally block still closes
                // both statements and ends the outer transaction without the success mark, so the
                // outline delete above is undone as well.
                if (!clearnData(db)) return false;
            }
            for (ForumSubject subject : list) {
                stmtForumDelete.clearBindings();
                stmtForumDelete.bindLong(1, subject.getSubjectID());
                stmtForumDelete.executeUpdateDelete();

                stmt.clearBindings();
                stmt.bindLong(1, subject.getSubjectID());
                stmt.bindLong(2, subject.getMemberID());
                stmt.bindString(3, subject.getMemberName());
                stmt.bindString(4, subject.getMemberType());
                stmt.bindString(5, subject.getCreateDTDate());
                stmt.bindDouble(6, subject.getCreateDTTimeZoneType());
                stmt.bindString(7, subject.getCreateDTTimeZone());
                stmt.bindString(8, subject.getContent());
                stmt.bindLong(9, subject.getLikeCount());
                stmt.bindString(10, subject.getIsReported());
                stmt.bindString(11, subject.getMyCanReport());
                stmt.bindString(12, subject.getMyCanCancelReport());
                stmt.bindString(13, subject.getMyCanEdit());
                stmt.bindString(14, subject.getMyCanDelete());
                stmt.bindString(15, subject.getMyIsLike());
                stmt.bindLong(16, subject.getOutlineId());
                stmt.executeInsert();
                // This count only feeds the log line below and is not returned.
                countInsert++;

                if (subject.getSubjectReplyList() != null) {
                    // Replies are written through the same db while this transaction is open.
                    // Their boolean result is ignored, so only an SQLException thrown from there
                    // rolls back the subjects.
                    SubjectReplyDAO.loadBulkData(subject.getOutlineId(), subject.getSubjectReplyList(), db, false);
                }
            }
            // This is reached only when every subject and its replies were written without an
            // SQLException.
            db.setTransactionSuccessful();
            Log.d(ForumSubjectDAO.class.getSimpleName(), "loadBulkData result" + " - Insert " + countInsert);

        } catch (SQLException e) {
            successful = false;
            Log.d(ForumSubjectDAO.class.getSimpleName(), "Fail to load bulk data!" + " error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            stmtForumDelete.close();
            stmt.close();
            db.endTransaction();
        }

        return successful;
    }

    /**
     * Upserts each subject and then its replies without opening a transaction of its own. Unless
     * the caller holds one, each row commits as it is written, and rows written before a failure
     * stay.
     */
    public static boolean loadBulkData(List<ForumSubject> list, SQLiteDatabase db) {
        boolean successful = true;
        SQLiteStatement stmt = null, stmt_update = null;

        try {
            // Unlike the other overload, this insert names its columns, so the binding order below
            // follows this list and not the table layout.
            String sql = "insert into " + "forum_subject" + "(" +
                    "subject_id" + "," +
                    "member_id" + "," +
                    "member_name" + "," +
                    "member_type" + "," +
                    "create_dt_date" + "," +
                    "create_dt_timezone_type" + "," +
                    "create_dt_timezone" + "," +
                    "content" + "," +
                    "like_count" + "," +
                    "is_reported" + "," +
                    "my_can_report" + "," +
                    "my_can_cancel_report" + "," +
                    "my_can_edit" + "," +
                    "my_can_delete" + "," +
                    "my_is_like" + "," +
                    "outline_id"
                    + ") values (" +
                    /* subject_id */ "?," +
                    /*member_id*/ "?," +
                    /*member_name*/ "?," +
                    /*member_type*/ "?," +
                    /*create_dt_date*/ "?," +
                    /*create_dt_timezone_type*/ "?," +
                    /*create_dt_timezone*/ "?," +
                    /*content*/ "?," +
                    /*like_count*/ "?," +
                    /*is_reported*/ "?," +
                    /*my_can_report*/ "?," +
                    /*my_can_cancel_report*/ "?," +
                    /*my_can_edit*/ "?," +
                    /*my_can_delete*/ "?," +
                    /*my_is_like*/ "?," +
                    /*outline_id*/ "?);";
            stmt = db.compileStatement(sql);

            // The 15 data columns come first and subject_id is the 16th placeholder, so each
            // update bind index is one lower than the insert's for the same field.
            String sql_update = "update " + "forum_subject" + " set " +
                    "member_id" + "=? ," +
                    "member_name" + "=? ," +
                    "member_type" + "=? ," +
                    "create_dt_date" + "=? ," +
                    "create_dt_timezone_type" + "=? ," +
                    "create_dt_timezone" + "=? ," +
                    "content" + "=? ," +
                    "like_count" + "=? ," +
                    "is_reported" + "=? ," +
                    "my_can_report" + "=? ," +
                    "my_can_cancel_report" + "=? ," +
                    "my_can_edit" + "=? ," +
                    "my_can_delete" + "=? ," +
                    "my_is_like" + "=? ," +
                    "outline_id" + "=?" +
                    " where " + "subject_id" + "=?";
            stmt_update = db.compileStatement(sql_update);

            for (ForumSubject subject : list) {
                try {
                    // No clearBindings call is needed, because all 16 placeholders are rebound for
                    // every subject.
                    stmt.bindLong(1, subject.getSubjectID());
                    stmt.bindLong(2, subject.getMemberID());
                    stmt.bindString(3, subject.getMemberName());
                    stmt.bindString(4, subject.getMemberType());
                    stmt.bindString(5, subject.getCreateDTDate());
                    stmt.bindLong(6, subject.getCreateDTTimeZoneType());
                    stmt.bindString(7, subject.getCreateDTTimeZone());
                    stmt.bindString(8, subject.getContent());
                    stmt.bindLong(9, subject.getLikeCount());
                    stmt.bindString(10, subject.getIsReported());
                    stmt.bindString(11, subject.getMyCanReport());
                    stmt.bindString(12, subject.getMyCanCancelReport());
                    stmt.bindString(13, subject.getMyCanEdit());
                    stmt.bindString(14, subject.getMyCanDelete());
                    stmt.bindString(15, subject.getMyIsLike());
                    stmt.bindLong(16, subject.getOutlineId());
                    stmt.executeInsert();

                } catch (SQLException e) {
                    /* Fail on insert & try update */
                    Log.d(ForumSubjectDAO.class.getSimpleName(), "Fail to insert data!" + " error = " + e.getMessage());

                    // Any SQLException from the insert, for example one raised by a constraint on
                    // a row already stored, falls through to this update keyed by subject_id. If
                    // the update also throws, the outer catch ends the loop and the method returns
                    // false.
                    stmt_update.bindLong(1, subject.getMemberID());
                    stmt_update.bindString(2, subject.getMemberName());
                    stmt_update.bindString(3, subject.getMemberType());
                    stmt_update.bindString(4, subject.getCreateDTDate());
                    stmt_update.bindLong(5, subject.getCreateDTTimeZoneType());
                    stmt_update.bindString(6, subject.getCreateDTTimeZone());
                    stmt_update.bindString(7, subject.getContent());
                    stmt_update.bindLong(8, subject.getLikeCount());
                    stmt_update.bindString(9, subject.getIsReported());
                    stmt_update.bindString(10, subject.getMyCanReport());
                    stmt_update.bindString(11, subject.getMyCanCancelReport());
                    stmt_update.bindString(12, subject.getMyCanEdit());
                    stmt_update.bindString(13, subject.getMyCanDelete());
                    stmt_update.bindString(14, subject.getMyIsLike());
                    stmt_update.bindLong(15, subject.getOutlineId());
                    stmt_update.bindLong(16, subject.getSubjectID());
                    stmt_update.executeUpdateDelete();

                }
                if (subject.getSubjectReplyList() != null) {
                    // Replies are loaded whether the subject was inserted or updated.
                    SubjectReplyDAO.loadBulkData(subject.getSubjectReplyList(), db);
                }
            }
        } catch (SQLException e) {
            // Only a compile failure or an SQLException from the update fallback or the reply load
            // reaches here. Nothing is logged, and rows written earlier are kept.
            successful = false;
        } finally {
            if (stmt != null) stmt.close();
            if (stmt_update != null) stmt_update.close();
        }
        return successful;
    }

    /**
     * Delegates to the static version with the constructor's database.
     */
    public ArrayList<ForumSubject> getForumSubjectList(int outlineId) {
        return getForumSubjectList(outlineId, db);
    }

    /**
     * Returns an empty list, never null, when nothing matches.
     */
    public static ArrayList<ForumSubject> getForumSubjectList(int outlineId, SQLiteDatabase db ) {
        ArrayList<ForumSubject> forumList = new ArrayList<ForumSubject>();
        StringBuffer strWhere = new StringBuffer("");

        // The ID is appended as a literal, not as a bound argument. A value of 0 or below leaves
        // the selection empty, and the query then returns every row.
        if (outlineId > 0)
        {
            strWhere.append("outline_id");
            strWhere.append("=");
            strWhere.append(outlineId);
        }
        // A null column list returns all columns in table order, which the positional mapping
        // depends on, and rows come back sorted by subject_id.
        Cursor cursor = db.query(
                "forum_subject",
                null,
                strWhere.toString(),
                null,
                null,
                null,
                "subject_id" /*order by*/);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            ForumSubject discussion = mapCursorToEntity(cursor);
            // Runs one reply query per subject, so 20 subjects cost 21 queries in all.
            discussion.setSubjectReplyList(SubjectReplyDAO.getSubjectReplyList(discussion.getSubjectID(), db));
            forumList.add(discussion);
            cursor.moveToNext();
        }
        cursor.close();

        return forumList;
    }

    /**
     * append a row
     */
    public boolean insertRow(ForumSubject forumSubject) {
        ContentValues v = mapEntityToContentValuesWithInputContent(forumSubject);
        // subject_id is added only here. The shared mapping leaves it out, so updateRow never
        // rewrites the key.
        v.put("subject_id", forumSubject.getSubjectID());
        // insert returns -1 on failure.
        return db.insert("forum_subject", null, v) != -1;
    }

    public int updateRow(ForumSubject forumSubject) {
        // Passes UPD_TYPE_UPD_FORUM_SUBJECT as the message ID, and the two-argument overload
        // chooses the column set from it.
        return updateRow(forumSubject, UPD_TYPE_UPD_FORUM_SUBJECT);
    }

    public int updateRow(ForumSubject forumSubject, int msgId)
	{
		/* update a row */
		whereClauseBuffer = new StringBuffer("");
		// A subject ID of 0 or below leaves the clause empty, and db.update then changes every row
		// in the table.
		if (forumSubject.getSubjectID() > 0) {
			whereClauseBuffer.append("subject_id");
			whereClauseBuffer.append("=");
			whereClauseBuffer.append(forumSubject.getSubjectID());
		}

        /* these message ids leave the content column unchanged */

		ContentValues v;
		if(msgId== UPD_TYPE_ADD_FORUM_SUBJECT_LIKE || msgId==UPD_TYPE_DEL_FORUM_SUBJECT_LIKE || msgId == UPD_TYPE_ADD_FORUM_SUBJECT_REPORT
                || msgId== UPD_TYPE_ADD_FORUM_REPLY
                || msgId== UPD_TYPE_UPD_FORUM_REPLY) {
			v = mapEntityToContentValues(forumSubject); // dont update content
		} else {
            // Every other msgId writes content along with the remaining columns.
            v = mapEntityToContentValuesWithInputContent(forumSubject);
        }
		

        // Returns the number of rows changed, which is 0 when no row has the given subject_id.
        return db.update("forum_subject", v, whereClauseBuffer.toString(), null);
    }

    /**
     * Delete a row
     * @param subjectID subject id of the row to delete
     * @return The count is the number of rows affected.
     * 以subjectID為條件，若subjectID=0，則全部刪除
     */
    public int deleteRow(int subjectID) {
    	/* delete a row */
    	whereClauseBuffer = new StringBuffer("");
        // Negative IDs fall into the same empty-clause case as 0.
        if (subjectID > 0) {
            whereClauseBuffer.append("subject_id");
            whereClauseBuffer.append("=");
            whereClauseBuffer.append(subjectID);
        }
		
        int result = db.delete("forum_subject", whereClauseBuffer.toString(), null);
        
        /* Delete reply list */
        if (result > 0) 
        {
        	// Replies are removed only when at least one subject row was deleted, and with the
        	// same subjectID, so 0 is passed on in the delete-all case.
        	SubjectReplyDAO.deleteRowBySubjectId(subjectID, db);        	
        }
        
        return result;
    }

    /**
     * A null where clause deletes every row, and unlike deleteRow this leaves replies untouched.
     */
    public static int deleteAllRow(SQLiteDatabase db) {
        /* delete all rows */
        return db.delete("forum_subject", null, null);
    }

    /**
     * Get the count of all rows
     *
     * @return int
     */
    public int getRowCount() {
        // The table name is fixed, so the query takes no arguments.
        cursor = db.rawQuery("select count(*) from " + "forum_subject", null);
        if (cursor.moveToFirst())
        {
            rowCount = cursor.getInt(0);
        }
        else
        {
            rowCount = 0;
        }
        cursor.close();
        return rowCount;
    }

    /**
     * Map forum subject to ContentValues
     * @param forumSubject ForumSubject object
     * @return ContentValues
     */
    private static ContentValues mapEntityToContentValuesWithInputContent(ForumSubject forumSubject) {
        // Builds on the 14-column mapping and adds content, which covers every column except
        // subject_id.
        ContentValues v = mapEntityToContentValues(forumSubject);
        v.put("content", forumSubject.getContent());
        return v;
    }

    /**
     * Leaves out subject_id and content, and the content-preserving branch of updateRow depends on
     * content being absent here.
     */
    private static ContentValues mapEntityToContentValues(ForumSubject forumSubject)
    {

        ContentValues v = new ContentValues();

        v.put("member_id", forumSubject.getMemberID());
        v.put("member_name", forumSubject.getMemberName());
        v.put("member_type", forumSubject.getMemberType());
        v.put("create_dt_date", forumSubject.getCreateDTDate());
        v.put("create_dt_timezone_type", forumSubject.getCreateDTTimeZoneType());
        v.put("create_dt_timezone", forumSubject.getCreateDTTimeZone());
        v.put("like_count", forumSubject.getLikeCount());
        v.put("is_reported", forumSubject.getIsReported());
        v.put("my_can_report", forumSubject.getMyCanReport());
        v.put("my_can_cancel_report", forumSubject.getMyCanCancelReport());
        v.put("my_can_edit", forumSubject.getMyCanEdit());
        v.put("my_can_delete", forumSubject.getMyCanDelete());
        v.put("my_is_like", forumSubject.getMyIsLike());
        v.put("outline_id", forumSubject.getOutlineId());
        return v;
    }


    /***
     * Get subject_id list from db by outline id
     * @param outlineId outline id
     * @param inputDB SQLiteDatabase
     * @return the subject ids, or null if there are none
     */
    public static List<Integer> getSubjectIdWithOutlineId(int outlineId, SQLiteDatabase inputDB)
    {
        List<Integer> subjectIdList = new ArrayList<Integer>();
        // The outline ID is concatenated as an int, so the SQL stays well formed without a bound
        // argument.
        String sql = "select " +  "subject_id" + " from " + "forum_subject" + " where ( "+ "outline_id" + " = "+ outlineId  +")";
        Cursor res = inputDB.rawQuery(sql, null);
        if(res.moveToFirst())
        {
            res.moveToFirst();
            while (res.isAfterLast() == false)
            {
                subjectIdList.add(new Integer(res.getInt(0)));
                res.moveToNext();
            }

            res.close();
        }
        else
        {
            res.close();
            // Returns null instead of an empty list when the outline has no subjects, so callers
            // must check for null before iterating.
            return null;
        }

        return subjectIdList;
    }

    /***
     * Delete the forum subjects of an outline
     * @param outlineId outline id
     * @param inputDB SQLiteDatabase
     * @return false if the delete failed
     */
    public static boolean deleteOutline(int outlineId, SQLiteDatabase inputDB)
    {
        try{
            String query = "delete from "+"forum_subject"+" where "+"outline_id"+" = "+ outlineId;
            // The delete runs through rawQuery. moveToFirst steps the cursor, which is when SQLite
            // executes the statement, so that call must come before close.
            Cursor cursor  = inputDB.rawQuery(query, null);
            cursor.moveToFirst();
            cursor.close();
        }
        catch(Exception e)
        {
            // Any exception, not only SQLException, becomes false. Replies of the deleted subjects
            // are not removed here.
            return false;
        }
        return true;
    }

    private static ForumSubject mapCursorToEntity(Cursor cursor) {
        ForumSubject forumSubject = new ForumSubject();

        int index = 0;
        // Reads by position: index 0 is subject_id and index 15 is outline_id, matching the
        // positional insert and a query with a null column list.
        forumSubject.setSubjectID(cursor.getInt(index++));

        forumSubject.setMemberID(cursor.getInt(index++));
        forumSubject.setMemberName(cursor.getString(index++));
        forumSubject.setMemberType(cursor.getString(index++));
        forumSubject.setCreateDTDate(cursor.getString(index++));
        forumSubject.setCreateDTTimeZoneType(cursor.getInt(index++));
        forumSubject.setCreateDTTimeZone(cursor.getString(index++));
        forumSubject.setContent(cursor.getString(index++));
        forumSubject.setLikeCount(cursor.getInt(index++));
        forumSubject.setIsReported(cursor.getString(index++));
        forumSubject.setMyCanReport(cursor.getString(index++));
        forumSubject.setMyCanCancelReport(cursor.getString(index++));
        forumSubject.setMyCanEdit(cursor.getString(index++));
        forumSubject.setMyCanDelete(cursor.getString(index++));
        forumSubject.setMyIsLike(cursor.getString(index++));
        forumSubject.setOutlineId(cursor.getInt(index++));
        return forumSubject;
    }
}
