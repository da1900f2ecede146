/*
 * Runs MeetingDateTimeDao's operations against the shared RoomDatabase. The insert, single-delete
 * and delete-by-customer statements are prepared once in the constructor and reused, while the
 * select acquires a pooled query on each call. Each write runs in its own transaction and ends it
 * in finally, so a failure rolls back. The read turns each cursor row into a new entity.
 */
package com.melrerix.wabeandroid.helper.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeetingDateTimeDao_Impl implements MeetingDateTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MeetingDateTimeEntity> __insertionAdapterOfMeetingDateTimeEntity;

  private final EntityDeletionOrUpdateAdapter<MeetingDateTimeEntity> __deletionAdapterOfMeetingDateTimeEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public MeetingDateTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeetingDateTimeEntity = new EntityInsertionAdapter<MeetingDateTimeEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. A
        // nonzero id is stored as given, and OR ABORT makes a duplicate id throw. For example, id
        // 0 becomes the next free id, while id 7 is stored as 7, or throws if row 7 already
        // exists.
        return "INSERT OR ABORT INTO `MeetingDateTimeEntity` (`id`,`customerid`,`startdate`,`starttime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeetingDateTimeEntity value) {
        // Parameter positions follow the INSERT column order: 1 id, 2 customerid, 3 startdate, 4
        // starttime. Null strings are bound as SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.customerid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customerid);
        }
        if (value.startdate == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.startdate);
        }
        if (value.starttime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.starttime);
        }
      }
    };
    this.__deletionAdapterOfMeetingDateTimeEntity = new EntityDeletionOrUpdateAdapter<MeetingDateTimeEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id only. An entity whose id matches no row deletes nothing.
        return "DELETE FROM `MeetingDateTimeEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeetingDateTimeEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Compiled once, then handed out through acquire and release. Each caller must release the
    // statement so the next caller can reuse it.
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM MeetingDateTimeEntity where customerid =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MeetingDateTimeEntity... entities) {
    // The transaction makes a multi-entity insert all-or-nothing: if one row aborts, the earlier
    // rows are rolled back. An empty varargs array inserts nothing and commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeetingDateTimeEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MeetingDateTimeEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE above.
      __deletionAdapterOfMeetingDateTimeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByID(final String cid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    // A null cid binds NULL, and customerid = NULL is never true in SQL. A null cid therefore
    // deletes no rows, including rows whose customerid is null.
    if (cid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, cid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally so the shared statement goes back even when the
      // delete throws.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<MeetingDateTimeEntity> getByCustomerId(final String cid) {
    final String _sql = "SELECT * FROM MeetingDateTimeEntity where customerid =?";
    // Acquires a pooled query with room for one argument. The finally block releases it back to
    // the pool. As with deleteByID, a null cid binds NULL and matches no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal, and the false flag asks for the cursor not to
    // be copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomerid = CursorUtil.getColumnIndexOrThrow(_cursor, "customerid");
      final int _cursorIndexOfStartdate = CursorUtil.getColumnIndexOrThrow(_cursor, "startdate");
      final int _cursorIndexOfStarttime = CursorUtil.getColumnIndexOrThrow(_cursor, "starttime");
      // The list is sized to the row count. With no matching rows the loop never runs, and an
      // empty list is returned rather than null.
      final List<MeetingDateTimeEntity> _result = new ArrayList<MeetingDateTimeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        String _tmpCustomerid;
        if (_cursor.isNull(_cursorIndexOfCustomerid)) {
          _tmpCustomerid = null;
        } else {
          _tmpCustomerid = _cursor.getString(_cursorIndexOfCustomerid);
        }
        String _tmpStartdate;
        if (_cursor.isNull(_cursorIndexOfStartdate)) {
          _tmpStartdate = null;
        } else {
          _tmpStartdate = _cursor.getString(_cursorIndexOfStartdate);
        }
        String _tmpStarttime;
        if (_cursor.isNull(_cursorIndexOfStarttime)) {
          _tmpStarttime = null;
        } else {
          _tmpStarttime = _cursor.getString(_cursorIndexOfStarttime);
        }
        // The constructor takes only the three text fields. id is set afterwards from the cursor,
        // and getInt reads it as an int.
        final MeetingDateTimeEntity _item = new MeetingDateTimeEntity(_tmpCustomerid,_tmpStartdate,_tmpStarttime);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to a String or an int field, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
