package com.veldedor;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.persistentroomdata.notification.Notification;
import com.veldedor.persistentroomdata.notification.NotificationRepository;

import java.util.Date;
import java.util.Map;

/**
 * Takes the server's push messages: each is stored in the notification table, order messages for
 * the orders tab (type 0) and the others for the second tab (type 1), and the broadcast that
 * BaseActivity listens for is sent, so the open screen reacts.
 */
public class PushMessageService extends FirebaseMessagingService {
    /** The "type" of a push message. */
    static final String TYPE_ORDER_STATUS = "order_status";
    static final String TYPE_ADMIN_APPROVED = "admin_approved";
    static final String TYPE_ADMIN_DECLINED = "admin_declined";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key missing from the data gives null for the title, message or type.
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        CurrencyFormatter formatter = CurrencyFormatter.getInstance();
        Date now = new Date();
        Notification notification = new Notification();
        notification.setTitle(data.get("title"));
        notification.setMessage(data.get("message"));
        // The stored date is the moment of arrival on the device, as the formatter's date and time
        // joined by one space.
        notification.setDate(formatter.dateFormat.format(now) + " " + formatter.timeFormat.format(now));
        // Any type other than order_status goes to tab 1, including an unknown or missing type.
        notification.setNotificationType(TYPE_ORDER_STATUS.equals(type) ? 0 : 1);
        // Every message is stored, even one whose type sends no broadcast.
        NotificationRepository.getInstance(this).insert(notification, null);

        // Only the three known types send a broadcast.
        String action = null;
        if (TYPE_ORDER_STATUS.equals(type)) {
            action = "veldedor.ACTION_ORDER_STATUS";
        } else if (TYPE_ADMIN_APPROVED.equals(type)) {
            action = "veldedor.ACTION_ADMIN_APPROVED";
        } else if (TYPE_ADMIN_DECLINED.equals(type)) {
            // Receivers must listen for this exact action string.
            action = "veldedor.ACTION_ADMIN_DECLINE";
        }
        if (action != null) {
            // The receivers are registered as not exported, so the broadcast stays in this app.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
    }
}
