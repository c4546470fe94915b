package com.veldedor.persistentroomdata.notification.callback;

import com.veldedor.persistentroomdata.notification.Notification;

public interface NotificationInsertCallback {
    void onInserted(Notification notification);
}
