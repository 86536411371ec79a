/*
 * Caches one member's profile row in the SQLite user table and reads it back. insert, update and
 * delete go through the SQLiteDatabase helper methods and record their outcome as a
 * CacheDBInterface status code in messageID, which callers read with getMessageID after the call.
 * cleanData and loadBulkData instead run compiled statements inside a transaction and report only
 * a boolean. The fields rowCount, whereClause, cursor, userInfo and contentValues are scratch
 * state reused by every method, so calls on one instance overwrite each other's values.
 */
package com.velnedor.iesClient.dbCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velnedor.iesClient.interfaceDef.CacheDBInterface;
import com.velnedor.iesClient.metadata.UserInfo;

public class UserDAO implements CacheDBInterface {
  private SQLiteDatabase db = null;

  private ContentValues contentValues = null;

  private long rowID;

  /**
   * messageID holds the status code of the most recent insert, update or delete; cleanData,
   * loadBulkData, get and getRowCount leave it unchanged.
   */
  private int rowCount, messageID;

  private String whereClause = null;

  private Cursor cursor = null;

  private UserInfo userInfo = null;

  public UserDAO(SQLiteDatabase db) {
    this.db = db;
  }

  public int getMessageID() {
    return this.messageID;
  }

  /**
   * Empties the whole user table in its own transaction. If an SQLException is thrown,
   * setTransactionSuccessful is skipped, so endTransaction rolls the delete back and the method
   * returns false. The statement is closed in finally on both paths.
   */
  public boolean cleanData() {
    boolean isOk = true;

    StringBuilder sql = new StringBuilder().append("delete from ").append(
        USER_TABLE);

    SQLiteStatement stmt = db.compileStatement(sql.toString());

    try {
      db.beginTransaction();

      stmt.clearBindings();

      stmt.executeUpdateDelete();

      db.setTransactionSuccessful();
    }
    catch (SQLException ex) {
      isOk = false;
    }
    finally {
      db.endTransaction();

      stmt.close();
    }

    return isOk;
  }

  /**
   * Writes t as the row for its member ID: a delete by member ID followed by an insert, both in
   * one transaction so they take effect together or not at all. With isClean true, the table is
   * first emptied through cleanData, whose transaction is nested inside this one.
   */
  public boolean loadBulkData(UserInfo t, boolean isClean) {
    boolean isOk = true;

    SQLiteStatement stmtDelete, stmtInsert;

    this.db.beginTransaction();

    StringBuilder deleteSql = new StringBuilder().append("delete from ").append(
        USER_TABLE).append(" where ").append(COMMON_MEMBER_ID_COLUMN).append(
        "=? ");

    stmtDelete = db.compileStatement(deleteSql.toString());

    // The six placeholders bind by position in the order memberID, realName, email, parentName,
    // parentEmail, photoURL, so they must follow the table's column order.
    StringBuilder insertSql = new StringBuilder().append("insert into ").append(
        USER_TABLE).append(" values (").append("?,").append("?,").append("?,")
        .append("?,").append("?,").append("?)");

    stmtInsert = db.compileStatement(insertSql.toString());

    try {
      if (isClean) {
        if (!cleanData()) return false;
      }

      stmtDelete.clearBindings();
      stmtDelete.bindLong(1, t.getMemberID());
      // member_id is the table's primary key, so deleting any existing row first lets the insert
      // below succeed for a member that is already cached.
      stmtDelete.executeUpdateDelete();

      stmtInsert.clearBindings();

      stmtInsert.bindLong(1, t.getMemberID());
      stmtInsert.bindString(2, t.getRealName());
      stmtInsert.bindString(3, t.getEmail());
      stmtInsert.bindString(4, t.getParentName());
      stmtInsert.bindString(5, t.getParentEmail());
      stmtInsert.bindString(6, t.getPhotoURL());

      stmtInsert.executeInsert();

      this.db.setTransactionSuccessful();
    }
    catch (SQLException ex) {
      isOk = false;
    }
    finally {
      // endTransaction commits only when setTransactionSuccessful was reached. On an SQLException
      // both the delete and the insert are undone and false is returned.
      this.db.endTransaction();

      stmtDelete.close();
      stmtInsert.close();
    }

    return isOk;
  }

  /**
   * SQLiteDatabase.insert returns -1 on failure, and the catch maps any exception to -1 as well,
   * so both failure paths end as INSERT_DATA_FAIL. A member ID already in the table fails because
   * member_id is the primary key.
   */
  public boolean insert(UserInfo t) {
    boolean isOk = true;

    this.contentValues = new ContentValues();

    this.contentValues.put(COMMON_MEMBER_ID_COLUMN, t.getMemberID());
    this.contentValues.put("real_name", t.getRealName());
    this.contentValues.put("email", t.getEmail());
    this.contentValues.put("parent_name", t.getParentName());
    this.contentValues.put("parent_email", t.getParentEmail());
    this.contentValues.put("photo_url", t.getPhotoURL());

    try {
      this.rowID = db.insert(USER_TABLE, null, this.contentValues);
    }
    catch (Exception ex) {
      this.rowID = -1;
    }

    isOk = this.rowID != -1 ? true : false;

    this.messageID = isOk ? INSERT_DATA_SUCCESS : INSERT_DATA_FAIL;

    return isOk;
  }

  public boolean update(UserInfo t) {
    boolean isOk = true;

    this.contentValues = new ContentValues();

    this.contentValues.put("real_name", t.getRealName());
    this.contentValues.put("email", t.getEmail());
    this.contentValues.put("parent_name", t.getParentName());
    this.contentValues.put("parent_email", t.getParentEmail());
    this.contentValues.put("photo_url", t.getPhotoURL());

    // The member ID is appended as literal text, e.g. ID 42 gives "member_id=42".
    this.whereClause = COMMON_MEMBER_ID_COLUMN + "="
        + Integer.toString(t.getMemberID());

    try {
      this.rowCount = db.update(USER_TABLE, contentValues, this.whereClause,
          null);
    }
    catch (Exception ex) {
      this.rowCount = 0;
    }

    // rowCount is the number of matching rows, so updating a member with no cached row reports
    // UPDATE_DATA_FAIL and does not insert one.
    isOk = this.rowCount > 0 ? true : false;

    this.messageID = isOk ? UPDATE_DATA_SUCCESS : UPDATE_DATA_FAIL;

    return isOk;
  }

  /**
   * Unlike insert and update, this method has no try/catch, so an SQLException from db.delete
   * reaches the caller and messageID keeps its previous value.
   */
  public boolean delete(String id) {
    boolean isOk = true;

    this.whereClause = COMMON_MEMBER_ID_COLUMN + "=?";

    this.rowCount = db.delete(USER_TABLE, this.whereClause,
        new String[] { String.valueOf(id) });

    isOk = this.rowCount > 0 ? true : false;

    this.messageID = isOk ? DELETE_DATA_SUCCESS : DELETE_DATA_FAIL;

    return isOk;
  }

  /**
   * Returns null when no row has this member ID; otherwise only the first matching row is mapped.
   */
  public UserInfo get(int id) {
    this.userInfo = null;

    this.whereClause = COMMON_MEMBER_ID_COLUMN + "=" + id;

    cursor = db.query(USER_TABLE, null, this.whereClause, null, null, null,
        null);

    if (cursor.moveToFirst())
      this.userInfo = mapCursorToEntity(cursor);

    cursor.close();

    return this.userInfo;
  }

  /**
   * The count is also stored in rowCount. A table with no rows gives 0 through count(*), not
   * through the else branch.
   */
  public int getRowCount() {
    this.cursor = this.db.rawQuery("select count(*) from " + USER_TABLE, null);

    if (this.cursor.moveToFirst()) {
      this.rowCount = this.cursor.getInt(0);
    }
    else {
      this.rowCount = 0;
    }

    this.cursor.close();

    return this.rowCount;
  }

  /**
   * Columns are read by position from 0 because get queries with a null projection, which returns
   * every column in table order. The setter order here must therefore match that column order.
   * This method also overwrites the userInfo field.
   */
  private UserInfo mapCursorToEntity(Cursor cursor) {
    this.userInfo = new UserInfo();

    int idx = 0;

    this.userInfo.setMemberID(cursor.getInt(idx++));
    this.userInfo.setRealName(cursor.getString(idx++));
    this.userInfo.setEmail(cursor.getString(idx++));
    this.userInfo.setParentName(cursor.getString(idx++));
    this.userInfo.setParentEmail(cursor.getString(idx++));
    this.userInfo.setPhotoURL(cursor.getString(idx++));

    return this.userInfo;
  }

}
