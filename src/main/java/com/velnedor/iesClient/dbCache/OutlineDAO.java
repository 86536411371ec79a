/*
 * Caches course outlines in the local SQLite table outlines and reads them back as Outline
 * objects. Writers either replace rows by id (a delete, then a positional insert of all 18
 * columns) or update selected columns. The detail and feedback updates also hand child learn
 * resources, learn targets and forum subjects to their own DAOs inside the same transaction.
 * Readers map each row by column position in mapCursorToEntity, so the insert binding order, the
 * update column list and the read indexes must all follow the table's column order. The query
 * methods share the cursor, whereClause and outline fields, and each call overwrites them.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.interfaceDef.IESFlipInterface;
import com.velnedor.iesClient.metadata.ForumSubject;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;
import com.velnedor.iesClient.metadata.OutlineSummarys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutlineDAO implements CacheDBInterface, IESFlipInterface {
	/**
	 * Overwritten by each method that uses it: a placeholder form for the two update statements
	 * and a literal id condition in getOutlineDetail.
	 */
	private String whereClause = "";
	/**
	 * Filled once in the constructor; placeholders 1 to 15 follow this order, and updateDetailData
	 * binds the outline id as placeholder 16 in the where clause.
	 */
	private String updateDetailColumnList = "";	
	private String orderByClause = ""; 
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	/**
	 * Shared by the instance query methods; each one reassigns it and closes it before returning.
	 */
	private Cursor cursor = null;
	private int rowCount;
	private Outline outline = null;
	private int messageID;

	// Constructor
	public OutlineDAO(SQLiteDatabase db) {
		this.db =db;

		// The learn resource and learn target count columns are left out, so a detail update keeps
		// the counts that a bulk load wrote.
		updateDetailColumnList = "course_no=?,"+ // 1
				"name=?,"+ // 2
				"outline_level=?,"+ // 3
				"outline_order=?,"+ // 4
				"avg_complete_percentage=?,"+ // 5
				"my_complete_percentage=?,"+ //6
				"parent_outline_id=?,"+ // 7
				"forum_subject_count=?,"+ // 8
				"child_count=?,"+ // 9
				"publish_user_name=?,"+ // 10
				"publish_dt_date=?,"+ // 11
				"publish_dt_timezone_type=?,"+ // 12
		        "publish_dt_timezone=?,"+ // 13
		        "can_forum=?, "+ // 14
		        "desc=?"; // 15
		
	}

	/**
	 * Deletes all rows of the outlines table.
	 *
	 * @return If delete successfully return true, else return false.
	 */
	public boolean cleanData(){
		SQLiteStatement dropStmt = null;
		StringBuilder bld = new StringBuilder()
				.append("delete from ")
				.append("outlines");
		dropStmt = db.compileStatement(bld.toString());
		try {
			// When called from loadBulkData this transaction nests inside the caller's; called
			// alone, it commits the delete at once.
			db.beginTransaction();			
			dropStmt.clearBindings(); 			
			dropStmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
			dropStmt.close();
		}
		return true;
	}

		
	/**
	 * Loads bulk data. First delete existing data with same
	 * primary key then insert new data.
	 *
	 * @param list A list of Outline entity.
	 * @param clean - Clean and reload.
	 * @return If load successfully return true, else return false.
	 */
	public boolean loadBulkData(List<Outline> list, boolean clean) {
		// The transaction opens before the statements compile. Deleting by id before each insert
		// makes a repeated id replace the old row instead of failing on the key.
		db.beginTransaction();
		SQLiteStatement dropStmt = null;
		StringBuilder dropBuilder = new StringBuilder()
			.append("delete from ")
			.append("outlines")
			.append(" where ")
			.append("id")
			.append("=? ");
		dropStmt = db.compileStatement(dropBuilder.toString());
		
		SQLiteStatement insertStmt = null;
		StringBuilder insertBuilder = new StringBuilder()
			.append("insert into ")
			.append("outlines")
			.append(" values (")
			.append("?,") // 1
			.append("?,") // 2
			.append("?,") // 3
			.append("?,") // 4
			.append("?,") // 5			
			.append("?,") // 6			
			.append("?,") // 7
			.append("?,") // 8
			.append("?,") // 9
			.append("?,") // 10
			.append("?,") // 11
			.append("?,") // 12
			.append("?,") // 13
			.append("?,") // 14
			.append("?,") // 15		
			.append("?,") // 16	
			.append("?,") // 17				
			.append("?)"); // 18						
		// Values are positional, so the 18 bindings below must follow the table's column order,
		// which mapCursorToEntity reads back by the same indexes.
		insertStmt = db.compileStatement(insertBuilder.toString());

		try {
			// A failed clean returns false, and the batch is rolled back.
			if (clean) {
				if (!cleanData()) return false;
			} 

			for (Outline outline: list) {
				// Both statements are reused for every outline, so their bindings are cleared
				// before each row.
				dropStmt.clearBindings(); 
				dropStmt.bindLong(1, outline.getId()); 
				dropStmt.executeUpdateDelete();

				insertStmt.clearBindings(); 
				insertStmt.bindLong(1, outline.getId());
				insertStmt.bindLong(2, outline.getCourseNo());
				insertStmt.bindString(3, outline.getName());
				insertStmt.bindLong(4, outline.getLevel());
				insertStmt.bindLong(5, outline.getOrder());
				insertStmt.bindDouble(6, outline.getAvgCompletePercentage());				
				insertStmt.bindDouble(7, outline.getMyCompletePercentage());				
				insertStmt.bindLong(8, outline.getParentOutlineId());				
				insertStmt.bindLong(9, outline.getLearnResourceCount());
				insertStmt.bindLong(10, outline.getLearnTargetCount());				
				insertStmt.bindLong(11, outline.getForumSubjectCount());				
				insertStmt.bindLong(12, outline.getChildCount());				
				insertStmt.bindString(13, outline.getPublishUserName());
				insertStmt.bindString(14, outline.getPublishDTDate());
				insertStmt.bindLong(15, outline.getPublishDTTimeZoneType());
				insertStmt.bindString(16, outline.getPublishDTTimeZone());
				insertStmt.bindString(17, outline.getCanForum());
				insertStmt.bindString(18, outline.getDesc());
				insertStmt.executeInsert();
			}
			// Only reached when every row succeeded; on a SQLException the transaction ends
			// unmarked and every delete and insert of the batch is undone.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;		
		} finally {
			db.endTransaction();
			dropStmt.close();
			insertStmt.close();
		}	

		return true;		
	}

	/**
	 * Loads updated data. First delete existing data with same
	 * primary key then insert new data.
	 *
	 * @param list A list of OutlineSummarys entity.
	 * @param map A map of outline id and corresponding course no.
	 * @param clean - Clean and reload.
	 * @return If load successfully return true, else return false.
	 */
	public boolean loadBulkData(List<OutlineSummarys> list, HashMap<Integer, Integer> map,
			boolean clean) {
		// Fills rows from summary data. The course number comes from map by outline id, and the
		// columns a summary lacks (parent id, forum subject count, child count, publish fields,
		// can_forum, desc) are stored as 0 or an empty string.
		db.beginTransaction();
		SQLiteStatement dropStmt = null;
		StringBuilder dropBuilder = new StringBuilder()
			.append("delete from ")
			.append("outlines")
			.append(" where ")
			.append("id")
			.append("=? ");
		dropStmt = db.compileStatement(dropBuilder.toString());
		
		SQLiteStatement insertStmt = null;
		StringBuilder insertBuilder = new StringBuilder()
			.append("insert into ")
			.append("outlines")
			.append(" values (")
			.append("?,") // 1
			.append("?,") // 2
			.append("?,") // 3
			.append("?,") // 4
			.append("?,") // 5			
			.append("?,") // 6			
			.append("?,") // 7
			.append("?,") // 8
			.append("?,") // 9
			.append("?,") // 10
			.append("?,") // 11
			.append("?,") // 12
			.append("?,") // 13
			.append("?,") // 14
			.append("?,") // 15		
			.append("?,") // 16	
			.append("?,") // 17				
			.append("?)"); // 18						
		insertStmt = db.compileStatement(insertBuilder.toString());

		try {
			if (clean) {
				if (!cleanData()) return false;
			} 

			for (OutlineSummarys avgOutline: list) {
				dropStmt.clearBindings(); 
				dropStmt.bindLong(1, avgOutline.getId()); 
				dropStmt.executeUpdateDelete();

				insertStmt.clearBindings(); 
				insertStmt.bindLong(1, avgOutline.getId());
				// map must hold every summary id. A missing key yields null, and unboxing it
				// throws a NullPointerException that the SQLException handler does not catch, so
				// the transaction ends unmarked and rolls back.
				insertStmt.bindLong(2, map.get(avgOutline.getId()));
				insertStmt.bindString(3, avgOutline.getName());
				insertStmt.bindLong(4, avgOutline.getLevel());
				insertStmt.bindLong(5, avgOutline.getOrder());
				insertStmt.bindDouble(6, avgOutline.getAvgCompletePrecentage());				
				insertStmt.bindDouble(7, avgOutline.getMyCompletePrecentage());				
				insertStmt.bindLong(8, 0);				
				insertStmt.bindLong(9, avgOutline.getLearnResourceCount());
				insertStmt.bindLong(10, avgOutline.getLearnTargetCount());				
				insertStmt.bindLong(11, 0);				
				insertStmt.bindLong(12, 0);				
				insertStmt.bindString(13, "");
				insertStmt.bindString(14, "");
				insertStmt.bindLong(15, 0);
				insertStmt.bindString(16, "");
				insertStmt.bindString(17, "");
				insertStmt.bindString(18, "");
				insertStmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;		
		} finally {
			db.endTransaction();
			dropStmt.close();
			insertStmt.close();
		}	

		return true;		
	}

	public int getMessageID() {
		return messageID;
	}	

	/**
	 * Clear all tables related to outline.
	 *
	 */
	public void clearAllOutlineData() {
		// All seven deletes share one transaction. If any of them throws SQLException, it is
		// swallowed, the transaction is never marked successful, and every table keeps its rows;
		// the caller gets no result.
		db.beginTransaction();
		try {
			CMSInfoDAO.deleteAllRow(db);
			LearnResourceDAO.deleteAllRow(db);
			ExamSummaryDAO.deleteAllRow(db);
			LearnTargetDAO.deleteAllRow(db);
			SubjectReplyDAO.deleteAllRow(db);
			ForumSubjectDAO.deleteAllRow(db);
			deleteAllRow(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {		
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Updates related tables with outline detail
	 * 
	 * @param outline
	 * @return If update successfully return true, else return false.
	 */
	public boolean updateDetailData(Outline outline) {
		// The where placeholder becomes parameter 16, after the 15 columns of
		// updateDetailColumnList.
		whereClause = " where id=?";
		db.beginTransaction();
		try {
			// The statement is compiled on every call and closed when the call ends.
			updateStmt = db.compileStatement("update outlines set " +
					updateDetailColumnList +
					whereClause);			
			updateStmt.bindLong(1, outline.getCourseNo());
			updateStmt.bindString(2, outline.getName());
			updateStmt.bindLong(3, outline.getLevel());
			updateStmt.bindLong(4, outline.getOrder());
			updateStmt.bindDouble(5, outline.getAvgCompletePercentage());
			updateStmt.bindDouble(6, outline.getMyCompletePercentage());
			updateStmt.bindLong(7, outline.getParentOutlineId());				
			updateStmt.bindLong(8, outline.getForumSubjectCount());				
			updateStmt.bindLong(9, outline.getChildCount());				
			updateStmt.bindString(10, outline.getPublishUserName());
			updateStmt.bindString(11, outline.getPublishDTDate());
			updateStmt.bindLong(12, outline.getPublishDTTimeZoneType());
			updateStmt.bindString(13, outline.getPublishDTTimeZone());
			updateStmt.bindString(14, outline.getCanForum());
			updateStmt.bindString(15, outline.getDesc());
			updateStmt.bindLong(16, outline.getId());					
			
			// Update outlines table
			updateStmt.executeUpdateDelete();

			// Update or insert learn resources
			List<LearnResource> list = outline.getLearnResourceList();
			// Child lists are written only when non-empty, so a null or empty list leaves the
			// existing child rows untouched. They go through the same db handle and so join this
			// transaction.
			if (list != null && list.size() > 0) {
				LearnResourceDAO.loadBulkData(list, db);
			} 
			
			// Update or insert learn targets
			List<LearnTarget> targetList = outline.getLearnTargetList();					
			if (targetList != null && targetList.size() > 0) {
				LearnTargetDAO.loadBulkData(targetList, db);
			}				
			
			// Update or insert forum subjects
			List<ForumSubject> subjectList = outline.getForumSubjectList();
			if (subjectList != null && subjectList.size() > 0) {
				ForumSubjectDAO.loadBulkData(outline.getId(), subjectList, db, false);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			// The statement is closed before the transaction ends and the field is reset, so the
			// next call compiles a fresh one.
			if (updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
			db.endTransaction();
		}		
		return true;
	}
	
	/**	
	 * Updates related tables with provide feedback result 
	 * 
	 * @param outlineResult
	 * @return If update successfully return true, else return false.
	 */
	public boolean updateFeedbackResultData(OutlineFeedbackUpdateResult outlineResult) {
		// Only the two completion percentages change here; the outline id is bound as placeholder
		// 3.
		whereClause = " where id=?";
		db.beginTransaction();
		try {
			updateStmt = db.compileStatement("update outlines set " +
					"avg_complete_percentage=?,"+ // 1
					"my_complete_percentage=? "+ //2
					whereClause);			
			updateStmt.bindDouble(1, outlineResult.getAvgCompletePercentage());
			updateStmt.bindDouble(2, outlineResult.getMyCompletePercentage());
			updateStmt.bindLong(3, outlineResult.getOutlineId());				
			
			// Update outlines table
			updateStmt.executeUpdateDelete();

			String type = outlineResult.getResultType();
			// Any result type other than R or T updates only the percentages. A null type throws a
			// NullPointerException that is not caught here, and the transaction rolls back.
			if (type.equals("R")) {
				// Is a learn resource.
				LearnResource res = outlineResult.getLearnResource();
				if (res != null) {
					LearnResourceDAO.updateRow(res, db);
				}
			} else if (type.equals("T")) {
				// Is a learn target.
				LearnTarget target = outlineResult.getLearnTarget();
				if (target != null) {
					LearnTargetDAO.updateRow(target, db);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			if (updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
			db.endTransaction();
		}		
		return true;
	}
	
	/**
	 * Deletes every row without a transaction of its own and returns the number of rows removed;
	 * clearAllOutlineData runs it last inside its transaction.
	 */
	public static int deleteAllRow(SQLiteDatabase db) {
		return db.delete("outlines", null, null);			
	}
	
	/**
	 * Gets list of outline entities for specific course.  
	 * 
	 * @return List of outline entities.
	 */
	 public List<Outline> getOutlineList(int course_no) {
		List<Outline> list = new ArrayList<Outline>();	
		
		String q;
		// course_no is an int, so it enters the query as a plain number. publish_dt_date is bound
		// as a string, so the sort is textual. An empty result gives an empty list, because
		// isAfterLast is true right after moveToFirst on an empty cursor.
		q = "select * from outlines where course_no = " + course_no + " order by "+ "publish_dt_date asc";			
		
		cursor = db.rawQuery(q, null);	
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();	
		return list;
	}	
	 
	 public List<Outline> getOutlineListForAllCource(int year, int sorder) {
		List<Outline> list = new ArrayList<Outline>();	
		
		String q;
		// select * lists the outline columns first because outlines comes first in the from
		// clause. mapCursorToEntity's indexes 0 to 17 therefore still read outline fields, and the
		// courses columns after them are ignored. Only outlines of courses matching both year and
		// sorder are returned.
		q = "select * from outlines o, courses c where c.year = " + year + " and c.sorder = " + sorder + " and o.course_no = c.course_no" + "  order by "+ "o.publish_dt_date asc";			

		cursor = db.rawQuery(q, null);	
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(mapCursorToEntity(cursor));
			cursor.moveToNext();
		}
		cursor.close();	
		return list;
	}	
	 
	 /**
	 * Gets outline with input outline id.
	 * 
	 * @param outline_id - Outline id
	 * @return Outline entity
	 */
  public Outline getOutlineDetail(int outline_id) {
		// Returns null when no row matches.
		outline = null;
		// A literal id condition without the where keyword, because db.query adds that keyword
		// itself.
		whereClause = "id=" + outline_id;
		cursor = db.query("outlines",	null, whereClause, null, null, null, null);
		if (cursor.moveToFirst()) {
			outline = mapCursorToEntity(cursor);
			// Child lists are loaded only when the stored counts (0-based columns 8 to 10) are
			// positive; with a count of 0 the list is not set here.
			if (outline.getLearnResourceCount() > 0) {
				List<LearnResource> list = LearnResourceDAO.getLearnResourceList(outline_id, db);
				outline.setLearnResourceList(list);
			}
			if (outline.getLearnTargetCount() > 0) {	
				List<LearnTarget> list = LearnTargetDAO.getLearnTargetList(outline_id, db);
				outline.setLearnTargetList(list);
			}
			if (outline.getForumSubjectCount() > 0) {	
				List<ForumSubject> list = ForumSubjectDAO.getForumSubjectList(outline_id, db);
				outline.setForumSubjectList(list);
			}			
		}
		cursor.close();	
		return outline;	
	}

  /** 
   * Gets ids of the outlines with the given course number.
   * 
   * @param course_no Course number to be search.
   * 
   * @return A list of outlines' id with same course number, or null if there is none.
   * 
   */
	public List<Integer> getOutlineIdWithCourseNo(int course_no) {
		List<Integer> list = new ArrayList<Integer>();
		// Unlike the list queries, this returns null rather than an empty list when no outline has
		// this course number.
		cursor = db.rawQuery("select id from outlines where (course_no = " + course_no + ")", null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();				
			while (!cursor.isAfterLast()) {	
				list.add(new Integer(cursor.getInt(0)));
				cursor.moveToNext();
			}
			cursor.close();					
			return list;	
		}
		else {	
			cursor.close();
			return null;

		}		
	}

	/**
	 * Deletes outlines with the given course number.
	 * 
	 * @param course_no
	 * @return If delete successfully return true, else return false.
	 */			
	public boolean deleteOutlineWithCourseNo(int course_no) {
		try {
			// rawQuery only prepares the delete; moveToFirst makes it run, and the cursor has no
			// rows to read. Any exception, not only SQLException, yields false.
			cursor = db.rawQuery("delete from outlines where course_no = " + course_no, null);
			cursor.moveToFirst();	
			cursor.close();
			return true;			
		} catch (Exception e) {
			cursor.close();
			return false;
		}
	}
	
	/**
	 * Static form that needs no instance; it uses the same moveToFirst step to run the delete.
	 */
	public static boolean deleteOutline(int outline_id, SQLiteDatabase db) {
		try {
			Cursor cursor = db.rawQuery("delete from outlines where id = " + outline_id, null);
			cursor.moveToFirst();	
			cursor.close();
			return true;			
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public int getRowCount() {
		// Stores the count in rowCount before returning it, or 0 if the cursor has no row.
		cursor = db.rawQuery("select count(*) from outlines", null);
		if (cursor.moveToFirst()) {
			rowCount = cursor.getInt(0);
		} else {
			rowCount = 0;
		}
		cursor.close();	
		return rowCount;	
	}	

	/**
	 * Reads by column position, so it depends on the outlines column order used by the insert
	 * statements. It also overwrites the outline field with each new object.
	 */
	private Outline mapCursorToEntity(Cursor cursor) {
		// To get outline with all detail data.
		outline = new Outline();
		outline.setId(cursor.getInt(0));
		outline.setCourseNo(cursor.getInt(1));
		outline.setName(cursor.getString(2));
		outline.setLevel(cursor.getInt(3));
		outline.setOrder(cursor.getInt(4));
		outline.setAvgCompletePercentage(cursor.getDouble(5));				
		outline.setMyCompletePercentage(cursor.getDouble(6));				
		outline.setParentOutlineId(cursor.getInt(7));				
		outline.setLearnResourceCount(cursor.getInt(8));				
		outline.setLearnTargetCount(cursor.getInt(9));				
		outline.setForumSubjectCount(cursor.getInt(10));				
		outline.setChildCount(cursor.getInt(11));				
		outline.setPublishUserName(cursor.getString(12));
		outline.setPublishDTDate(cursor.getString(13));
		outline.setPublishDTTimeZoneType(cursor.getInt(14));
		outline.setPublishDTTimeZone(cursor.getString(15));
		outline.setCanForum(cursor.getString(16));
		outline.setDesc(cursor.getString(17));
		
		return outline;		
	}


}
