/*
 * Runs NotificationDao work away from the caller's thread and reports the results through
 * callbacks. Each public method posts a task to the getDiskIO() executor. insert and
 * getNotifications then post their callback through the getMainThread() executor, while deleteAll
 * reports nothing. A single repository instance holds the shared NotificationDatabase and its own
 * AppExecutors.
 */
package com.veldedor.persistentroomdata.notification;

import android.content.Context;

import com.veldedor.persistentroomdata.address.AppExecutors;
import com.veldedor.persistentroomdata.notification.callback.NotificationInsertCallback;
import com.veldedor.persistentroomdata.notification.callback.NotificationQueryCallback;

import java.util.List;

public class NotificationRepository {

    private static NotificationRepository instance;

    private NotificationDatabase database;

    private AppExecutors appExecutors = new AppExecutors();


    private NotificationRepository(Context context) {
        database = NotificationDatabase.getInstance(context);
    }


    /**
     * Only the first call's Context is used to open the database; later calls return the existing
     * instance and ignore their argument.
     */
    public static NotificationRepository getInstance(Context context) {
        if (instance == null) {

            instance = new NotificationRepository(context);
        }


        return instance;
    }

    private void insertInternal(final Notification notification, final NotificationInsertCallback notificationInsertCallback) {
        database.notificationDao().insert(notification);


        // Posted only after the insert returns, so a failed insert posts nothing. The callback
        // gets the same object, whose id is not updated with the key the database assigned, and a
        // null callback is checked inside the posted task.
        appExecutors.getMainThread().execute(() -> {
            if (notificationInsertCallback == null) {
                return;
            }

            notificationInsertCallback.onInserted(notification);
        });

    }


    private void getByTypeInternal(final int type, final NotificationQueryCallback queryCallback) {
        // The query completes on the current thread before anything is posted, and the lambda
        // captures the finished list.
        List<Notification> notificationList = database.notificationDao().getByType(type);


        appExecutors.getMainThread().execute(() -> {


            if (queryCallback == null) {
                return;
            }
            if (notificationList == null) {
                queryCallback.onEmpty();
            } else {
                queryCallback.onLoaded(notificationList);
            }
        });
    }

    private void deleteAllInternal() {
        database.notificationDao().deleteAll();
    }


    public void deleteAll() {
        appExecutors.getDiskIO().execute(this::deleteAllInternal);
    }


    public void getNotifications(final int type, final NotificationQueryCallback queryCallback) {
            appExecutors.getDiskIO().execute(() -> getByTypeInternal(type, queryCallback));
    }


    public void insert(final Notification notification, final NotificationInsertCallback notificationInsertCallback) {

        appExecutors.getDiskIO().execute(() -> insertInternal(notification, notificationInsertCallback));

    }
}
