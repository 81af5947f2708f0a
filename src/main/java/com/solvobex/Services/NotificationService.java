/*
 * Background service that listens for push messages through the Pusher native client's FCM hook
 * and shows each one as a system notification. It returns no binder and asks the system to restart
 * it after it is killed. All its work happens in the listener installed by onCreate, which closes
 * the request screen's dialog, shows the message text, and makes a tap on the notification open
 * ActivityContainer.
 */
package com.solvobex.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pusher.android.notifications.PushNotificationRegistration;
import com.pusher.android.notifications.fcm.FCMPushNotificationReceivedListener;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.R;
import com.solvobex.Utils.Solvobex;

public class NotificationService extends Service {
  private static int NOTIFICATION_ID = -1;
  SolicitarServicioFragment solicitarServicioFragment;
  FragmentManager fragmentManager;
  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after killing it, and that runs
    // onCreate again, which installs the listener anew.
    return Service.START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Intent restartService = new Intent(getApplicationContext(),
        this.getClass());
    restartService.setPackage(getPackageName());
    PendingIntent restartServicePI = PendingIntent.getService(
        getApplicationContext(), 1, restartService,
        PendingIntent.FLAG_ONE_SHOT);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Solvobex.pusher must be initialised before this service is created.
    PushNotificationRegistration publicChannel = Solvobex.pusher.nativePusher();
    publicChannel.setFCMListener(new FCMPushNotificationReceivedListener() {
      @Override
      public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("notify", ""+remoteMessage.getData().get("service_message"));
        // Closes the waiting dialog of the request screen. SolicitarServicioFragment.dialog is
        // static, so it must already have been set when a message arrives.
        SolicitarServicioFragment.dialog.dismiss();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle("Solvobex")
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setColor(getResources().getColor(R.color.colorAccent))
            .setContentText(remoteMessage.getData().get("service_message"))
            .setSmallIcon(R.drawable.servicios_select);

        Intent intent = new Intent(getApplicationContext(),ActivityContainer.class);
        intent.putExtra("test","2");
        // NOTIFICATION_ID never changes, so each message reuses one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),NOTIFICATION_ID,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Because the id is fixed, each new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
      }
    });
  }
}
