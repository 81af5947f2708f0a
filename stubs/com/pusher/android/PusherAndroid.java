// Stand-in for the Pusher Android client (not served by any registry): holds its native push
// registration.
package com.pusher.android;

import com.pusher.android.notifications.PushNotificationRegistration;

public class PusherAndroid {
    private final PushNotificationRegistration nativePusher = new PushNotificationRegistration();

    public PushNotificationRegistration nativePusher() {
        return nativePusher;
    }
}
