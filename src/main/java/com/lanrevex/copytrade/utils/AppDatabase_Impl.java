package com.lanrevex.copytrade.utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import com.lanrevex.copytrade.dao.PushDataDao;
import com.lanrevex.copytrade.dao.PushDataDao_Impl;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase (table push_data, version 4), in the form that Room's
 * annotation processor generates; Room.databaseBuilder loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile PushDataDao _pushDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `push_data` (`pushId` INTEGER PRIMARY KEY AUTOINCREMENT, `message_id` TEXT, `subject` TEXT, `body` TEXT, `body2` TEXT, `sent_time` INTEGER, `redirect_to_screen` TEXT, `clickAction` TEXT, `read` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'push_data_4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `push_data`");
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPushData = new HashMap<String, TableInfo.Column>(9);
        _columnsPushData.put("pushId", new TableInfo.Column("pushId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("body2", new TableInfo.Column("body2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("sent_time", new TableInfo.Column("sent_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("redirect_to_screen", new TableInfo.Column("redirect_to_screen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("clickAction", new TableInfo.Column("clickAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushData.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushData = new TableInfo("push_data", _columnsPushData, _foreignKeysPushData, _indicesPushData);
        final TableInfo _existingPushData = TableInfo.read(_db, "push_data");
        if (! _infoPushData.equals(_existingPushData)) {
          return new RoomOpenHelper.ValidationResult(false, "push_data(com.lanrevex.copytrade.model.PushData).\n"
                  + " Expected:\n" + _infoPushData + "\n"
                  + " Found:\n" + _existingPushData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "push_data_4", "push_data_4");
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
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "push_data");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `push_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersCodeMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersCodeMap.put(PushDataDao.class, PushDataDao_Impl.getRequiredConverters());
    return _typeConvertersCodeMap;
  }

  @Override
  public PushDataDao pushDataDao() {
    if (_pushDataDao != null) {
      return _pushDataDao;
    } else {
      synchronized(this) {
        if(_pushDataDao == null) {
          _pushDataDao = new PushDataDao_Impl(this);
        }
        return _pushDataDao;
      }
    }
  }
}
