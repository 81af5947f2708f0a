// Stand-in for Pusher native push (not served by any registry). It keeps the listener it is given;
// the host delivers a push with onMessageReceived.
package com.pusher.android.notifications;

import com.google.firebase.messaging.RemoteMessage;
import com.pusher.android.notifications.fcm.FCMPushNotificationReceivedListener;

public class PushNotificationRegistration {
    private FCMPushNotificationReceivedListener listener;

    public void setFCMListener(FCMPushNotificationReceivedListener listener) {
        this.listener = listener;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (listener != null) {
            listener.onMessageReceived(remoteMessage);
        }
    }
}
