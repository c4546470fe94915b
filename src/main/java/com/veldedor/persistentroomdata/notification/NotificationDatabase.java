/*
 * Abstract Room database for notifications, with one lazily built instance per process.
 * getInstance builds it under LOCK on the first call and returns the same object afterwards.
 */
package com.veldedor.persistentroomdata.notification;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class NotificationDatabase  extends RoomDatabase {

    private static final Object LOCK = new Object();
    private static NotificationDatabase INSTANCE;

    public abstract NotificationDao notificationDao();


    public static NotificationDatabase getInstance(Context context) {
        synchronized (LOCK) {
            if (INSTANCE == null) {

                // Passing the application context keeps the instance from holding the caller's
                // Activity. For a package com.example.app, the database file is named
                // com.example.app.notification.db.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        NotificationDatabase.class,
                        context.getPackageName() + ".notification.db").build();
            }
            return INSTANCE;
        }
    }


}
