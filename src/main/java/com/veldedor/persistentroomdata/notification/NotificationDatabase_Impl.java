package com.veldedor.persistentroomdata.notification;

import java.util.HashMap;
import java.util.HashSet;

public final class NotificationDatabase_Impl extends NotificationDatabase {
    private volatile NotificationDao _notificationDao;

    @Override
    protected d.r.a.c_2 e(d.q.a configuration) {
        // The identity hash passed here must match the one written into room_master_table at
        // creation, or the open check treats the schema as changed.
        final d.q.h_2 _openCallback = new d.q.h_2(configuration, new d.q.h_2.a(1) {
            @Override
            public void a(d.r.a.b _db) {
                // Creates the schema on a fresh database; the column list must stay in step with
                // the validation map below and with the insert statement.
                _db.y("CREATE TABLE IF NOT EXISTS `Notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `date` TEXT, `notification_type` INTEGER NOT NULL)");
                _db.y("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash that is compared on every later open.
                _db.y("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e06a747be4a41a380db7410f776e5f30\")");
            }

            @Override
            public void b(d.r.a.b _db) {
                // Dropping the table is the destructive path; all stored notifications are lost.
                _db.y("DROP TABLE IF EXISTS `Notification`");
            }

            @Override
            protected void c(d.r.a.b _db) {
                if (NotificationDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = NotificationDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((d.q.f_2.b) NotificationDatabase_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(d.r.a.b _db) {
                // The opened database is stored before the callbacks run, so callbacks may already
                // use it.
                NotificationDatabase_Impl.this.a_4 = _db;
                NotificationDatabase_Impl.this.l(_db);
                if (NotificationDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = NotificationDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((d.q.f_2.b) NotificationDatabase_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(d.r.a.b _db) {
                // Expected columns; a mismatch with the table on disk throws below instead of
                // reading rows into the wrong fields.
                final HashMap<String, d.q.l.a.a_2> _columnsNotification = new HashMap<String, d.q.l.a.a_2>(5);
                _columnsNotification.put("id", new d.q.l.a.a_2("id", "INTEGER", true, 1));
                _columnsNotification.put("title", new d.q.l.a.a_2("title", "TEXT", false, 0));
                _columnsNotification.put("message", new d.q.l.a.a_2("message", "TEXT", false, 0));
                _columnsNotification.put("date", new d.q.l.a.a_2("date", "TEXT", false, 0));
                // notification_type is NOT NULL while title, message and date may hold null,
                // matching the nullable String fields.
                _columnsNotification.put("notification_type", new d.q.l.a.a_2("notification_type", "INTEGER", true, 0));
                final HashSet<d.q.l.a.b> _foreignKeysNotification = new HashSet<d.q.l.a.b>(0);
                final HashSet<d.q.l.a.d_2> _indicesNotification = new HashSet<d.q.l.a.d_2>(0);
                final d.q.l.a _infoNotification = new d.q.l.a("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                final d.q.l.a _existingNotification = d.q.l.a.a(_db, "Notification");
                // Fails loudly when a migration left the table shape different from what this code
                // expects.
                if (!_infoNotification.equals(_existingNotification)) {
                    throw new IllegalStateException("Migration didn't properly handle Notification(com.veldedor.persistentroomdata.notification.Notification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
            }
        }, "e06a747be4a41a380db7410f776e5f30", "b5d2a4d500350543ccf0f25754b25371");
        final d.r.a.c_2.b.a _sqliteConfigBuilder = d.r.a.c_2.b.a(configuration.b);
        _sqliteConfigBuilder.c(configuration.c);
        _sqliteConfigBuilder.b(_openCallback);
        final d.r.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        final d.r.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected d.q.d_2 d() {
        // Only the Notification table is tracked for invalidation.
        return new d.q.d_2(this, "Notification");
    }

    @Override
    public NotificationDao notificationDao() {
        // Double-checked lazy creation; the field is volatile so other threads see a fully built
        // DAO.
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
