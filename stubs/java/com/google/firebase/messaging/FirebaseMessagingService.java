// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service and its servers can't be had here): the app's push service extends it as it would the real one; a test or the start command hands a push message over by calling onMessageReceived, as the push library does when one arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message that arrives. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
