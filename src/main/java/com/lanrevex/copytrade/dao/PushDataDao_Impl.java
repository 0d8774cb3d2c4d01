/*
 * Stores PushData records in the SQLite table push_data through Room and reads them back as lists.
 * The constructor builds four reusable statement holders on one RoomDatabase: an
 * insert-or-replace, a delete by pushId, an update by pushId and a delete of every row. Each write
 * method runs its statement inside a transaction that is begun and ended on the same database.
 * Each read method builds a query, walks the cursor row by row and maps nine columns into a new
 * PushData, then closes the cursor and releases the query in a finally block. Every method first
 * asserts that it is not running inside a suspending transaction.
 */
package com.lanrevex.copytrade.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanrevex.copytrade.model.PushData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PushDataDao with hand-written SQL and binding. All state is the database plus four
 * statement holders, set once in the constructor and never reassigned, so one instance can serve
 * every call made against that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PushDataDao_Impl implements PushDataDao {
  // Database that every statement and query runs against. It also owns the transactions that the
  // write methods open and close.
  private final RoomDatabase __db;

  // Binds all nine columns of a PushData. Because the query is INSERT OR REPLACE, inserting a
  // record whose pushId clashes with an existing row replaces that row instead of failing with a
  // conflict.
  private final EntityInsertionAdapter<PushData> __insertionAdapterOfPushData;

  // Binds only pushId, so the other fields of the object passed to deletePush play no part in
  // choosing the row.
  private final EntityDeletionOrUpdateAdapter<PushData> __deletionAdapterOfPushData;

  // Binds ten parameters: nine new column values followed by the pushId used in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<PushData> __updateAdapterOfPushData;

  // Holder for the statement that deletes all rows, acquired and released around each deleteAll
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapters and holders. No SQL runs until one of the DAO methods is called.
  public PushDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushData = new EntityInsertionAdapter<PushData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 pushId, 2 message_id, 3 subject, 4
        // body, 5 body2, 6 sent_time, 7 redirect_to_screen, 8 clickAction, 9 read. Reordering
        // either side alone would put values into the wrong columns.
        return "INSERT OR REPLACE INTO `push_data` (`pushId`,`message_id`,`subject`,`body`,`body2`,`sent_time`,`redirect_to_screen`,`clickAction`,`read`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushData value) {
        // Each nullable field is checked first, so a Java null is stored as SQL NULL rather than a
        // value.
        if (value.getPushId() == null) {
          stmt.bindNull(1);
        } else {
          // The pushId value is widened to long for binding; every SQLite integer is bound through
          // bindLong.
          stmt.bindLong(1, value.getPushId());
        }
        if (value.getMessage_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage_id());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubject());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        if (value.getBody2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBody2());
        }
        if (value.getSent_time() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSent_time());
        }
        if (value.getRedirect_to_screen() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRedirect_to_screen());
        }
        if (value.getClickAction() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClickAction());
        }
        final int _tmp;
        // The boolean read flag is stored as integer 1 or 0. getReadPushs and getUnreadPushs
        // filter on exactly these two values.
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__deletionAdapterOfPushData = new EntityDeletionOrUpdateAdapter<PushData>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by pushId alone. If the object's pushId is null, NULL is bound, and
        // pushId = NULL is never true in SQL, so no row is deleted.
        return "DELETE FROM `push_data` WHERE `pushId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushData value) {
        if (value.getPushId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPushId());
        }
      }
    };
    this.__updateAdapterOfPushData = new EntityDeletionOrUpdateAdapter<PushData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement and undo its changes.
        // Parameter 1 sets pushId and parameter 10 selects the row, and both come from the same
        // getter, so the key is rewritten to its own value.
        return "UPDATE OR ABORT `push_data` SET `pushId` = ?,`message_id` = ?,`subject` = ?,`body` = ?,`body2` = ?,`sent_time` = ?,`redirect_to_screen` = ?,`clickAction` = ?,`read` = ? WHERE `pushId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushData value) {
        if (value.getPushId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPushId());
        }
        if (value.getMessage_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage_id());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubject());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        if (value.getBody2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBody2());
        }
        if (value.getSent_time() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSent_time());
        }
        if (value.getRedirect_to_screen() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRedirect_to_screen());
        }
        if (value.getClickAction() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClickAction());
        }
        final int _tmp;
        _tmp = value.getRead() ? 1 : 0;
        // The same 1-or-0 encoding as the insert, so updated rows still match the read and unread
        // filters.
        stmt.bindLong(9, _tmp);
        // The tenth parameter feeds the WHERE clause. A null pushId binds NULL, which matches no
        // row, so that update changes nothing.
        if (value.getPushId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getPushId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in push_data is removed.
        final String _query = "DELETE FROM push_data";
        return _query;
      }
    };
  }

  @Override
  public void addPush(final PushData push) {
    // Throws if the caller is inside a suspending transaction, before any database work starts.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert commit or roll back as one unit. setTransactionSuccessful
    // is reached only if the insert does not throw, and endTransaction in the finally block
    // commits only in that case; otherwise it rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushData.insert(push);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePush(final PushData push) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and that number is dropped here. Deleting a
      // record that is not in the table is not an error.
      __deletionAdapterOfPushData.handle(push);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePush(final PushData push) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose pushId matches no row changes zero rows. The count is dropped, so the
      // caller gets no sign that nothing was written.
      __updateAdapterOfPushData.handle(push);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released in the finally
    // block after endTransaction. This returns it to the holder even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is not used; an empty table simply deletes zero
      // rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PushData> getPushs() {
    // There is no ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM push_data";
    // The query takes no bound arguments, hence the argument count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column, and the finally block still closes the cursor when that
      // happens.
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfBody2 = CursorUtil.getColumnIndexOrThrow(_cursor, "body2");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
      final int _cursorIndexOfRedirectToScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_to_screen");
      final int _cursorIndexOfClickAction = CursorUtil.getColumnIndexOrThrow(_cursor, "clickAction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<PushData> _result = new ArrayList<PushData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushData _item;
        final Integer _tmpPushId;
        // isNull is checked before reading, so SQL NULL becomes a Java null instead of a number
        // read from an empty cell. Every nullable column below follows the same pattern.
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getInt(_cursorIndexOfPushId);
        }
        final String _tmpMessage_id;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessage_id = null;
        } else {
          _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
        }
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpBody2;
        if (_cursor.isNull(_cursorIndexOfBody2)) {
          _tmpBody2 = null;
        } else {
          _tmpBody2 = _cursor.getString(_cursorIndexOfBody2);
        }
        final Long _tmpSent_time;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSent_time = null;
        } else {
          _tmpSent_time = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final String _tmpRedirect_to_screen;
        if (_cursor.isNull(_cursorIndexOfRedirectToScreen)) {
          _tmpRedirect_to_screen = null;
        } else {
          _tmpRedirect_to_screen = _cursor.getString(_cursorIndexOfRedirectToScreen);
        }
        final String _tmpClickAction;
        if (_cursor.isNull(_cursorIndexOfClickAction)) {
          _tmpClickAction = null;
        } else {
          _tmpClickAction = _cursor.getString(_cursorIndexOfClickAction);
        }
        final boolean _tmpRead;
        final int _tmp;
        // read gets no null check, and any nonzero value counts as true. For example, a stored 1
        // gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        // Arguments are passed in the same nine-column order used by the insert binding.
        _item = new PushData(_tmpPushId,_tmpMessage_id,_tmpSubject,_tmpBody,_tmpBody2,_tmpSent_time,_tmpRedirect_to_screen,_tmpClickAction,_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including a failed column
      // lookup, so the query object can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PushData> getLastPush() {
    // Returns a list because several rows can share the largest sent_time. With sent_time values
    // 100, 200 and 200, both 200 rows come back. An empty table, or one where every sent_time is
    // NULL, makes MAX NULL, and the comparison with NULL matches nothing, so the result is empty.
    // Rows with a NULL sent_time are never returned here.
    final String _sql = "SELECT * FROM push_data WHERE sent_time = (SELECT MAX(sent_time) FROM push_data)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name as in getPushs and throw the same way if a column is missing.
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfBody2 = CursorUtil.getColumnIndexOrThrow(_cursor, "body2");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
      final int _cursorIndexOfRedirectToScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_to_screen");
      final int _cursorIndexOfClickAction = CursorUtil.getColumnIndexOrThrow(_cursor, "clickAction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // The list is sized from the matched rows only, not the whole table.
      final List<PushData> _result = new ArrayList<PushData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushData _item;
        final Integer _tmpPushId;
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getInt(_cursorIndexOfPushId);
        }
        final String _tmpMessage_id;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessage_id = null;
        } else {
          _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
        }
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpBody2;
        if (_cursor.isNull(_cursorIndexOfBody2)) {
          _tmpBody2 = null;
        } else {
          _tmpBody2 = _cursor.getString(_cursorIndexOfBody2);
        }
        final Long _tmpSent_time;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSent_time = null;
        } else {
          _tmpSent_time = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final String _tmpRedirect_to_screen;
        if (_cursor.isNull(_cursorIndexOfRedirectToScreen)) {
          _tmpRedirect_to_screen = null;
        } else {
          _tmpRedirect_to_screen = _cursor.getString(_cursorIndexOfRedirectToScreen);
        }
        final String _tmpClickAction;
        if (_cursor.isNull(_cursorIndexOfClickAction)) {
          _tmpClickAction = null;
        } else {
          _tmpClickAction = _cursor.getString(_cursorIndexOfClickAction);
        }
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Nonzero means read, matching the 1-or-0 encoding used on write.
        _tmpRead = _tmp != 0;
        _item = new PushData(_tmpPushId,_tmpMessage_id,_tmpSubject,_tmpBody,_tmpBody2,_tmpSent_time,_tmpRedirect_to_screen,_tmpClickAction,_tmpRead);
        _result.add(_item);
      }
      // An empty list means either an empty table or no row with a non-null sent_time.
      return _result;
    } finally {
      // Closed and released in the finally block so that a mapping failure cannot leak the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PushData> getUnreadPushs() {
    // Only rows stored with read = 0 match, which is what the bindings write for false. Rows
    // holding any other value appear in neither this list nor the read list unless that value is
    // exactly 1.
    final String _sql = "SELECT * FROM push_data WHERE read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup and row mapping are the same as in getPushs. Only the WHERE filter differs.
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfBody2 = CursorUtil.getColumnIndexOrThrow(_cursor, "body2");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
      final int _cursorIndexOfRedirectToScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_to_screen");
      final int _cursorIndexOfClickAction = CursorUtil.getColumnIndexOrThrow(_cursor, "clickAction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final List<PushData> _result = new ArrayList<PushData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushData _item;
        final Integer _tmpPushId;
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getInt(_cursorIndexOfPushId);
        }
        final String _tmpMessage_id;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessage_id = null;
        } else {
          _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
        }
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpBody2;
        if (_cursor.isNull(_cursorIndexOfBody2)) {
          _tmpBody2 = null;
        } else {
          _tmpBody2 = _cursor.getString(_cursorIndexOfBody2);
        }
        final Long _tmpSent_time;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSent_time = null;
        } else {
          _tmpSent_time = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final String _tmpRedirect_to_screen;
        if (_cursor.isNull(_cursorIndexOfRedirectToScreen)) {
          _tmpRedirect_to_screen = null;
        } else {
          _tmpRedirect_to_screen = _cursor.getString(_cursorIndexOfRedirectToScreen);
        }
        final String _tmpClickAction;
        if (_cursor.isNull(_cursorIndexOfClickAction)) {
          _tmpClickAction = null;
        } else {
          _tmpClickAction = _cursor.getString(_cursorIndexOfClickAction);
        }
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Rows here always have read stored as 0, so this yields false for every item.
        _tmpRead = _tmp != 0;
        _item = new PushData(_tmpPushId,_tmpMessage_id,_tmpSubject,_tmpBody,_tmpBody2,_tmpSent_time,_tmpRedirect_to_screen,_tmpClickAction,_tmpRead);
        _result.add(_item);
      }
      // The method returns an empty list when nothing is unread.
      return _result;
    } finally {
      // The cursor and query are released here on every path, including when a lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PushData> getReadPushs() {
    // Only rows with read exactly 1 match, which is the value the bindings write for true.
    final String _sql = "SELECT * FROM push_data WHERE read = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The lookups are the same as in getPushs and throw the same way if a column is missing.
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfBody2 = CursorUtil.getColumnIndexOrThrow(_cursor, "body2");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
      final int _cursorIndexOfRedirectToScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_to_screen");
      final int _cursorIndexOfClickAction = CursorUtil.getColumnIndexOrThrow(_cursor, "clickAction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final List<PushData> _result = new ArrayList<PushData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushData _item;
        final Integer _tmpPushId;
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getInt(_cursorIndexOfPushId);
        }
        final String _tmpMessage_id;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessage_id = null;
        } else {
          _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
        }
        final String _tmpSubject;
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _tmpSubject = null;
        } else {
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        }
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final String _tmpBody2;
        if (_cursor.isNull(_cursorIndexOfBody2)) {
          _tmpBody2 = null;
        } else {
          _tmpBody2 = _cursor.getString(_cursorIndexOfBody2);
        }
        final Long _tmpSent_time;
        if (_cursor.isNull(_cursorIndexOfSentTime)) {
          _tmpSent_time = null;
        } else {
          _tmpSent_time = _cursor.getLong(_cursorIndexOfSentTime);
        }
        final String _tmpRedirect_to_screen;
        if (_cursor.isNull(_cursorIndexOfRedirectToScreen)) {
          _tmpRedirect_to_screen = null;
        } else {
          _tmpRedirect_to_screen = _cursor.getString(_cursorIndexOfRedirectToScreen);
        }
        final String _tmpClickAction;
        if (_cursor.isNull(_cursorIndexOfClickAction)) {
          _tmpClickAction = null;
        } else {
          _tmpClickAction = _cursor.getString(_cursorIndexOfClickAction);
        }
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Every row matched here holds 1, so each item comes back with read set to true.
        _tmpRead = _tmp != 0;
        _item = new PushData(_tmpPushId,_tmpMessage_id,_tmpSubject,_tmpBody,_tmpBody2,_tmpSent_time,_tmpRedirect_to_screen,_tmpClickAction,_tmpRead);
        _result.add(_item);
      }
      // The method returns an empty list when no record has been marked read.
      return _result;
    } finally {
      // The cursor is closed and the query returned even if mapping fails.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no type converters. Every column maps directly to an Integer,
  // String, Long or boolean, so the list is always empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
