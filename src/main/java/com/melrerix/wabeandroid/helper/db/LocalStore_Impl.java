/*
 * Builds and manages the SQLite database behind LocalStore. It creates seven tables that each hold
 * an autoincrement id plus a customer key and text columns, checks on every open that the tables
 * on disk still have the expected columns, and hands out one DAO object per table.
 * createOpenHelper plugs a RoomOpenHelper delegate into the configured SupportSQLiteOpenHelper
 * factory, so table creation, schema validation and callback dispatch all happen when the first
 * connection is opened. createInvalidationTracker registers the same seven tables so that writes
 * through any DAO can notify observers. clearAllTables empties every table in one transaction,
 * then checkpoints and vacuums the file.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalStore_Impl extends LocalStore {
  // Each DAO field stays null until its accessor first runs. Volatile lets the unlocked first read
  // in the accessor see an instance that another thread published inside the lock.
  private volatile BesprechungDao _besprechungDao;

  private volatile BekaempfungDao _bekaempfungDao;

  private volatile ActionsDao _actionsDao;

  private volatile DeliveryDao _deliveryDao;

  private volatile SonstigesDao _sonstigesDao;

  private volatile MeetingDateTimeDao _meetingDateTimeDao;

  private volatile MonitoringDao _monitoringDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version this delegate builds and validates. The first hash string
    // passed at the end is the same value that createAllTables writes into room_master_table, and
    // RoomOpenHelper compares the stored value against it on open to tell whether the file matches
    // this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table gets an INTEGER PRIMARY KEY AUTOINCREMENT id and nullable TEXT columns. IF
        // NOT EXISTS keeps each statement harmless when the table is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BesprechungEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `besprechungstext` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BekaempfungEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `bekaempfungstext` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActionsEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `actionstext` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeliveryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `deliverytext` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SonstigesEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `sonstigestext` TEXT)");
        // This table's key column is named custommerid, not customerid. Queries and the validation
        // below must use that exact spelling, or they will not find the column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MonitoringEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `custommerid` TEXT, `path` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeetingDateTimeEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customerid` TEXT, `startdate` TEXT, `starttime` TEXT)");
        // room_master_table holds one row, with id 42, that carries the schema identity hash.
        // INSERT OR REPLACE overwrites that row instead of adding another, so later opens compare
        // against exactly one stored value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8c0a0d7c523f2514970ac3eff8e520b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BesprechungEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BekaempfungEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ActionsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DeliveryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SonstigesEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MonitoringEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MeetingDateTimeEntity`");
        // mCallbacks is null when no callbacks were registered, and in that case the loop is
        // skipped. The same guard appears in onCreate and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker, so that the tracker setup
        // and later DAO calls work on this connection. Callbacks receive onOpen last, when the
        // tracker is already live.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any full-text-search sync triggers before a migration runs, so that altering
        // tables does not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBesprechungEntity = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are: name, SQL type, not-null flag, primary-key position, default
        // value and source. For example, id is INTEGER, not null and position 1 of the key, while
        // the text columns are nullable with position 0, meaning they are not part of the key.
        _columnsBesprechungEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBesprechungEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBesprechungEntity.put("besprechungstext", new TableInfo.Column("besprechungstext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBesprechungEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBesprechungEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBesprechungEntity = new TableInfo("BesprechungEntity", _columnsBesprechungEntity, _foreignKeysBesprechungEntity, _indicesBesprechungEntity);
        final TableInfo _existingBesprechungEntity = TableInfo.read(_db, "BesprechungEntity");
        // A table that is missing or has a different column set fails here. Returning at once
        // means the tables after it are neither checked nor reported.
        if (!_infoBesprechungEntity.equals(_existingBesprechungEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "BesprechungEntity(com.melrerix.wabeandroid.helper.db.BesprechungEntity).\n"
                  + " Expected:\n" + _infoBesprechungEntity + "\n"
                  + " Found:\n" + _existingBesprechungEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBekaempfungEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsBekaempfungEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBekaempfungEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBekaempfungEntity.put("bekaempfungstext", new TableInfo.Column("bekaempfungstext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBekaempfungEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBekaempfungEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBekaempfungEntity = new TableInfo("BekaempfungEntity", _columnsBekaempfungEntity, _foreignKeysBekaempfungEntity, _indicesBekaempfungEntity);
        final TableInfo _existingBekaempfungEntity = TableInfo.read(_db, "BekaempfungEntity");
        if (!_infoBekaempfungEntity.equals(_existingBekaempfungEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "BekaempfungEntity(com.melrerix.wabeandroid.helper.db.BekaempfungEntity).\n"
                  + " Expected:\n" + _infoBekaempfungEntity + "\n"
                  + " Found:\n" + _existingBekaempfungEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsActionsEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsActionsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionsEntity.put("actionstext", new TableInfo.Column("actionstext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionsEntity = new TableInfo("ActionsEntity", _columnsActionsEntity, _foreignKeysActionsEntity, _indicesActionsEntity);
        final TableInfo _existingActionsEntity = TableInfo.read(_db, "ActionsEntity");
        if (!_infoActionsEntity.equals(_existingActionsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ActionsEntity(com.melrerix.wabeandroid.helper.db.ActionsEntity).\n"
                  + " Expected:\n" + _infoActionsEntity + "\n"
                  + " Found:\n" + _existingActionsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDeliveryEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsDeliveryEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveryEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveryEntity.put("deliverytext", new TableInfo.Column("deliverytext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeliveryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeliveryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeliveryEntity = new TableInfo("DeliveryEntity", _columnsDeliveryEntity, _foreignKeysDeliveryEntity, _indicesDeliveryEntity);
        final TableInfo _existingDeliveryEntity = TableInfo.read(_db, "DeliveryEntity");
        if (!_infoDeliveryEntity.equals(_existingDeliveryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DeliveryEntity(com.melrerix.wabeandroid.helper.db.DeliveryEntity).\n"
                  + " Expected:\n" + _infoDeliveryEntity + "\n"
                  + " Found:\n" + _existingDeliveryEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSonstigesEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsSonstigesEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSonstigesEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSonstigesEntity.put("sonstigestext", new TableInfo.Column("sonstigestext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSonstigesEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSonstigesEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSonstigesEntity = new TableInfo("SonstigesEntity", _columnsSonstigesEntity, _foreignKeysSonstigesEntity, _indicesSonstigesEntity);
        final TableInfo _existingSonstigesEntity = TableInfo.read(_db, "SonstigesEntity");
        if (!_infoSonstigesEntity.equals(_existingSonstigesEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SonstigesEntity(com.melrerix.wabeandroid.helper.db.SonstigesEntity).\n"
                  + " Expected:\n" + _infoSonstigesEntity + "\n"
                  + " Found:\n" + _existingSonstigesEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsMonitoringEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsMonitoringEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Validation expects custommerid here, to match the CREATE statement for this table.
        // Renaming the column in only one of the two places would fail this check.
        _columnsMonitoringEntity.put("custommerid", new TableInfo.Column("custommerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitoringEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMonitoringEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMonitoringEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMonitoringEntity = new TableInfo("MonitoringEntity", _columnsMonitoringEntity, _foreignKeysMonitoringEntity, _indicesMonitoringEntity);
        final TableInfo _existingMonitoringEntity = TableInfo.read(_db, "MonitoringEntity");
        if (!_infoMonitoringEntity.equals(_existingMonitoringEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MonitoringEntity(com.melrerix.wabeandroid.helper.db.MonitoringEntity).\n"
                  + " Expected:\n" + _infoMonitoringEntity + "\n"
                  + " Found:\n" + _existingMonitoringEntity);
        }
        // The map capacity is 4 because this is the only table with four columns: id, customerid,
        // startdate and starttime.
        final HashMap<String, TableInfo.Column> _columnsMeetingDateTimeEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsMeetingDateTimeEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetingDateTimeEntity.put("customerid", new TableInfo.Column("customerid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetingDateTimeEntity.put("startdate", new TableInfo.Column("startdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetingDateTimeEntity.put("starttime", new TableInfo.Column("starttime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetingDateTimeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeetingDateTimeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeetingDateTimeEntity = new TableInfo("MeetingDateTimeEntity", _columnsMeetingDateTimeEntity, _foreignKeysMeetingDateTimeEntity, _indicesMeetingDateTimeEntity);
        final TableInfo _existingMeetingDateTimeEntity = TableInfo.read(_db, "MeetingDateTimeEntity");
        if (!_infoMeetingDateTimeEntity.equals(_existingMeetingDateTimeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MeetingDateTimeEntity(com.melrerix.wabeandroid.helper.db.MeetingDateTimeEntity).\n"
                  + " Expected:\n" + _infoMeetingDateTimeEntity + "\n"
                  + " Found:\n" + _existingMeetingDateTimeEntity);
        }
        // Only reached when all seven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8c0a0d7c523f2514970ac3eff8e520b", "67fbe41265bcce84a620f9e61f89b8fa");
    // The helper is built from the configuration's context and database file name. The callback
    // above is what lets the factory's helper create, migrate and validate the schema on the first
    // connection.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BesprechungEntity","BekaempfungEntity","ActionsEntity","DeliveryEntity","SonstigesEntity","MonitoringEntity","MeetingDateTimeEntity");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database was built to allow main-thread queries, because
    // the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back every delete, so no table is partly cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BesprechungEntity`");
      _db.execSQL("DELETE FROM `BekaempfungEntity`");
      _db.execSQL("DELETE FROM `ActionsEntity`");
      _db.execSQL("DELETE FROM `DeliveryEntity`");
      _db.execSQL("DELETE FROM `SonstigesEntity`");
      _db.execSQL("DELETE FROM `MonitoringEntity`");
      _db.execSQL("DELETE FROM `MeetingDateTimeEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM sit in finally, so they run even after a failed delete. A full
      // WAL checkpoint moves the log into the main file, then VACUUM rebuilds the file to release
      // free pages. VACUUM is skipped while an outer transaction is still open, because SQLite
      // cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BesprechungDao.class, BesprechungDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BekaempfungDao.class, BekaempfungDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActionsDao.class, ActionsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeliveryDao.class, DeliveryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SonstigesDao.class, SonstigesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeetingDateTimeDao.class, MeetingDateTimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MonitoringDao.class, MonitoringDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty, fixed-size list.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public BesprechungDao besprechungDao() {
    if (_besprechungDao != null) {
      return _besprechungDao;
    } else {
      synchronized(this) {
        if(_besprechungDao == null) {
          _besprechungDao = new BesprechungDao_Impl(this);
        }
        return _besprechungDao;
      }
    }
  }

  @Override
  public BekaempfungDao bekaempfungDao() {
    if (_bekaempfungDao != null) {
      return _bekaempfungDao;
    } else {
      synchronized(this) {
        if(_bekaempfungDao == null) {
          _bekaempfungDao = new BekaempfungDao_Impl(this);
        }
        return _bekaempfungDao;
      }
    }
  }

  @Override
  public ActionsDao actionsDao() {
    if (_actionsDao != null) {
      return _actionsDao;
    } else {
      synchronized(this) {
        if(_actionsDao == null) {
          _actionsDao = new ActionsDao_Impl(this);
        }
        return _actionsDao;
      }
    }
  }

  @Override
  public DeliveryDao deliveryDao() {
    if (_deliveryDao != null) {
      return _deliveryDao;
    } else {
      synchronized(this) {
        if(_deliveryDao == null) {
          _deliveryDao = new DeliveryDao_Impl(this);
        }
        return _deliveryDao;
      }
    }
  }

  @Override
  public SonstigesDao sonstigesDao() {
    if (_sonstigesDao != null) {
      return _sonstigesDao;
    } else {
      synchronized(this) {
        if(_sonstigesDao == null) {
          _sonstigesDao = new SonstigesDao_Impl(this);
        }
        return _sonstigesDao;
      }
    }
  }

  @Override
  public MeetingDateTimeDao meetingDateTimeDao() {
    if (_meetingDateTimeDao != null) {
      return _meetingDateTimeDao;
    } else {
      synchronized(this) {
        if(_meetingDateTimeDao == null) {
          _meetingDateTimeDao = new MeetingDateTimeDao_Impl(this);
        }
        return _meetingDateTimeDao;
      }
    }
  }

  @Override
  public MonitoringDao monitoringDao() {
    if (_monitoringDao != null) {
      return _monitoringDao;
    } else {
      synchronized(this) {
        if(_monitoringDao == null) {
          _monitoringDao = new MonitoringDao_Impl(this);
        }
        return _monitoringDao;
      }
    }
  }
}
