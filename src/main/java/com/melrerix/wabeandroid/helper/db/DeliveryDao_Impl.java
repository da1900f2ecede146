/*
 * Stores and reads delivery texts per customer id in the DeliveryEntity table through Room. The
 * constructor prepares the insert, delete-by-key and two delete-by-query statements once, and the
 * DAO methods reuse them. Every write asserts it is not inside a suspending transaction, runs in
 * its own transaction and ends it in finally, so a thrown error rolls the write back. Reads bind a
 * pooled query, walk the cursor into a list, then close the cursor and release the query.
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
public final class DeliveryDao_Impl implements DeliveryDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DeliveryEntity> __insertionAdapterOfDeliveryEntity;

  private final EntityDeletionOrUpdateAdapter<DeliveryEntity> __deletionAdapterOfDeliveryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPosition;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public DeliveryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDeliveryEntity = new EntityInsertionAdapter<DeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new key: a fresh entity (id
        // 0) gets the next id, while one with id 5 is inserted as 5 and aborts if 5 already
        // exists.
        return "INSERT OR ABORT INTO `DeliveryEntity` (`id`,`customerid`,`deliverytext`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeliveryEntity value) {
        stmt.bindLong(1, value.id);
        if (value.customerid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.customerid);
        }
        if (value.deliverytext == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deliverytext);
        }
      }
    };
    this.__deletionAdapterOfDeliveryEntity = new EntityDeletionOrUpdateAdapter<DeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is bound, so customerid and deliverytext of the passed entity play
        // no part in which row goes.
        return "DELETE FROM `DeliveryEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeliveryEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery has no ORDER BY, so the position follows SQLite's scan order; with three
        // rows, pos 2 removes the third one read and pos 3 removes nothing.
        final String _query = "DELETE  FROM DeliveryEntity where id IN(SELECT id FROM DeliveryEntity LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row for the customer; a null id gives customerid = NULL, which matches no
        // row.
        final String _query = "DELETE  FROM DeliveryEntity where customerid =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DeliveryEntity... deliveryEntities) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole batch shares one transaction, so if one row aborts on a duplicate key none of
      // the rows is kept.
      __insertionAdapterOfDeliveryEntity.insert(deliveryEntities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final DeliveryEntity deliveryEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete; a missing id simply deletes nothing.
      __deletionAdapterOfDeliveryEntity.handle(deliveryEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteByPosition(final int pos) {
    db.assertNotSuspendingTransaction();
    // The shared statement must be released after use, which the finally block does even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPosition.acquire();
    int _argIndex = 1;
    // pos is bound as the OFFSET, counting from zero.
    _stmt.bindLong(_argIndex, pos);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteByPosition.release(_stmt);
    }
  }

  @Override
  public void deleteByID(final String id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<String> getAllText(final String id) {
    // Returns only the text column; a null id matches nothing, so the list comes back empty.
    final String _sql = "SELECT deliverytext  FROM DeliveryEntity where customerid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // The cursor's row count sizes the list so it need not grow while filling.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Null texts stay in the list as null entries rather than being skipped.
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
      // Releasing returns the query object to Room's pool; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public List<DeliveryEntity> getAll() {
    final String _sql = "SELECT * FROM DeliveryEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomerid = CursorUtil.getColumnIndexOrThrow(_cursor, "customerid");
      final int _cursorIndexOfDeliverytext = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverytext");
      final List<DeliveryEntity> _result = new ArrayList<DeliveryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpCustomerid;
        if (_cursor.isNull(_cursorIndexOfCustomerid)) {
          _tmpCustomerid = null;
        } else {
          _tmpCustomerid = _cursor.getString(_cursorIndexOfCustomerid);
        }
        final String _tmpDeliverytext;
        if (_cursor.isNull(_cursorIndexOfDeliverytext)) {
          _tmpDeliverytext = null;
        } else {
          _tmpDeliverytext = _cursor.getString(_cursorIndexOfDeliverytext);
        }
        // The constructor takes only customerid and text, so the stored id is set on the object
        // afterwards.
        final DeliveryEntity _item = new DeliveryEntity(_tmpCustomerid, _tmpDeliverytext);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The queries above use only String and int columns, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
