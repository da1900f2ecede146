/*
 * Implements SonstigesDao on a RoomDatabase for SonstigesEntity rows, each holding a customer id
 * and a text. The constructor prepares an insertion adapter, a deletion adapter keyed by id, and
 * two shared delete statements, one by position and one by customer. The matching methods acquire
 * one of these, bind it, run it in a transaction and release it. Reads use pooled queries: getAll
 * rebuilds full entities through the two-argument constructor, while getAllText returns only the
 * text column for one customer. A write commits only if it finishes without an exception.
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

@SuppressWarnings("unchecked")
public final class SonstigesDao_Impl implements SonstigesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SonstigesEntity> __insertionAdapterOfSonstigesEntity;

  private final EntityDeletionOrUpdateAdapter<SonstigesEntity> __deletionAdapterOfSonstigesEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPosition;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public SonstigesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSonstigesEntity = new EntityInsertionAdapter<SonstigesEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL so SQLite assigns a new key, while a nonzero id
        // is kept and a duplicate one aborts the insert.
        return "INSERT OR ABORT INTO `SonstigesEntity` (`id`,`customerid`,`sonstigestext`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SonstigesEntity value) {
        stmt.bindLong(1, value.id);
        // Null strings are bound as SQL NULL; positions 2 and 3 match customerid and sonstigestext
        // in createQuery.
        if (value.customerid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customerid);
        }
        if (value.sonstigestext == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.sonstigestext);
        }
      }
    };
    this.__deletionAdapterOfSonstigesEntity = new EntityDeletionOrUpdateAdapter<SonstigesEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only, so an entity whose id no row carries deletes nothing.
        return "DELETE FROM `SonstigesEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SonstigesEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery returns the single id found at offset pos in its result, so at most one row
        // goes. For example, with three rows, pos 2 removes the third id returned by the inner
        // SELECT, and pos 3 removes none.
        final String _query = "DELETE  FROM SonstigesEntity where id IN(SELECT id FROM SonstigesEntity LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM SonstigesEntity where customerid =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SonstigesEntity... SonstigesEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch shares one transaction; if one entity conflicts, the abort exception
      // prevents the commit and the earlier inserts are rolled back.
      __insertionAdapterOfSonstigesEntity.insert(SonstigesEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SonstigesEntity SonstigesEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSonstigesEntity.handle(SonstigesEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPosition(final int pos) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPosition.acquire();
    int _argIndex = 1;
    // pos is bound as a long into the OFFSET placeholder with no range check here; a position
    // beyond the last row simply matches nothing.
    _stmt.bindLong(_argIndex, pos);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPosition.release(_stmt);
    }
  }

  @Override
  public void deleteByID(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL, which customerid = NULL never matches, so nothing is
    // deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction on every path, so the shared statement is free for the next
      // call even when the delete throws.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<String> getAllText(final String id) {
    final String _sql = "SELECT sonstigestext  FROM SonstigesEntity where customerid =?";
    // One bind slot for the customer id; the query is released in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Only one column is selected, so it is read at index 0. A NULL text adds a null element,
        // so the list length equals the number of matching rows.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SonstigesEntity> getAll() {
    final String _sql = "SELECT * FROM SonstigesEntity";
    // No parameters, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name before the loop; a missing column throws rather than shifting fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomerid = CursorUtil.getColumnIndexOrThrow(_cursor, "customerid");
      final int _cursorIndexOfSonstigestext = CursorUtil.getColumnIndexOrThrow(_cursor, "sonstigestext");
      final List<SonstigesEntity> _result = new ArrayList<SonstigesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SonstigesEntity _item;
        final String _tmpCustomerid;
        if (_cursor.isNull(_cursorIndexOfCustomerid)) {
          _tmpCustomerid = null;
        } else {
          _tmpCustomerid = _cursor.getString(_cursorIndexOfCustomerid);
        }
        final String _tmpSonstigestext;
        if (_cursor.isNull(_cursorIndexOfSonstigestext)) {
          _tmpSonstigestext = null;
        } else {
          _tmpSonstigestext = _cursor.getString(_cursorIndexOfSonstigestext);
        }
        // The constructor takes only the customer id and the text, so id is copied from its own
        // column after construction.
        _item = new SonstigesEntity(_tmpCustomerid,_tmpSonstigestext);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every mapped column is an int or a String, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
