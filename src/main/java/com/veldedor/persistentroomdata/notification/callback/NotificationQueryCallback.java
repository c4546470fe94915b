package com.veldedor.persistentroomdata.notification.callback;

import com.veldedor.persistentroomdata.notification.Notification;

import java.util.List;

public interface NotificationQueryCallback {

    /**
     * Called on the main thread.
     */
    void onLoaded(List<Notification> notifications);

    void onEmpty ();
}
