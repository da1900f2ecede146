/*
 * Implements MonitoringDao on a RoomDatabase, storing customer-to-path rows in the
 * MonitoringEntity table. The constructor builds an insertion adapter, a deletion adapter and a
 * shared delete-by-customer statement, which later calls reuse. Each write method runs in its own
 * transaction that commits only if setTransactionSuccessful is reached, so an exception rolls the
 * change back. get runs a pooled read query and copies each cursor row into a new
 * MonitoringEntity, and pooled objects are handed back in finally blocks.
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
public final class MonitoringDao_Impl implements MonitoringDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MonitoringEntity> __insertionAdapterOfMonitoringEntity;

  private final EntityDeletionOrUpdateAdapter<MonitoringEntity> __deletionAdapterOfMonitoringEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public MonitoringDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMonitoringEntity = new EntityInsertionAdapter<MonitoringEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite picks a fresh key; for example, an
        // entity with id 0 gets a new id, one with id 7 is stored as 7, and a second row with id 7
        // aborts.
        return "INSERT OR ABORT INTO `MonitoringEntity` (`id`,`custommerid`,`path`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MonitoringEntity value) {
        stmt.bindLong(1, value.id);
        // Null fields are bound as SQL NULL rather than passed to bindString; positions 1 to 3
        // follow the column order in createQuery.
        if (value.cutomerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cutomerId);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
      }
    };
    this.__deletionAdapterOfMonitoringEntity = new EntityDeletionOrUpdateAdapter<MonitoringEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the entity's other fields are ignored, and an id that
        // no row has deletes nothing.
        return "DELETE FROM `MonitoringEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MonitoringEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // This statement is shared, so every acquire must be paired with a release, as
    // deleteByID does in its finally block.
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM MonitoringEntity WHERE custommerid=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MonitoringEntity... MonitoringEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the given entities are inserted in one transaction. If any of them conflicts, the
      // exception skips setTransactionSuccessful, and endTransaction then rolls back the earlier
      // rows too.
      __insertionAdapterOfMonitoringEntity.insert(MonitoringEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MonitoringEntity MonitoringEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete; the affected-row count it returns is
      // discarded here.
      __deletionAdapterOfMonitoringEntity.handle(MonitoringEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByID(final String cid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    // A null cid is bound as SQL NULL, and since custommerid = NULL is never true in SQL, such a
    // call deletes no rows.
    if (cid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cid);
    }
    // Only the execution runs inside the transaction; the argument was bound beforehand, and
    // release comes after endTransaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<MonitoringEntity> get(final String cid) {
    final String _sql = "SELECT * FROM MonitoringEntity WHERE custommerid=?";
    // Pooled query object with one bind slot; it is released only after the cursor is closed, in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading a wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCutomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "custommerid");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // Presized to the row count; no matching rows, including a null cid, yields an empty list
      // rather than null.
      final List<MonitoringEntity> _result = new ArrayList<MonitoringEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MonitoringEntity _item;
        // MonitoringEntity has only the default constructor, so each field is assigned afterwards,
        // and a NULL custommerid or path stays null.
        _item = new MonitoringEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCutomerId)) {
          _item.cutomerId = null;
        } else {
          _item.cutomerId = _cursor.getString(_cursorIndexOfCutomerId);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both steps run even if reading a row throws, so the cursor is closed and the query object
      // goes back to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every mapped column is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
