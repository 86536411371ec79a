/*
 * Caches notifications in the history_notify table and reads them back as Notify objects. The bulk
 * writers bind each Notify into one positional 34-placeholder insert. mapCursorToEntity reads the
 * same column order back by index, so the two must change together. Notifications carrying a
 * non-zero announce id also produce Announce records, which AnnounceDAO writes on the same
 * database handle. The query, update and delete methods all reuse the single cursor field,
 * reassigning it on each call, and several list queries return null rather than an empty list when
 * nothing matches.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.Announce;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.RelatedNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is a exchange between Notify(vo) and history_notify(database).
 * 
 */
public class HistoryNotifyDAO implements CacheDBInterface {

	private SQLiteDatabase db;

	/**
	 * Newest send date first; only getAllData uses this ordering.
	 */
	private String orderByClause = "send_dt_date desc";

	/**
	 * Shared by every query, update and delete method below; each call replaces it, so no two of
	 * them should run at once on one instance.
	 */
	private Cursor cursor = null;
	/**
	 * Holds the result of the most recent getRowCount call.
	 */
	private int rowCount;
	/**
	 * Replaced by each mapCursorToEntity call, so it only ever refers to the last row mapped.
	 */
	private Notify notify = null;

	/**
	 * Compiled fresh by each bulk insert method and closed in that method's finally block.
	 */
	private SQLiteStatement stmt;
	/**
	 * One placeholder for each of the 34 table columns, because the insert names no columns and
	 * fills them by position.
	 */
	private String columnList = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

	private int messageID;
	
	public HistoryNotifyDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	public int getMessageID() {
		return this.messageID;
	}

	/**
	 * It will create insert sql.
	 * 
	 * @return boolean
	 * @param list
	 */
	public boolean loadBulkData(List<Notify> list) {

		boolean successful = false;

		// 儲存有公告的訊息
		List<Announce> announceList = new ArrayList<Announce>();
		List<RelatedNotify> relatedNoifications = new ArrayList<RelatedNotify>();
		
		ObjectCheck chk = null;
		
		// This delete runs before beginTransaction, so a later rollback does not bring back the
		// removed rows.
		db.delete("history_notify", null, null);
		
		db.beginTransaction();
		try {
			stmt = db.compileStatement("insert into " + "history_notify" + " values ("
					+ columnList + ");");
			for (Notify notify : list) {
				chk = new ObjectCheck(notify);
				// The object returned by ObjectCheck replaces the loop variable, and all binds
				// below read from that returned object.
				notify = (Notify) chk.CheckValue();
				
				// Bind position n fills table column n-1 as read in mapCursorToEntity; for
				// example, position 34 (announce id) is read back from index 33.
				stmt.bindLong(1, notify.getNotifyID());
				stmt.bindString(2, notify.getNotifyType());
				stmt.bindString(3, notify.getFlag());
				stmt.bindString(4, notify.getSendDT().getDate());
				stmt.bindLong(5, notify.getSendDT().getTimeZoneType());
				stmt.bindString(6, notify.getSendDT().getTimeZone());
				stmt.bindString(7, notify.getCreatedDT().getDate());
				stmt.bindLong(8, notify.getCreatedDT().getTimeZoneType());
				stmt.bindString(9, notify.getCreatedDT().getTimeZone());
				stmt.bindLong(10, notify.getCourseNo());
				stmt.bindString(11, notify.getCourseName());
				stmt.bindString(12, notify.getContent());
				stmt.bindString(13, notify.getFileName());
				stmt.bindString(14, notify.getDeadLineDT().getDate());
				stmt.bindLong(15, notify.getDeadLineDT().getTimeZoneType());
				stmt.bindString(16, notify.getDeadLineDT().getTimeZone());
				stmt.bindString(17, notify.getEventName());
				stmt.bindString(18, notify.getHomeworkTitle());
				stmt.bindString(19, notify.getEndDT().getDate());
				stmt.bindLong(20, notify.getEndDT().getTimeZoneType());
				stmt.bindString(21, notify.getEndDT().getTimeZone());
				stmt.bindLong(22, notify.getExNo());
				stmt.bindString(23, notify.getExName());
				stmt.bindString(24, notify.getExHasNote());
				stmt.bindString(25, notify.getMyHasOMR());
				stmt.bindLong(26, notify.getRid());
				stmt.bindString(27, notify.getRname());
				stmt.bindString(28, notify.getSenderName());
				stmt.bindString(29, notify.getDisplay());
				stmt.bindLong(30, notify.getHomeworkNo());
				stmt.bindLong(31, notify.getOutlineId());
				stmt.bindLong(32, notify.getIsSync());
				stmt.bindLong(33, notify.getIsRead());
				stmt.bindLong(34, notify.getAnnounceId());

				// A failing row is caught here, so the remaining rows are still inserted and the
				// transaction can still commit.
				try {
					stmt.executeInsert();
				} catch (SQLException e) {
				}

				Announce announce = new Announce();
				// Only notifications with a non-zero announce id produce an Announce; the rest add
				// nothing to announceList.
				if (notify.getAnnounceId() != 0) {
					announce.setAnnounceId(notify.getAnnounceId());
					announce.setAnnounceHasAttach(notify.getAnnounceHasAttach());
					announce.setAnnounceAttachName(notify.getAnnounceAttachName());
					announce.setAnnounceAttachType(notify.getAnnounceAttachType());
					announceList.add(announce);
				}
			}

			if (announceList.size() != 0 & true) {
				// AnnounceDAO receives the same db handle, so its writes run while this
				// transaction is still open.
				AnnounceDAO announceDao = new AnnounceDAO(db);
				announceDao.loadBulkData(announceList, false);
			}

			// This line is reached only if nothing above threw SQLException; without it,
			// endTransaction rolls back every insert from this call.
			db.setTransactionSuccessful();
			successful = true;
		} catch (SQLException ex) {
		} finally {
			db.endTransaction();
			if (stmt != null) stmt.close();
		}
		return successful;
	}

	public ArrayList<Notify> getAllData() {
		// An empty table yields an empty list, not null, because isAfterLast is already true on an
		// empty cursor.
		ArrayList<Notify> list = new ArrayList<Notify>();
		cursor = db.query("history_notify", null, null, null, null, null,
				orderByClause);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public int getRowCount() {
		cursor = db.rawQuery("select count(*) from " + "history_notify", null);
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}

		// Return the count
		cursor.close();
		return rowCount;
	}
	
	/**
	 * Returns the highest notify_id, 0 when the query yields no row, or -1 when the query or the
	 * read throws.
	 */
	public int getLastId() {

		int id = -1;

		try {
			cursor = db.rawQuery("SELECT MAX(notify_id) FROM history_notify", null);

			if (!cursor.moveToFirst())
				return 0;

			id = cursor.getInt(0);
		} catch (Exception ex) {
		} finally {
			cursor.close();
		}

		return id;
	}
	
	public List<Notify> getNoSyncList() {
		List<Notify> list = new ArrayList<Notify>();
		// Unsynced rows come back highest notify_id first; null is returned when there are none.
		cursor = db.rawQuery("select * from history_notify where (is_sync = 0) order by notify_id desc", null);

		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return null;
		}

		return list;
	}

    public int getAnnounceId(int notifyId) {
        // The result is the non-zero announce_id of the given notification, or 0 when it has none.
        cursor = db.rawQuery("select announce_id from history_notify where announce_id !=0 and notify_id = ?", new String[]{String.valueOf(notifyId)});
        int id = 0;
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            // If several rows matched, the value from the last row read is the one returned.
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            return id;

        } else {
            cursor.close();
            return 0;
        }
    }

	public int getNoReadListCount() {
		int count = 0;
		// Uses the same filter as getNoReadList, so this count equals the size of that list, or 0
		// where that list is null.
		cursor = db.rawQuery("select count(*) from history_notify where (is_read = 0) and (flag = 'future')",null);

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		return count;

	}

	public List<Notify> getNoReadList() {

		List<Notify> list = new ArrayList<Notify>();
		cursor = db.rawQuery("select * from history_notify where (is_read = 0) and (flag = 'future')", null);

		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();

		} else {
			cursor.close();
			return null;
		}

		return list;
	}

	/**
	 * Returns visible future notifications with non-flipclass rows first, ordered by end date
	 * ascending, then flipclass rows by newest creation.
	 */
	public List<Notify> getFutureNotifyOnlyDisplay() {
		List<Notify> 	list = new ArrayList<Notify>();
		StringBuilder 	sb;

		sb = new StringBuilder();

		sb.append("select * from ")
		  .append("history_notify")
		  .append(" where ")
		  .append("flag")
		  .append(" = ")
		  .append("\"future\"")
		  .append(" and ")
		  .append("display")
		  .append(" = ")
		  .append("\"T\"")
		  .append(" and ")
		  .append("notify_type")
		  .append(" != ")
		  .append("\"flipclass\"")
		  .append(" order by ")
		  .append("end_dt_date asc, created_dt_date desc");

		
		cursor = db.rawQuery(sb.toString(), null);
		
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			
			cursor.close();
		} else {
			// When the first query finds nothing, the method returns null without running the
			// flipclass query, so flipclass rows on their own are never returned.
			cursor.close();
			return null;
		}
		
		sb = new StringBuilder();

		sb.append("select * from ")
		  .append("history_notify")
		  .append(" where ")
		  .append("flag")
		  .append(" = ")
		  .append("\"future\"")
		  .append(" and ")
		  .append("display")
		  .append(" = ")
		  .append("\"T\"")
		  .append(" and ")
		  .append("notify_type")
		  .append(" = ")
		  .append("\"flipclass\"")
		  .append(" order by ")
		  .append("created_dt_date desc");

		// Flipclass rows are appended after the first group, and the list is kept even when this
		// query matches nothing.
		cursor = db.rawQuery(sb.toString(), null);
		
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns rows whose course_no is in courseList, for example courses 3 and 7 give "course_no
	 * in (3, 7)". A null or empty courseList, or no matching row, returns null.
	 */
	public List<Notify> getNotifyList(List<Course> courseList) {

		List<Notify> list = new ArrayList<Notify>();

		StringBuilder sbCommand = new StringBuilder();
		sbCommand.append("select * from ");
		sbCommand.append("history_notify");
		sbCommand.append(" where ");
		sbCommand.append("course_no");
		sbCommand.append(" in (");

		if (courseList != null) {

			int size = courseList.size();
			int i = 1;

			// Leaving here avoids running an "in (" clause that never gets its closing
			// parenthesis.
			if (size == 0) {
				return null;
			}

			// i is the 1-based position in the list: every course but the last adds ", ", and the
			// last closes the clause with ")".
			for (Course c : courseList) {
				if (i != size) {
					sbCommand.append(c.getCourseNo() + ", ");
				} else {
					sbCommand.append(c.getCourseNo() + ")");
				}
				i++;
			}
		} else {
			return null;
		}

		cursor = db.rawQuery(sbCommand.toString(), null);

		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(mapCursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();

		} else {
			cursor.close();
			return null;
		}
		return list;
	}
	
	/**
	 * moveToFirst makes the cursor run the update. The result is true whenever nothing throws,
	 * even if no row has this notify_id.
	 */
	public boolean setIsSync(int nid) {

		boolean isSuccess = false;

		try {
			cursor = db.rawQuery("update history_notify set is_sync = 1 where notify_id = "+ nid, null);
			cursor.moveToFirst();
			isSuccess = true;
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}

		return isSuccess;
	}
	
	/**
	 * Works like setIsSync but sets is_read. The result is true whenever nothing throws, even if
	 * no row matches.
	 */
	public boolean setIsRead(int nid) {
		
		boolean isSuccess = false;

		try {
			cursor = db.rawQuery("update history_notify set is_read = 1 where notify_id = "+ nid, null);
			cursor.moveToFirst();
			isSuccess = true;
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}

		return isSuccess;
	}
	
	/**
	 * Removes the single notification with this id. The result is true whenever nothing throws,
	 * even if no row matched.
	 */
	public boolean deleteNotifyId(int nid) {
		boolean isSuccess = false;

		try {
			cursor = db.rawQuery("delete from history_notify where notify_id = "+ nid, null);
			cursor.moveToFirst();
			isSuccess = true;
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}

		return isSuccess;
	}

	/**
	 * Removes every notification of course number cno. The result is true whenever nothing throws.
	 */
	public boolean deleteCourse(int cno) {
		boolean isSuccess = false;

		try {
			cursor = db.rawQuery("delete from history_notify where course_no = "+ cno, null);
			cursor.moveToFirst();
			isSuccess = true;
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}

		return isSuccess;
	}
	
    /**
     * Maps course_no to created_dt_date for rows of the given type. The ids in the list are
     * matched against course_no; for example, [4, 9] gives "course_no in  (4, 9) and notify_type =
     * ?".
     */
    public HashMap<Long, String> getCourseDate(List<Integer> _notifyIdList, String type) {
		
		if ( _notifyIdList == null || _notifyIdList.size() == 0) return new HashMap<Long, String>();
		
		StringBuffer condition = new StringBuffer("");
		condition.append("select distinct ");
		condition.append("course_no, ");
		condition.append("created_dt_date ");
		condition.append("from history_notify ");
		condition.append("where course_no ");
		condition.append("in  (");
		
		for(int notifyid : _notifyIdList)
			condition.append(notifyid + ", ");
		// Drops the ", " left after the last id, so "4, 9, " becomes "4, 9".
		condition.setLength(condition.length() - 2);
		condition.append(") ");
		condition.append("and notify_type = ?");
		
		cursor = db.rawQuery(condition.toString(), new String[] { String.valueOf(type) });
		
		HashMap<Long, String> dateList = new HashMap<Long, String>();
		
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A course_no that appears with several dates keeps only the date of the last row
				// read.
				dateList.put(cursor.getLong(0), cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
	
		} 
		
		return dateList;
	}
	
	/**
	 * Removes every notification tied to homework number hid. The result is true whenever nothing
	 * throws.
	 */
	public boolean deleteHomework(int hid) {
		boolean isSuccess = false;

		try {
			cursor = db.rawQuery("delete from history_notify where homework_no = "	+ hid, null);
			cursor.moveToFirst();
			isSuccess = true;
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}

		return isSuccess;
	}
	
	/**
	 * Adds rows without clearing the table and without starting its own transaction, so the rows
	 * are committed as the caller's transaction state allows. A failing row is skipped as in
	 * loadBulkData.
	 */
	public boolean insertNotifyList(List<Notify> list) {

		boolean successful = false;

		List<Announce> announceList = new ArrayList<Announce>();		
		List<RelatedNotify> relatedNoifications = new ArrayList<RelatedNotify>();

		try {
			stmt = db.compileStatement("insert into " 
							+ "history_notify" 
							+ " values ("
							+ columnList + ");");
			
			for (Notify notify : list) {
				
				notify = (Notify)new ObjectCheck(notify).CheckValue();
				
				stmt.bindLong(1, notify.getNotifyID());
				stmt.bindString(2, notify.getNotifyType());
				stmt.bindString(3, notify.getFlag());
				stmt.bindString(4, notify.getSendDT().getDate());
				stmt.bindLong(5, notify.getSendDT().getTimeZoneType());
				stmt.bindString(6, notify.getSendDT().getTimeZone());
				stmt.bindString(7, notify.getCreatedDT().getDate());
				stmt.bindLong(8, notify.getCreatedDT().getTimeZoneType());
				stmt.bindString(9, notify.getCreatedDT().getTimeZone());
				stmt.bindLong(10, notify.getCourseNo());
				stmt.bindString(11, notify.getCourseName());
				stmt.bindString(12, notify.getContent());
				stmt.bindString(13, notify.getFileName());
				stmt.bindString(14, notify.getDeadLineDT().getDate());
				stmt.bindLong(15, notify.getDeadLineDT().getTimeZoneType());
				stmt.bindString(16, notify.getDeadLineDT().getTimeZone());
				stmt.bindString(17, notify.getEventName());
				stmt.bindString(18, notify.getHomeworkTitle());
				stmt.bindString(19, notify.getEndDT().getDate());
				stmt.bindLong(20, notify.getEndDT().getTimeZoneType());
				stmt.bindString(21, notify.getEndDT().getTimeZone());
				stmt.bindLong(22, notify.getExNo());
				stmt.bindString(23, notify.getExName());
				stmt.bindString(24, notify.getExHasNote());
				stmt.bindString(25, notify.getMyHasOMR());
				stmt.bindLong(26, notify.getRid());
				stmt.bindString(27, notify.getRname());
				stmt.bindString(28, notify.getSenderName());
				stmt.bindString(29, notify.getDisplay());
				stmt.bindLong(30, notify.getHomeworkNo());
				stmt.bindLong(31, notify.getOutlineId());
				stmt.bindLong(32, notify.getIsSync());
				stmt.bindLong(33, notify.getIsRead());
				stmt.bindLong(34, notify.getAnnounceId());
				
				Announce announce = new Announce();
				if(notify.getAnnounceId() != 0) {
					announce.setAnnounceId(notify.getAnnounceId());
					announce.setAnnounceHasAttach(notify.getAnnounceHasAttach());
					announce.setAnnounceAttachName(notify.getAnnounceAttachName());
					announce.setAnnounceAttachType(notify.getAnnounceAttachType());
				}
				// Unlike loadBulkData, this adds an Announce for every notification, including
				// those whose announce id is 0, which carry only default fields.
				announceList.add(announce);
				
				if (notify.getRelatedNotifyIdList() != null) {
					for (Integer value : notify.getRelatedNotifyIdList()) {
						RelatedNotify item = new RelatedNotify();
						item.setNotifyId(notify.getNotifyID());
						item.setRelatedNotifyId(value);
						relatedNoifications.add(item);
					}
				}
				
				try {
					stmt.executeInsert();
				} catch (SQLException e) {
				}
				
			}

			if (announceList.size() != 0 & true) {
				AnnounceDAO announceDao = new AnnounceDAO(db);
				announceDao.loadBulkData(announceList, false);
			}

			successful = true;

		} catch (SQLException ex) {
		} finally {
			if (stmt != null) stmt.close();
		}

		return successful;
	}
	
    /**
     * Cursor index i holds the value bound at insert position i+1. This method also overwrites the
     * shared notify field.
     */
    private Notify mapCursorToEntity(Cursor c) {

        notify = new Notify();

        notify.setNotifyID(c.getInt(0));
        notify.setNotifyType(c.getString(1));
        notify.setFlag(c.getString(2));

        DateTime sentTime = new DateTime();
        sentTime.setDate(c.getString(3));
        sentTime.setTimeZoneType(c.getInt(4));
        sentTime.setTimeZone(c.getString(5));
        notify.setSendDT(sentTime);

        DateTime createdTime = new DateTime();
        createdTime.setDate(c.getString(6));
        createdTime.setTimeZoneType(c.getInt(7));
        createdTime.setTimeZone(c.getString(8));
        notify.setCreatedDT(createdTime);

        notify.setCourseNo(c.getInt(9));
        notify.setCourseName(c.getString(10));
        notify.setContent(c.getString(11));
        notify.setFileName(c.getString(12));

        DateTime deadline = new DateTime();
        deadline.setDate(c.getString(13));
        deadline.setTimeZoneType(c.getInt(14));
        deadline.setTimeZone(c.getString(15));
        notify.setDeadLineDT(deadline);

        notify.setEventName(c.getString(16));
        notify.setHomeworkTitle(c.getString(17));

        // Columns 18 to 20 carry the end date (bind positions 19 to 21) and fill setEndDT.
        DateTime realDeadLine = new DateTime();
        realDeadLine.setDate(c.getString(18));
        realDeadLine.setTimeZoneType(c.getInt(19));
        realDeadLine.setTimeZone(c.getString(20));
        notify.setEndDT(realDeadLine);

        notify.setExNo(c.getInt(21));
        notify.setExName(c.getString(22));
        notify.setExHasNote(c.getString(23));
        notify.setMyHasOMR(c.getString(24));
        notify.setRid(c.getInt(25));
        notify.setRname(c.getString(26));
        notify.setSenderName(c.getString(27));
        notify.setDisplay(c.getString(28));
        notify.setHomeworkNo(c.getInt(29));
        notify.setOutlineId(c.getInt(30));
        notify.setIsSync(c.getInt(31));
        notify.setIsRead(c.getInt(32));
        notify.setAnnounceId(c.getInt(33));
        
        return notify;
    }
}
