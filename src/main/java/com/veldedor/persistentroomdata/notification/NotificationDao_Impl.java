/*
 * Implements NotificationDao against a RoomDatabase with SQLite statements. The constructor
 * prepares an insertion adapter and a shared DELETE statement once, and the DAO methods reuse
 * them. insert binds a Notification's fields inside a transaction, and deleteAll acquires and
 * releases the shared statement around a transactional delete. getByType runs a pooled query and
 * maps each cursor row into a new Notification. Every method touches the database synchronously,
 * so the caller decides which thread it runs on.
 */
package com.veldedor.persistentroomdata.notification;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NotificationDao_Impl implements NotificationDao {
    /**
     * Owns the connection and transactions, and every statement here is created against it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for every insert, so the INSERT statement is not
     * rebuilt per call.
     */
    private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

    /**
     * Shared DELETE statement: deleteAll must acquire it and release it after use so that later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public NotificationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite's AUTOINCREMENT picks the key.
                // A Notification with id 0 gets the next id, while one with id 7 is inserted as 7
                // and, under OR ABORT, fails with a constraint error if row 7 already exists.
                return "INSERT OR ABORT INTO `Notification`(`id`,`title`,`message`,`date`,`notification_type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                // Bind indexes follow the column list above: 1 id, 2 title, 3 message, 4 date, 5
                // notification_type. Null strings are bound as SQL NULL instead of being passed to
                // bindString.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMessage());
                }
                if (value.getDate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDate());
                }
                stmt.bindLong(5, value.getNotificationType());
            }
        };
        new EntityDeletionOrUpdateAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Notification` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                stmt.bindLong(1, value.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Notification` SET `id` = ?,`title` = ?,`message` = ?,`date` = ?,`notification_type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMessage());
                }
                if (value.getDate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDate());
                }
                stmt.bindLong(5, value.getNotificationType());
                stmt.bindLong(6, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The lowercase table name still reaches the Notification table because SQLite
                // matches table names case-insensitively.
                final String _query = "DELETE FROM notification";
                return _query;
            }
        };
    }

    @Override
    public void insert(final Notification notification) {
        // The insert runs in a transaction that commits only if setTransactionSuccessful() is
        // reached; endTransaction() ends it either way.
        __db.beginTransaction();
        try {
            // An exception here, such as a duplicate id under OR ABORT, skips
            // setTransactionSuccessful, so no row is kept and the exception propagates to the
            // caller.
            __insertionAdapterOfNotification.insert(notification);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of the table, and the returned row count is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<Notification> getByType(final int type) {
        final String _sql = "SELECT * FROM notification WHERE notification_type = ?";
        // The RoomSQLiteQuery is taken from a pool for one argument and must be released, which
        // the finally block does after closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The single placeholder is bound at index 1 because SQLite parameter indexes start at 1.
        _statement.bindLong(_argIndex, type);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once before the loop, so the column order of
            // SELECT * does not matter. A missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfNotificationType = _cursor.getColumnIndexOrThrow("notification_type");
            // Presized to the row count; when no row matches, the method returns an empty list,
            // not null.
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Notification _item;
                _item = new Notification();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTitle;
                // getString returns null for a NULL column, so title, message and date can come
                // back null.
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final String _tmpDate;
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
                _item.setDate(_tmpDate);
                final int _tmpNotificationType;
                _tmpNotificationType = _cursor.getInt(_cursorIndexOfNotificationType);
                _item.setNotificationType(_tmpNotificationType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both run even if mapping a row throws, so the cursor is always closed and the query
            // object goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
