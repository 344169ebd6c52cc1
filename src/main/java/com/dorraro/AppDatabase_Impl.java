/*
 * Implements the database. Its open helper creates the two tables at schema version 5, drops them
 * for destructive upgrades, and checks after a migration that each table matches the expected
 * columns. On each open it records the database and starts the invalidation tracker that watches
 * both tables. clearAllTables empties both tables in one transaction and then compacts the file.
 * cardDetailBeanDao hands out one DAO, created lazily under a lock.
 */
package com.dorraro;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dorraro.dao.CardDetailBeanDao;
import com.dorraro.dao.CardDetailBeanDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO published by one thread under the lock is seen fully built by threads that
   * read it without locking.
   */
  private volatile CardDetailBeanDao _cardDetailBeanDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 here matches the annotation on AppDatabase. The helper compares the two strings
    // passed at the end of this call with the value stored in room_master_table when the file is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only card_table's id is AUTOINCREMENT, so SQLite never reuses a deleted card's id. The
        // address table's id is a plain primary key that the caller must supply.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cardNumber` TEXT, `cardcvv` TEXT, `cardToken` TEXT, `cardType` TEXT, `cardHolderName` TEXT, `cardExp` TEXT, `address1` TEXT, `address2` TEXT, `city` TEXT, `state` TEXT, `zipCode` TEXT, `loginId` TEXT, `paypalEmail` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RetunAddressBean_table` (`id` INTEGER NOT NULL, `user_id` TEXT, `full_name` TEXT, `full_add` TEXT, `state` TEXT, `city` TEXT, `country` TEXT, `zip` TEXT, `savedAddress` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps the schema hash row that the open helper reads back to detect a
        // file whose schema differs from this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cef589ef3e207519cdbc0f77fb5e66ea\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by the destructive fallback. room_master_table is not dropped here; the INSERT OR
        // REPLACE in the following createAllTables rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `card_table`");
        _db.execSQL("DROP TABLE IF EXISTS `RetunAddressBean_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the builder. AppDatabase registers none, so the
        // list may be null or empty.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the opened database on the base class, then sets up change tracking on it, and
        // only then notifies callbacks.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of card_table and compares it with what TableInfo.read finds
        // in the file. Any difference throws: a column's name, type, nullability or primary-key
        // position, or the foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsCardTable = new HashMap<String, TableInfo.Column>(14);
        // The Column arguments are the name, the declared type, the NOT NULL flag and the position
        // in the primary key, where 0 means not part of it. Here id is 1, the only key column.
        _columnsCardTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCardTable.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", false, 0));
        _columnsCardTable.put("cardcvv", new TableInfo.Column("cardcvv", "TEXT", false, 0));
        _columnsCardTable.put("cardToken", new TableInfo.Column("cardToken", "TEXT", false, 0));
        _columnsCardTable.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0));
        _columnsCardTable.put("cardHolderName", new TableInfo.Column("cardHolderName", "TEXT", false, 0));
        _columnsCardTable.put("cardExp", new TableInfo.Column("cardExp", "TEXT", false, 0));
        _columnsCardTable.put("address1", new TableInfo.Column("address1", "TEXT", false, 0));
        _columnsCardTable.put("address2", new TableInfo.Column("address2", "TEXT", false, 0));
        _columnsCardTable.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsCardTable.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsCardTable.put("zipCode", new TableInfo.Column("zipCode", "TEXT", false, 0));
        _columnsCardTable.put("loginId", new TableInfo.Column("loginId", "TEXT", false, 0));
        _columnsCardTable.put("paypalEmail", new TableInfo.Column("paypalEmail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardTable = new TableInfo("card_table", _columnsCardTable, _foreignKeysCardTable, _indicesCardTable);
        final TableInfo _existingCardTable = TableInfo.read(_db, "card_table");
        // A mismatch stops the open instead of continuing, so a migration that drops a column or
        // changes its type fails here. The message prints both shapes.
        if (! _infoCardTable.equals(_existingCardTable)) {
          throw new IllegalStateException("Migration didn't properly handle card_table(com.dorraro.roommodel.CardDetailBean).\n"
                  + " Expected:\n" + _infoCardTable + "\n"
                  + " Found:\n" + _existingCardTable);
        }
        final HashMap<String, TableInfo.Column> _columnsRetunAddressBeanTable = new HashMap<String, TableInfo.Column>(9);
        _columnsRetunAddressBeanTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRetunAddressBeanTable.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("full_name", new TableInfo.Column("full_name", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("full_add", new TableInfo.Column("full_add", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsRetunAddressBeanTable.put("zip", new TableInfo.Column("zip", "TEXT", false, 0));
        // savedAddress is NOT NULL because it stores a boolean as 0 or 1.
        _columnsRetunAddressBeanTable.put("savedAddress", new TableInfo.Column("savedAddress", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetunAddressBeanTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetunAddressBeanTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRetunAddressBeanTable = new TableInfo("RetunAddressBean_table", _columnsRetunAddressBeanTable, _foreignKeysRetunAddressBeanTable, _indicesRetunAddressBeanTable);
        final TableInfo _existingRetunAddressBeanTable = TableInfo.read(_db, "RetunAddressBean_table");
        if (! _infoRetunAddressBeanTable.equals(_existingRetunAddressBeanTable)) {
          throw new IllegalStateException("Migration didn't properly handle RetunAddressBean_table(com.dorraro.roommodel.RetunAddressBean).\n"
                  + " Expected:\n" + _infoRetunAddressBeanTable + "\n"
                  + " Found:\n" + _existingRetunAddressBeanTable);
        }
      }
    }, "cef589ef3e207519cdbc0f77fb5e66ea", "c76f68602979185edcd6088ff6530f01");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are listed so that writes to either table notify observers.
    return new InvalidationTracker(this, "card_table","RetunAddressBean_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though AppDatabase otherwise allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The two DELETEs share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `card_table`");
      _db.execSQL("DELETE FROM `RetunAddressBean_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file,
      // and VACUUM then shrinks it. VACUUM runs only when no outer transaction is still open,
      // since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CardDetailBeanDao cardDetailBeanDao() {
    // Double-checked locking: the unsynchronised read serves the common case, and the second check
    // inside the lock keeps two threads from each building a DAO.
    if (_cardDetailBeanDao != null) {
      return _cardDetailBeanDao;
    } else {
      synchronized(this) {
        if(_cardDetailBeanDao == null) {
          _cardDetailBeanDao = new CardDetailBeanDao_Impl(this);
        }
        return _cardDetailBeanDao;
      }
    }
  }
}
