/*
 * Stores homework attachments in homework_attach and maps rows back to HomeworkAttach objects by
 * column index. Rows are inserted in the order homework_no, cms_rid, title, file type.
 * loadBulkData replaces attachments one at a time inside a single transaction. The read and delete
 * methods filter by homework number.
 */
package com.velnedor.iesClient.dbCache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.HomeworkAttach;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a exchange between HomeworkAttach(vo) and homework_attach(database).
 * 
 */
public class HomeworkAttachDAO implements CacheDBInterface, IESInterface {

	private SQLiteDatabase db;
	
	public HomeworkAttachDAO(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * For each attachment, the row with the same homework_no and cms_rid is deleted and then
	 * reinserted. Reloading therefore replaces rather than duplicates, and attachments missing
	 * from the list stay in the table. Any SQLException rolls back the whole batch and returns
	 * false, while an empty list commits nothing and returns true.
	 */
	public boolean loadBulkData(List<HomeworkAttach> list, int homeworkNo) {
		boolean isSuccess = true;
		
		db.beginTransaction();

		StringBuilder sbCommand = new StringBuilder();
		
		sbCommand.append("delete from ")
		 		 .append("homework_attach")
		 		 .append(" where ")
		 		 .append("homework_no")
		 		 .append("=? ")
		 		 .append(" and ").append("cms_rid")
		 		 .append("=? ");
		
		SQLiteStatement stmt = db.compileStatement(sbCommand.toString());
		
		sbCommand.setLength(0);
		
		sbCommand.append("insert into ")
		         .append("homework_attach")
				 .append(" values (")
				 .append("?,")
				 .append("?,")
				 .append("?,")
				 .append("?)");
		
		SQLiteStatement appendStmt = db.compileStatement(sbCommand.toString());

		try {
			for (HomeworkAttach attach : list) {
				// Clearing the bindings first stops any value from the previous attachment from
				// carrying over.
				stmt.clearBindings();
				stmt.bindLong(1, homeworkNo);
				stmt.bindLong(2, attach.getCmsRid());
				stmt.executeUpdateDelete();
				
				appendStmt.clearBindings();
				appendStmt.bindLong(1, homeworkNo);
				appendStmt.bindLong(2, attach.getCmsRid());
				appendStmt.bindString(3, attach.getTitle());
				appendStmt.bindString(4, attach.getFileType());

				appendStmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			isSuccess = false;
		} finally {
			db.endTransaction();
			stmt.close();
			appendStmt.close();
		}
		return isSuccess;
	}

	/**
	 * It will get all collection of homework attach.
	 * 
	 * @param homeworkNo
	 * @return ArrayList HomeworkAttach
	 */
	public ArrayList<HomeworkAttach> getHomeworkAttachList(int homeworkNo) {

		ArrayList<HomeworkAttach> list = new ArrayList<HomeworkAttach>();
		
		StringBuilder sbCondition = new StringBuilder();
		sbCondition.append("cms_rid")
				   .append(" asc ");

		// Results are sorted by cms_rid ascending; a homework with no attachments gives an empty
		// list.
		Cursor c = db.query("homework_attach", null,
				"homework_no" + "="+ homeworkNo, null, null, null, sbCondition.toString());
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(mapCursorToEntity(c));
			c.moveToNext();
		}

		// Close cursor
		c.close();

		return list;
	}
	
	/**
	 * Returns the cms_rid of each attachment of this homework, or an empty list when there are
	 * none.
	 */
	public List<Integer> getCMSRid(int hwId) { 
		List<Integer> list = new ArrayList<Integer>();
		
		StringBuilder sbCommand = new StringBuilder();
		
        sbCommand.append("select ")
                .append("cms_rid")
                .append(" from ")
		        .append("homework_attach")
		        .append(" ")
		        .append(" where ( homework_no = " + hwId + " )");

		Cursor cursor = db.rawQuery(sbCommand.toString(), null);
		
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new Integer(cursor.getInt(0)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return list;
	}

	/**
	 * Removes all attachments of homework hno. The result is true whenever nothing throws, even if
	 * no row matched.
	 */
	public boolean deleteHomeworkNo(int hno) {
		boolean isSuccess = false;
        
        Cursor cursor;
        
        StringBuilder sbCommand = new StringBuilder();

        sbCommand.append("delete from ")
                 .append("homework_attach")
                 .append(" where ")
         	     .append("homework_no")
                 .append(" = " + hno);

        try {
            cursor = db.rawQuery(sbCommand.toString(), null);
            
            cursor.moveToFirst();
            cursor.close();
            isSuccess = true;
        } catch (Exception ex) {
            
        }
        return isSuccess;
	}
		
    /**
     * Column 0 (homework_no) is not read, so the returned object carries only cms_rid, title and
     * file type.
     */
    private HomeworkAttach mapCursorToEntity(Cursor c) {
        HomeworkAttach homeworkAttach = new HomeworkAttach();
        homeworkAttach.setCmsRid(c.getInt(1));
        homeworkAttach.setTitle(c.getString(2));
        homeworkAttach.setFileType(c.getString(3));
        return homeworkAttach;
    }
}
