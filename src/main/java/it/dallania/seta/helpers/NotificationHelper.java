/*
 * Posts system notifications on one app channel and builds the PendingIntent that opens a screen
 * from a notification. notify creates the channel on Android O and later, using the arguments of
 * the first call that finds it missing. Each notification then takes the next id from a static
 * counter, so a new one does not replace an earlier one. newPendingIntent prepares a back stack
 * for the screen it opens.
 */
package it.dallania.seta.helpers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import it.dallania.seta.Const;
import it.dallania.seta.R;

public class NotificationHelper {
    /**
     * Shared by every notify call in the process: the first notification gets id 0, the second 1,
     * and so on.
     */
    private static int notificationIdCounter = 0;

    public static void notify(Context context, int notification_icon, String notification_title, String notification_text,
                              CharSequence channel_name, String channel_description, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is taken before the null check, so the counter advances even when nothing is
        // posted.
        int notificationId = notificationIdCounter++;
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (notificationManager == null) { return; }

        // Notification channels exist only from Android O (API 26); on older versions
        // NotificationCompat does not use the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(notificationManager, channel_name, channel_description);
        }

        // Auto-cancel removes the notification when it is tapped, and tapping fires pendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Const.NOTIF_ADMIN_CHANNEL_ID)
                .setSmallIcon(notification_icon)
                .setContentTitle(notification_title)
                .setContentText(notification_text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setColor(ContextCompat.getColor(context, R.color.seta_red));

        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void setupChannels(NotificationManager notificationManager, CharSequence channel_name, String channel_description) {
        // The channel is created only if none with this id exists, so the name and description
        // passed by later calls are not applied.
        if (notificationManager != null && notificationManager.getNotificationChannel(Const.NOTIF_ADMIN_CHANNEL_ID)==null) {
            NotificationChannel channel = new NotificationChannel(
                    Const.NOTIF_ADMIN_CHANNEL_ID,
                    channel_name,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription(channel_description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Puts parentClass below destClass on the back stack, so Back from the opened screen returns
     * to parentClass. Every call uses request code 0, so FLAG_UPDATE_CURRENT lets a newer call's
     * extras replace those of an earlier matching pending intent.
     */
    public static PendingIntent newPendingIntent(Context context, Class destClass, Class parentClass, Bundle bundle){
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        return taskStackBuilder
                .addNextIntent(new Intent(context, parentClass))
                .addNextIntent(new Intent(context, destClass).putExtras(bundle))
                .getPendingIntent(0,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
