/*
 * Caches notification records in the local SQLite table future_notify and reads them back as
 * Notify objects. Rows are written in bulk through one compiled 34-placeholder insert, either
 * replacing the whole table (loadBulkData) or adding to it (insertNotifyList). They are read back
 * through mapCursorToEntity, which reads columns by position in the same order the inserts bind
 * them. Queries filter by end date, sync flag or read flag, and single-statement updates and
 * deletes act by notify id, course or homework number, with every method that opens a cursor
 * closing it before it returns normally.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FutureNotifyDAO implements CacheDBInterface, IESClientInterface {
    /**
     * Shared by loadBulkData and insertNotifyList; each compiles a fresh statement into it and
     * closes it in its finally block.
     */
    private SQLiteStatement stmt;
    /**
     * Reused by every query method, so two overlapping calls on one instance would replace each
     * other's cursor.
     */
    private Cursor cursor;
    private SQLiteDatabase db;
    private int rowCount, messageID;
    /**
     * whereClause is rebuilt by getAllData on each call. The order puts the soonest-ending entries
     * first and, among equal end dates, the newest created first.
     */
    private String whereClause = "", orderByClause = "end_dt_date asc, created_dt_date desc";
    private Notify notify = null;
    /**
     * One placeholder per column of future_notify. The insert names no columns, so bind index n
     * must match the table's nth column, and mapCursorToEntity reads index n-1 for the same field.
     */
    private String columnList ="?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

    public FutureNotifyDAO(SQLiteDatabase db) {
        cursor = null;
        this.db = db;
    }

    public int getMessageID() {
        return messageID;
    }

    /**
     * Replaces the table contents with notifyList and returns true only when every row inserted. A
     * row that throws SQLException is counted and skipped while the rest still commit. An empty
     * list leaves the table empty and returns true.
     */
    public boolean loadBulkData(List<Notify> notifyList) {
        int failCount = 0;
        boolean result = false;
        // The delete runs before beginTransaction, so it is committed on its own and stays in
        // effect even if the inserts are rolled back.
        db.delete("future_notify", null, null);

        db.beginTransaction();
        try {
            // If compiling throws, the outer catch skips setTransactionSuccessful, endTransaction
            // rolls back, and the method returns false.
            stmt = db.compileStatement("insert into future_notify values (" + columnList + ");");
            for (Notify notifyElement : notifyList) {
                stmt.bindLong(1, notifyElement.getNotifyID());
                stmt.bindString(2, notifyElement.getNotifyType());
                stmt.bindString(3, notifyElement.getFlag());
                stmt.bindString(4, notifyElement.getSendDT().getDate());
                stmt.bindLong(5, notifyElement.getSendDT().getTimeZoneType());
                stmt.bindString(6, notifyElement.getSendDT().getTimeZone());
                stmt.bindString(7, notifyElement.getCreatedDT().getDate());
                stmt.bindLong(8, notifyElement.getCreatedDT().getTimeZoneType());
                stmt.bindString(9, notifyElement.getCreatedDT().getTimeZone());
                stmt.bindLong(10, notifyElement.getCourseNo());
                stmt.bindString(11, notifyElement.getCourseName());
                stmt.bindString(12, notifyElement.getContent());
                stmt.bindString(13, notifyElement.getFileName());
                stmt.bindString(14, notifyElement.getDeadLineDT().getDate());
                stmt.bindLong(15, notifyElement.getDeadLineDT().getTimeZoneType());
                stmt.bindString(16, notifyElement.getDeadLineDT().getTimeZone());
                stmt.bindString(17, notifyElement.getEventName());
                stmt.bindString(18, notifyElement.getHomeworkTitle());

                // an empty end date is stored as the far future so the entry never expires
                if (notifyElement.getEndDT().getDate().equals("")) {
                    stmt.bindString(19, "9999-12-31 23:59:59");
                } else {
                    stmt.bindString(19, notifyElement.getEndDT().getDate());
                }
                stmt.bindLong(20, notifyElement.getEndDT().getTimeZoneType());
                stmt.bindString(21, notifyElement.getEndDT().getTimeZone());
                stmt.bindLong(22, notifyElement.getExNo());
                stmt.bindString(23, notifyElement.getExName());
                stmt.bindString(24, notifyElement.getExHasNote());
                stmt.bindString(25, notifyElement.getMyHasOMR());
                stmt.bindLong(26, notifyElement.getRid());
                stmt.bindString(27, notifyElement.getRname());
                stmt.bindString(28, notifyElement.getSenderName());
                stmt.bindString(29, notifyElement.getDisplay());
                stmt.bindLong(30, notifyElement.getHomeworkNo());
                stmt.bindLong(31, notifyElement.getOutlineId());
                stmt.bindLong(32, notifyElement.getIsSync());
                stmt.bindLong(33, notifyElement.getIsRead());
                stmt.bindLong(34, notifyElement.getAnnounceId());
                try {
                    stmt.executeInsert();
                } catch(SQLException e) {
                    failCount++;
                }
            }
            // Marking success here commits every row that did insert, even when failCount is above
            // zero.
            db.setTransactionSuccessful();
            if (failCount == 0) {
                result = true;
            }
        } catch(SQLException e) {
        } finally {
            db.endTransaction();
            if (stmt != null) stmt.close();
        }
        return result;
    }

    public ArrayList<Notify> getAllData () {
        ArrayList<Notify> notifyList = new ArrayList<Notify>();

        // Keeps only rows whose stored end date string sorts after now. Both sides use the
        // fixed-width yyyy-MM-dd HH:mm:ss form, so text order equals time order, and the
        // far-future value written by loadBulkData sorts after any current time with a four-digit
        // year.
        whereClause = "end_dt_date > " + "'" + DateUtils.getCurrentDateString("yyyy-MM-dd HH:mm:ss") + "'";
        cursor = db.query("future_notify", null, whereClause, null, null, null, orderByClause);
        // isAfterLast is true for an empty cursor, so with no matching rows the loop never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notify = mapCursorToEntity(cursor);
            notifyList.add(notify);
            cursor.moveToNext();
        }
        cursor.close();
        return notifyList;
    }

    public int getRowCount() {
        // count(*) yields one row even on an empty table; the result is also kept in the rowCount
        // field.
        cursor = db.rawQuery("select count(*) from future_notify", null);
        if (cursor.moveToFirst()) {
            rowCount = cursor.getInt(0);
        } else {
            rowCount = 0;
        }
        cursor.close();
        return rowCount;
    }

    public int getLastId() {
        // Highest notify_id stored; 0 only when the cursor has no row.
        cursor = db.rawQuery("SELECT MAX(notify_id) FROM future_notify", null);
        int lastId;
        if (cursor.moveToFirst()) {
            lastId = cursor.getInt(0);
        } else {
            lastId = 0;
        }
        cursor.close();
        return lastId;
    }

    /**
     * Rows with is_sync 0, in the same order as getAllData but without the end-date filter.
     * Returns null, not an empty list, when nothing matches, so callers must check for null.
     */
    public  List<Notify> getNoSyncList() {
        List<Notify> notifyList = new ArrayList<Notify>();
        cursor = db.rawQuery("select * from future_notify where (is_sync = 0) order by end_dt_date asc, created_dt_date desc", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Notify notify = mapCursorToEntity(cursor);
                notifyList.add(notify);
                cursor.moveToNext();
            }
            cursor.close();
            return notifyList;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Counts unread rows whose flag is 'future'; stays 0 if the cursor has no row.
     */
    public int getNoReadListCount() {
        int rowCount = 0;
        cursor = db.rawQuery("select count(*) from future_notify where (is_read = 0) and (flag = 'future')", null);
        if (cursor.moveToFirst()) {
            rowCount = cursor.getInt(0);
        }
        cursor.close();
        return rowCount;
    }

    /**
     * Same filter as getNoReadListCount but returns the rows, in no set order, or null when none
     * match.
     */
    public List<Notify> getNoReadList() {
        List<Notify> notifyList = new ArrayList<Notify>();
        cursor = db.rawQuery("select * from future_notify where (is_read = 0) and (flag = 'future')", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notify = mapCursorToEntity(cursor);
                notifyList.add(notify);
                cursor.moveToNext();
            }
            cursor.close();
            return notifyList;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * rawQuery only prepares the update; moving the cursor is what runs it, and the cursor holds
     * no rows. Returns true even when no row has notifyID, since a missing match raises no
     * exception.
     */
    public boolean setIsSync(int notifyID) {
        try {
            cursor = db.rawQuery("update future_notify set is_sync = 1 where notify_id = " + notifyID, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            cursor.close();
            return false;
        }
    }

    /**
     * Same pattern as setIsSync for is_read; once this succeeds the row drops out of getNoReadList
     * and getNoReadListCount.
     */
    public boolean setIsRead(int notifyID) {
        try {
            cursor = db.rawQuery("update future_notify set is_read = 1 where notify_id = " + notifyID, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            cursor.close();
            return false;
        }
    }

    /**
     * Removes the row with this notify id through the same rawQuery pattern; an absent id still
     * returns true.
     */
    public boolean deleteNotifyId(int notifyID) {
        try {
            cursor = db.rawQuery("delete from future_notify where notify_id = " + notifyID, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            cursor.close();
            return false;
        }
    }

    /**
     * Removes every row with this course number; true even if none matched.
     */
    public boolean deleteCourse(int courseNo) {
        try {
            cursor = db.rawQuery("delete from future_notify where course_no = " + courseNo, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            cursor.close();
            return false;
        }
    }

    /**
     * Removes every row with this homework number, by the same pattern.
     */
    public boolean deleteHomework(int homeworkNo) {
        try {
            cursor = db.rawQuery("delete from future_notify where homework_no = " + homeworkNo, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            cursor.close();
            return false;
        }
    }

    /**
     * Appends without clearing the table and without its own transaction. Unlike loadBulkData,
     * failed rows are only counted and logged and the method still returns true; it returns false
     * only when compiling the statement throws.
     */
    public boolean insertNotifyList(List<Notify> notifyList) {
        boolean result = false;
        int failCount = 0;
        try {
            stmt = db.compileStatement("insert into future_notify values (" + columnList + ");");
            for (Notify notifyElement : notifyList) {
                // The object CheckValue returns replaces the element, and that returned object is
                // what gets bound and inserted.
                ObjectCheck notifyCheck = new ObjectCheck(notifyElement);
                notifyElement = (Notify)notifyCheck.CheckValue();
                stmt.bindLong(1, notifyElement.getNotifyID());
                stmt.bindString(2, notifyElement.getNotifyType());
                stmt.bindString(3, notifyElement.getFlag());
                stmt.bindString(4, notifyElement.getSendDT().getDate());
                stmt.bindLong(5, notifyElement.getSendDT().getTimeZoneType());
                stmt.bindString(6, notifyElement.getSendDT().getTimeZone());
                stmt.bindString(7, notifyElement.getCreatedDT().getDate());
                stmt.bindLong(8, notifyElement.getCreatedDT().getTimeZoneType());
                stmt.bindString(9, notifyElement.getCreatedDT().getTimeZone());
                stmt.bindLong(10, notifyElement.getCourseNo());
                stmt.bindString(11, notifyElement.getCourseName());
                stmt.bindString(12, notifyElement.getContent());
                stmt.bindString(13, notifyElement.getFileName());
                stmt.bindString(14, notifyElement.getDeadLineDT().getDate());
                stmt.bindLong(15, notifyElement.getDeadLineDT().getTimeZoneType());
                stmt.bindString(16, notifyElement.getDeadLineDT().getTimeZone());
                stmt.bindString(17, notifyElement.getEventName());
                stmt.bindString(18, notifyElement.getHomeworkTitle());
                // Bound as given, with no far-future substitution, so an empty end date sorts
                // before any current time and getAllData filters the row out.
                stmt.bindString(19, notifyElement.getEndDT().getDate());
                stmt.bindLong(20, notifyElement.getEndDT().getTimeZoneType());
                stmt.bindString(21, notifyElement.getEndDT().getTimeZone());
                stmt.bindLong(22, notifyElement.getExNo());
                stmt.bindString(23, notifyElement.getExName());
                stmt.bindString(24, notifyElement.getExHasNote());
                stmt.bindString(25, notifyElement.getMyHasOMR());
                stmt.bindLong(26, notifyElement.getRid());
                stmt.bindString(27, notifyElement.getRname());
                stmt.bindString(28, notifyElement.getSenderName());
                stmt.bindString(29, notifyElement.getDisplay());
                stmt.bindLong(30, notifyElement.getHomeworkNo());
                stmt.bindLong(31, notifyElement.getOutlineId());
                stmt.bindLong(32, notifyElement.getIsSync());
                stmt.bindLong(33, notifyElement.getIsRead());
                stmt.bindLong(34, notifyElement.getAnnounceId());
                try {
                    stmt.executeInsert();
                } catch(SQLException e) {
                    failCount++;
                }
            }
            result = true;
            if (failCount > 0) {
                Log.d(getClass().getSimpleName(), "Skip " + failCount + " notify records!");
            }
        } catch (SQLException e) {
            result = false;
        } finally {
            if (stmt != null) stmt.close();
        }
        return result;
    }

    /**
     * Reads the current row by position, 0 to 33, matching bind indexes 1 to 34. Each of the four
     * date groups (send, created, deadline, end) takes three consecutive columns: date, time zone
     * type, time zone. The result is also left in the notify field.
     */
    private Notify mapCursorToEntity(Cursor cursor) {
        DateTime dt;
        notify = new Notify();
        notify.setNotifyID(cursor.getInt(0));
        notify.setNotifyType(cursor.getString(1));
        notify.setFlag(cursor.getString(2));
        dt = new DateTime();
        dt.setDate(cursor.getString(3));
        dt.setTimeZoneType(cursor.getInt(4));
        dt.setTimeZone(cursor.getString(5));
        notify.setSendDT(dt);
        dt = new DateTime();
        dt.setDate(cursor.getString(6));
        dt.setTimeZoneType(cursor.getInt(7));
        dt.setTimeZone(cursor.getString(8));
        notify.setCreatedDT(dt);
        notify.setCourseNo(cursor.getInt(9));
        notify.setCourseName(cursor.getString(10));
        notify.setContent(cursor.getString(11));
        notify.setFileName(cursor.getString(12));
        dt = new DateTime();
        dt.setDate(cursor.getString(13));
        dt.setTimeZoneType(cursor.getInt(14));
        dt.setTimeZone(cursor.getString(15));
        notify.setDeadLineDT(dt);
        notify.setEventName(cursor.getString(16));
        notify.setHomeworkTitle(cursor.getString(17));
        dt = new DateTime();
        dt.setDate(cursor.getString(18));
        dt.setTimeZoneType(cursor.getInt(19));
        dt.setTimeZone(cursor.getString(20));
        notify.setEndDT(dt);
        notify.setExNo(cursor.getInt(21));
        notify.setExName(cursor.getString(22));
        notify.setExHasNote(cursor.getString(23));
        notify.setMyHasOMR(cursor.getString(24));
        notify.setRid(cursor.getInt(25));
        notify.setRname(cursor.getString(26));
        notify.setSenderName(cursor.getString(27));
        notify.setDisplay(cursor.getString(28));
        notify.setHomeworkNo(cursor.getInt(29));
        notify.setOutlineId(cursor.getInt(30));
        notify.setIsSync(cursor.getInt(31));
        notify.setIsRead(cursor.getInt(32));
        notify.setAnnounceId(cursor.getInt(33));
        return notify;
    }
}
