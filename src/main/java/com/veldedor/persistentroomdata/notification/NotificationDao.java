/*
 * Contract for inserting notifications, listing them by type, and deleting all of them.
 */
package com.veldedor.persistentroomdata.notification;

import java.util.List;

public interface NotificationDao {

    void insert(Notification notification);

    List<Notification> getByType(int type);

    void deleteAll();
}
