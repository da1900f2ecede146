/*
 * Implements BekaempfungDao on a RoomDatabase. The insert adapter and the two delete statements
 * are built once in the constructor and reused on every call. Each write runs inside its own
 * transaction, and the read maps a cursor into a list of strings.
 */
package com.melrerix.wabeandroid.helper.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BekaempfungDao_Impl implements BekaempfungDao {
  private final RoomDatabase __db;

  // Binds each entity's fields into the insert statement.
  private final EntityInsertionAdapter<BekaempfungEntity> __insertionAdapterOfBekaempfungEntity;

  // The shared statements are compiled lazily and borrowed through acquire and release, so
  // concurrent calls do not share bound arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPosition;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public BekaempfungDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBekaempfungEntity = new EntityInsertionAdapter<BekaempfungEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a new entity's id 0 into NULL, so SQLite picks the next id. A nonzero
        // id is kept, and OR ABORT makes a clash with an existing id fail with an exception.
        return "INSERT OR ABORT INTO `BekaempfungEntity` (`id`,`customerid`,`bekaempfungstext`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BekaempfungEntity value) {
        // id is a primitive int and is always bound, while the text columns bind NULL for null
        // fields.
        stmt.bindLong(1, value.id);
        if (value.customerid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customerid);
        }
        if (value.bekaempfungstext == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bekaempfungstext);
        }
      }
    };
    this.__preparedStmtOfDeleteByPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM BekaempfungEntity where id IN(SELECT id FROM BekaempfungEntity LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM BekaempfungEntity where customerid =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BekaempfungEntity... bekaempfungEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in under one transaction; if one insert throws, endTransaction runs
      // without success and the earlier ones are rolled back too.
      __insertionAdapterOfBekaempfungEntity.insert(bekaempfungEntities);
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
    // Example: pos 2 skips two rows and deletes the third the subquery returns; a pos past the end
    // deletes nothing.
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
    // A null id binds NULL, which matches no row, so nothing is deleted.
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
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<String> getAllText(final String id) {
    final String _sql = "SELECT bekaempfungstext  FROM BekaempfungEntity where customerid =?";
    // Borrows a pooled query object sized for one argument; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is neither copied nor cancellable.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Capacity is preset to the row count, so the list does not grow while being filled.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL text column becomes a null element instead of being skipped.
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

  // No type converters are needed, since all columns are int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
