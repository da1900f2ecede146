/*
 * Implements ActionsDao on a RoomDatabase. The delete statement is compiled once into a
 * SharedSQLiteStatement, and each call borrows it, binds the id, runs it inside a transaction and
 * hands it back.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActionsDao_Impl implements ActionsDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public ActionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM ActionsEntity where customerid =?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByID(final String id) {
    // Throws if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL, and "customerid = NULL" is never true, so no rows are deleted.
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
      // Released in finally, so the shared statement is returned even when execution throws.
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
