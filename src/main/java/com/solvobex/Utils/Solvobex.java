package com.solvobex.Utils;

import android.app.Application;
import android.content.Intent;

import com.pusher.android.PusherAndroid;
import com.solvobex.Services.NotificationService;

/**
 * The application: makes the Pusher client before NotificationService, which registers its push
 * listener on it, is started.
 */
public class Solvobex extends Application {
    public static PusherAndroid pusher;

    @Override
    public void onCreate() {
        super.onCreate();
        pusher = new PusherAndroid();
        startService(new Intent(this, NotificationService.class));
    }
}
