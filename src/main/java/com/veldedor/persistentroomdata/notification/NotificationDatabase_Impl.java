/*
 * Concrete NotificationDatabase that defines the single Notification table at schema version 1 and
 * wires up the SQLite open helper. RoomOpenHelper calls the delegate's hooks on create, on open
 * and when checking a migration. onOpen stores the live database and starts the invalidation
 * tracker before any registered callbacks run. notificationDao lazily creates one
 * NotificationDao_Impl bound to this database, and clearAllTables empties the table in a
 * transaction.
 */
package com.veldedor.persistentroomdata.notification;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class NotificationDatabase_Impl extends NotificationDatabase {
    /**
     * Declared volatile so that a DAO published inside the synchronized block is seen fully built
     * by threads that read it outside the lock.
     */
    private volatile NotificationDao _notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the Delegate is the schema version. RoomOpenHelper compares the hash
        // strings passed after the delegate with the one stored in room_master_table to detect a
        // schema change.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match validateMigration below: id is the autoincrement
                // primary key, title, message and date are nullable text, and notification_type is
                // a required integer.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `date` TEXT, `notification_type` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash, and INSERT OR REPLACE keeps that a single
                // row even if this runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e06a747be4a41a380db7410f776e5f30\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the Notification table and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `Notification`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Registered RoomDatabase callbacks receive onCreate in list order, and the loop
                // is skipped when the list is null.
                if (NotificationDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) NotificationDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker initialised before the registered
                // onOpen callbacks run, so a callback that uses the database finds it ready.
                NotificationDatabase_Impl.this.mDatabase = _db;
                NotificationDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (NotificationDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) NotificationDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a type affinity, a not-null flag and a primary-key
                // position. So id is not-null at key position 1, and the other columns use 0,
                // meaning they are not part of the key.
                final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(5);
                _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0));
                _columnsNotification.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                _columnsNotification.put("notification_type", new TableInfo.Column("notification_type", "INTEGER", true, 0));
                // The table declares no foreign keys or indices, so both expected sets are empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotification = new TableInfo("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                // Reads the actual table structure from the open database and throws if it
                // differs, printing both forms in the message. A migration that leaves different
                // columns therefore stops the open instead of running with the wrong table.
                final TableInfo _existingNotification = TableInfo.read(_db, "Notification");
                if (!_infoNotification.equals(_existingNotification)) {
                    throw new IllegalStateException("Migration didn't properly handle Notification(com.veldedor.persistentroomdata.notification.Notification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
            }
        }, "e06a747be4a41a380db7410f776e5f30", "b5d2a4d500350543ccf0f25754b25371");
        // The helper takes the database name from the configuration and uses the RoomOpenHelper
        // above as its callback. The configured factory then creates it.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only the Notification table, so observers are told about changes to that table
        // alone.
        return new InvalidationTracker(this, "Notification");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread; the delete then runs in a transaction that is
        // ended in finally even if it fails.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deletes the rows but keeps the table and its schema.
            _db.execSQL("DELETE FROM `Notification`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public NotificationDao notificationDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists. The check is
        // repeated under the lock so two threads cannot each create a DAO.
        if (_notificationDao != null) {
            return _notificationDao;
        } else {
            synchronized(this) {
                if(_notificationDao == null) {
                    _notificationDao = new NotificationDao_Impl(this);
                }
                return _notificationDao;
            }
        }
    }
}
