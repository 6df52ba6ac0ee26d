/*
 * Turns each incoming push message into a system notification that opens MainActivity when tapped.
 * onMessageReceived first registers the notification channel on Android 8.0 and later, then builds
 * the notification from the message's title and body and posts it. The channel id given to the
 * builder must match the one createChannel registers, or those versions do not show the
 * notification. Every message is posted under notification id 1, so a newer one replaces the
 * previous one instead of stacking.
 */
package com.obtarex.masdedetv.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.MainActivity;

public class FirebaseNotificationService extends FirebaseMessagingService {

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering an id that already exists only updates its name and description, so
            // calling this on every message creates no duplicate channels.
            NotificationChannel channel = new NotificationChannel("com.example.channel", name, importance);
            channel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "Notificaction: " + remoteMessage.getNotification().getBody();

        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        //Creamos un Pending Intent para que cuando se pulse sobre la notificacion vuelva a nuestra aplicacion
        createChannel();

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops the
        // existing task so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        //Creamos la notificacion.
        // *** ESTE ENCABEZADO ES PARA ANDROID 8.0 O POSTERIOR
        NotificationCompat.Builder notification
                = new NotificationCompat.Builder(this, "com.example.channel")
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.app_icon_your_company)
                .setAutoCancel(true);

        // The builder already got the channel id, so this repeats it only on versions that have
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification.setChannelId("com.example.channel");

        // Notifications sharing this group key can be bundled together by the system.
        notification.setGroup("com.example.channel");
        //Enviar notificacion
        notificationManager.notify(1, notification.build());
    }
}
