// Stand-in for Pusher native push (not served by any registry).
package com.pusher.android.notifications.fcm;

import com.google.firebase.messaging.RemoteMessage;

public interface FCMPushNotificationReceivedListener {
    void onMessageReceived(RemoteMessage remoteMessage);
}
