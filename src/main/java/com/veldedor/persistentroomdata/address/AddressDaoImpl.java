/*
 * Runs insert, read-all, delete and update against the Address table through the RoomDatabase
 * passed in. The constructor builds one prepared-statement adapter per write; insert, delete and
 * update each run their adapter inside a transaction on __db. getAll runs a plain SELECT and maps
 * every cursor row into a new AddressEntity by column name. Parameter positions in each bind(...)
 * must follow the column order of the matching query string, and the column names must match the
 * table created in AddressDatabase_Impl.
 */
package com.veldedor.persistentroomdata.address;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressDaoImpl implements AddressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAddressEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAddressEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAddressEntity;

  public AddressDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAddressEntity = new EntityInsertionAdapter<AddressEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // new entity with id 0 gets a fresh id. An entity with id 5 is stored as 5, and if row 5
        // already exists, OR ABORT fails the statement with a constraint error. The generated id
        // is not copied back into the passed entity.
        return "INSERT OR ABORT INTO `Address`(`id`,`address_title`,`country`,`country_code`,`city`,`sub_admin_area`,`admin_area`,`latitude`,`longitude`,`address`,`city_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
        // Parameter 1 is the id; the int is bound as a long. Parameters 2 to 11 follow the column
        // list above, and each null field is stored as SQL NULL rather than as an empty string.
        stmt.bindLong(1, value.getId());
        if (value.getAddressTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddressTitle());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getCity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCity());
        }
        if (value.getSubAdminArea() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubAdminArea());
        }
        if (value.getAdminArea() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdminArea());
        }
        // Latitude and longitude are stored as TEXT just as they are held in the entity; no
        // numeric conversion happens.
        if (value.getLatitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLongitude());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddress());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCityCode());
        }
      }
    };
    this.__deletionAdapterOfAddressEntity = new EntityDeletionOrUpdateAdapter<AddressEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row, so the other fields of the passed entity are ignored. If
        // no row has that id, nothing is deleted and no error is raised.
        return "DELETE FROM `Address` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAddressEntity = new EntityDeletionOrUpdateAdapter<AddressEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, id included; the WHERE id is bound to the same value
        // (parameter 12), so the row keeps its id. OR ABORT fails the statement on a constraint
        // violation.
        return "UPDATE OR ABORT `Address` SET `id` = ?,`address_title` = ?,`country` = ?,`country_code` = ?,`city` = ?,`sub_admin_area` = ?,`admin_area` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`city_code` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getAddressTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddressTitle());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getCity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCity());
        }
        if (value.getSubAdminArea() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubAdminArea());
        }
        if (value.getAdminArea() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdminArea());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLongitude());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddress());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCityCode());
        }
        // The twelfth parameter is the WHERE clause's id. It must equal parameter 1, or the update
        // would move the row to another id.
        stmt.bindLong(12, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM address";
        return _query;
      }
    };
  }

  @Override
  public void insert(AddressEntity addressEntity) {
    // Runs the write in a transaction. setTransactionSuccessful() marks success and
    // endTransaction() ends the transaction, so a failing statement rolls back instead of
    // committing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAddressEntity.insert(addressEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle(...) runs the DELETE for the entity's id inside the transaction; a missing row is not
  // an error.
  @Override
  public void delete(AddressEntity addressEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAddressEntity.handle(addressEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern; an id that matches no row updates nothing and commits normally.
  @Override
  public void update(AddressEntity addressEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAddressEntity.handle(addressEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AddressEntity> getAll() {
    final String _sql = "SELECT * FROM address";
    // The query has no parameters, so 0 bind arguments are acquired; the pooled statement is
    // released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAddressTitle = _cursor.getColumnIndexOrThrow("address_title");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfSubAdminArea = _cursor.getColumnIndexOrThrow("sub_admin_area");
      final int _cursorIndexOfAdminArea = _cursor.getColumnIndexOrThrow("admin_area");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfCityCode = _cursor.getColumnIndexOrThrow("city_code");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<AddressEntity> _result = new ArrayList<AddressEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AddressEntity _item;
        _item = new AddressEntity();
        final int _tmpId;
        // getInt reads the integer primary key; the string columns below come back as null where
        // the stored value is NULL.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAddressTitle;
        _tmpAddressTitle = _cursor.getString(_cursorIndexOfAddressTitle);
        _item.setAddressTitle(_tmpAddressTitle);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpSubAdminArea;
        _tmpSubAdminArea = _cursor.getString(_cursorIndexOfSubAdminArea);
        _item.setSubAdminArea(_tmpSubAdminArea);
        final String _tmpAdminArea;
        _tmpAdminArea = _cursor.getString(_cursorIndexOfAdminArea);
        _item.setAdminArea(_tmpAdminArea);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpCityCode;
        _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
        _item.setCityCode(_tmpCityCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
