/*
 * Concrete Room database for the single Address table. createOpenHelper wires a RoomOpenHelper
 * delegate that creates the schema on first use, checks it against the expected layout and the
 * identity hash kept in room_master_table, and stores the open connection and starts invalidation
 * tracking on open. clearAllTables deletes all address rows in one transaction. getAddressDao
 * hands out one lazily built AddressDaoImpl shared by all callers of this instance.
 */
package com.veldedor.persistentroomdata.address;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AddressDatabase_Impl extends AddressDatabase {
  private volatile AddressDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version to 1; the two hash strings passed after the delegate are
    // checked against the stored identity hash when the database opens.
    RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and types here must match the expected table built in validateMigration(), or
        // opening the database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address_title` TEXT, `country` TEXT, `country_code` TEXT, `city` TEXT, `sub_admin_area` TEXT, `admin_area` TEXT, `latitude` TEXT, `longitude` TEXT, `address` TEXT, `city_code` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed primary key keeps exactly one identity row, even if this
        // runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c62fdfb71e73347c01a1ec2e5c9fc49a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the Address table is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `Address`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added; each registered callback's onCreate
        // runs in list order.
        if (AddressDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AddressDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AddressDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and internalInitInvalidationTracker(...) runs before the
        // registered callbacks, so those callbacks see a ready database.
        AddressDatabase_Impl.this.mDatabase = _db;
        AddressDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AddressDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AddressDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AddressDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 11 matches the column count. Each Column takes a name, a type, a not-null flag
        // and a primary-key position: id is NOT NULL and the first key column, and every other
        // column is nullable with no key position.
        final HashMap<String, TableInfo.Column> _columnsAddress = new HashMap<String, TableInfo.Column>(11);
        _columnsAddress.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddress.put("address_title", new TableInfo.Column("address_title", "TEXT", false, 0));
        _columnsAddress.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsAddress.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0));
        _columnsAddress.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsAddress.put("sub_admin_area", new TableInfo.Column("sub_admin_area", "TEXT", false, 0));
        _columnsAddress.put("admin_area", new TableInfo.Column("admin_area", "TEXT", false, 0));
        _columnsAddress.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsAddress.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsAddress.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsAddress.put("city_code", new TableInfo.Column("city_code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddress = new TableInfo("Address", _columnsAddress, _foreignKeysAddress, _indicesAddress);
        // The expected layout is compared with the layout read from the live database. Any
        // difference in a column, foreign key or index throws IllegalStateException showing both
        // layouts.
        final TableInfo _existingAddress = TableInfo.read(_db, "Address");
        if (! _infoAddress.equals(_existingAddress)) {
          throw new IllegalStateException("Migration didn't properly handle Address(com.veldedor.persistentroomdata.address.Address).\n"
                  + " Expected:\n" + _infoAddress + "\n"
                  + " Found:\n" + _existingAddress);
        }
      }
    }, "c62fdfb71e73347c01a1ec2e5c9fc49a", "a9aca2b641e7c2f073a29379fa9b61b6");
    // The helper gets the database file name and the open callback; the factory from the
    // configuration decides which SQLite helper implementation is created.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE removes rows but keeps the table and its schema; room_master_table is not touched.
      _db.execSQL("DELETE FROM `Address`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Invalidation tracking covers only the Address table.
    return new InvalidationTracker(this, "Address");
  }

  @Override
  public AddressDao getAddressDao() {
    // Double-checked locking on a volatile field gives at most one AddressDaoImpl per database
    // instance, and takes the lock only while the field is still null.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new AddressDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
