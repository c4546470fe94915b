package com.veldedor.persistentroomdata.address;

import d.q.f_2;
import d.q.h_2;

import java.util.HashMap;
import java.util.HashSet;

public final class AddressDatabase_Impl extends AddressDatabase {
  private volatile AddressDao dao;

  @Override
  protected d.r.a.c_2 e(d.q.a configuration) {
    // The 1 is the schema version. Changing the tables means raising it together with both hashes
    // passed below.
    h_2 _openCallback = new h_2(configuration, new h_2.a(1) {
      @Override
      public void a(d.r.a.b _db) {
        // Column names and types here must match the expected table built in e(), or opening the
        // database throws.
        _db.y("CREATE TABLE IF NOT EXISTS `Address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address_title` TEXT, `country` TEXT, `country_code` TEXT, `city` TEXT, `sub_admin_area` TEXT, `admin_area` TEXT, `latitude` TEXT, `longitude` TEXT, `address` TEXT, `city_code` TEXT)");
        _db.y("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 stores the schema hash. On later opens it is compared with the first
        // hash passed below, so the two must stay equal.
        _db.y("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c62fdfb71e73347c01a1ec2e5c9fc49a\")");
      }

      @Override
      public void b(d.r.a.b _db) {
        // Used when the schema is recreated destructively, so every stored address is lost.
        _db.y("DROP TABLE IF EXISTS `Address`");
      }

      @Override
      protected void c(d.r.a.b _db) {
        if (AddressDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AddressDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((f_2.b) AddressDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(d.r.a.b _db) {
        // The connection is stored and l(...) runs before the registered callbacks, so those
        // callbacks see a ready database.
        AddressDatabase_Impl.this.a_4 = _db;
        AddressDatabase_Impl.this.l(_db);
        if (AddressDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AddressDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((f_2.b) AddressDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(d.r.a.b _db) {
        // The capacity of 11 matches the column count. The last argument is the primary-key
        // position: 1 for id, 0 for every other column.
        final HashMap<String, d.q.l.a.a_2> _columnsAddress = new HashMap<String, d.q.l.a.a_2>(11);
        _columnsAddress.put("id", new d.q.l.a.a_2("id", "INTEGER", true, 1));
        _columnsAddress.put("address_title", new d.q.l.a.a_2("address_title", "TEXT", false, 0));
        _columnsAddress.put("country", new d.q.l.a.a_2("country", "TEXT", false, 0));
        _columnsAddress.put("country_code", new d.q.l.a.a_2("country_code", "TEXT", false, 0));
        _columnsAddress.put("city", new d.q.l.a.a_2("city", "TEXT", false, 0));
        _columnsAddress.put("sub_admin_area", new d.q.l.a.a_2("sub_admin_area", "TEXT", false, 0));
        _columnsAddress.put("admin_area", new d.q.l.a.a_2("admin_area", "TEXT", false, 0));
        _columnsAddress.put("latitude", new d.q.l.a.a_2("latitude", "TEXT", false, 0));
        _columnsAddress.put("longitude", new d.q.l.a.a_2("longitude", "TEXT", false, 0));
        _columnsAddress.put("address", new d.q.l.a.a_2("address", "TEXT", false, 0));
        _columnsAddress.put("city_code", new d.q.l.a.a_2("city_code", "TEXT", false, 0));
        final HashSet<d.q.l.a.b> _foreignKeysAddress = new HashSet<d.q.l.a.b>(0);
        final HashSet<d.q.l.a.d_2> _indicesAddress = new HashSet<d.q.l.a.d_2>(0);
        final d.q.l.a _infoAddress = new d.q.l.a("Address", _columnsAddress, _foreignKeysAddress, _indicesAddress);
        final d.q.l.a _existingAddress = d.q.l.a.a(_db, "Address");
        // Opening fails if the table on disk differs in any column, foreign key or index. This
        // stops data from being read through a wrong mapping.
        if (! _infoAddress.equals(_existingAddress)) {
          throw new IllegalStateException("Migration didn't properly handle Address(com.veldedor.persistentroomdata.address.Address).\n"
                  + " Expected:\n" + _infoAddress + "\n"
                  + " Found:\n" + _existingAddress);
        }
      }
    }, "c62fdfb71e73347c01a1ec2e5c9fc49a", "a9aca2b641e7c2f073a29379fa9b61b6");
    final d.r.a.c_2.b.a _sqliteConfigBuilder = d.r.a.c_2.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final d.r.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.r.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected d.q.d_2 d() {
    return new d.q.d_2(this, "Address");
  }

  @Override
  public AddressDao getAddressDao() {
    // Double-checked locking. The volatile field lets the fast path skip the lock once a DAO
    // exists, and the lock makes sure only one is created.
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
